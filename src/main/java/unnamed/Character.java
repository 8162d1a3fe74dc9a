package unnamed;

/**
 * A party member. Stats: 0 level, 1 exp, 2 strength max, 3 strength, 4 spirit max, 5 spirit,
 * 6 attack, 7 defense, 8 speed, 9 luck; layer 0 holds the member's own value and layer 3 what
 * equipment and skills add.
 */
public final class Character {
    /** 1 to 3: the slot of SkillTable.slotOwners and the frame of rname.png. */
    public int roleId;
    public String name;
    public String animName;
    public int job;
    public boolean specialForm;
    /** Slot n holds an item of type 10 + n, 0 when empty. */
    public short[] equipment = new short[5];
    /** Technique item ids, ending at the first 0. */
    public short[] techniques = new short[8];
    /**
     * Indexed [stat][layer]; Party.saveGame writes all 40 values, layers 1 and 2 included, in this
     * order.
     */
    int[][] stats = new int[10][4];

    public final int getAttribute(int stat, int layer) {
        return stats[stat][layer];
    }

    public final void modifyAttribute(int stat, int layer, int value, boolean remove) {
        // remove subtracts, so taking off with the same value undoes putting on exactly.
        stats[stat][layer] += remove ? -value : value;
    }

    /**
     * Puts the item on (taking off what the slot held, the bag giving one up) or takes it off (the
     * bag getting it back), and adds or takes away its attribute triples in layer 3. The caller
     * empties the slot when taking off.
     */
    public final void equip(InventoryItem item, boolean on) {
        if (on) {
            if (equipment[item.type - 10] != 0) {
                equip(ItemUtil.findItem(equipment[item.type - 10]), false);
            }
            equipment[item.type - 10] = (short) item.id;
            ItemUtil.removeItem(item.id, -1);
        } else {
            ItemUtil.removeItem(item.id, 1);
        }
        // With attributes of length 7 + 3k the loop reads exactly the k triples; for example,
        // length 13 reads triples at 2 and 5 and stops before the last five.
        for (int i = 2; i < item.attributes.length - 5; i += 3) {
            // The triple's code is used as the stat index.
            modifyAttribute(item.attributes[i], 3, item.attributes[i + 1], !on);
        }
    }

    /**
     * Strength rises by attributes[2] and spirit by attributes[3], each up to its maximum.
     */
    public final void useItem(InventoryItem item) {
        // Strength is capped at what skillTable.getStat gives for stat 2, layer 3; spirit below
        // uses stat 4.
        stats[3][0] = Math.min(stats[3][0] + item.attributes[2], Game.skillTable.getStat(this, 2, 3));
        stats[5][0] = Math.min(stats[5][0] + item.attributes[3], Game.skillTable.getStat(this, 4, 3));
    }
}
