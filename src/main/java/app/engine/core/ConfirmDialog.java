package app.engine.core;


public class ConfirmDialog {
    public ConfirmDialog(String kind, String title, String message) {
    }
    public ConfirmDialog(String kind, String title, String message, boolean needsDecision) {
    }
    public void setListener(ConfirmListener l) {
    }
    public void setVisible(boolean v) {
    }
}
