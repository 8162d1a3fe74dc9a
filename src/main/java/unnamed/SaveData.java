package unnamed;

/**
 * Bytes saved after the game's own state in a saved game.
 */
public final class SaveData {
    /**
     * Starts empty, so a save made before any load writes a length of 0.
     */
    public byte[] payload = new byte[0];
}
