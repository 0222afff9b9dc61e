package app.engine;


public class NextButton extends Button {
    public NextButton() {
        super("");
    }
}
