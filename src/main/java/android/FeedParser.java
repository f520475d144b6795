/*
 * Turns a response body into FeedItems in array order, reading six string keys from each object. A
 * body that is not a JSON array, or an element that is not an object, throws JSONException; an
 * empty array gives an empty list.
 */
package android;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Parses the API's answer, a JSON array of items. */
public class FeedParser {

    public List<FeedItem> parse(String body) throws JSONException {
        JSONArray array = new JSONArray(body);
        List<FeedItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            items.add(new FeedItem(text(object, "title"), text(object, "content"), text(object, "image"),
                    text(object, "presenter"), text(object, "startTime"), text(object, "endTime")));
        }
        return items;
    }

    /** An absent or null key gives null. */
    private static String text(JSONObject object, String key) {
        // isNull is checked first because optString alone would give an empty string for an absent
        // key.
        return object.isNull(key) ? null : object.optString(key);
    }
}
