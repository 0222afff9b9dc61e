package app.engine.core;


public class Choice extends Component {
    public Choice(String[] items) {
    }
    public void setListener(ChoiceListener l) {
    }
}
