package app.engine.core;


public abstract class TextInputComponent extends NativeViewComponent {
    public TextInputComponent() {
    }
    protected android.widget.RelativeLayout container;
    protected android.widget.EditText editText;
    protected String pendingText;
    protected Font font;
    protected abstract void buildView(boolean isPassword);
    public String getText() {
        return null;
    }
    public void setText(String text) {
    }
    public void setMaxLength(int n) {
    }
    public void setFont(Font f) {
    }
}
