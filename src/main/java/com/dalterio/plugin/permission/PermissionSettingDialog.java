/*
 * Shows a modal, untitled dialog that asks the user to enable a missing permission by hand, and
 * reports the user's choice through PermissionCallback. The constructor sets up the window and
 * turns off cancelling. onCreate then inflates the layout by resource name, wires both buttons and
 * sets the content view. Cancel and confirm each notify the callback, if one was given, and then
 * dismiss the dialog.
 */
package com.dalterio.plugin.permission;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.plugin.resource.ResourceLookup;

/**
 * 手动开启权限Dialog
 */

public class PermissionSettingDialog extends Dialog {

    private PermissionCallback confirmCallback;
    private Button cancelBtn;
    private Button confirmBtn;
    private TextView rsdk_common_u_title_tv;



    /**
     * Window setup runs here, before onCreate adds content, because a window feature such as
     * no-title must be requested before setContentView. Touching outside the dialog and pressing
     * back cannot close it.
     */
    protected PermissionSettingDialog(Context context, int themeResId) {
        super(context, themeResId);
        setDialogTheme();
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }
    public PermissionSettingDialog(Context context, PermissionCallback confirmCallback) {
        // Theme id 0 lets the platform pick the default dialog theme. The callback stays null if
        // only the protected constructor is used, which is why every listener below checks it for
        // null.
        this (context,0);
        this.confirmCallback = confirmCallback;
    }

    private void setDialogTheme(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // A transparent window background with dim-behind leaves only the inflated layout visible
        // over a darkened screen.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(ResourceUtils.getLayoutResource("rsdk_plugin_permission",getContext()), null);
        rsdk_common_u_title_tv = view.findViewById(ResourceUtils.getIdResource("rsdk_common_u_title_tv",getContext()));
        // When the asset config check passes, the layout's own title text is replaced by a fixed
        // message saying that login may fail without the permission.
        if (ResourceLookup.hasValidConfig(getContext())){
            rsdk_common_u_title_tv.setText("缺少权限将可能无法登录游戏，点击确定去打开权限");
        }
        cancelBtn = (Button)view.findViewById(ResourceUtils.getIdResource("rsdk_common_u_cancel_btn",getContext()));
        confirmBtn = (Button)view.findViewById(ResourceUtils.getIdResource("rsdk_common_u_confirm_btn",getContext()));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmCallback != null){
                    confirmCallback.onCancel();
                }
                dismiss();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmCallback != null){
                    confirmCallback.onConfirm();
                }
                dismiss();
            }
        });
        // dismiss() does not fire this listener, so a button click is reported once. Because back
        // and outside touches are disabled, this only reacts to an explicit cancel() call.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (confirmCallback != null){
                    confirmCallback.onCancel();
                }
            }
        });
        setContentView(view);
    }

    public interface PermissionCallback{
        void onConfirm();

        void onCancel();
    }
}
