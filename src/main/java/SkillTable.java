public final class SkillTable extends ParseTables {
    public static final short[][] skills = new short[0][];
}
