package unnamed;

/**
 * Flags raised by script conditions.
 */
public final class Flags {
    /** Set once a condition has read "money[n]". */
    public static boolean moneyIndexed = false;
}
