/* Stand-in for OpenIAB's SkuDetails. */
package org.onepf.oms.appstore.googleUtils;

public class SkuDetails {
	private final String title, description, price;

	public SkuDetails(String title, String description, String price) {
		this.title = title;
		this.description = description;
		this.price = price;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getPrice() {
		return price;
	}
}
