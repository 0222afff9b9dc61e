/*
 * A plain holder of status-box strings, written and read field by field with no checks.
 */
package app.character.editor;

/**
 * Text lines of one unit's status box: BattleScene.buildUnitInfo fills them, drawStatusBox draws
 * them (null skill entries are skipped).
 */
public class UnitInfo {
    public String title;
    public String hp;
    public String power;
    public String speed;
    public String[] skills;
}
