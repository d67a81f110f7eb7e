// Stand-in for the Weibo SDK's User: the name, gender and large avatar of a Weibo user's JSON.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    public String name;
    public String gender;
    public String avatar_large;

    /** Null when the text is not a user's JSON. */
    public static User parse(String _json) {
        try {
            JSONObject object = new JSONObject(_json);
            User user = new User();
            // Reads three fields; the real parse fills many more.
            user.name = object.optString("name");
            user.gender = object.optString("gender");
            user.avatar_large = object.optString("avatar_large");
            return user;
        } catch (JSONException e) {
            return null;
        }
    }
}
