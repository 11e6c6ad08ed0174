/*
 * Builds the order-creation request from a PayInfo plus device id, access token, SDK version, OS
 * and app version, adds signing parameters and posts it to the order endpoint, handing the
 * response to the caller's callback.
 */
package com.dalterio.module.pay;

import android.content.Context;
import android.text.TextUtils;

import com.dalterio.framework.config.ApiUrls;
import com.dalterio.framework.config.SdkConfig;
import com.dalterio.framework.config.SdkStore;
import com.dalterio.framework.device.DeviceIdProvider;
import com.dalterio.framework.http.BaseHttpCallback;
import com.dalterio.framework.http.HttpClient;
import com.dalterio.framework.http.RequestUrlBuilder;
import com.dalterio.open.common.AppUtils;
import com.dalterio.sdk.pay.PayInfo;

import java.util.HashMap;

public class PayOrderSubmitter {

	public static void submitOrder(Context context, PayInfo info, BaseHttpCallback callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("device_id", DeviceIdProvider.getInstance().getDeviceId(context));
		params.put("access_token", SdkConfig.accessToken);
		params.put("order_money", info.getMoney());
		params.put("app_order_no", info.getOrderNo());
		params.put("role_name", info.getRoleName());
		params.put("role_level", info.getRoleLevel());
		params.put("role_id", info.getRoleId());
		params.put("sid", info.getServerId());
		params.put("sname", info.getServerName());
		params.put("app_subject", info.getOrderName());
		params.put("app_ext", info.getOrderExt());
		params.put("sdk_ver", SdkStore.getSdkversion(context));
		params.put("os", "android");
		params.put("app_ver", AppUtils.getAppVersionName(context));
		// prepare_id is sent only when non-empty; every other PayInfo field is put as returned,
		// even if null or empty.
		if (!TextUtils.isEmpty(info.getPrepareId())) {
			params.put("prepare_id", info.getPrepareId());
		}

		// Called after every field is in the map, so it receives the complete set; a field added
		// after this line would not be seen by it.
		RequestUrlBuilder.addSignedParams(context, params);
		HttpClient.post(ApiUrls.ORDER_URL, params, callback);
	}

}
