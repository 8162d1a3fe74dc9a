package unnamed;

/**
 * An item's attributes summed by kind.
 */
public final class ItemStats {
    /**
     * getItemStats fills hp from code 2 and mp from code 4; it never sets magic.
     */
    public int hp;
    public int mp;
    public int attack;
    public int defense;
    public int speed;
    public int luck;
    public int magic;
}
