package app.engine.core;


public class NativeViewComponent extends Component {
    public NativeViewComponent() {
    }
    protected void setView(android.view.View v) {
    }
}
