// Stands in for the app's server: its data, in memory, as tables of JSON rows seeded from seed.json.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class State {
    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    private long seq;

    public State(JsonObject seed) {
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (!e.getValue().isJsonArray()) continue;
            for (JsonElement row : e.getValue().getAsJsonArray()) {
                table(e.getKey()).add(row.getAsJsonObject().deepCopy());
                try {
                    seq = Math.max(seq, Long.parseLong(str(row.getAsJsonObject(), "id")));
                } catch (NumberFormatException ignored) {
                }
            }
        }
    }

    /** The live rows of a table (made empty when new). */
    public synchronized List<JsonObject> table(String name) {
        List<JsonObject> t = tables.get(name);
        if (t == null) tables.put(name, t = new ArrayList<>());
        return t;
    }

    /** Rows whose key holds value (compared as text). */
    public synchronized List<JsonObject> where(String table, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : table(table)) if (value != null && value.equals(str(row, key))) out.add(row);
        return out;
    }

    public synchronized JsonObject find(String table, String key, String value) {
        List<JsonObject> rows = where(table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Adds a row, giving it a fresh id when it has none. */
    public synchronized JsonObject insert(String table, JsonObject row) {
        if (!row.has("id")) row.addProperty("id", nextId());
        table(table).add(row);
        return row;
    }

    public synchronized boolean remove(String table, String id) {
        for (Iterator<JsonObject> it = table(table).iterator(); it.hasNext(); ) {
            if (id != null && id.equals(str(it.next(), "id"))) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    public synchronized String nextId() {
        return String.valueOf(++seq);
    }

    public static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A row's value as text; null when absent or null. */
    public static String str(JsonObject row, String key) {
        JsonElement v = row == null ? null : row.get(key);
        if (v == null || v.isJsonNull()) return null;
        return v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }
}
