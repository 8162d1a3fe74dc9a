package Engine;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Game;
import unnamed.GameHost;

/**
 * The start: creates the game once, shows it full screen and runs its loop while the MIDlet is
 * active.
 */
public final class Midlet extends MIDlet {
    public static GameHost game;
    private static Midlet instance;

    public Midlet() {
        instance = this;
    }

    /**
     * The application property of that name, or null when the descriptor has none.
     */
    public static String getProperty(String key) {
        return instance.getAppProperty(key);
    }

    protected void startApp() {
        // startApp runs again after each pauseApp, so the game is built only the first time and
        // keeps its state across a pause.
        if (game == null) {
            game = new Game(this);
        }
        game.setFullScreenMode(true);
        Display.getDisplay(this).setCurrent(game);
        game.start();
    }

    protected void pauseApp() {
        // Only ends the frame loop; the next startApp starts a new loop thread on the same game.
        game.stop();
    }

    protected void destroyApp(boolean unconditional) {
        game.stop();
    }
}
