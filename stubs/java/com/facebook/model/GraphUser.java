// Stand-in for the Facebook Android SDK 3.x type com.facebook.model.GraphUser: a user's
// profile as a JSON object. A test builds one from the JSON it wants the callers to read
// ("id", "name", "email", "gender", ...).
package com.facebook.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class GraphUser {

	private final JSONObject mJson;

	public GraphUser(JSONObject json) {
		mJson = json;
	}

	public String getId() {
		return mJson.optString("id", null);
	}

	public String getName() {
		return mJson.optString("name", null);
	}

	public JSONObject getInnerJSONObject() {
		return mJson;
	}

	public Map<String, Object> asMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = mJson.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, mJson.opt(key));
		}
		return map;
	}
}
