/*
 * Holds string constants naming the no-network and no-result error states.
 */
package evratix.android.module.voicetranslate.entity;

public interface ErrorState {

    public static final String ERROR_NO_NET = "ERROR_NO_NET";
    public static final String ERROR_NO_RESULT = "ERROR_NO_RESULT";
}
