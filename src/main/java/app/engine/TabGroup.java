package app.engine;


public class TabGroup {
    public TabGroup() {
    }
    public void add(TabButton tab) {
    }
}
