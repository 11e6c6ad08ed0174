/*
 * Runs the payment flow: pay stores the caller's callback, submits the order through
 * PayOrderSubmitter, and on success builds a pay-page URL from the server's trade_data and shows
 * it in a PayDialog. Server errors go to onPayError, which either reports failure at once or first
 * shows a tips dialog and reports failure when the user answers. switchPay is a separate static
 * path that takes ready pay data and a URL from the caller, needs no order, and reports to its own
 * callback argument. The callback field is used by every step after pay, so pay must run before
 * them, and clearCallback empties it.
 */
package com.dalterio.module.pay;

import android.app.Activity;

import com.dalterio.framework.callback.RSActionCallback;
import com.dalterio.framework.config.ApiUrls;
import com.dalterio.framework.config.SdkConfig;
import com.dalterio.framework.config.SdkStore;
import com.dalterio.framework.device.DeviceIdProvider;
import com.dalterio.framework.http.BaseHttpCallback;
import com.dalterio.framework.http.HttpResponse;
import com.dalterio.framework.http.RequestUrlBuilder;
import com.dalterio.framework.utils.BrowserUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.view.dialog.BounceEnter.BounceBottomEnter;
import com.dalterio.framework.view.dialog.ZoomExit.ZoomOutExit;
import com.dalterio.module.common.IdVerifyDialog;
import com.dalterio.module.common.TipsDialog;
import com.dalterio.sdk.SdkFacade;
import com.dalterio.sdk.pay.PayInfo;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class PayManager {
	/**
	 * Set by pay and read later from the network callbacks; each pay call replaces it, so only the
	 * latest caller is notified.
	 */
	private RSActionCallback callback;
	/**
	 * Only the dialog opened by payWithServerData is kept here, so a new order can close the
	 * previous one; dialogs from switchPay are not tracked.
	 */
	private PayDialog payDialog;
	private static PayManager instance;

	private PayManager() {
	}

	/**
	 * Returns the shared instance, taking the class lock in createInstance only when none exists
	 * yet.
	 */
	public static PayManager getInstance() {
		if (instance == null) {
			return createInstance();
		}
		return instance;
	}

	private static PayManager createInstance() {
		// Checks again under the lock so two threads that both saw null create just one instance.
		synchronized (PayManager.class) {
			if (instance == null) {
				instance = new PayManager();
			}
		}

		return instance;
	}

	public void pay(final Activity activity, PayInfo payInfo, RSActionCallback callback) {
		this.callback = callback;
		startPay(activity, payInfo);
	}

	private void startPay(final Activity activity, PayInfo info) {
		// The submit callback routes a successful response body to payWithServerData and any error
		// code with its message to onPayError.
		PayOrderSubmitter.submitOrder(activity, info, new BaseHttpCallback() {
			@Override
			public void onDataReceived(HttpResponse response) {
				payWithServerData(activity, response.data);
			}

			@Override
			public void handleError(int errorCode, String errorMsg) {
				onPayError(activity, errorCode, errorMsg);
			}
		});
	}

	/**
	 * Copies each key of the JSON pay data into query parameters with UTF-8 URL-encoded values,
	 * adds fixed SDK fields, appends them to the given URL and opens the result in a new
	 * PayDialog; malformed JSON reports failure to the given callback and shows nothing.
	 */
	public static void switchPay(Activity activity, String url, String payData, RSActionCallback callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		try {
			JSONObject object = new JSONObject(payData);
			@SuppressWarnings("unchecked")
			Iterator<String> itor = object.keys();
			while (itor.hasNext()) {
				String key = itor.next();
				if (object.has(key))
					params.put(key, URLEncoder.encode(object.getString(key), "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFailed("server pay data parse exception!");
			return;
		}
		// Put after the loop, so these fixed values overwrite any same-named keys from payData.
		params.put("m_ext", "SwitchPay");
		params.put("access_token", SdkStore.getToken(activity));
		params.put("md_id", SdkStore.getMdId(activity));
		params.put("device_id", DeviceIdProvider.getInstance().getDeviceId(activity));
		url = RequestUrlBuilder.appendRawQuery(url, params);
		PayDialog payDialog = new PayDialog(activity, url, callback);
		payDialog.show();

	}

	/**
	 * param is the response body; its trade_data object supplies the query fields, and a missing
	 * trade_data or bad JSON reports failure through the stored callback and returns before any
	 * dialog appears.
	 */
	private void payWithServerData(Activity activity, String param) {
		String url = ApiUrls.PAY_PAGE_URL;
		HashMap<String, String> params = new HashMap<String, String>();
		try {
			JSONObject object = new JSONObject(param).getJSONObject("trade_data");
			@SuppressWarnings("unchecked")
			Iterator<String> itor = object.keys();
			while (itor.hasNext()) {
				String key = itor.next();
				if (object.has(key))
					params.put(key, URLEncoder.encode(object.getString(key), "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFailed("server pay data parse exception!");
			return;
		}
		params.put("m_ext", "ThirdSdkPay");
		// Unlike switchPay, the token comes from SdkConfig.accessToken rather than
		// SdkStore.getToken.
		params.put("access_token", SdkConfig.accessToken);
		params.put("md_id", SdkStore.getMdId(activity));
		params.put("device_id", DeviceIdProvider.getInstance().getDeviceId(activity));
		url = RequestUrlBuilder.appendRawQuery(url, params);
		// A dialog left from an earlier order is closed first, so this path keeps at most one pay
		// dialog on screen.
		if (payDialog != null) {
			if (payDialog.isShowing()) {
				payDialog.dismiss();
			}
			payDialog = null;
		}
		payDialog = new PayDialog(activity, url, callback);
		payDialog.show();
	}

	/**
	 * Picks the reaction by server error code; codes not listed here, and the four tips-only
	 * codes, end in an immediate onFailed with the server message.
	 */
	private void onPayError(final Activity activity, int errorCode, final String errorMsg) {
		switch (errorCode) {
		// These four codes show the server message in a tips dialog whose confirm does nothing,
		// then break so the failure is reported at once, without waiting for the user.
		case -5021:
		case -5022:
		case -5023:
		case -5024:
			new TipsDialog(activity, true, "type", errorMsg, new TipsDialog.OnSingleConfirmListener() {
				@Override
				public void onConfirm() {
					
				}
			}).show();
			break;
		// For -5014 the localized tips text, not the server message, is shown and reported; the
		// case returns, so failure is reported only when the user picks a button.
		case -5014:
			String cancel = activity.getString(ResourceUtils.getStringResource("rsdk_common_next_time", activity));
			String confirm = activity.getString(ResourceUtils.getStringResource("rsdk_common_goto_verify", activity));
			final String realNameTips = activity
					.getString(ResourceUtils.getStringResource("rsdk_common_not_verify_pay_tips", activity));
			BrowserUtils.showTipsDialog(activity, true, realNameTips, cancel, confirm, new TipsDialog.OnTipsActionListener() {
				@Override
				public void onConfirm() {
					new IdVerifyDialog(activity, false, new IdVerifyDialog.VerifyListener() {
						@Override
						public void onFinished() {

						}
					}).showAnim(new BounceBottomEnter()).dismissAnim(new ZoomOutExit()).dimEnabled(true).show();
					// Failure is reported right after the verify dialog opens, without waiting for
					// its onFinished.
					callback.onFailed(realNameTips);
				}

				@Override
				public void onCancel3() {
					callback.onFailed(realNameTips);
				}
			});
			return;
		// Positive 5014 is a separate case from -5014: the server message is shown, and confirming
		// calls SdkFacade.onAppStart before the failure is reported.
		case 5014:
			cancel = activity.getString(ResourceUtils.getStringResource("rsdk_common_cancel", activity));
			confirm = activity.getString(ResourceUtils.getStringResource("rsdk_common_goto_bind", activity));
			BrowserUtils.showTipsDialog(activity, true, errorMsg, cancel, confirm, new TipsDialog.OnTipsActionListener() {
				@Override
				public void onConfirm() {
					SdkFacade.getInstance().onAppStart();
					callback.onFailed(errorMsg);
				}

				@Override
				public void onCancel3() {
					callback.onFailed(errorMsg);
				}
			});
			return;
		}
		callback.onFailed(errorMsg);
	}

	/**
	 * Drops the reference to the caller's callback; the next pay call sets it again.
	 */
	public void clearCallback() {
		callback = null;
	}
}
