// Stand-in for the billing library and the store behind it, which can't be had here.
package com.android.billingclient.api;

/** An item that the store offers. */
public class SkuDetails {
	final String sku, type;

	SkuDetails(String sku, String type) {
		this.sku = sku;
		this.type = type;
	}
}
