/*
 * Stores ad tracking requests in a SQLite "requests" table, sends them, and keeps each row's
 * status in step with an in-memory pending map, both reached through the static RequestStore.
 * setDbHelper must be called before any intent is handled, because every path reads that helper.
 * Intents add a request, report a send success or failure, or ask for a resend. Each of these
 * paths ends in sendPendingRequests, except a failure, which only resets the request's status.
 * Impression ids learned from successful visit requests are kept per view id, so requests for the
 * same view that lack an id can pick one up.
 */
package com.valsalor.dvsdk.termor.managers;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valsalor.dvsdk.termor.events.AdRequest2;
import com.valsalor.dvsdk.termor.events.RequestType;

import java.util.Collection;
import java.util.LinkedHashMap;

public class RequestService  extends IntentService {
    private static String logTag =  RequestService.class.getSimpleName();
    private static RequestStore dbHelper;
    /**
     * The same filter is used to query the unsent rows and then mark them Sending, so the rows
     * that are read are the rows that get marked.
     */
    private static final String unsentRequestFilter = "impressionId IS NOT NULL AND requestStatusColumn = "
            + AdRequest2.SendStatus.NotSent.ordinal();

    /**
     * Filled when a visit request for a view succeeds; requests of that view sent later without an
     * id take their impression id from here.
     */
    private static LinkedHashMap<Integer, String> impressionIdsByViewId = new LinkedHashMap<>();
    /**
     * Starts at -1 and is reduced by the number of rows each successful delete removes.
     */
    private static int pendingRowDelta = -1;

    public RequestService() {
        super(logTag);
    }
    public RequestService(String name) {
        super(name);
    }

    /**
     * The non-empty and positive-id check guards only the in-memory update; the table update and
     * the map entry run in all cases. For example, viewId 7 with id "abc" sets "abc" on pending
     * requests with counter 7 and on rows with viewId 7, and stores 7 to "abc".
     */
    private void updateImpressionId(int viewId, String impressionId) {
        SQLiteDatabase db = dbHelper.getDatabase();
        LinkedHashMap<Integer, AdRequest2> pendingRequests = dbHelper.getPendingRequests();

        if (viewId > 0 && impressionId != null && !impressionId.isEmpty()) {
            Collection<AdRequest2> values = pendingRequests.values();
            for (AdRequest2 request : values) {
                if (request.getCounter() == viewId) {
                    request.setImpressionId(impressionId);
                }
            }
        }

        ContentValues contentValues = new ContentValues();

        contentValues.put("impressionId", impressionId);

        db.update("requests",
                contentValues,
                "viewId =? ",
                new String[]{String.valueOf(viewId)});

        impressionIdsByViewId.put(viewId, impressionId);
    }
    public static void setDbHelper(RequestStore dbHelper) {
        RequestService.dbHelper = dbHelper;
    }

