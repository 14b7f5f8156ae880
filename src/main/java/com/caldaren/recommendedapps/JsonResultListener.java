package com.caldaren.recommendedapps;

import org.json.JSONObject;

/**
 *  Callback that receives the JSON object parsed from a downloaded page.
 */

public interface JsonResultListener {

    /**
     * Called on the main thread from onPostExecute. It is only called when parsing succeeds.
     */
    public void onJsonReceived(JSONObject jsonObject);
}
