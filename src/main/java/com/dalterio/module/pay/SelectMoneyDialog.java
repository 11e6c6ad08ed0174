/*
 * Asks the player for a recharge amount and hands it to a SelectMoneyListener. onCreateView
 * inflates the layout and finds the input and both buttons by resource name; setUiBeforeShow then
 * wires the buttons, so it needs the view created first. Confirm passes the trimmed text on only
 * when it is a positive whole number, and cancel reports onCancel; either way the dialog is
 * dismissed first.
 */
package com.dalterio.module.pay;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.framework.view.dialog.BaseDialog;

/**
 * Asks the player for the amount when the game passes money "0".
 */
public class SelectMoneyDialog extends BaseDialog<SelectMoneyDialog> {

    /**
     * Called on every button press without a null check, so it must be non-null.
     */
    private final SelectMoneyListener listener;
    private EditText moneyEdit;
    private Button confirmButton;
    private Button cancelButton;

    public SelectMoneyDialog(Context context, SelectMoneyListener listener) {
        super(context);
        this.listener = listener;
    }

    public interface SelectMoneyListener {
        void onSelect(String money);

        void onCancel();
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(
                ResourceUtils.getLayoutResource("rsdk_pay_select_money_layout", mContext), null);
        moneyEdit = view.findViewById(ResourceUtils.getIdResource("rsdk_pay_sml_input_et", mContext));
        confirmButton = view.findViewById(ResourceUtils.getIdResource("rsdk_pay_sml_confirm_btn", mContext));
        cancelButton = view.findViewById(ResourceUtils.getIdResource("rsdk_pay_sml_cancel_btn", mContext));
        // Back and outside touches do nothing, so the dialog ends only through one of the two
        // buttons and the listener hears either onSelect or onCancel.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String money = moneyEdit.getText().toString().trim();
                // Empty text, "0" or a negative number shows the toast and keeps the dialog open;
                // " 50 " is trimmed to "50" and accepted. parseLong takes only whole numbers
                // within long range.
                if (TextUtils.isEmpty(money) || Long.parseLong(money) <= 0) {
                    ToastUtils.showShort(mContext, mContext.getString(
                            ResourceUtils.getStringResource("rsdk_common_please_input_recharge_money", mContext)));
                    return;
                }
                // Dismissed before the listener runs.
                dismiss();
                listener.onSelect(money);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onCancel();
            }
        });
    }
}
