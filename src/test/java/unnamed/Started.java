package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import Engine.Midlet;

/**
 * Starts the real MIDlet in MicroEmulator once, with its loop stopped so that tests drive the
 * frames, and gives each test a new game on the menu.
 */
final class Started {
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int SOFT1 = -6;
    static final int SOFT2 = -7;

    static Game newGame() {
        if (Midlet.game == null) {
            // Runs once per JVM; the started midlet sets Midlet.game, so later calls reuse it.
            Headless.main(new String[]{"--appclassloader", "system", "Engine.Midlet"});
        }
        Game game = (Game) Midlet.game;
        // With the loop stopped, only frame() advances the game, one step per call.
        game.stop();
        // Muted, a track is only remembered: no MIDI device is asked for.
        game.player.setMuted(true);
        // newGame runs under the game's monitor, so it cannot interleave with other code that
        // locks on the game.
        synchronized (game) {
            game.newGame();
        }
        // One frame and one paint set up and draw the menu before a test's first key.
        game.frame();
        paint(game);
        return game;
    }

    /** Presses each key, closing an info dialog first, with a frame and a paint after each. */
    static void press(Game game, int[] keys) {
        for (int i = 0; i < keys.length; i++) {
            // Each key lands as if any open message had been closed.
            game.gameState.script.dialog.pending = 0;
            game.keyPressed(keys[i]);
            game.frame();
            paint(game);
        }
    }

    static Character member(Game game, int index) {
        return (Character) game.gameState.members.elementAt(index);
    }

    /** Paints the game and gives the text it drew, each string and character on its own line. */
    static String paint(Game game) {
        Recorder recorder = new Recorder();
        game.paint(recorder);
        return recorder.text.toString();
    }

    /** A Graphics that draws on a 240x320 image and records the text drawn. */
    static final class Recorder extends Graphics {
        /**
         * A real 240x320 image gives true clip values, which drawNumberText reads back to restore
         * the clip.
         */
        private Graphics real = Image.createImage(240, 320).getGraphics();
        private StringBuffer text = new StringBuffer();

        public void drawString(String s, int x, int y, int anchor) {
            text.append(s).append('\n');
            real.drawString(s, x, y, anchor);
        }

        public void drawChar(char c, int x, int y, int anchor) {
            text.append(c);
            real.drawChar(c, x, y, anchor);
        }

        /**
         * Images are drawn but not recorded.
         */
        public void drawImage(Image image, int x, int y, int anchor) {
            real.drawImage(image, x, y, anchor);
        }

        public void setClip(int x, int y, int width, int height) {
            real.setClip(x, y, width, height);
        }

        public int getClipX() {
            return real.getClipX();
        }

        public int getClipY() {
            return real.getClipY();
        }

        public int getClipWidth() {
            return real.getClipWidth();
        }

        public int getClipHeight() {
            return real.getClipHeight();
        }

        public void setColor(int color) {
            real.setColor(color);
        }

        public void fillRect(int x, int y, int width, int height) {
            real.fillRect(x, y, width, height);
        }

        public void drawRect(int x, int y, int width, int height) {
            real.drawRect(x, y, width, height);
        }
    }
}
