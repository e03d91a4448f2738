/*
 * Carries the fieldName and fieldValue pair for updateUserField, which rejects the request if
 * either is null and sends both as query parameters.
 */
package evratix.android.data.provider;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Update user's field
 */
public class UpdateFieldParams implements Serializable {
    private static final long SERIAL_VERSION = 1L;
    public static final String KEY_FIELD_NAME = "fieldName";
    public static final String KEY_FIELD_VALUE = "fieldValue";
    private Map<String, String> params = new HashMap<>();

    public static UpdateFieldParams of(String fieldName, String fieldValue){
        UpdateFieldParams params = new UpdateFieldParams();
        params.params.put(KEY_FIELD_NAME, fieldName);
        params.params.put(KEY_FIELD_VALUE, fieldValue);
        return  params;
    }
    /**
     * Returns the live map, not a copy.
     */
    public Map<String, String> getParams() {return params;}

}
