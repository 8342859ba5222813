/* Stand-in for OpenIAB's Purchase. */
package org.onepf.oms.appstore.googleUtils;

public class Purchase {
	private final String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

	public String toString() {
		return "Purchase: " + sku;
	}
}
