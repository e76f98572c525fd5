// Stand-in for the Moat analytics SDK's MoatAdEventType: the event types the tracker sends.
package com.moat.analytics.mobile.trm;

public enum MoatAdEventType {
	AD_EVT_START,
	AD_EVT_PLAYING,
	AD_EVT_PAUSED,
	AD_EVT_COMPLETE,
	AD_EVT_SKIPPED,
	AD_EVT_STOPPED
}
