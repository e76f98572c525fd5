package com.valsalor.dvsdk.termor.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built from the bootstrap JSON. The annotation names match the keys the constructor reads.
 */
public class BootstrapResponse {

    @SerializedName("js")
    private String jsUrl;

    @SerializedName("a")
    private String url;

    @SerializedName("fb")
    private ArrayList<String> feedbackList;

    @SerializedName("hir")
    private int bootstrapRetryLimit;

    @SerializedName("lmrm")
    private int locationRefreshMinutes;

    @SerializedName("sessid")
    private String sessionId;

    @SerializedName("vi")
    private long viewabilityPeriod;

    @SerializedName("hi")
    private long tagInspectionPeriod;

    @SerializedName("cd")
    private ArrayList<String> cookieDomains;

    @SerializedName("err")
    private int errorReportLimit;

    @SerializedName("mod")
    private ClientMode mode;

    @SerializedName("jse")
    private SdkInfo sdkInfo;

    @SerializedName("set")
    private long setTime;

    /**
     * Keys read with get* are required. The first one that is missing or has the wrong type
     * throws, and the exception is printed and passed on. Keys read with opt* fall back to 0 or
     * are skipped. A null object leaves every field at its default, and cookieDomains stays null.
     */
    public BootstrapResponse(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            // Created before parsing starts, so it is an empty list, not null, even when "cd" is
            // absent.
            cookieDomains = new ArrayList<>();
            try {
                jsUrl = jsonObject.getString("js");
                url = jsonObject.getString("a");
                sessionId = jsonObject.getString("sessid");
                viewabilityPeriod = jsonObject.getLong("vi");
                tagInspectionPeriod = jsonObject.getLong("hi");
                bootstrapRetryLimit = jsonObject.getInt("hir");
                locationRefreshMinutes = jsonObject.optInt("lmrm");
                JSONArray fbArray = jsonObject.getJSONArray("fb");
                // An empty "fb" array leaves feedbackList null. containsFeedback allows for that.
                if (fbArray != null && fbArray.length() > 0) {
                    feedbackList = new ArrayList<>();
                    for (int i = 0; i < fbArray.length(); i++) {
                        feedbackList.add(fbArray.getString(i));
                    }
                }
                errorReportLimit = jsonObject.getInt("err");
                // An unrecognised "mod" value gives a null mode, not an exception.
                mode = ClientMode.fromValue(jsonObject.getString("mod"));
                setTime = jsonObject.optLong("set");
                // "jse" is required. If it is missing, parsing stops before "cd" is read.
                sdkInfo = new SdkInfo(jsonObject.getJSONObject("jse"));
                JSONArray cd = jsonObject.optJSONArray("cd");
                if (cd != null) {
                    for (int i = 0; i < cd.length(); i++) {
                        cookieDomains.add(cd.getString(i));

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    public ClientMode getMode() {
        return mode;
    }

    public boolean containsFeedback(String feedback) {
        // the list is only created when the "fb" array has entries
        return feedbackList != null && feedbackList.contains(feedback);
    }

    public int getBootstrapRetryLimit() {
        return bootstrapRetryLimit;
    }

    public long getTagInspectionPeriod() {
        return tagInspectionPeriod;
    }

    public long getViewabilityPeriod() {
        return viewabilityPeriod;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUrl() {
        return url;
    }

    public String getJsUrl() {
        return jsUrl;
    }

    public int getLocationRefreshMinutes() {
        return locationRefreshMinutes;
    }

    public SdkInfo getSdkInfo() {
        return sdkInfo;
    }

    public int getErrorReportLimit() {
        return errorReportLimit;
    }
}
