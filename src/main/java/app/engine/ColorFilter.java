package app.engine;


public class ColorFilter {
    public ColorFilter(int fromArgb, int toArgb) {
    }
}
