/*
 * Reads the impression id from the "impid" key; a null object or a missing key leaves it null, and
 * the parse error is printed, not thrown, unlike in BootstrapResponse.
 */
package com.valsalor.dvsdk.termor.response;

import org.json.JSONException;
import org.json.JSONObject;

public class ImpressionInfo {

    private String impressionId;

    public ImpressionInfo(JSONObject jsonObject){
        if (jsonObject!=null){
            try {
                impressionId = jsonObject.getString("impid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getImpressionId() {
        return impressionId;
    }
}
