// Stand-in for the Moat analytics SDK's MoatAdEvent: an event type and the player position in ms.
package com.moat.analytics.mobile.trm;

public class MoatAdEvent {

	public final MoatAdEventType type;
	public final Integer position;

	public MoatAdEvent(MoatAdEventType type, Integer position) {
		this.type = type;
		this.position = position;
	}
}
