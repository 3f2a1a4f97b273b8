// Stand-in backend's state: the starting data of the *.json files beside it, changed by the calls.
package cinemaserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class Store {
    /** All tables by name: each data file is an object whose keys are table names holding arrays of rows. */
    private final JSONObject tables = new JSONObject();
    private int nextId = 1000;
    /** The images /editMember keeps, by the /img/ path of the address it stores. */
    final Map<String, byte[]> images = new HashMap<>();

    Store() throws Exception {
        for (String file : new String[]{"account.json", "film.json", "order.json", "merchant.json", "baby.json", "chat.json"}) {
            JSONObject data = new JSONObject(new String(CinemaServer.readAll(Store.class.getResourceAsStream(file)), StandardCharsets.UTF_8));
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                tables.put(key, data.get(key));
            }
        }
    }

    /** The rows of a table, created empty when absent. */
    public JSONArray table(String name) {
        JSONArray rows = tables.optJSONArray(name);
        if (rows == null) {
            rows = new JSONArray();
            try {
                tables.put(name, rows);
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return rows;
    }

    /** The first row whose field equals the value (compared as text), or null. */
    public JSONObject find(String table, String field, String value) {
        List<JSONObject> found = all(table, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Every row whose field equals the value (compared as text). */
    public List<JSONObject> all(String table, String field, String value) {
        List<JSONObject> found = new ArrayList<>();
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null && String.valueOf(value).equals(row.optString(field, null))) {
                found.add(row);
            }
        }
        return found;
    }

    /** A new unique id, for rows the calls create. */
    public String newId() {
        return String.valueOf(nextId++);
    }
}
