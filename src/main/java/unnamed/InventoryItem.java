package unnamed;

/**
 * One item of the item table. attributes: [1] the job that may equip it (0 any), then triples of
 * code, value and a spare from [2], and as the last five the required level, level, max level,
 * next item id and cost; a consumable restores strength by [2] and spirit by [3]. effect: [0] 64
 * runs trigger [1].
 */
public final class InventoryItem {
    public int id;
    /**
     * For types 10 to 14, type - 10 is the Character.equipment slot.
     */
    public int type;
    /** How many the bag holds. */
    public int count;
    public String name;
    public String description;
    /**
     * Character.equip and Party.getItemStats expect a length of 7 + 3k.
     */
    public short[] attributes;
    public short[] effect;
}
