/**
 * Global table of skill records, each a short array; it holds no rows.
 */
public final class SkillTable {
    public static final short[][] skills = new short[0][];
}
