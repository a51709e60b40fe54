package com.calvitro.mobile;

public final class ExternalConstants {

	/* Flag for setting where products appear when category browsing. */
	public static final boolean PRODUCTS_IN_CATEGORY_VIEW = true;
	
	/* Flag for setting where products appear in the ShopFront. */
	public static final boolean PRODUCTS_IN_SHOP_FRONT = false;

	/* Interval on which to get auto complete suggestions */
	public static final float SEARCH_SUGGESTION_DELAY = 500;
	
	/* The maximum number of previously searched terms kept by the app. */
	public static final int MAX_PREVIOUS_SEARCHES = 10;
	
	/*  The page size used for any search ecc functions. */
	public static final Integer QUERY_PAGE_SIZE = Integer.valueOf(20);
}
