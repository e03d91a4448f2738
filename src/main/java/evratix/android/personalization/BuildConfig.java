package evratix.android.personalization;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
