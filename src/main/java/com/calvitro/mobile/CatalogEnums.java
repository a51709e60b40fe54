/*
 * Maps each catalog to a path segment that ends in a trailing slash.
 */
package com.calvitro.mobile;

public enum CatalogEnums {
	ELECTRONICS("electronics/"), 
	APPARELUK("apparel-uk/");

	private String catalog;

	private CatalogEnums(final String catalog) {
		this.catalog = catalog;
	}

	public String getCatalog() {
		return this.catalog;
	}

}
