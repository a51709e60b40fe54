/*
 * Package-private enum of four intent-source constants, the last being NONE.
 */
package com.weltavel.activity;

    enum IntentSource {NATIVE_APP_INTENT, PRODUCT_SEARCH_LINK, ZXING_LINK, NONE}
