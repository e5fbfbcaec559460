package tw.dorlenor.com.a78;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
