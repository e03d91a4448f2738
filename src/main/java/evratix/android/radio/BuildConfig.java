package evratix.android.radio;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
