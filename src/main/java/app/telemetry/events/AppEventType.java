/*
 * Assigns each app event kind a fixed integer code, 0 to 9 for the built-in kinds and 100 for
 * custom, and maps a code back to its kind.
 */
package app.telemetry.events;

public enum AppEventType {
    
    App_Unknown (0),
    App_Launch (1),
    App_Exit (2),
    App_Resume (3),
    App_Suspend (4),
    App_PageView (5),
    App_Feedback (6),
    App_Click (7),
    App_Swipe (8),
    App_Crash (9),
    App_Custom (100),
    __INVALID_ENUM_VALUE (101);

    private final int _value;
    AppEventType(int val) {
        _value = val;
    }
    public int getValue() {
        return _value;
    }

    /**
     * Inverse of getValue for the eleven listed codes; any other int, such as 10 or -1, falls to
     * default and yields __INVALID_ENUM_VALUE, whose own code is 101.
     */
    public static AppEventType fromValue(int val) {
        switch (val) {
            case 0:
                return App_Unknown;
            case 1:
                return App_Launch;
            case 2:
                return App_Exit;
            case 3:
                return App_Resume;
            case 4:
                return App_Suspend;
            case 5:
                return App_PageView;
            case 6:
                return App_Feedback;
            case 7:
                return App_Click;
            case 8:
                return App_Swipe;
            case 9:
                return App_Crash;
            case 100:   
                return App_Custom;
            default:
                return __INVALID_ENUM_VALUE;
        }
    }
    
}
