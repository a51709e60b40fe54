/*
 * Lists currencies, each holding its three-letter code as a string.
 */
package com.calvitro.mobile;

public enum CurrencyEnums {
	USD("USD"), 
	GBP("GBP");

	private String currency;

	private CurrencyEnums(final String currency) {
		this.currency = currency;
	}

	public String getCurrency() {
		return this.currency;
	}

}
