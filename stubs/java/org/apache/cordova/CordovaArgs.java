/*
 * Stand-in for Apache Cordova 3.7.2's CordovaArgs: the arguments array of one call of the page;
 * getJSONObject(i) is its argument i as an object.
 */
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CordovaArgs {

    private final JSONArray args;

    public CordovaArgs(JSONArray args) {
        this.args = args;
    }

    public String getString(int index) throws JSONException {
        return args.getString(index);
    }

    public int getInt(int index) throws JSONException {
        return args.getInt(index);
    }

    public JSONObject getJSONObject(int index) throws JSONException {
        return args.getJSONObject(index);
    }
}
