/*
 * Shared constants: a store key, a stage base URL, two push-related key names, a connection
 * timeout value and a cache directory path.
 */
package com.weltavel.drive;

public class DriveConstants {

	public static final String STORE_MYAUCHAN = "auchandrive-myauchan";
	public static final String PRE_BASE_URL = "http://cy.stage.shop.example";

	public static final String KEY_PUSH_ALIAS = "_push_alias";
	public static final String KEY_PUSH_MESSAGE = "_push_message";

	public static final int CONNECTION_TIMEOUT = 15000;

	public static final String IMAGE_PATH = "/storage/emulated/0/myAuchanCache/.nomedia/";
}
