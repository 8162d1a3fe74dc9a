/*
 * Draws the info text in a framed panel near the bottom of the screen; the host paints it over the
 * current screen while pending counts down each frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The info text that the "info" command shows for pending frames; "\n" in it starts a new line.
 */
public final class InfoDialog {
    public String text = "";
    public int pending = 0;

    public final void paint(Graphics graphics) {
        // Characters per row: with a 16-pixel character width, 200 / 16 gives 12.
        int columns = 200 / GameHost.charWidth;
        graphics.setClip(0, 0, 240, 320);
        StringUtil.drawPanel(graphics, 10, 220, 220, 90, StringUtil.panelColors[1]);
        graphics.setColor(16777215);
        int row = 0;
        int column = 0;
        for (int i = 0; i < text.length(); i++) {
            // Matches a backslash followed by n; the extra i++ skips the n, so neither is drawn.
            if (text.startsWith("\\n", i)) {
                row++;
                column = 0;
                i++;
            } else {
                if (column == columns) {
                    row++;
                    column = 0;
                }
                graphics.drawChar(text.charAt(i), 20 + column * GameHost.charWidth, 228 + row * GameHost.lineHeight, 20);
                column++;
            }
        }
    }
}
