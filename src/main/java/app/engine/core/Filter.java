package app.engine.core;


public class Filter {
    public Filter(int rgbKey) {
    }
}
