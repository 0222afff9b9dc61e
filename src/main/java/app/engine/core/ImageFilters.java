package app.engine.core;


public final class ImageFilters {
    public static Image apply(Image src, ChannelMap m) {
        return null;
    }
    public static Image apply(Image src, Filter f) {
        return null;
    }
}
