/*
 * Implements ViewabilityListener by turning each callback into a LocalBroadcastManager broadcast
 * within the app, so registered receivers see percent, state and bucket changes tagged with an
 * adview id. Log calls take two routes: to Logcat under the DVLOG tag when the shared static log
 * mode is DEBUG, and, for levels ordered before DEBUG, to a MESSAGE_SENT_NOTIFICATION broadcast
 * carrying a timestamped LogMessage.
 */
package com.valsalor.dvsdk.termor.report;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.valsalor.dvsdk.termor.LogMode;
import com.valsalor.dvsdk.termor.response.LogLevel;
import com.valsalor.dvsdk.termor.response.LogMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LocalBroadcastSender implements ViewabilityListener {
    /**
     * Shared by all instances; it stays null until setLogMode runs, and any value other than
     * DEBUG, null included, suppresses Logcat output.
     */
    private static LogMode logMode;

    public static LogMode getLogMode() {
        return LocalBroadcastSender.logMode;
    }

    public static void setLogMode(LogMode logMode) {
        LocalBroadcastSender.logMode = logMode;
    }

    private Context context;

    public LocalBroadcastSender(Context context){
        this.context = context;
    }


    /**
     * pct travels as a float extra and the adview id as an int, so receivers must read them with
     * the matching getters.
     */
    @Override
    public void onPercentChanged(float pct,int adview) {
        Intent intent = new Intent("VIEWABILITY_PCT_CHANGED_NOTIFICATION");
        intent.putExtra("pct", pct);
        intent.putExtra("adview", adview);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onStateChanged(long accumulatedTime,int adview) {
        Intent intent = new Intent("VIEWABILITY_STATE_CHANGED_NOTIFICATION");
        intent.putExtra("milliseconds", accumulatedTime);
        intent.putExtra("adview", adview);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Both Logcat branches post to the main looper, so output appears asynchronously and may come
     * after later work on the calling thread.
     */
    @Override
    public void onLog(final String msg, LogLevel level) {
        if (logMode == LogMode.DEBUG) {
            // Levels ordered at or before DEBUG go to Log.d and later ones to Log.v, with the same
            // tag in both.
            if (level.ordinal() <= LogLevel.DEBUG.ordinal()) {
                new Handler(Looper.getMainLooper())
                        .post(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("DVLOG", msg);
                            }
                        });
            } else {
                new Handler(Looper.getMainLooper())
                        .post(new Runnable() {
                            @Override
                            public void run() {
                                Log.v("DVLOG", msg);
                            }
                        });
            }
        }

        //update client activity log if log level is lower than DEBUG
        if( level.ordinal()  < LogLevel.DEBUG.ordinal() ){
            // The stamp holds only minutes, seconds and milliseconds, e.g. 07-42_315, so messages
            // exactly an hour apart get the same stamp.
            String minSec = new SimpleDateFormat("mm-ss_SSS", Locale.US).format(new Date());

            LogMessage logMessage = new LogMessage(msg,level,minSec);
            // Sending the message through Intent
            Intent intent = new Intent("MESSAGE_SENT_NOTIFICATION");
            intent.putExtra("log",logMessage);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    @Override
    public void onBucketsChanged(long[]buckets, int adviewid) {

        Intent intent = new Intent("BUCKETS_ARRAY_CHANGED_NOTIFICATION");
        intent.putExtra("buckets", buckets);
        intent.putExtra("adview", adviewid);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
