/*
 * Takes the object stored under a caller-chosen key in a JSON reply and lets Gson fill message and
 * messageType by matching member names.
 */
package evratix.android.module.login.model2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class MessageResponse {
    public static final String MESSAGE_TYPE_KEY = "MessageType";

    public String message;
    public int messageType;

    public static MessageResponse parseMessage(String rawMsg, String msgKey) {
        JsonElement je = new JsonParser()
                .parse(rawMsg);
        JsonObject jo = je
                .getAsJsonObject();
        Gson gson = new Gson();
        // If msgKey is absent, jo.get gives null and so does fromJson, so callers can receive
        // null.
        MessageResponse msg = gson
                .fromJson(jo.get(msgKey),
                        MessageResponse.class);
        return msg;
    }
}
