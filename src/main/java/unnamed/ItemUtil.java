package unnamed;

import java.util.Vector;

/**
 * The item table read from /data/items.txt, whose counts are the bag, and the event flags that
 * triggers set. Bag types: 0-7 use, 10-14 equipment, 30-31 other.
 */
public final class ItemUtil {
    /**
     * saveGame writes counts by index in this order, so items.txt must keep its lines and their
     * order for saves to read back.
     */
    public static Vector items = new Vector();
    /**
     * Trigger ids must be 0 to 31, since runTrigger sets events[id].
     */
    public static boolean[] events = new boolean[32];

    /**
     * Reads the item table afresh, each line "id|type|name|description|attributes|effect", with an
     * empty bag and no event set.
     */
    public static void load() {
        items.removeAllElements();
        // A fresh array, so a new game starts with no event set.
        events = new boolean[32];
        Vector lines = StringUtil.readLines("/data/items.txt");
        for (int i = 0; i < lines.size(); i++) {
            String[] fields = StringUtil.split((String) lines.elementAt(i), '|');
            InventoryItem item = new InventoryItem();
            // count stays 0 here, so the bag starts empty.
            item.id = StringUtil.parseInt(fields[0]);
            item.type = StringUtil.parseInt(fields[1]);
            item.name = fields[2];
            item.description = fields[3];
            item.attributes = StringUtil.parseShorts(fields[4]);
            item.effect = StringUtil.parseShorts(fields[5]);
            items.addElement(item);
        }
    }

    public static InventoryItem findItem(int id) {
        // With duplicate ids, the first in table order wins.
        for (int i = 0; i < items.size(); i++) {
            if (((InventoryItem) items.elementAt(i)).id == id) {
                return (InventoryItem) items.elementAt(i);
            }
        }
        return null;
    }

    public static boolean hasItem(int id, int n) {
        InventoryItem item = findItem(id);
        // An unknown id counts as not held.
        return item != null && item.count >= n;
    }

    /**
     * A negative delta takes that many from the bag, a positive one gives.
     */
    public static void removeItem(int id, int delta) {
        // No lower bound is kept, so a count can go below 0; an unknown id throws
        // NullPointerException.
        findItem(id).count += delta;
    }

    /**
     * The bag's items of those types, in the table's order.
     */
    public static void fillList(short[] types, Vector list) {
        list.removeAllElements();
        for (int i = 0; i < items.size(); i++) {
            InventoryItem item = (InventoryItem) items.elementAt(i);
            // An item whose type is listed twice is added twice.
            for (int j = 0; j < types.length; j++) {
                if (item.count > 0 && item.type == types[j]) {
                    list.addElement(item);
                }
            }
        }
    }

    /**
     * The bag's items of the types from index from on, in the order of types.
     */
    public static void fillSorted(short[] types, Vector list, int from) {
        list.removeAllElements();
        // Types are the outer loop, so types {12, 10} list all the 12s before the 10s.
        for (int j = from; j < types.length; j++) {
            for (int i = 0; i < items.size(); i++) {
                InventoryItem item = (InventoryItem) items.elementAt(i);
                if (item.count > 0 && item.type == types[j]) {
                    list.addElement(item);
                }
            }
        }
    }

    /**
     * The items of the ids from index from on, up to the first 0.
     */
    public static void fillFromIds(short[] ids, Vector list, int from) {
        list.removeAllElements();
        for (int i = from; i < ids.length && ids[i] != 0; i++) {
            // An id not in the table adds null.
            list.addElement(findItem(ids[i]));
        }
    }

    public static boolean isEventSet(int n) {
        // n must be 0 to 31.
        return events[n];
    }
}
