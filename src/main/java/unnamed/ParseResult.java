package unnamed;

/**
 * Where an arithmetic parse has got to in the expression, and the value so far.
 */
public final class ParseResult {
    public int pos;
    /**
     * Both fields are plain public values that a parse reads and sets directly.
     */
    public int value;
}
