public final class ItemTable extends ParseTables {
    public static final short[][] items = new short[0][];
}
