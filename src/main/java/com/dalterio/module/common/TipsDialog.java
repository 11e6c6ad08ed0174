/*
 * A general tips dialog with two button layouts. Type one has cancel and confirm buttons reporting
 * to OnTipsActionListener; type two has a single confirm button reporting to
 * OnSingleConfirmListener. The constructors set the layout type, content, optional title, button
 * texts and cancelability. onCreateView inflates the layout, finds the views, applies
 * cancelability and installs a cancel listener. setUiBeforeShow applies the stored text and
 * visibility and wires all three buttons. Each button calls its listener if one is set and then
 * dismisses. A back-key cancel reaches only onCancel3.
 */
package com.dalterio.module.common;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.view.dialog.BaseDialog;

/**
 * @Description 通用tips dialog，可以设置文案信息、按钮文案、取消点击事件、确认点击事件
 */
public class TipsDialog extends BaseDialog<TipsDialog>{

    private LinearLayout type2Layout;
    private LinearLayout type1Layout;

    private LinearLayout contentLayout;
    private TextView titleView;
    private TextView contentView;
    private Button cancelButton;
    private Button confirmButton;
    private Button confirmButton2;
    /**
     * Applied in onCreateView, so setCancelableFlag changes behaviour only if it is called before
     * the view is built.
     */
    private boolean cancelableFlag = false;
    private OnTipsActionListener tipsListener;

    private OnSingleConfirmListener singleConfirmListener;

    private String title;
    private String content;
    private String cancelText;
    private String confirmText;


    /**
     * True selects the single-confirm layout (type2Layout); the action-listener constructors leave
     * it false.
     */
    private boolean typeTwo = false;
    private String extraText="";
    /**
     * False hides the title text view and shows titleBarView instead.
     */
    private boolean showTitle = true;

    private View titleBarView;

    /**
     * Single-button form with no title text, so the layout's own title stays.
     */
    public TipsDialog(Context context, String content,
                      OnSingleConfirmListener singleConfirmListener) {
        super(context, false);
        cancelableFlag = false;
        this.content = content;
        this.singleConfirmListener = singleConfirmListener;
        typeTwo = true;

    }

    /**
     * Two-button form that keeps the layout's default button labels.
     */
    public TipsDialog(Context context, boolean cancelable, String content,
                           final OnTipsActionListener tipsActionListener) {
        super(context, false);
        this.cancelableFlag = cancelable;
        this.tipsListener = tipsActionListener;
        this.content = content;
    }

    /**
     * Single-button form with a resource title. It is the only constructor that styles the window.
     */
    public TipsDialog(Context context,boolean showTitle, String content,
                      OnSingleConfirmListener singleConfirmListener) {
        super(context, false);
        cancelableFlag = false;
        typeTwo = true;
        this.showTitle = showTitle;
        this.title = context.getString(ResourceUtils.getStringResource("rsdk_common_outline_title",context));
        this.content = content;
        this.singleConfirmListener = singleConfirmListener;

        // Done in the constructor before any content view exists, because window features must be
        // requested before content is set.
        requestWindowFeature(1);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setWindowAnimations(ResourceUtils.getStyleResource("rsdk_custom_dialog2", getContext()));
    }

    /**
     * The caller chooses the layout type here.
     */
    public TipsDialog(Context context,boolean typeTwo,String extraText, String content,
                      OnSingleConfirmListener singleConfirmListener) {
        super(context, false);
        cancelableFlag = false;
        this.typeTwo = typeTwo;
        this.extraText = extraText;
        this.title = context.getString(ResourceUtils.getStringResource("rsdk_common_outline_title",context));
        this.content = content;
        this.singleConfirmListener = singleConfirmListener;
    }

    /**
     * Two-button form with custom labels; a null or empty label keeps the layout's text.
     */
    public TipsDialog(Context context, boolean cancelable, String content,
                      String cancelText, String confirmText,
                      final OnTipsActionListener tipsActionListener) {
        super(context, false);
        this.cancelableFlag = cancelable;
        this.content = content;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.tipsListener = tipsActionListener;
    }

    public void setCancelableFlag(boolean cancelableFlag) {
        this.cancelableFlag = cancelableFlag;
    }

    public boolean isCancelableFlag() {
        return cancelableFlag;
    }

    /**
     * onCancel3 is called both by the cancel button and by a back-key cancel.
     */
    public static interface OnTipsActionListener {
        void onConfirm();

        void onCancel3();
    }

    public static interface OnSingleConfirmListener {
        void onConfirm();
    }

    @Override
    public View onCreateView() {
        final View inflate = LayoutInflater.from(mContext).inflate(ResourceUtils
                .getLayoutResource("rsdk_common_tips_layout", mContext), null);
        contentLayout = inflate.findViewById(ResourceUtils.getIdResource("rsdk_common_tl_content_rl", mContext));
        titleView = inflate.findViewById(ResourceUtils.getIdResource("rsdk_common_tl_title_tv", mContext));
        contentView = inflate.findViewById(ResourceUtils.getIdResource("rsdk_common_tl_content_tv", mContext));
        cancelButton = inflate.findViewById(ResourceUtils.getIdResource("rsdk_common_tl_cancel", mContext));
        confirmButton = inflate.findViewById(ResourceUtils.getIdResource("rsdk_common_tl_confirm", mContext));

        type1Layout =  inflate.findViewById(ResourceUtils.getIdResource("rsdk_common_tl_type1_ll", mContext));
        type2Layout =  inflate.findViewById(ResourceUtils.getIdResource("rsdk_common_tl_type2_ll", mContext));
        confirmButton2 = inflate.findViewById(ResourceUtils.getIdResource("rsdk_common_tl_confirm2", mContext));
        titleBarView = inflate.findViewById(ResourceUtils.getIdResource("rsdk_common_tl_title_view", mContext));
        setCancelable(cancelableFlag);

        setCanceledOnTouchOutside(false);
        // Dialog.dismiss does not trigger cancel listeners, so this fires only on a real cancel
        // such as the back key when cancelable. The cancel button therefore triggers onCancel3
        // only once, through its own handler.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (tipsListener != null) {
                    tipsListener.onCancel3();
                }
            }
        });

        return inflate;
    }

    @Override
    public void setUiBeforeShow() {
        // Exactly one of the two button rows is visible.
        if(typeTwo){
            type1Layout.setVisibility(View.GONE);
            type2Layout.setVisibility(View.VISIBLE);
        }else{
            type1Layout.setVisibility(View.VISIBLE);
            type2Layout.setVisibility(View.GONE);
        }

        // With no title, for example from the two-button constructors, the layout's title text
        // stays.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        // The content text size becomes 13sp when the title is hidden.
        if(!showTitle){
            titleView.setVisibility(View.GONE);
            titleBarView.setVisibility(View.VISIBLE);
            contentView.setTextSize(13);
        }

        // In single-button mode the content is always set, so null clears any text from the
        // layout. In two-button mode, empty content keeps the layout's text.
        if (typeTwo) {
            contentView.setText(content);
        } else if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }
        // All three buttons are wired whatever the layout type, but the buttons in the hidden row
        // cannot be tapped.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tipsListener != null) {
                    tipsListener.onCancel3();
                }
                dismiss();
            }
        });

        confirmButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(singleConfirmListener != null){
                    singleConfirmListener.onConfirm();
                }
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tipsListener != null) {
                    tipsListener.onConfirm();
                }
                dismiss();
            }
        });
    }
}
