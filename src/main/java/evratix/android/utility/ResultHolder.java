package evratix.android.utility;

import java.util.HashMap;

/**
 * Both maps start empty and never null. key starts as null.
 */
public class ResultHolder {
    public String key;
    public HashMap<String, String> primaryValues;
    public HashMap<String, String> secondaryValues;

    public ResultHolder() {
        primaryValues = new HashMap<>();
        secondaryValues =new HashMap<>();
    }
}
