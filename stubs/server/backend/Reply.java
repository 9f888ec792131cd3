// Stands in for the app's server: a reply {"Mod","Act","Code","Message","DetailInfo"}.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

public class Reply {
    public static final String OK = "0000", FAIL = "-1", EMPTY = "9998";
    private static final Gson GSON = new Gson();

    public final String code, message;
    public final JsonElement detail;

    public Reply(String code, String message, Object detail) {
        this.code = code;
        this.message = message;
        this.detail = detail == null ? JsonNull.INSTANCE
                : detail instanceof JsonElement ? (JsonElement) detail : GSON.toJsonTree(detail);
    }

    public static Reply ok(Object detail) {
        return new Reply(OK, "操作成功", detail);
    }

    public static Reply ok(Object detail, String message) {
        return new Reply(OK, message, detail);
    }

    public static Reply fail(String message) {
        return new Reply(FAIL, message, null);
    }

    String toJson(String mod, String act) {
        JsonObject o = new JsonObject();
        o.addProperty("Mod", mod);
        o.addProperty("Act", act);
        o.addProperty("Code", code);
        o.addProperty("Message", message);
        o.add("DetailInfo", detail);
        return o.toString();
    }
}