    private boolean sendPendingRequests() {
        boolean result = false;
        // Nothing is sent until the store reports bootstrap; the method returns false in that
        // case.
        if (!dbHelper.isBootstrapped()) {
            Log.d(logTag, " sendPendingRequests no bootstrap");
        } else {
            SQLiteDatabase db = dbHelper.getDatabase();

            // The fifth query argument groups by requestId, so each stored request yields one row.
            Cursor cursor = db.query("requests",
                    null,
                    unsentRequestFilter,
                    null,
                    "requestId",
                    null,
                    null,
                    null);

            while (cursor.moveToNext()) {
                AdRequest2 request = new AdRequest2();
                request.setApiKey(cursor.getString(cursor.getColumnIndex("apiKey")));
                request.setPageUrl(cursor.getString(cursor.getColumnIndex("webViewUrl")));
                request.setActivityName(cursor.getString(cursor.getColumnIndex("mainWindowName")));
                request.setSequence(cursor.getInt(cursor.getColumnIndex("viewsFoundCount")));
                request.setJavaScriptEnabled(cursor.getInt(cursor.getColumnIndex("javaScriptEnabled")) == 1);
                request.setAdWidth(cursor.getInt(cursor.getColumnIndex("adWidth")));
                request.setAdHeight(cursor.getInt(cursor.getColumnIndex("adHeight")));
                request.setFirstVisibleMillis(cursor.getInt(cursor.getColumnIndex("measuredMilliseconds")));
                request.setLastVisibleMillis(cursor.getInt(cursor.getColumnIndex("initTimeMilliseconds")));
                request.setRequestType(RequestType.fromIndex(cursor.getInt(cursor.getColumnIndex("type"))));
                request.setErrorMessage(cursor.getString(cursor.getColumnIndex("errorMessage")));
                // The thirteen bucket columns, buckets0 to buckets12, are read in order into the
                // request's bucket array.
                long[] buckets = new long[]{
                        cursor.getLong(cursor.getColumnIndex("buckets0")),
                        cursor.getLong(cursor.getColumnIndex("buckets1")),
                        cursor.getLong(cursor.getColumnIndex("buckets2")),
                        cursor.getLong(cursor.getColumnIndex("buckets3")),
                        cursor.getLong(cursor.getColumnIndex("buckets4")),
                        cursor.getLong(cursor.getColumnIndex("buckets5")),
                        cursor.getLong(cursor.getColumnIndex("buckets6")),
                        cursor.getLong(cursor.getColumnIndex("buckets7")),
                        cursor.getLong(cursor.getColumnIndex("buckets8")),
                        cursor.getLong(cursor.getColumnIndex("buckets9")),
                        cursor.getLong(cursor.getColumnIndex("buckets10")),
                        cursor.getLong(cursor.getColumnIndex("buckets11")),
                        cursor.getLong(cursor.getColumnIndex("buckets12"))};
                request.setBuckets(buckets);

                request.setImpressionId(cursor.getString(cursor.getColumnIndex("impressionId")));
                request.setCounter(cursor.getInt(cursor.getColumnIndex("viewId")));
                request.setUrl(cursor.getString(cursor.getColumnIndex("requestUrl")));
                request.setEventIndex(cursor.getInt(cursor.getColumnIndex("requestId")));
                request.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
                request.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
                request.setOrientation(cursor.getInt(cursor.getColumnIndex("orientation")));
                request.setAudioBucket(cursor.getInt(cursor.getColumnIndex("audioBucket")));
                request.setBucketType(ViewTimer.BucketType.fromIndex(cursor.getInt(cursor.getColumnIndex("videoRequestType"))));
                request.setNative(cursor.getInt(cursor.getColumnIndex("isNative")) == 1);
                request.setMessage(cursor.getString(cursor.getColumnIndex("additionalParams")));
                // Each stored unsent request is rebuilt from its columns and submitted.
                dbHelper.submitRequest(request);
            }

            ContentValues contentValues = new ContentValues();
            // Rows are marked Sending only after all of them have been submitted; a failure intent
            // later resets a row to NotSent.
            contentValues.put("requestStatusColumn", AdRequest2.SendStatus.Sending.ordinal());
            db.update("requests", contentValues, unsentRequestFilter, null);

            cursor.close();

            // The in-memory pending requests are then checked as well, apart from the stored rows.
            LinkedHashMap<Integer, AdRequest2> pendingRequests = dbHelper.getPendingRequests();
            for (AdRequest2 request : pendingRequests.values()) {
                // && binds tighter than ||. A request is held back when it lacks an impression id
                // and is neither a visit nor an error request, or when it is no longer NotSent. For
                // example, a NotSent visit or error request without an id is sent, while a NotSent
                // request of another type without an id waits for the cache.
                if (request.getImpressionId() == null && request.getRequestType() != RequestType.VisitRequest
                        && request.getRequestType() != RequestType.ErrorRequest
                        || request.getSendStatus() != AdRequest2.SendStatus.NotSent) {
                    // Requests still missing an impression id take it from a visit request of the same view
                    if (request.getImpressionId() == null && impressionIdsByViewId.containsKey(request.getCounter())) {
                        request.setImpressionId(impressionIdsByViewId.get(request.getCounter()));
                        dbHelper.submitRequest(request);
                        request.setSendStatus(AdRequest2.SendStatus.Sending);
                    }
                    continue;
                }

                dbHelper.submitRequest(request);
                // Marked Sending in memory so the next pass skips it until a failure intent sets
                // it back to NotSent.
                request.setSendStatus(AdRequest2.SendStatus.Sending);
            }
            // Returns true once the store is bootstrapped, whether or not anything was sent.
            result = true;

        }
        return result;
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // IntentService handles intents one at a time on a worker thread, so each action runs
            // to completion before the next.
            SQLiteDatabase db = dbHelper.getDatabase();
            LinkedHashMap<Integer, AdRequest2> pendingRequests = dbHelper.getPendingRequests();
            String action = intent.getAction();
            Log.d(logTag, " RequestService onHandleIntent " + action);

            switch (action) {
                case "refresh_pending_requests":
                    sendPendingRequests();
                    break;
                case "add_requests_to_que":
                    // Adding and confirming both read the request from the same extra key.
                    AdRequest2 requestToAdd = (AdRequest2) intent.getSerializableExtra("get_saved_requests_count");
                    if (requestToAdd != null) {
                        // The pending map is keyed by the request's event index, the same value
                        // that names the table row's requestId.
                        pendingRequests.put(requestToAdd.getEventIndex(), requestToAdd);
                        sendPendingRequests();
                    }
                    break;
                case "request_sent_successfully":
                    AdRequest2 sentObject = (AdRequest2) intent.getSerializableExtra("get_saved_requests_count");
                    if (sentObject != null) {
                        // Only a successful visit request that has an impression id spreads that
                        // id to its view's other requests.
                        if (sentObject.getRequestType() == RequestType.VisitRequest
                                && sentObject.getImpressionId() != null) {
                            updateImpressionId(sentObject.getCounter(), sentObject.getImpressionId());
                        }

                        if (pendingRequests.containsKey(sentObject.getEventIndex())) {
                            pendingRequests.remove(sentObject.getEventIndex());
                        }

                        // The stored row is deleted by requestId, and the count of deleted rows
                        // adjusts pendingRowDelta.
                        int i = db.delete("requests",
                                "requestId =? ",
                                new String[]{String.valueOf(sentObject.getEventIndex())});

                        pendingRowDelta -= i;

                        sendPendingRequests();
                    }
                    break;

                case "request_sent_failed":
                    int requestId = intent.getIntExtra("extra_request_id", 0);
                    // 0 is the getIntExtra default, so an intent without an id does nothing.
                    if (requestId != 0) {
                        if (pendingRequests.containsKey(requestId)) {
                            AdRequest2 failedRequest = pendingRequests.get(requestId);
                            // A request still held in memory is reset there only; otherwise the
                            // table row is reset to NotSent, so the next send pass queries it
                            // again.
                            failedRequest.setSendStatus(AdRequest2.SendStatus.NotSent);
                        } else {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("requestStatusColumn", AdRequest2.SendStatus.NotSent.ordinal());
                            db.update("requests",
                                    contentValues,
                                    "requestId =? ",
                                    new String[]{String.valueOf(requestId)});
                        }
                    }
                    break;

                default:
                    break;
            }

            Log.d(logTag, " RequestService onHandleIntent " + action + " is finished ");

        }
    }

}
