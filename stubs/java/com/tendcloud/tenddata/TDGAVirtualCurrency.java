// Stand-in for the TalkingData game analytics virtual currency (the analytics service can't be
// had here): each call prints what it is asked.
package com.tendcloud.tenddata;

public class TDGAVirtualCurrency {
	public static void onChargeRequest(String orderId, String iapId, double currencyAmount,
			String currencyType, double virtualCurrencyAmount, String paymentType) {
		System.out.println("[analytics] onChargeRequest " + orderId + " " + iapId + " " + currencyAmount + " "
				+ currencyType + " " + virtualCurrencyAmount + " " + paymentType);
	}

	/**
	 * Only prints; TalkingData matches this orderId to its earlier onChargeRequest.
	 */
	public static void onChargeSuccess(String orderId) {
		System.out.println("[analytics] onChargeSuccess " + orderId);
	}

	public static void onReward(double virtualCurrencyAmount, String reason) {
		System.out.println("[analytics] onReward " + virtualCurrencyAmount + " " + reason);
	}
}
