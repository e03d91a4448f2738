/*
 * Same shape as BoolResultResponse: the boolean under "Result" in a top-level JSON object becomes
 * the result field.
 */
package evratix.android.module.login.model2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ResultResponse {
    public static final String RESULT_KEY = "Result";

    public boolean result;

    public static ResultResponse parseResult(String rawRst) {

        // A reply that is not a JSON object throws IllegalStateException at getAsJsonObject.
        JsonElement je = new JsonParser()
                .parse(rawRst);
        JsonObject jo = je
                .getAsJsonObject();
        Gson gson = new Gson();
        ResultResponse rst = new ResultResponse();
        rst.result = gson.fromJson(jo.get(RESULT_KEY), boolean.class);
        return rst;
    }
}
