/*
 * Entry points for trackers: queue a BaseRequest or beacon, record bootstrap, log a visit, and
 * register a response listener and the ad-state tracker with its key.
 */
package com.valsalor.dvsdk.termor.managers;

import com.valsalor.dvsdk.termor.AdStateListener;
import com.valsalor.dvsdk.termor.events.BaseRequest;
import com.valsalor.dvsdk.termor.events.BeaconEvent;

public interface TrackerCallback {
    boolean addRequest(BaseRequest request);
    void onBootstrap();
    void onVisitReceived(Integer counter, String impressionId);
    void enqueueBeacon(BeaconEvent beacon);
    void setRequestListener(RequestListener listener);
    void setAdTracker(String adKey, AdStateListener tracker);
}
