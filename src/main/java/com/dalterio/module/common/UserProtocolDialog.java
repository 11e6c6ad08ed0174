/*
 * Shows the user-agreement and privacy notice. Title and content come from an optional JSON notice
 * parsed in the constructor, and an empty value leaves the layout's default text. Agree calls the
 * listener and then dismisses; disagree only shows a short toast and leaves the dialog open. The
 * back key and outside touches are disabled, so agreeing is the only way to close it.
 */
package com.dalterio.module.common;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ScreenUtils;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.framework.view.dialog.BaseDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户协议与隐私政策确认框. The notice reply may carry title and content (HTML, links allowed),
 * in its data object or at its top level; otherwise the default texts are shown. Only agreeing
 * closes it.
 */
public class UserProtocolDialog extends BaseDialog<UserProtocolDialog> {

    private String title;
    private String content;
    private ConfirmListener confirmListener;

    public UserProtocolDialog(Context context) {
        super(context, false);
    }

    /**
     * Fields come from the data object when it is present, otherwise from the top level, so
     * {"data":{"title":"T"}} and {"title":"T"} both give title "T". optString returns "" for a
     * missing key, which keeps the default text. Invalid JSON is logged and leaves both fields
     * null, which also keeps the defaults.
     */
    public UserProtocolDialog(Context context, String noticeJson) {
        super(context, false);
        try {
            JSONObject object = new JSONObject(noticeJson);
            JSONObject data = object.optJSONObject("data");
            if (data == null) {
                data = object;
            }
            title = data.optString("title");
            content = data.optString("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface ConfirmListener {
        void onConfirmed();
    }

    /**
     * Returns this so the listener can be set in the same expression that creates the dialog.
     */
    public UserProtocolDialog setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    @Override
    public View onCreateView() {
        View inflate = LayoutInflater.from(mContext).inflate(ResourceUtils
                .getLayoutResource("rsdk_dialog_user_protocol", mContext), null);
        TextView titleView = inflate.findViewById(ResourceUtils.getIdResource("rsdk_user_protocol_title", mContext));
        TextView contentView = inflate.findViewById(ResourceUtils.getIdResource("rsdk_user_web_protocol_content", mContext));
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(content)) {
            // The content is parsed as HTML. The link movement method set next makes its links
            // tappable, and it is applied to the default text as well.
            contentView.setText(Html.fromHtml(content));
        }
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        inflate.findViewById(ResourceUtils.getIdResource("rsdk_user_protocol_tv_confirm", mContext)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onConfirmed();
                }
                dismiss();
            }
        });
        inflate.findViewById(ResourceUtils.getIdResource("rsdk_user_protocol_tv_disagree", mContext)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disagreeing keeps the dialog open and shows the tip as a short toast.
                ToastUtils.showShort(mContext, mContext.getString(ResourceUtils
                        .getStringResource("rsdk_common_user_protocol_dialog_tips", mContext)));
            }
        });
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        return inflate;
    }

    @Override
    public void setUiBeforeShow() {
        widthScale(ScreenUtils.isLandscape(mContext) ? 0.5f : 0.85f);
    }
}
