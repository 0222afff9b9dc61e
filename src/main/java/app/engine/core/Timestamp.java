package app.engine.core;


public class Timestamp {
    public Timestamp() {
    }
    public String format() {
        return null;
    }
}
