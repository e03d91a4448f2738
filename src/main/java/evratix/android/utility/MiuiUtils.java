/*
 * Detects MIUI by checking whether any of three MIUI build properties is present, reading them
 * through BuildProperties. An IOException while loading the properties counts as not MIUI.
 */
package evratix.android.utility;

import java.io.IOException;

public final class MiuiUtils {

    private static final String MIUI_VERSION_CODE_PROP = "ro.miui.ui.version.code";
    private static final String MIUI_VERSION_NAME_PROP = "ro.miui.ui.version.name";
    private static final String MIUI_INTERNAL_STORAGE_PROP = "ro.miui.internal.storage";

    public static boolean isMiui() {
        try {
            BuildProperties prop;
            prop = BuildProperties.getInstance();
            // The presence of any one property is enough; their values are not examined.
            return prop.getPropertyOrDefault(MIUI_VERSION_CODE_PROP, null) != null
                    || prop.getPropertyOrDefault(MIUI_VERSION_NAME_PROP, null) != null
                    || prop.getPropertyOrDefault(MIUI_INTERNAL_STORAGE_PROP, null) != null;
        } catch (final IOException e) {
            return false;
        }
    }


}
