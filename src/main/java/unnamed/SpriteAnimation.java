package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animation read from a layout file of whitespace-separated numbers ('#' lines are comments):
 * the image count (images are imagePrefix_0.png, imagePrefix_1.png, ...), the action count, and
 * per action its frame count, per frame a part count and per part "image x y", then a point count
 * and per point "x y", then a box count and per box "x y width height". Positions are offsets
 * from the origin that the caller adds.
 */
public final class SpriteAnimation {
    private Image[] images;
    private short[][][] frames;
    private short[][] points;
    private short[][] boxes;
    private short[] numbers;
    private int next = 0;
    private int action = 0;
    private int frame = 0;
    private boolean loop;

    public SpriteAnimation(String file, String imagePrefix, boolean loop) throws IOException {
        this.loop = loop;
        StringBuffer text = new StringBuffer();
        Vector lines = StringUtil.readLines(file);
        for (int i = 0; i < lines.size(); i++) {
            text.append((String) lines.elementAt(i)).append(' ');
        }
        numbers = StringUtil.parseShorts(text.toString());
        // next is the read cursor into numbers; each count is read through it.
        images = new Image[numbers[next++]];
        for (int i = 0; i < images.length; i++) {
            images[i] = Image.createImage(new StringBuffer().append(imagePrefix).append('_').append(i).append(".png").toString());
        }
        int actionCount = numbers[next++];
        frames = new short[actionCount][][];
        points = new short[actionCount][];
        boxes = new short[actionCount][];
        for (int a = 0; a < actionCount; a++) {
            frames[a] = new short[numbers[next++]][];
            for (int f = 0; f < frames[a].length; f++) {
                // For example, "2 0 0 0 1 8 4" is a frame of two parts: image 0 at (0, 0) and
                // image 1 at (8, 4).
                frames[a][f] = take(3);
            }
            points[a] = take(2);
            boxes[a] = take(4);
        }
        // The parsed numbers are not kept once the tables are built.
        numbers = null;
    }

    /** Reads a count, then that many groups of the given size. */
    private short[] take(int groupSize) {
        // For example, a count of 2 with groupSize 4 gives 8 values.
        short[] values = new short[numbers[next++] * groupSize];
        System.arraycopy(numbers, next, values, 0, values.length);
        next += values.length;
        return values;
    }

    public final void setAction(int action) {
        // Setting the current action again keeps its frame, so it can be called every frame
        // without restarting.
        if (this.action != action) {
            this.action = action;
            frame = 0;
        }
    }

    public final int getAction() {
        return action;
    }

    /** Draws the current frame at x, y. */
    public final void draw(Graphics graphics, int x, int y) {
        // The action needs at least one frame, or this throws.
        short[] parts = frames[action][frame];
        for (int i = 0; i < parts.length; i += 3) {
            // Anchor 20 is TOP | LEFT.
            graphics.drawImage(images[parts[i]], x + parts[i + 1], y + parts[i + 2], 20);
        }
    }

    /** Moves to the next frame, back to the first at the end when looping. */
    public final void update() {
        if (++frame >= frames[action].length) {
            // A non-looping animation holds its last frame.
            frame = loop ? 0 : frames[action].length - 1;
        }
    }

    public final void release() {
        // draw must not be called after release.
        images = null;
    }

    public final int pointX(int action, int n) {
        // Point n is stored at 2n and 2n + 1; box n at 4n to 4n + 3.
        return points[action][n * 2];
    }

    public final int pointY(int action, int n) {
        return points[action][n * 2 + 1];
    }

    public final int boxX(int action, int n) {
        return boxes[action][n * 4];
    }

    public final int boxY(int action, int n) {
        return boxes[action][n * 4 + 1];
    }

    public final int boxWidth(int action, int n) {
        return boxes[action][n * 4 + 2];
    }

    public final int boxHeight(int action, int n) {
        return boxes[action][n * 4 + 3];
    }
}
