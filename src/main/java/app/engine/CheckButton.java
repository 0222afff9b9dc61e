package app.engine;

import app.engine.core.Image;

public class CheckButton extends Button {
    public CheckButton(String label) {
        super("");
    }
    public void setChecked(boolean c) {
    }
    public boolean isChecked() {
        return false;
    }
    public void setImages(Image on, Image off) {
    }
    public void setSpacing(int px) {
    }
}
