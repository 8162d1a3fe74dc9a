package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One screen of the game, drawn on and fed keys by its host.
 */
public abstract class BaseScreen {
    /**
     * Set by Game.setStage before init, and mapKey needs it set.
     */
    public GameHost game;

    public abstract void init();

    public abstract void release();

    public abstract void paint(Graphics graphics);

    public abstract void update();

    public abstract void keyPressed(int keyCode);

    public abstract void keyReleased(int keyCode);

    /**
     * The soft keys -6 and -7 stay as they are; any other key becomes its game action (UP 1, LEFT 2,
     * RIGHT 5, DOWN 6, FIRE 8).
     */
    public final int mapKey(int keyCode) {
        // The soft keys have no game action, so they pass through as raw codes that screens
        // compare with -6 and -7.
        if (keyCode == -6 || keyCode == -7) {
            return keyCode;
        }
        return game.getGameAction(keyCode);
    }
}
