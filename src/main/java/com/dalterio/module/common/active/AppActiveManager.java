/*
 * Decides whether play may go on after login. check parses the app_active JSON and calls onActive
 * at once unless state is 1; when it is 1, a dialog that cannot be cancelled asks for an
 * activation code. The code is posted along with the current uid, access token and device id. On
 * success the dialog closes and onActive is called. On failure the button is re-enabled and the
 * server's message is shown. Optional qq and website links open in a browser.
 */
package com.dalterio.module.common.active;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.dalterio.framework.config.ApiUrls;
import com.dalterio.framework.config.SdkConfig;
import com.dalterio.framework.device.DeviceIdProvider;
import com.dalterio.framework.http.BaseHttpCallback;
import com.dalterio.framework.http.HttpClient;
import com.dalterio.framework.http.HttpResponse;
import com.dalterio.framework.http.RequestUrlBuilder;
import com.dalterio.framework.utils.BrowserUtils;
import com.dalterio.framework.utils.ResourceUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 激活码校验. The login reply's app_active object decides: state 1 means this account must enter an
 * activation code, which the server checks, before the game goes on; qq and website are the pages
 * where a code can be had. Without such an object no code is asked for.
 */
public class AppActiveManager {

    public interface AppActiveListener {
        void onActive();
    }

    /**
     * Null, empty or invalid JSON, a missing state, or any state other than 1 continues at once.
     * For example, "" and {"state":0} call onActive, while {"state":1} opens the dialog. optInt
     * also converts the string "1" to 1.
     */
    public static void check(Activity activity, String activeResult, AppActiveListener listener) {
        JSONObject active = null;
        if (!TextUtils.isEmpty(activeResult)) {
            try {
                active = new JSONObject(activeResult);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (active == null || active.optInt("state") != 1) {
            listener.onActive();
            return;
        }
        showActiveDialog(activity, active, listener);
    }

    private static void showActiveDialog(final Activity activity, JSONObject active, final AppActiveListener listener) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background, so only the layout's own drawing is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        dialog.setContentView(ResourceUtils.getLayoutResource("rsdk_common_active_layout", activity));
        // Neither the back key nor an outside touch closes it; it closes only after a successful
        // activation.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        final EditText input = dialog.findViewById(ResourceUtils.getIdResource("rsdk_common_al_input_et", activity));
        final View noticeLayout = dialog.findViewById(ResourceUtils.getIdResource("rsdk_common_al_notice_rl", activity));
        final TextView noticeText = dialog.findViewById(ResourceUtils.getIdResource("rsdk_common_al_notice_tv", activity));
        // The notice row starts hidden and appears only for an empty code or a server error.
        noticeLayout.setVisibility(View.GONE);
        // A missing or empty qq or website value hides that button.
        bindLink(activity, dialog.findViewById(ResourceUtils.getIdResource("rsdk_common_al_qq_btn", activity)), active.optString("qq"));
        bindLink(activity, dialog.findViewById(ResourceUtils.getIdResource("rsdk_common_al_website_btn", activity)), active.optString("website"));

        final View enterButton = dialog.findViewById(ResourceUtils.getIdResource("rsdk_common_al_enter_btn", activity));
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = input.getText().toString().trim();
                // Input of only spaces trims to empty, so the hint is shown locally and no request
                // is sent.
                if (TextUtils.isEmpty(code)) {
                    noticeText.setText(ResourceUtils.getStringResource("rsdk_user_active_hint", activity));
                    noticeLayout.setVisibility(View.VISIBLE);
                    return;
                }
                // Disabled while the request is in flight so a second tap cannot send another;
                // only the error path enables it again.
                enterButton.setEnabled(false);
                HashMap<String, String> params = new HashMap<>();
                // uid and access token are read from SdkConfig's static fields when the button is
                // pressed, so login must have set them by then.
                params.put("uid", SdkConfig.uid);
                params.put("access_token", SdkConfig.accessToken);
                params.put("device_id", DeviceIdProvider.getInstance().getDeviceId(activity));
                params.put("active_code", code);
                // The signed map returned by addSignedParams is the one that is posted.
                HttpClient.post(ApiUrls.APP_ACTIVE_URL, RequestUrlBuilder.addSignedParams(activity, params), new BaseHttpCallback() {
                    @Override
                    public void onDataReceived(HttpResponse response) {
                        // The dialog is dismissed before onActive is called.
                        dialog.dismiss();
                        listener.onActive();
                    }

                    @Override
                    public void handleError(int code, String msg) {
                        enterButton.setEnabled(true);
                        noticeText.setText(msg);
                        noticeLayout.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Hides the button when there is no URL; otherwise a tap opens the URL through BrowserUtils
     * with the type "web_type_common".
     */
    private static void bindLink(final Activity activity, View button, final String url) {
        if (TextUtils.isEmpty(url)) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserUtils.openWebPage(activity, url, "web_type_common");
            }
        });
    }
}
