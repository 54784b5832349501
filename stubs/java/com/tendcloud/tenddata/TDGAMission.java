// Stand-in for the TalkingData game analytics missions (the analytics service can't be had here):
// each call prints what it is asked.
package com.tendcloud.tenddata;

public class TDGAMission {
	/**
	 * Only prints; TalkingData reports missions to its analytics.
	 */
	public static void onBegin(String missionId) {
		System.out.println("[analytics] mission onBegin " + missionId);
	}

	public static void onCompleted(String missionId) {
		System.out.println("[analytics] mission onCompleted " + missionId);
	}

	public static void onFailed(String missionId, String cause) {
		System.out.println("[analytics] mission onFailed " + missionId + " " + cause);
	}
}
