package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (a billing service that cannot be had here). No payment
 * takes place: pay answers unpaid, a user-cancelled result with status 6001, unless a test's own
 * call to answerNext set the status of the next answer.
 */
public class PayTask {

	private static String nextStatus;

	/**
	 * The activity goes unused here; Alipay's PayTask shows its payment screen over it.
	 */
	public PayTask(Activity activity) {
	}

	/** Sets the status ("9000" paid, "8000" in process, ...) of the next pay answer only. */
	public static synchronized void answerNext(String resultStatus) {
		nextStatus = resultStatus;
	}

	private static synchronized String takeStatus() {
		String status = nextStatus == null ? "6001" : nextStatus;
		nextStatus = null;
		return status;
	}

	/** Answers "resultStatus={..};memo={..};result={..}"; the result holds the order string unless unpaid. */
	public String pay(String orderInfo) {
		String status = takeStatus();
		boolean cancelled = "6001".equals(status);
		return "resultStatus={" + status + "};memo={" + (cancelled ? "user cancelled" : "")
				+ "};result={" + (cancelled ? "" : orderInfo) + "}";
	}
}
