/**
 * Global table of item records, each a short array; it holds no rows.
 */
public final class ItemTable {
    public static final short[][] items = new short[0][];
}
