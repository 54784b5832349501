// Stand-in for the TalkingData game analytics client (the analytics service can't be had here):
// each call prints what it is asked.
package com.tendcloud.tenddata;

import android.content.Context;

import java.util.Map;

public class TalkingDataGA {
	/**
	 * Ignores context; TalkingData's init starts its analytics client.
	 */
	public static void init(Context context, String appId, String channelId) {
		System.out.println("[analytics] init " + appId + " " + channelId);
	}

	public static void onEvent(String eventId, Map<String, Object> eventData) {
		System.out.println("[analytics] onEvent " + eventId + " " + eventData);
	}
}
