// Stand-in for the billing library and the store behind it, which can't be had here.
// It connects at once, answers the items asked for, and owns no purchase unless a test records one
// with setOwnedSkus.
package com.android.billingclient.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BillingClient {
	public interface BillingResponseCode {
		int OK = 0;
	}

	public interface SkuType {
		String INAPP = "inapp";
	}

	private static List<String> ownedSkus = new ArrayList<String>();

	/** For tests only: the in-app items that the store says are bought. */
	public static void setOwnedSkus(String... skus) {
		ownedSkus = Arrays.asList(skus);
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static class Builder {
		public Builder setListener(PurchasesUpdatedListener listener) {
			return this;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		public BillingClient build() {
			return new BillingClient();
		}
	}

	public void startConnection(BillingClientStateListener listener) {
		listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
		List<SkuDetails> details = new ArrayList<SkuDetails>();
		for (String sku : params.skus)
			details.add(new SkuDetails(sku, params.type));
		listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
	}

	public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
		List<Purchase> purchases = new ArrayList<Purchase>();
		if (SkuType.INAPP.equals(skuType))
			for (String sku : ownedSkus)
				purchases.add(new Purchase(sku));
		listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases);
	}
}
