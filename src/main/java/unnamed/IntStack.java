/*
 * Pushes, pops and peeks ints in a fixed array, where size counts the entries held.
 */
package unnamed;

/**
 * A stack of ints of fixed capacity.
 */
public final class IntStack {
    private int[] values;
    private int size = 0;

    public IntStack(int capacity) {
        values = new int[capacity];
    }

    public final void push(int value) {
        // Pushing past capacity, or popping or peeking when empty, throws
        // ArrayIndexOutOfBoundsException.
        values[size++] = value;
    }

    public final int pop() {
        return values[--size];
    }

    public final int peek() {
        return values[size - 1];
    }

    public final void clear() {
        size = 0;
    }
}
