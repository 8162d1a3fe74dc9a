package unnamed;

import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import Engine.Midlet;

/**
 * Shared state (artifact levels, message flags, volume), number and text helpers, and the drawing
 * of digit strips, panels and the settings page.
 */
public final class StringUtil {
    /** Level of each artifact, -1 when not held. */
    public static byte[] artifactLevels;
    /** Number of artifacts held. */
    public static int spent;
    public static byte[] msgFlags = new byte[32];
    /** 0 to 9; the player gets ten times this. */
    public static int volume = 9;
    public static int savedVolume = 9;
    public static int[] panelColors = new int[]{1120540, 2634067};
    public static int equipSlotCount = 5;
    static Random random = new Random();

    /**
     * A number, or "mem[n]" for the script memory n.
     */
    public static int parseInt(String s) {
        // The index between "mem[" and the first ']' is parsed again through parseInt, and
        // anything after that ']' is ignored. "mem[3]" reads memory[3], and an index outside
        // memory throws.
        if (s.startsWith("mem[")) {
            return ((Game) Midlet.game).gameState.memory[parseInt(s.substring(4, s.indexOf(']')))];
        }
        // Anything else must be a plain integer, or NumberFormatException is thrown.
        return Integer.parseInt(s);
    }

    public static int parseIntRange(String s, int from, int to) {
        return parseInt(s.substring(from, to));
    }

    public static int indexOf(String s, String t, int from) {
        return s.indexOf(t, from);
    }

    /** A random number from 0 to n - 1. */
    public static int roll(int n) {
        // n must be positive, because Random.nextInt throws for zero or less. roll(6) gives 0 to
        // 5.
        return random.nextInt(n);
    }

