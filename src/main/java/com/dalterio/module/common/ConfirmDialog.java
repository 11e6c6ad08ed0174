/*
 * One class covers two modes, fixed by which constructor ran. showText picks the layout, the view
 * ids and whether text is shown. Either button calls the listener, if one is set, and then
 * dismisses. The back key and outside touches are disabled, so a button is the only way out. The
 * text is written in setUiBeforeShow, which is how an update shows up on the next show.
 */
package com.dalterio.module.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ScreenUtils;
import com.dalterio.framework.view.dialog.BaseDialog;

/**
 * Yes/no dialog. With a text it is the debug confirmation that shows that text; without one it
 * asks whether to delete an account record.
 */
public class ConfirmDialog extends BaseDialog<ConfirmDialog> {

    /**
     * Fixed per instance; onCreateView uses it to choose the layout and the ids of the content
     * view and buttons.
     */
    private final boolean showText;
    private String text;
    private ConfirmListener listener;
    /**
     * Assigned in onCreateView and read in setUiBeforeShow, which depends on onCreateView having
     * run first.
     */
    private TextView contentView;

    public ConfirmDialog(Context context, String text, ConfirmListener listener) {
        super(context, false);
        this.showText = true;
        this.text = text;
        this.listener = listener;
    }

    public ConfirmDialog(Context context, ConfirmListener listener) {
        super(context, false);
        this.showText = false;
        this.listener = listener;
    }

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * Replaces the text and listener; the text is shown on the next show().
     */
    public void update(String text, ConfirmListener listener) {
        // In the delete mode the text is stored but never displayed, so only the new listener
        // takes effect.
        this.text = text;
        this.listener = listener;
    }

    @Override
    public View onCreateView() {
        View inflate = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutResource(
                showText ? "rsdk_common_debug_layout" : "rsdk_common_dialog_confirm", mContext), null);
        contentView = inflate.findViewById(ResourceUtils.getIdResource(
                showText ? "rsdk_common_dl_content_tv" : "rsdk_common_delete_content_tv", mContext));
        inflate.findViewById(ResourceUtils.getIdResource(
                showText ? "rsdk_common_dl_cancel" : "rsdk_common_delete_cancel", mContext)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so a listener set by update is the one
                // called.
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });
        inflate.findViewById(ResourceUtils.getIdResource(
                showText ? "rsdk_common_dl_confirm" : "rsdk_common_delete_confirm", mContext)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            }
        });
        // Neither the back key nor an outside touch closes the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        return inflate;
    }

    @Override
    public void setUiBeforeShow() {
        widthScale(ScreenUtils.isLandscape(mContext) ? 0.45f : 0.85f);
        if (showText) {
            // The text is applied again on each show. For example, after showing "A", update("B",
            // l) makes the next show display "B".
            contentView.setText(text);
        }
    }
}
