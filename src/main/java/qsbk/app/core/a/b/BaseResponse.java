/*
 * Wraps a raw JSON reply, keeping the text for whole-body Gson parsing and a parsed object for
 * reading single top-level keys. Most lookups fall back to null, empty text, 0 or false when a key
 * is missing or holds the wrong kind of value.
 */
package qsbk.app.core.a.b;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import qsbk.app.core.utils.AppUtils;

/**
 * Reader of a JSON reply whose payload keys sit at the top level.
 */
public class BaseResponse {

    public String response;
    private JsonObject mJson;

    public BaseResponse(String response) {
        this.response = response;
        try {
            // Text that is not a JSON object leaves an empty object, so every key lookup below
            // finds nothing.
            mJson = JsonParser.parseString(response).getAsJsonObject();
        } catch (Exception e) {
            mJson = new JsonObject();
        }
    }

    /**
     * Parses the whole reply text, not a single key; empty text or a Gson failure gives null.
     */
    public <T> T getResponse(TypeToken<T> typeToken) {
        return AppUtils.fromJson(response, typeToken);
    }

    /**
     * Returns null when the key is missing, holds JSON null, or cannot be converted to the
     * requested type.
     */
    public <T> T getResponse(String key, TypeToken<T> typeToken) {
        JsonElement element = mJson.get(key);
        if (element == null || element.isJsonNull()) {
            return null;
        }
        try {
            return AppUtils.getGson().fromJson(element, typeToken.getType());
        } catch (Exception e) {
            return null;
        }
    }

    public <T> T getListResponse(String key, TypeToken<T> typeToken) {
        return getResponse(key, typeToken);
    }

    private JsonElement getPrimitive(String key) {
        JsonElement element = mJson.get(key);
        // Objects and arrays count as missing, so the simple getters return their defaults for
        // them.
        return element != null && element.isJsonPrimitive() ? element : null;
    }

    public String getSimpleDataStr(String key) {
        JsonElement element = getPrimitive(key);
        return element != null ? element.getAsString() : "";
    }

    public int getSimpleDataInt(String key) {
        try {
            JsonElement element = getPrimitive(key);
            // A numeric string such as "12" reads as 12. Text that is not a number raises
            // NumberFormatException and gives 0.
            return element != null ? element.getAsInt() : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public long getSimpleDataLong(String key) {
        try {
            JsonElement element = getPrimitive(key);
            return element != null ? element.getAsLong() : 0L;
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public boolean getSimpleDataBoolean(String key) {
        JsonElement element = getPrimitive(key);
        if (element == null) {
            return false;
        }
        // Numbers map to true unless they are 0, so 1 and 2 are true; other primitives go through
        // getAsBoolean.
        if (element.getAsJsonPrimitive().isNumber()) {
            return element.getAsInt() != 0;
        }
        return element.getAsBoolean();
    }
}
