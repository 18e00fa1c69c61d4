/**
 * Marker type of the battle units.
 */
public interface BattleListener
{
}
