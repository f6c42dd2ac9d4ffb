/*
 * Message names the billing plugin passes to the game through OperationBase.SendMessage, all under
 * one platform id.
 */
package com.pribevan.mars.platform;

/**
 * Messages the game gets under the Google platform.
 */
public class GooglePlatform
{
	/**
	 * GoogleIABPluginBase passes this as the platform argument, while login messages use "1".
	 */
	public static final String GOOGLE_PLATFORM = "2";

	public static final String GOOGLE_PLATFORM_INIT_FINISHED_MSG = "GOOGLE_PLATFORM_INIT_FINISHED_MSG";
	public static final String GOOGLE_PLATFORM_MISS_GOOGLE_ACCOUNT_MSG = "GOOGLE_PLATFORM_MISS_GOOGLE_ACCOUNT_MSG";
	public static final String GOOGLE_PLATFORM_GOOGLE_RSA_KEY_NOT_MATCH = "GOOGLE_PLATFORM_GOOGLE_RSA_KEY_NOT_MATCH";
	public static final String GOOGLE_PLATFORM_CANCEL_PURCHASE_MSG = "GOOGLE_PLATFORM_CANCEL_PURCHASE_MSG";
	public static final String GOOGLE_PLATFORM_PURCHASE_FAIL_MSG = "GOOGLE_PLATFORM_PURCHASE_FAIL_MSG";
	public static final String GOOGLE_PLATFORM_PURCHASE_FINISHED_MSG = "GOOGLE_PLATFORM_PURCHASE_FINISHED_MSG";
}
