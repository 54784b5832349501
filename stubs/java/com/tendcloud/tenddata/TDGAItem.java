// Stand-in for the TalkingData game analytics items (the analytics service can't be had here):
// each call prints what it is asked.
package com.tendcloud.tenddata;

public class TDGAItem {
	/**
	 * Only prints; TalkingData reports purchases to analytics.
	 */
	public static void onPurchase(String item, int itemNumber, double priceInVirtualCurrency) {
		System.out.println("[analytics] onPurchase " + item + " " + itemNumber + " " + priceInVirtualCurrency);
	}

	public static void onUse(String item, int itemNumber) {
		System.out.println("[analytics] onUse " + item + " " + itemNumber);
	}
}
