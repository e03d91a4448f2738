package evratix.android.externalinterface;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
