// Part of the stand-in for the app's backend server (see BackendServer).
package com.selbevik.ihg.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * An answer whose data doesn't (only) sit in {@code body}: some callers parse the whole answer
 * into an entity, so those fields go at the top level beside {@code head}. An endpoint returns a
 * Reply instead of a plain body object when it needs that.
 */
public final class Reply {
    final JsonElement body;
    final JsonObject top = new JsonObject();

    private Reply(JsonElement body) {
        this.body = body;
    }

    /** An answer with this body (may be null: no body). */
    public static Reply body(Object body) {
        return new Reply(body == null ? null : Json.tree(body));
    }

    /** Adds a top-level field beside head and body. */
    public Reply top(String key, Object value) {
        top.add(key, Json.tree(value));
        return this;
    }

    /** Adds every field of the object at the top level. */
    public Reply topAll(JsonObject fields) {
        for (String key : fields.keySet()) {
            top.add(key, fields.get(key).deepCopy());
        }
        return this;
    }
}
