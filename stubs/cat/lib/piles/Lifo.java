// Stand-in for the maker's utility library cat.lib (not served by any reachable registry):
// a stack of numbers.
package cat.lib.piles;

public class Lifo {

    private long[] items = new long[16];
    private int size = 0;

    public synchronized void push(long value) {
        if (size == items.length) items = java.util.Arrays.copyOf(items, size * 2);
        items[size++] = value;
    }

    /** The last value pushed, removed from the stack, or -1 when the stack is empty. */
    public synchronized long pop() {
        return size == 0 ? -1 : items[--size];
    }

    public synchronized void clear() {
        size = 0;
    }
}
