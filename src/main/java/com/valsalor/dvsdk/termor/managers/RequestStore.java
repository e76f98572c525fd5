/*
 * Operations a request store exposes: sending an AdRequest2, the pending-request map, the database
 * and the bootstrap state.
 */
package com.valsalor.dvsdk.termor.managers;

import android.database.sqlite.SQLiteDatabase;

import com.valsalor.dvsdk.termor.events.AdRequest2;

import java.util.LinkedHashMap;

public interface RequestStore {
    void submitRequest(AdRequest2 request);
    LinkedHashMap<Integer, AdRequest2> getPendingRequests();
    SQLiteDatabase getDatabase();
    boolean isBootstrapped();
}
