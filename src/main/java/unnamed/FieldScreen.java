package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the game's field (stage 4), which is not part of this program: a black screen with
 * one line of text. Its left soft key runs the stage command back to the menu.
 */
public final class FieldScreen extends BaseScreen {
    public final void init() {
    }

    public final void release() {
    }

    public final void paint(Graphics graphics) {
        // Covers the whole 240 by 320 screen that every paint here assumes.
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(16777215);
        // Anchor 17 is HCENTER | TOP, centring the line on x 120.
        graphics.drawString("\u573a\u666f\uff08\u5de6\u8f6f\u952e\u8fd4\u56de\u83dc\u5355\uff09", 120, 160, 17);
    }

    public final void update() {
    }

    public final void keyPressed(int keyCode) {
        // The command runs at once, not queued, so setStage releases this screen inside its own
        // key event.
        if (keyCode == -6) {
            ((Game) game).gameState.runCommand(new String[]{"stage", "0", "0"}, false);
        }
    }

    public final void keyReleased(int keyCode) {
    }
}
