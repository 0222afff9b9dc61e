package app.character.editor;


public class UnitInfo {
    public String title;
    public String hp;
    public String power;
    public String speed;
    public String[] skills;
}
