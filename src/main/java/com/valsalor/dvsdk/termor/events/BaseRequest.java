/*
 * Base for the event builders: each subclass stores the values of one event and turns them into a
 * new AdRequest2 in createEvent, sharing fillLocation for coordinates and the counter given to
 * setCounter.
 */
package com.valsalor.dvsdk.termor.events;

import android.content.Context;
import android.location.Location;

import com.valsalor.dvsdk.termor.managers.LocationProvider;
import com.valsalor.dvsdk.termor.report.UrlBuilder;
import com.valsalor.dvsdk.termor.report.ViewabilityListener;
import com.valsalor.dvsdk.termor.response.BootstrapResponse;
import com.valsalor.dvsdk.termor.response.ImpressionInfo;

public abstract class BaseRequest {

    protected Context context;
    protected BootstrapResponse response;
    protected UrlBuilder urlBuilder;
    protected ImpressionInfo impression;
    protected ViewabilityListener logger;
    /**
     * Both are unboxed when createEvent passes them to the int setters of AdRequest2, so a null
     * throws NullPointerException; setCounter must be called before createEvent on every builder
     * that copies counter.
     */
    protected Integer eventIndex;
    protected Integer counter;

    public abstract AdRequest2 createEvent();

    public BaseRequest(Context context) {
        this.context = context;
    }

    public void setResponse(BootstrapResponse response) {
        this.response = response;
    }

    /**
     * Falls back to 0,0 when LocationProvider has no last location.
     */
    protected void fillLocation(AdRequest2 event) {
        double longitude = 0;
        double latitude = 0;
        Location lastLocation = LocationProvider.getLastLocation();
        if (lastLocation != null) {
            longitude = lastLocation.getLongitude();
            latitude = lastLocation.getLatitude();
        }
        event.setLongitude(longitude);
        event.setLatitude(latitude);
    }

    public void setCounter(Integer counter) {
        this.counter = counter;
    }
}
