/* Stand-in for the OpenIAB billing library: a small store that answers unpaid. */
package org.onepf.oms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.onepf.oms.appstore.googleUtils.*;

public class OpenIabHelper {
	/** The store takes no payment; only test code sets this. */
	public static boolean paid;

	private static final Map<String, String> storeSkus = new HashMap<String, String>();
	private static final String[][] PRODUCTS = {
		{ "com.pelnenix.hamsterdrop.tokens.1", "100 Tokens (Hamster Drop)", "100 tokens", "$0.99" },
		{ "com.pelnenix.hamsterdrop.tokens.2", "300 Tokens (Hamster Drop)", "300 tokens", "$1.99" },
		{ "com.pelnenix.hamsterdrop.tokens.3", "700 Tokens (Hamster Drop)", "700 tokens", "$3.99" },
		{ "com.pelnenix.hamsterdrop.tokens.4", "1500 Tokens (Hamster Drop)", "1500 tokens", "$6.99" },
		{ "HDUpgrade", "Full Game (Hamster Drop)", "Every level", "$2.99" } };

	private final Handler main = new Handler(Looper.getMainLooper());
	private final SharedPreferences owned;
	private IabHelper.OnIabPurchaseFinishedListener pending;
	private int pendingCode;
	private String pendingSku;

	/**
	 * storeKeys is ignored here, whereas OpenIAB uses the keys to verify purchases. Ownership
	 * lives in a private preferences file.
	 */
	public OpenIabHelper(Context context, Map<String, String> storeKeys) {
		owned = context.getSharedPreferences("store_owned", Context.MODE_PRIVATE);
	}

	/**
	 * storeName is ignored, so one mapping applies to every store.
	 */
	public static void mapSku(String sku, String storeName, String storeSku) {
		storeSkus.put(sku, storeSku);
	}

	private static String storeSku(String sku) {
		return storeSkus.containsKey(sku) ? storeSkus.get(sku) : sku;
	}

	private static String sku(String storeSku) {
		for (Map.Entry<String, String> e : storeSkus.entrySet())
			if (e.getValue().equals(storeSku))
				return e.getKey();
		return storeSku;
	}

	public void startSetup(final IabHelper.OnIabSetupFinishedListener listener) {
		main.post(() -> listener.onIabSetupFinished(new IabResult(0, "Setup successful.")));
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> skus, final IabHelper.QueryInventoryFinishedListener listener) {
		main.post(() -> {
			Inventory inventory = new Inventory();
			for (String sku : skus)
				for (String[] p : PRODUCTS)
					if (p[0].equals(storeSku(sku)))
						inventory.mSkuMap.put(sku, new SkuDetails(p[1], p[2], p[3]));
			for (String s : owned.getAll().keySet())
				inventory.getAllPurchases().add(new Purchase(sku(s)));
			listener.onQueryInventoryFinished(new IabResult(0, "Inventory refreshed."), inventory);
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, IabHelper.OnIabPurchaseFinishedListener listener, String payload) {
		pending = listener;
		pendingCode = requestCode;
		pendingSku = sku;
		act.startActivityForResult(new Intent("org.onepf.oms.PURCHASE").putExtra("sku", storeSku(sku)), requestCode);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (pending == null || requestCode != pendingCode)
			return false;
		IabHelper.OnIabPurchaseFinishedListener listener = pending;
		pending = null;
		// OpenIAB reads the purchase from the returned data; here a purchase succeeds only when
		// paid is set and the result is RESULT_OK.
		if (!paid || resultCode != Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(1, "Payment not made."), null);
			return true;
		}
		owned.edit().putBoolean(storeSku(pendingSku), true).commit();
		listener.onIabPurchaseFinished(new IabResult(0, "Success"), new Purchase(pendingSku));
		return true;
	}

	public void consume(Purchase purchase) throws IabException {
		String s = storeSku(purchase.getSku());
		if (!owned.contains(s))
			throw new IabException(new IabResult(8, "Item not owned: " + purchase.getSku()));
		owned.edit().remove(s).commit();
	}
}
