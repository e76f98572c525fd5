package com.valsalor.dvsdk.termor.response;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built from the "jse" object of the bootstrap response.
 */
public class SdkInfo {

    @SerializedName("infq")
    private String infoQuery;

    @SerializedName("fipx")
    private String pixelUrl;

    @SerializedName("comp")
    private String component;

    @SerializedName("gimp")
    private String gimpToken;

    @SerializedName("inf")
    private String info;

    public String getInfoQuery() {
        return infoQuery;
    }

    public String getPixelUrl() {
        return pixelUrl;
    }

    public String getComponent() {
        return component;
    }

    public String getGimpToken() {
        return gimpToken;
    }

    /**
     * All five keys are required and are read in this order. The first missing one throws, the
     * exception is printed, and that field and the later ones stay null.
     */
    public SdkInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                infoQuery = jsonObject.getString("infq");
                gimpToken = jsonObject.getString("gimp");
                component = jsonObject.getString("comp");
                info = jsonObject.getString("inf");
                pixelUrl = jsonObject.getString("fipx");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
