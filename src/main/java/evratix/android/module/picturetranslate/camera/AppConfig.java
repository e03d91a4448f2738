package evratix.android.module.picturetranslate.camera;

/**
 * Settings of the picture translation.
 */
public class AppConfig {
    /** Subscription key handed to the OCR client; none is configured in this build. */
    public static final String VISION_API_KEY = "";
}
