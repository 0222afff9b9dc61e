package app.engine.core;


public class ChannelMap {
    public ChannelMap(int srcForR, int srcForG, int srcForB) {
    }
}
