/* Stand-in for OpenIAB's Inventory. */
package org.onepf.oms.appstore.googleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
	public Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	private final List<Purchase> purchases = new ArrayList<Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	/**
	 * Returns the live list that OpenIabHelper fills, whereas OpenIAB's version returns a copy.
	 */
	public List<Purchase> getAllPurchases() {
		return purchases;
	}
}
