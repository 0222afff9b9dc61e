package app.engine.core;


public class Label extends Component {
    public Label(String text) {
    }
    public void setFont(Font f) {
    }
    public void setTextColor(Color c) {
    }
}