    /**
     * The lines of a UTF-8 text resource, leaving out empty lines and those starting with '#'.
     */
    public static Vector readLines(String name) {
        Vector lines = new Vector();
        try {
            // A missing resource or any read error is swallowed by the empty catch, so the caller
            // gets the lines collected so far, possibly none.
            InputStreamReader reader = new InputStreamReader(StringUtil.class.getResourceAsStream(name), "UTF-8");
            StringBuffer line = new StringBuffer();
            int c;
            do {
                c = reader.read();
                // End of input also ends a line, so a last line with no trailing newline is still
                // kept.
                if (c == '\n' || c == -1) {
                    // Only the first character is tested: " #x" is kept, and so is a line of
                    // spaces.
                    if (line.length() > 0 && line.charAt(0) != '#') {
                        lines.addElement(line.toString());
                    }
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            } while (c != -1);
            reader.close();
        } catch (Exception e) {
        }
        return lines;
    }

    public static String[] split(String s, char separator) {
        Vector parts = new Vector();
        int start = 0;
        int end;
        // Empty parts are kept: "a||b" gives {"a", "", "b"}, "a|" gives {"a", ""}, and "" gives
        // {""}.
        while ((end = s.indexOf(separator, start)) != -1) {
            parts.addElement(s.substring(start, end));
            start = end + 1;
        }
        parts.addElement(s.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /** The space-separated numbers of s. */
    public static short[] parseShorts(String s) {
        String[] parts = split(s, ' ');
        Vector numbers = new Vector();
        for (int i = 0; i < parts.length; i++) {
            // Skipping empty parts lets numbers be separated by several spaces.
            if (parts[i].length() > 0) {
                numbers.addElement(parts[i]);
            }
        }
        short[] result = new short[numbers.size()];
        for (int i = 0; i < result.length; i++) {
            // The cast keeps the low 16 bits, so 40000 becomes -25536. "mem[n]" entries are also
            // accepted here.
            result[i] = (short) parseInt((String) numbers.elementAt(i));
        }
        return result;
    }

    /**
     * Draws a number from a strip of ten digit cells, left to right from x, y.
     */
    public static void drawNumber(Graphics graphics, Image image, int value, int x, int y, int cellWidth, int cellHeight, int anchor) {
        drawNumberText(graphics, image, String.valueOf(value), x, y, cellWidth, cellHeight, anchor);
    }

    /**
     * Draws the characters '0' to '=' from a strip of 14 cells, left to right from x, y (anchor 20,
     * the only one used); the last four cells show '/', '+', '-' and '%'. Other characters are
     * skipped. The clip is put back afterwards.
     */
    public static void drawNumberText(Graphics graphics, Image image, String text, int x, int y, int cellWidth, int cellHeight, int anchor) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        for (int i = 0; i < text.length(); i++) {
            // Cells run '0' to '9', then ':' 10, ';' 11, '<' 12, '=' 13. '-' falls below '0', so
            // drawNumber draws a negative value without its sign.
            int cell = text.charAt(i) - '0';
            if (cell >= 0 && cell < 14) {
                // The clip is one cell wide. Shifting the strip left by cell * cellWidth brings
                // that cell under it: cell 3 at width 8 draws the strip at x - 24.
                graphics.setClip(x, y, cellWidth, cellHeight);
                graphics.drawImage(image, x - cell * cellWidth, y, 20);
                // Only drawn characters advance x, so skipped ones take no space.
                x += cellWidth;
            }
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /** Draws a, a slash and b. */
    public static void drawFraction(Graphics graphics, Image image, String a, String b, int x, int y, int cellWidth, int cellHeight) {
        // ':' is the cell that shows '/'.
        drawNumberText(graphics, image, new StringBuffer().append(a).append(":").append(b).toString(), x, y, cellWidth, cellHeight, 20);
    }

    public static void drawRatio(Graphics graphics, Image image, int a, int b, int x, int y, int cellWidth, int cellHeight) {
        drawFraction(graphics, image, String.valueOf(a), String.valueOf(b), x, y, cellWidth, cellHeight);
    }

    public static void drawName(Graphics graphics, String name, int x, int y) {
        graphics.drawString(name, x, y, 20);
    }

    /** A filled box with a light border. */
    public static void drawPanel(Graphics graphics, int x, int y, int width, int height, int color) {
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
        // 0xC0C0C0, a light grey border.
        graphics.setColor(12632256);
        // drawRect covers width + 1 pixels, so the minus one keeps the border inside the filled
        // box.
        graphics.drawRect(x, y, width - 1, height - 1);
    }

    public static void drawBackground(Graphics graphics, int x, int y, int width, int height, int[] colors) {
        drawPanel(graphics, x, y, width, height, colors[0]);
    }

    /**
     * The volume page: its label, a bar of nine cells filled up to the volume, and the soft keys.
     */
    public static void drawSettings(Graphics graphics, int x, int y) {
        // Widens the clip to the whole 240x320 canvas, so a clip left by earlier drawing cannot
        // cut off the page.
        graphics.setClip(0, 0, 240, 320);
        drawPanel(graphics, x + 30, y + 110, 180, 90, panelColors[1]);
        graphics.setColor(16777215);
        // Anchor 17 is TOP | HCENTER, centring the label on x + 120.
        graphics.drawString("\u97f3\u91cf", x + 120, y + 120, 17);
        // Cells are 12 wide and 16 apart, spanning x + 48 to x + 188. Volume 4 fills the first
        // four and outlines the other five.
        for (int i = 0; i < 9; i++) {
            if (i < volume) {
                graphics.fillRect(x + 48 + i * 16, y + 160, 12, 20);
            } else {
                graphics.drawRect(x + 48 + i * 16, y + 160, 12, 20);
            }
        }
        // 36 is BOTTOM | LEFT and 40 is BOTTOM | RIGHT, putting the soft-key labels in the bottom
        // corners.
        graphics.drawString("\u786e\u5b9a", x + 3, y + 317, 36);
        graphics.drawString("\u53d6\u6d88", x + 237, y + 317, 40);
    }

    /**
     * Mutes the music when soundOn is 0 and unmutes it otherwise; when save, writes the volume and
     * soundOn to the RecordStore "settings" that the start reads back.
     */
    public static void applySettings(boolean save, GameHost game, int soundOn) {
        // Mute and volume are applied even when nothing is saved.
        game.player.setMuted(soundOn == 0);
        game.player.setVolume(volume * 10);
        if (save) {
            try {
                // Volume fits in a byte, 0 to 9. soundOn keeps only its low 8 bits.
                writeRecord("settings", new byte[]{(byte) volume, (byte) soundOn});
            } catch (Exception e) {
            }
        }
    }

    /**
     * Makes the record the first and only one of that RecordStore.
     */
    public static void writeRecord(String name, byte[] record) throws Exception {
        // RecordStore ids start at 1, so once a record exists it is overwritten and never added a
        // second time.
        RecordStore store = RecordStore.openRecordStore(name, true);
        if (store.getNumRecords() == 0) {
            store.addRecord(record, 0, record.length);
        } else {
            store.setRecord(1, record, 0, record.length);
        }
        store.closeRecordStore();
    }
}
