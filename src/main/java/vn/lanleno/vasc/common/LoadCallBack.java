/*
 * Receives the "Sections" object that LoadJsonTask parses from a response.
 */
package vn.lanleno.vasc.common;

import org.json.JSONException;
import org.json.JSONObject;

public interface LoadCallBack {
    void success(JSONObject result) throws JSONException;
}
