/*
 * Shows a two-button confirmation before the float ball is hidden and turns the user's answer into
 * a HideTipsListener callback. onCreateView inflates the layout by resource name, keeps both
 * buttons and routes Back to onCancel; setUiBeforeShow then wires the button clicks, so it relies
 * on onCreateView having run first. Each button logs its own tracking event, calls the listener if
 * there is one, then dismisses. show logs a view event after the base show.
 */
package com.dalterio.module.floatball;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.module.track.TrackFacade;

public class HideTipsDialog extends BaseDialog<HideTipsDialog> {
	
	private LinearLayout contentLayout;
	
	private Button cancelButton;
	
	private Button hideButton;
	
	/**
	 * Optional; when null, the buttons and Back only close the dialog.
	 */
	private HideTipsListener listener;

	public HideTipsDialog(Context context, HideTipsListener listener) {
		super(context, true);
		this.listener = listener;
	}

	@Override
	public View onCreateView() {
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		// Layout and view ids are looked up by name when the dialog is built, so these strings
		// must match resource names in the app.
		View root = layoutInflater.inflate(ResourceUtils.getLayoutResource("rsdk_fw_hide_tips_layout", mContext), null);
		contentLayout = root.findViewById(ResourceUtils.getIdResource("rsdk_fw_ht_content_ly", mContext));
		cancelButton = root.findViewById(ResourceUtils.getIdResource("rsdk_fw_ht_cancel_btn", mContext));
		hideButton = root.findViewById(ResourceUtils.getIdResource("rsdk_fw_ht_hide_btn", mContext));
		setCancelable(true);
		// Back still cancels the dialog and reports onCancel, but a touch outside is ignored, so
		// the user must pick an answer.
		setCanceledOnTouchOutside(false);
		setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {
				if(listener != null) {
					listener.onCancel();
				}
			}
		});
		return root;
	}

	@Override
	public void setUiBeforeShow() {
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				TrackFacade.nodeLog(mContext,"ball_hide_button_no");
				if(listener != null) {
					listener.onCancel();
				}
				// dismiss() does not fire the OnCancelListener, so onCancel is reported only once
				// for this button.
				dismiss();
			}
		});
		
		hideButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				TrackFacade.nodeLog(mContext,"ball_hide_button_yes");
				if(listener != null) {
					listener.onHide();
				}
				dismiss();
			}
		});
	}

	@Override
	public void show() {
		super.show();
		TrackFacade.nodeLog(mContext,"ball_hide_index");
	}



	public interface HideTipsListener {
		
		void onCancel();
		
		void onHide();
	}
}
