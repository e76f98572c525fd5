/*
 * Fetches the bootstrap configuration for a tag with a Volley GET request. buildRequest only
 * creates the request, and it runs only once the caller adds it to a Volley queue. On success the
 * body is parsed into a BootstrapResponse, kept in the inherited response field and handed to the
 * status listener's onConfig. On failure, including unparsable JSON, the failure is logged and the
 * error message is forwarded to onMessage.
 */
package com.valsalor.dvsdk.termor.events;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.valsalor.dvsdk.termor.managers.StatusListener;
import com.valsalor.dvsdk.termor.report.UrlBuilder;
import com.valsalor.dvsdk.termor.report.ViewabilityListener;
import com.valsalor.dvsdk.termor.response.BootstrapResponse;
import com.valsalor.dvsdk.termor.response.LogLevel;

import org.json.JSONException;
import org.json.JSONObject;

public class BeaconEvent extends BaseRequest {

    private final String tagId;
    private final StatusListener statusListener;

    public BeaconEvent(Context context, Integer eventId, String tagId, ViewabilityListener logger, StatusListener statusListener, UrlBuilder urlBuilder) {
        super(context);
        this.urlBuilder = urlBuilder;
        this.logger = logger;
        this.statusListener = statusListener;
        this.tagId = tagId;
        this.eventIndex = eventId;
    }

    @Override
    public AdRequest2 createEvent() {
        return null;
    }

    public Request buildRequest(){

        String url = urlBuilder.buildInitUrl(tagId);

        return new Request<BootstrapResponse>(Request.Method.GET, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // logger is used here without a null check, so it must be non-null whenever a
                // request fails; statusListener may be null.
                logger.onLog("BOOTSTRAP FAILED", LogLevel.ERROR);
                if (statusListener != null) {
                    statusListener.onMessage(error.getMessage());
                }
            }
        }) {
            protected void onSuccess(BootstrapResponse response) {
                // With no status listener the parsed response is dropped and nothing is logged.
                if (statusListener != null) {
                    logger.onLog("BOOTSTRAP SUCCEEDED", LogLevel.INFO);
                    statusListener.onConfig(response);
                }
            }

            @Override
            protected void deliverResponse(BootstrapResponse response) {
                onSuccess(response);
            }

            @Override
            protected Response<BootstrapResponse> parseNetworkResponse(NetworkResponse response) {
                // Decodes the body with the platform default charset, not the charset named in the
                // response headers.
                String parsed = new String(response.data);
                try {
                    setResponse(new BootstrapResponse(new JSONObject(parsed)));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Volley passes this error to the error listener above, so bad JSON ends as
                    // BOOTSTRAP FAILED.
                    return Response.error(new VolleyError(e.getMessage()));
                }
                return Response.success(BeaconEvent.this.response, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
    }
}
