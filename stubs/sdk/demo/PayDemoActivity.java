// Stand-in for the Alipay SDK's pay entry (billing): doPay keeps the request and tells the user the
// payment did not go through (未支付). Only a test's own setPaidForTest(true) makes it answer paid.
package demo;

import android.app.Activity;
import android.widget.Toast;

public class PayDemoActivity {

	private static boolean paid;
	private static String[] lastRequest;

	private final Activity activity;

	public PayDemoActivity(Activity activity) {
		this.activity = activity;
	}

	public PayDemoActivity(Activity activity, boolean flag) {
		this.activity = activity;
	}

	public void doPay(String outTradeNo, String subject, String body, String totalFee) {
		lastRequest = new String[] { outTradeNo, subject, body, totalFee };
		Toast.makeText(activity, paid ? "支付成功" : "支付未完成：未支付", Toast.LENGTH_SHORT).show();
	}

	/** For tests only: whether later payments answer paid. */
	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}

	/** The last doPay request: outTradeNo, subject, body, totalFee; null before any. */
	public static String[] getLastRequest() {
		return lastRequest;
	}
}
