// Stand-in for the voice-assistant service (an outside service this machine lacks), served by the
// same in-process server: POST /request with the JSON body {query, key} answers {query, text}. The
// service's data is "assistant" in data.json: the keys it accepts, its phrase table and its replies.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AssistantCalls {
    private final Store store;

    private AssistantCalls(Store store) {
        this.store = store;
    }

    static void register(AcademiaServer server, Store store) {
        // The service has its own key, not the academy's token: an open call at the service's path.
        server.open("/request", new AssistantCalls(store)::request);
    }

    /**
     * Body {query, key}: a key the service does not know gives 403 {error:"invalid_key", message};
     * a blank query 400; else {query, text}: the table's reply to the phrase (compared without case,
     * punctuation or extra spaces), or the not-understood reply.
     */
    private JSONObject request(Request r) throws JSONException {
        JSONObject assistant = store.data.optJSONObject("assistant");
        if (assistant == null) {
            assistant = new JSONObject();
        }
        JSONObject body;
        try {
            body = new JSONObject(r.body);
        } catch (JSONException e) {
            throw new CallError(400, "invalid_request");
        }
        List<String> keys = strings(assistant.optJSONArray("keys"));
        if (!keys.contains(body.optString("key"))) {
            throw new CallError(403, "invalid_key", assistant.optString("invalidKey"));
        }
        String query = body.optString("query");
        String phrase = normalise(query);
        if (phrase.isEmpty()) {
            throw new CallError(400, "invalid_request");
        }
        String text = assistant.optString("notUnderstood");
        for (JSONObject entry : Store.rows(assistant.optJSONArray("phrases"))) {
            for (String known : strings(entry.optJSONArray("phrases"))) {
                if (normalise(known).equals(phrase)) {
                    text = entry.optString("reply");
                }
            }
        }
        return Store.obj("query", query, "text", text);
    }

    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    private static String normalise(String phrase) {
        return phrase.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }
}
