/* Stand-in for OpenIAB's IabHelper: its listener types. */
package org.onepf.oms.appstore.googleUtils;

/**
 * Holds only the listener interfaces, unlike OpenIAB's IabHelper, which also runs billing.
 */
public class IabHelper {
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}
}
