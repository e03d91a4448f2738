package evratix.android.wordchallenge;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
