package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The canvas every screen draws on. A loop of about 15 frames a second updates the current screen,
 * counts down the info dialog and repaints; keys go to the current screen.
 */
public abstract class GameHost extends Canvas implements Runnable {
    /** Width of one Chinese character and height of a line in the default font. */
    public static int charWidth = Font.getDefaultFont().charWidth('\u4e2d');
    /**
     * Help and info layouts step by this height, so they grow with the device font.
     */
    public static int lineHeight = Font.getDefaultFont().getHeight();

    public SoundPlayer player = new SoundPlayer();
    /**
     * Set by Game.setStage; frame, paint and the key handlers all assume it is not null.
     */
    BaseScreen screen;
    private boolean helpShown = false;
    private Thread loop;

    private static final String[] helpLines = new String[]{
        "\u65b9\u5411\u952e\uff1a\u79fb\u52a8\u9009\u62e9", "\u786e\u5b9a\u952e\uff1a\u786e\u8ba4",
        "\u5de6\u8f6f\u952e\uff1a\u786e\u8ba4", "\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de",
        "\u5de6\u53f3\u952e\uff1a\u5207\u6362\u4eba\u7269", "\u6309\u4efb\u610f\u952e\u5173\u95ed"};

    public final void start() {
        // A second start while running does nothing; after stop has cleared loop, start makes a
        // new thread.
        if (loop == null) {
            loop = new Thread(this);
            loop.start();
        }
    }

    public final void stop() {
        // The thread sees this at its next check, so the frame in progress still finishes.
        loop = null;
    }

    public final void run() {
        Thread current = Thread.currentThread();
        // Comparing with its own thread, not with null, lets an old thread exit even after start
        // has made a new one.
        while (loop == current) {
            frame();
            repaint();
            // Waits until paint has run, so each frame is drawn once before the sleep.
            serviceRepaints();
            try {
                // 66 ms plus the frame's own time gives at most about 15 frames a second.
                Thread.sleep(66);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * One frame: a queued command runs, the screen updates and the info dialog counts down.
     */
    final synchronized void frame() {
        // The cast means a GameHost only works when it is a Game.
        Party party = ((Game) this).gameState;
        // A queued command runs here on the loop thread, under the lock, before the screen
        // updates.
        if (party.busy) {
            party.busy = false;
            party.runCommand(party.queuedCommand, false);
        }
        screen.update();
        if (party.script.dialog.pending > 0) {
            party.script.dialog.pending--;
        }
    }

    /**
     * Synchronized with frame and the key handlers, so a screen is never updated while it paints.
     */
    protected final synchronized void paint(Graphics graphics) {
        screen.paint(graphics);
        InfoDialog dialog = ((Game) this).gameState.script.dialog;
        if (dialog.pending > 0) {
            dialog.paint(graphics);
        }
        if (helpShown) {
            graphics.setClip(0, 0, 240, 320);
            // Six lines; for example, with lineHeight 16 the panel is 20 × 6 + 16 = 136 pixels
            // high.
            StringUtil.drawPanel(graphics, 10, 60, 220, (lineHeight + 4) * helpLines.length + 16, StringUtil.panelColors[1]);
            graphics.setColor(16777215);
            for (int i = 0; i < helpLines.length; i++) {
                graphics.drawString(helpLines[i], 20, 68 + (lineHeight + 4) * i, 20);
            }
        }
    }

    /**
     * Shows or hides the help page drawn over the current screen; while it shows, a key closes it.
     */
    public final void showHelp(boolean shown) {
        helpShown = shown;
    }

    protected final synchronized void keyPressed(int keyCode) {
        // A key that closes the help never reaches the screen, though its release still does.
        if (helpShown) {
            helpShown = false;
            return;
        }
        screen.keyPressed(keyCode);
    }

    protected final synchronized void keyReleased(int keyCode) {
        screen.keyReleased(keyCode);
    }
}
