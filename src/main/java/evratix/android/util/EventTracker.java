/*
 * Forwards usage events to UmengEvents. logEvent, trackEvent and log are three names for one call
 * and pass value, context and event through in that order, while trackDuration sends a number with
 * a property map.
 */
package evratix.android.util;

import android.content.Context;

import java.util.Map;

import evratix.android.utility.UmengEvents;

/** Usage events of the older flash card and translator screens, logged through UmengEvents. */
public class EventTracker {

    /**
     * The strings passed as the event argument; renaming one makes later events log under a
     * different name.
     */
    public static final String FLASHCARD_DURATION = "flashcard_duration";
    public static final String FLASHCARD_QUICK_DEFINITION = "flashcard_quick_definition";
    public static final String FLASH_CARD_UNIT_CLICK = "flashcard_unit_click";
    public static final String TRANSLATOR_HOME = "translator_home";
    public static final String TRANSLATOR_VOICE = "translator_voice";

    /** The event on the context's page, with an optional value (null for none). */
    public static void logEvent(String value, Context context, String event) {
        UmengEvents.logEvent(value, context, event);
    }

    public static void trackEvent(String value, Context context, String event) {
        UmengEvents.logEvent(value, context, event);
    }

    public static void log(String value, Context context, String event) {
        UmengEvents.logEvent(value, context, event);
    }

    /** The event with a measured value (seconds of use). */
    public static void trackDuration(Context context, String event, Map<String, String> properties, long duration) {
        // The properties and duration go to logEventValue unchanged, with no unit conversion here,
        // so the caller must supply seconds.
        UmengEvents.logEventValue(context, event, properties, duration);
    }
}
