/*
 * Holds script strings read from the "jse" object of the bootstrap answer; the constructor reads
 * five keys with org.json, and the @SerializedName names match those keys.
 */
package com.valsalor.dvsdk.termor.response;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkInfo {

    @SerializedName("infq")
    private String tagInfoScript;

    @SerializedName("fipx")
    private String renderedScript;

    @SerializedName("comp")
    private String companionScript;

    @SerializedName("gimp")
    private String bootstrapScript;

    @SerializedName("inf")
    private String info;

    public String getTagInfoScript() {
        return tagInfoScript;
    }

    public String getRenderedScript() {
        return renderedScript;
    }

    public String getCompanionScript() {
        return companionScript;
    }

    public String getBootstrapScript() {
        return bootstrapScript;
    }

    public SdkInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            // Keys are read in this order, and the first missing one stops the rest without
            // rethrowing; for example, with no "comp", tagInfoScript and bootstrapScript are set,
            // but companionScript, info and renderedScript stay null.
            try {
                tagInfoScript = jsonObject.getString("infq");
                bootstrapScript = jsonObject.getString("gimp");
                companionScript = jsonObject.getString("comp");
                info = jsonObject.getString("inf");
                renderedScript = jsonObject.getString("fipx");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
