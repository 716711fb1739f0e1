// Stand-in for com.vk.api.sdk.VKApiJSONResponseParser (VK Android SDK): turns the JSON answer of a call into T.
package com.vk.api.sdk;

import org.json.JSONObject;

public interface VKApiJSONResponseParser<T> {
    T parse(JSONObject response) throws Exception;
}
