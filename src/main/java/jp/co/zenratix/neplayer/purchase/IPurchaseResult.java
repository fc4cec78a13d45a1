package jp.co.zenratix.neplayer.purchase;

/**
 * Result インターフェース
 *
 */
public  interface IPurchaseResult {

	/** Successful operation. */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;

	/** User pressed back or canceled a dialog */
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	/** Billing API version is not supported for the type requested */
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	/** Requested product is not available for purchase */
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;

	/**
	 * Invalid arguments provided to the API. This error can also indicate that
	 * the application was not correctly signed or properly set up for in-app
	 * billing in Google Play, or does not have the necessary permissions in its
	 * manifest
	 */
	public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;

	/** Fatal error during the API action */
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

	/**
	 * Failure to purchase since item is already owned
	 */
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

	/**
	 * Failure to consume since item is not owned
	 */
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	// IAB Helper error codes.

	public static final int IABHELPER_BAD_RESPONSE = -1002;
	/**
	 * Helper codes are negative, so they never collide with the billing response codes above,
	 * which are zero or greater.
	 */
	public static final int IABHELPER_ERROR_BASE = -1000;
	public static final int IABHELPER_INVALID_CONSUMPTION = -1010;
	public static final int IABHELPER_MISSING_TOKEN = -1007;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
	public static final int IABHELPER_UNKNOWN_ERROR = -1008;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;

	public String getMessage();

	/**
	 * Either one of the billing response codes above or a negative IABHELPER code.
	 */
	public int getResponse();

	public boolean isFailure();

	public boolean isSuccess();
}
