/*
 * Turns AdRequest2 events into Volley GET requests and reports their outcomes to RequestService
 * through Intents. addRequest converts a BaseRequest and hands it to the service as
 * add_requests_to_que. The service is given this object through setDbHelper, and submitRequest,
 * part of the RequestStore interface, picks a URL builder by request type. Each request's success
 * or failure goes back to the service as request_sent_successfully or request_sent_failed. A local
 * broadcast receiver triggers a resend pass when connectivity returns and records bootstrap
 * arrival, and the visit response's ImpressionInfo is passed on to the registered RequestListener.
 */
package com.valsalor.dvsdk.termor.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.valsalor.dvsdk.termor.AdStateListener;
import com.valsalor.dvsdk.termor.events.AdRequest2;
import com.valsalor.dvsdk.termor.events.BaseRequest;
import com.valsalor.dvsdk.termor.events.BeaconEvent;
import com.valsalor.dvsdk.termor.events.RequestType;
import com.valsalor.dvsdk.termor.response.ImpressionInfo;
import com.valsalor.dvsdk.termor.response.LogLevel;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestManager implements TrackerCallback, RequestStore {
    private final com.valsalor.dvsdk.termor.report.UrlBuilder urlBuilder;
    private final com.valsalor.dvsdk.termor.report.ViewabilityListener logger;
    private final String userAgent;
    private RequestQueue requestQueue;
    private RequestListener requestListener;
    /**
     * Created empty here; this class only hands it out through getPendingRequests.
     */
    private LinkedHashMap<Integer, AdRequest2> pendingRequests;
    /**
     * Set by either the bootstrap_received broadcast or onBootstrap, and never reset to false.
     */
    private boolean bootstrapped = false;
    private Context context;
    private RequestsDatabaseHelper dbHelper;
    private SQLiteDatabase database;
    private AdStateListener adTracker;

    /**
     * Set together with adTracker in setAdTracker. The measured and viewed notifications in
     * submitRequest need both to be non-null.
     */
    private String adKey;

    RequestManager(Context context, com.valsalor.dvsdk.termor.report.ViewabilityListener logger,
                   com.valsalor.dvsdk.termor.report.UrlBuilder urlBuilder, String userAgent) {
        this.logger = logger;
        this.requestQueue = Volley.newRequestQueue(context);
        this.pendingRequests = new LinkedHashMap<>();
        IntentFilter filter = new IntentFilter();
        filter.addAction("connectivity_status_changed");
        filter.addAction("bootstrap_received");
        // Registered before the first startService at the end of this constructor.
        RequestService.setDbHelper(this);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("connectivity_status_changed".equals(action)) {
                    boolean isConnected = intent.getBooleanExtra("connectivity_status", false);
                    // Only a change to connected triggers a resend pass, and a missing extra
                    // counts as disconnected.
                    if (isConnected) {
                        Intent intent1 = new Intent(context, RequestService.class);
                        intent1.setAction("refresh_pending_requests");
                        context.startService(intent1);
                    }
                }else if ("bootstrap_received".equals(action)){
                    bootstrapped = true;
                }
            }
        };

        // LocalBroadcastManager delivers only broadcasts sent within this app process.
        LocalBroadcastManager.getInstance(context).registerReceiver(
                receiver, filter);

        this.context = context;
        dbHelper = new RequestsDatabaseHelper(context);
        // The writable database is opened once here and shared through getDatabase.
        database = dbHelper.getWritableDatabase();

        this.urlBuilder = urlBuilder;
        // Starts an initial pass over pending requests as soon as the manager exists, without
        // waiting for a connectivity broadcast.
        Intent intent = new Intent(context, RequestService.class);
        intent.setAction("refresh_pending_requests");
        context.startService(intent);

        this.userAgent = userAgent;
    }

    /**
     * Shared shape for every non-visit event: a GET with the User-agent header whose body is
     * passed through unparsed. Success reports the request with a null impression id. Failure
     * reports the event index and logs the response body when there is one.
     */
    @NonNull
    private Request newTrackingRequest(final String label, final AdRequest2 request, String url) {
        return new Request(Request.Method.GET, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logger.onLog(label + " FAILED", LogLevel.ERROR);
                onRequestFailed(request.getEventIndex(), error);

                try {
                    if (error.networkResponse != null) {
                        String responseBody = new String(error.networkResponse.data, "UTF-8");
                        logger.onLog(label + " LOG:" + responseBody, LogLevel.DEBUG);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            protected void deliverResponse(Object response) {
                // Any delivered response counts as success, whatever its body.
                onRequestSent(request, null);
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("User-agent", userAgent);
                return params;
            }

            @Override
            protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
                return Response.success(response,
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        };
    }

    /**
     * Every builder follows one pattern: a URL already stored on the request is reused, otherwise
     * one is built from the request's fields. The URL is then stored back, so a later send of the
     * same request hits the identical URL.
     */
    private Request buildMuteRequest(final AdRequest2 request) {
        String adTagUrl;

        if (request.getUrl() != null) {
            adTagUrl = request.getUrl();
        } else {
            adTagUrl = urlBuilder.buildTimingEventUrl(request.getImpressionId(), request.getMessage(), request.getLongitude(), request.getLatitude(),
                    request.getStartMillis(), request.getMaxVisibleMillis(), request.getMinVisibleMillis(), request.getDurationMillis());
        }
        request.setUrl(adTagUrl);
        return newTrackingRequest("MUTE", request, adTagUrl);
    }

    private Request buildPauseRequest(final AdRequest2 request)
    {
        String adTagUrl;

        if (request.getUrl() != null) {
            adTagUrl = request.getUrl();
        } else {
            // Pause uses the general event URL while mute uses the timing URL, though both pass
            // the same fields.
            adTagUrl = urlBuilder.buildEventUrl(request.getImpressionId(), request.getMessage(), request.getLongitude(), request.getLatitude(),
                    request.getStartMillis(), request.getMaxVisibleMillis(), request.getMinVisibleMillis(), request.getDurationMillis());
        }
        request.setUrl(adTagUrl);
        return newTrackingRequest("PAUSE", request, adTagUrl);
    }

    private Request buildBucketsRequest(final AdRequest2 request)
    {
        String adTagUrl;

        if (request.getUrl() != null) {
            adTagUrl = request.getUrl();
        } else {
            adTagUrl = urlBuilder.buildBucketsEventUrl(request.getImpressionId(), request.getFirstVisibleMillis(), request.getBuckets(), request.getLongitude(), request.getLatitude(),
                    request.getStartMillis(), request.getMaxVisibleMillis(), request.getMinVisibleMillis(), request.getDurationMillis());
        }
        request.setUrl(adTagUrl);
        return newTrackingRequest("BUCKETS", request, adTagUrl);
    }

    private Request buildVideoBucketsRequest(final AdRequest2 request)
    {
        String adTagUrl;

        if (request.getUrl() != null) {
            adTagUrl = request.getUrl();
        } else {
            // Adds the bucket index, dwell time and message to the plain buckets fields. It shares
            // the BUCKETS log label with buildBucketsRequest.
            adTagUrl = urlBuilder.buildQuartileEventUrl(request.getImpressionId(), request.getBucketIndex(), request.getFirstVisibleMillis(), request.getBuckets(), request.getDwellMillis(), request.getMessage(), request.getLongitude(), request.getLatitude(),
                    request.getStartMillis(), request.getMaxVisibleMillis(), request.getMinVisibleMillis(), request.getDurationMillis());
        }
        request.setUrl(adTagUrl);
        return newTrackingRequest("BUCKETS", request, adTagUrl);
    }

    private Request buildErrorRequest(final AdRequest2 request) {
        String adTagUrl;

        if (request.getUrl() != null) {
            adTagUrl = request.getUrl();
        } else {
            // Error URLs carry no timer fields, only the first-visible time, the error message and
            // the coordinates.
            adTagUrl = urlBuilder.buildErrorEventUrl(request.getImpressionId(), request.getFirstVisibleMillis(), request.getErrorMessage(), request.getLongitude(), request.getLatitude());
        }
        request.setUrl(adTagUrl);
        return newTrackingRequest("ERROR", request, adTagUrl);
    }

    private Request buildMeasuredRequest(final AdRequest2 request) {
        String adTagUrl;

        if (request.getUrl() != null) {
            adTagUrl = request.getUrl();
        } else {
            adTagUrl = urlBuilder.buildSizeEventUrl(request.getImpressionId(), request.getAdWidth(), request.getAdHeight(), request.getMessage(), request.getFirstVisibleMillis(), request.getLongitude(), request.getLatitude(),
                    request.getStartMillis(), request.getMaxVisibleMillis(), request.getMinVisibleMillis(), request.getDurationMillis());
        }
        request.setUrl(adTagUrl);
        return newTrackingRequest("MEASURED", request, adTagUrl);
    }

    private Request buildSyncRequest(final AdRequest2 request)
    {
        logger.onLog("STARTING SYNC REQUEST", LogLevel.INFO);

        String adTagUrl;

        if (request.getUrl() != null) {
            adTagUrl = request.getUrl();
        } else {
            // A sync URL carries only the sync token and the coordinates.
            adTagUrl = urlBuilder.buildCompanionEventUrl(request.getImpressionId(), request.getSyncToken(), request.getLongitude(), request.getLatitude());
        }
        request.setUrl(adTagUrl);
        return newTrackingRequest("SYNC", request, adTagUrl);
    }

    private Request buildViewedRequest(final AdRequest2 request) {
        String adTagUrl;

        if (request.getUrl() != null) {
            adTagUrl = request.getUrl();
        } else {
            adTagUrl = urlBuilder.buildPlaybackEventUrl(request.getImpressionId(), request.getLastVisibleMillis(), request.getFirstVisibleMillis(), request.getLongitude(), request.getLatitude(), request.getStartMillis(), request.getMaxVisibleMillis(), request.getMinVisibleMillis(), request.getDurationMillis(), request.isViewable());
        }
        request.setUrl(adTagUrl);
        return newTrackingRequest("VIEWED", request, adTagUrl);
    }

    private Request buildViewedQuartileRequest(final AdRequest2 request) {

        String adTagUrl;

        if (request.getUrl() != null) {
            adTagUrl = request.getUrl();
        } else {
            adTagUrl = urlBuilder.buildQuartilePlaybackEventUrl(request.getImpressionId(), request.getLastVisibleMillis(), request.getFirstVisibleMillis(), request.getLongitude(), request.getLatitude(), request.getStartMillis(), request.getMaxVisibleMillis(), request.getMinVisibleMillis(), request.getDurationMillis(), request.isViewable(), request.getQuartile());
        }
        request.setUrl(adTagUrl);
        return newTrackingRequest("VIEWED QUARTILE", request, adTagUrl);
    }

    private Request buildVisitRequest(final AdRequest2 request) {
        String adTagUrl;

        if (request.getUrl() != null) {
            // A stored URL gets the additional params appended after '&' on each send and is
            // kept without them. A newly built URL receives them through the builder instead.
            if (request.getMessage() != null) {
                adTagUrl = request.getUrl() + "&" + request.getMessage();
            } else {
                adTagUrl = request.getUrl();
            }
        } else {
            adTagUrl = urlBuilder.buildVisitUrl(request.getApiKey(), request.getPageUrl(), request.getActivityName(), request.getSequence(), request.isJavaScriptEnabled(), request.getLongitude(), request.getLatitude(), request.getMessage());
            request.setUrl(adTagUrl);
        }

        return new Request<ImpressionInfo>(Request.Method.GET, adTagUrl, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logger.onLog("VISIT FAILED", LogLevel.ERROR);
                onRequestFailed(request.getEventIndex(), error);

                try {
                    if (error.networkResponse != null) {
                        String responseBody = new String(error.networkResponse.data, "UTF-8");
                        logger.onLog("VISIT LOG:" + responseBody, LogLevel.DEBUG);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }) {

            /**
             * Called when a response is received.
             */
            protected void handleResponse(ImpressionInfo response) {
                // A null response produces no success report and no listener call, and the request
                // is not reported as failed either.
                if (response != null) {
                    // The server's impression id is set on the request before onRequestSent, so
                    // the request put into the service Intent carries it.
                    request.setImpressionId(response.getImpressionId());
                    onRequestSent(request, response.getImpressionId());
                    logger.onLog("VISIT SUCCEEDED " + request.getUrl(), LogLevel.INFO);
                    logger.onLog("(ID: " + response.getImpressionId() + ")", LogLevel.DEBUG);

                    // A RequestListener such as AdViewabilityTracker receives the ImpressionInfo
                    // here and records it for its tracking id.
                    if (requestListener != null) {
                        requestListener.onResponse(response);
                    }
                }
            }

            @Override
            protected void deliverResponse(ImpressionInfo response) {
                handleResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("User-agent", userAgent);
                return params;
            }

            @Override
            protected Response<ImpressionInfo> parseNetworkResponse(
                    NetworkResponse response) {
                // The body is decoded with the platform default charset. If JSON parsing fails,
                // the request fails and the error listener reports it to the service.
                String json = new String(response.data);
                ImpressionInfo info = null;
                try {
                    info = new ImpressionInfo(new JSONObject(json));
                } catch (JSONException e) {
                    e.printStackTrace();
                    return Response.error(new VolleyError(e.getMessage()));
                }

                return Response.success(info, HttpHeaderParser.parseCacheHeaders(response));
            }

        };
    }

    @Override
    public void onBootstrap() {
        // Same effect as the bootstrap_received broadcast.
        bootstrapped = true;
    }

    @Override
    public void enqueueBeacon(BeaconEvent beacon) {
        // Beacons go straight to the Volley queue, outside the service and database path.
        requestQueue.add(beacon.buildRequest());
    }

    @Override
    public void submitRequest(AdRequest2 request) {
        logger.onLog("SENDING REQUEST " + request.getRequestType(), LogLevel.INFO);

        // Only MeasureRequest and ViewedRequest notify the ad tracker, and they do so when the
        // request is queued, before any response. A type with no case here is logged but not sent.
        switch (request.getRequestType()) {
            case VisitRequest:
                requestQueue.add(buildVisitRequest(request));
                break;
            case MeasureRequest:
                if (adTracker != null && adKey != null) {
                    adTracker.onMeasured(adKey);
                }
                requestQueue.add(buildMeasuredRequest(request));
                break;
            case ViewedRequest:
                if (adTracker != null && adKey != null) {
                    adTracker.onViewed(adKey);
                }
                requestQueue.add(buildViewedRequest(request));
                break;
            case ViewedQuartileRequest:
                requestQueue.add(buildViewedQuartileRequest(request));
                break;
            case BucketsRequest:
                requestQueue.add(buildBucketsRequest(request));
                break;
            case ErrorRequest:
                requestQueue.add(buildErrorRequest(request));
                break;
            case MuteRequest:
                requestQueue.add(buildMuteRequest(request));
                break;
            case PauseRequest:
                requestQueue.add(buildPauseRequest(request));
                break;
            case BucketsVideoRequest:
                requestQueue.add(buildVideoBucketsRequest(request));
                break;
            case SyncOperation:
                requestQueue.add(buildSyncRequest(request));
                break;
        }
    }

    public void onRequestSent(AdRequest2 request, String impressionId) {
        RequestType type = request.getRequestType();
        logger.onLog("REQUEST " + type + " SENT SUCCESSFULLY ", LogLevel.INFO);

        if (adTracker != null) {
            switch (type) {
                case VisitRequest:
                    // Visit success is reported under the adKey given to setAdTracker.
                    adTracker.onVisited(adKey);
                    break;
            }
        }

        Intent intent = new Intent(context, RequestService.class);
        intent.setAction("request_sent_successfully");
        // The whole request travels in the Intent under this key so the service can act on it.
        intent.putExtra("get_saved_requests_count", request);
        context.startService(intent);
    }

    @Override
    public void setRequestListener(RequestListener listener) {
        this.requestListener = listener;
    }

    public void onRequestFailed(Integer id, VolleyError error) {
        Intent intent = new Intent(context, RequestService.class);
        intent.setAction("request_sent_failed");
        // Only the event index is reported; the VolleyError itself is not passed on.
        intent.putExtra("extra_request_id", id);
        context.startService(intent);
    }

    @Override
    public void onVisitReceived(Integer counter, String impressionId) {
        logger.onLog("VISIT RECEIVED " + counter + " " + impressionId, LogLevel.DEBUG);
    }

    @Override
    public void setAdTracker(String key, AdStateListener tracker) {
        this.adTracker = tracker;
        this.adKey = key;
    }

    @Override
    public boolean addRequest(BaseRequest request) {
        // Returns true in every case, because the request is only handed to the service here, not
        // sent.
        AdRequest2 request2 = request.createEvent();
        Intent intent = new Intent(context, RequestService.class);
        intent.setAction("add_requests_to_que");
        intent.putExtra("get_saved_requests_count", request2);
        context.startService(intent);
        logger.onLog("ADDING REQUEST TYPE " + request2.getRequestType(), LogLevel.DEBUG);

        return true;
    }

    @Override
    public LinkedHashMap<Integer, AdRequest2> getPendingRequests() {
        return pendingRequests;
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return database;
    }

    @Override
    public boolean isBootstrapped() {
        return bootstrapped;
    }
}
