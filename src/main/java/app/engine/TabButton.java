package app.engine;


public class TabButton extends Button {
    public TabButton(String text) {
        super("");
    }
}
