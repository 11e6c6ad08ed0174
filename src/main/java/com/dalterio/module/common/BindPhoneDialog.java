/*
 * A bind-phone prompt dialog with no input fields, showing fixed text and two buttons that report
 * to an optional listener. The constructor styles the window first: no title, a transparent
 * background, no dimming, full screen and an animation style. onCreate then inflates the layout,
 * finds the four views by resource name, and calls showBindPhoneTips to fill in the text and wire
 * the buttons. The listener is read when a button is clicked, and every click ends in dismiss.
 */
package com.dalterio.module.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.utils.ResourceUtils;

/**
 * @Description 请绑定手机号弹框，没有新的输入内容
 */
public class BindPhoneDialog extends Dialog {

    private TextView tipsView;
    private Button cancelButton;
    private Button confirmButton;


    private OnBindPhoneListener listener;

    private RelativeLayout buttonLayout;


    public BindPhoneDialog(Context context) {
        super(context);
        initWindow();
    }

    /**
     * Called from the constructor because requestWindowFeature must come before setContentView,
     * and onCreate calls setContentView.
     */
    private void initWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        // A fully transparent drawable replaces the default window frame, so only the inflated
        // layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        // Without this flag the screen behind the dialog stays at full brightness instead of being
        // darkened.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        //隐藏状态栏、全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // The style id is looked up by name at runtime through ResourceUtils rather than through a
        // generated R constant.
        getWindow().setWindowAnimations(ResourceUtils.getStyleResource("rsdk_custom_dialog2", getContext()));
    }

    private void fitWindowToScreen() {
        Window window = getWindow();
        if (window != null) {
            // 隐藏标题
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

            // 设置窗口背景、宽高、flags等属性
            WindowManager.LayoutParams attrs;
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.getDecorView().setPadding(0, 0, 0, 0);

            window.getDecorView().setBackgroundColor(0x0);
            attrs = window.getAttributes();
            attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
            attrs.height = WindowManager.LayoutParams.MATCH_PARENT;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                attrs = window.getAttributes();
                attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(attrs);

                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }

            window.setAttributes(attrs);

        }
    }

    /**
     * Returns this so the call can be chained onto the constructor. Because the click handlers
     * read the field only when clicked, the listener can be set at any point before a tap.
     */
    public BindPhoneDialog setListener(OnBindPhoneListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Each click calls exactly one of these methods, and only when a listener is set; the dialog
     * is dismissed afterwards either way.
     */
    public static interface OnBindPhoneListener {
        void onConfirm();
        void onCancel();
    }

    /**
     * Uses the view fields found in onCreate, so it must not run before the dialog has been
     * created; onCreate calls it once per creation.
     */
    public void showBindPhoneTips() {
        tipsView.setVisibility(View.VISIBLE);
        tipsView.setText(getContext().getString(ResourceUtils
                .getStringResource("rsdk_common_phone_bind_tips", getContext())));
        // Fake bold thickens the glyphs through the paint, without changing the typeface.
        tipsView.getPaint().setFakeBoldText(true);
        buttonLayout.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check lets the dialog work without setListener, and dismiss still runs.
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and view ids are resolved by string name, so these names must exist among the
        // resources packaged with the app.
        setContentView(ResourceUtils.getLayoutResource("rsdk_dialog_bind_phone", getContext()));
        tipsView = findViewById(ResourceUtils
                .getIdResource("rsdk_common_tl_content_tv2", getContext()));
        buttonLayout = findViewById(ResourceUtils
                .getIdResource("rsdk_common_tl_type1_ll", getContext()));
        cancelButton = findViewById(ResourceUtils
                .getIdResource("rsdk_common_tl_cancel", getContext()));
        confirmButton = findViewById(ResourceUtils
                .getIdResource("rsdk_common_tl_confirm", getContext()));
        // Outside taps do nothing, but the back key still cancels the dialog. No cancel listener
        // is set, so a back-key close calls neither listener method.
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        showBindPhoneTips();
    }
}
