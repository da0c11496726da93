// Stand-in for the billing library and the store behind it, which can't be had here.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
	public interface PurchaseState {
		int PURCHASED = 1;
	}

	private final String sku;

	Purchase(String sku) {
		this.sku = sku;
	}

	public int getPurchaseState() {
		return PurchaseState.PURCHASED;
	}

	public List<String> getSkus() {
		return Collections.singletonList(sku);
	}

	public String toString() {
		return "Purchase(" + sku + ")";
	}
}
