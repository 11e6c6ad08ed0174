/*
 * Update prompt dialog that downloads a new game package and hands it to the installer.
 * setUiBeforeShow shows the prompt view. Confirm runs checkNetworkAndDownload, which downloads at
 * once on Wi-Fi and otherwise asks first; startDownload then swaps in the progress view.
 * forceUpdate decides whether the user can back out: it hides cancel, blocks outside-touch and
 * back cancellation, and makes each tip single-button. Dismissing notifies the DismissCallback and
 * pauses the download for downloadUrl.
 */
package com.dalterio.module.update;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.log.LogUtils;
import com.dalterio.framework.utils.BrowserUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.SystemUtils;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.module.common.TipsDialog;
import com.dalterio.open.main.OpenDownloadUtils;

import java.io.File;

public class UpdateDialog extends BaseDialog<UpdateDialog> {

    public static final String TAG = "Update";

    private LinearLayout contentLayout;
    private RelativeLayout normalLayout;
    private RelativeLayout loadingLayout;
    private Button confirmButton, cancelButton;
    private TextView contentText;
    private ProgressBar progressBar;
    private TextView speedText, progressText;

    private boolean forceUpdate = true;

    private String downloadUrl;
    private String content;

    private DismissCallback callback;

    public UpdateDialog(Context context, boolean forceUpdate, String downloadUrl, String content, DismissCallback callback) {
        super(context, false);
        this.callback = callback;
        this.forceUpdate = forceUpdate;
        this.content = content;
        this.downloadUrl = downloadUrl;
    }

    @Override
    public View onCreateView() {
        View rootView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutResource("rsdk_common_update_dialog", mContext), null);
        contentLayout = rootView.findViewById(ResourceUtils.getIdResource("rsdk_common_tl_content_rl", mContext));
        contentText = rootView.findViewById(ResourceUtils.getIdResource("rsdk_common_u_content_tv", mContext));
        normalLayout = rootView.findViewById(ResourceUtils.getIdResource("rsdk_common_u_normal_rl", mContext));
        loadingLayout = rootView.findViewById(ResourceUtils.getIdResource("rsdk_common_u_loading_rl", mContext));
        confirmButton = rootView.findViewById(ResourceUtils.getIdResource("rsdk_common_u_confirm_btn", mContext));
        cancelButton = rootView.findViewById(ResourceUtils.getIdResource("rsdk_common_u_cancel_btn", mContext));
        progressBar = rootView.findViewById(ResourceUtils.getIdResource("rsdk_common_u_loading_pb", mContext));
        speedText = rootView.findViewById(ResourceUtils.getIdResource("rsdk_common_u_speed_tv", mContext));
        progressText = rootView.findViewById(ResourceUtils.getIdResource("rsdk_common_u_process_tv", mContext));
        setCanceledOnTouchOutside(!forceUpdate);  //窗体外
        setCancelable(!forceUpdate);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) {
                    callback.onDismiss();
                }
                // Pausing here stops the transfer whenever the dialog goes away, whether by
                // cancel, by a tip's cancel or otherwise; it is skipped for an empty URL.
                if (!TextUtils.isEmpty(downloadUrl)) {
                    OpenDownloadUtils.getInstance().pause(downloadUrl);
                }
            }
        });
        return rootView;
    }

    @Override
    public void setUiBeforeShow() {
        // Each show starts from the prompt view, not the progress view.
        normalLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        if (forceUpdate) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
        }
        // Empty content keeps whatever text the layout already holds.
        if (!TextUtils.isEmpty(content)) {
            contentText.setText(content);
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkNetworkAndDownload();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void checkNetworkAndDownload() {
        // Resetting to the prompt view matters on a retry after failure, when the progress view
        // may still be showing; onStart switches back once the download begins.
        normalLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        // Only a network type name exactly equal to "WIFI" counts; any other name, mobile data
        // included, goes through the prompt.
        if (SystemUtils.getNetworkTypeName(mContext).equals("WIFI")) {
            startDownload();
        } else {
            // 非wifi网络下先提示用户
            if (forceUpdate) {
                BrowserUtils.showSingleTips(mContext, mContext.getString(ResourceUtils.getStringResource("rsdk_common_not_wifi_type_download_tips", mContext)), new TipsDialog.OnSingleConfirmListener() {
                    @Override
                    public void onConfirm() {
                        startDownload();
                    }
                });
            } else {
                BrowserUtils.showTips(mContext, true, mContext.getString(ResourceUtils.getStringResource("rsdk_common_not_wifi_type_download_tips", mContext)), new TipsDialog.OnTipsActionListener() {
                    @Override
                    public void onConfirm() {
                        startDownload();
                    }

                    @Override
                    public void onCancel3() {
                        dismiss();
                    }
                });
            }
        }
    }

    private void startDownload() {
        // When the URL's last path segment is not empty, the same URL maps to the same file name
        // on every attempt.
        final String fileName = UpdateUtils.buildFileName(mContext, downloadUrl);
        LogUtils.log(TAG, "startDownload. fileName --> " + fileName);
        OpenDownloadUtils.getInstance().download(mContext, fileName, downloadUrl, new OpenDownloadUtils.OpenDownLoadCallBack() {
            @Override
            public void onFail(String msg) {
                LogUtils.log(TAG, "onFail. message --> " + msg);
                // A retry runs the full network check again rather than startDownload directly, so
                // a drop from Wi-Fi is prompted for again.
                if (forceUpdate) {
                    BrowserUtils.showSingleTips(mContext, "游戏包下载异常，请重新下载！", new TipsDialog.OnSingleConfirmListener() {
                        @Override
                        public void onConfirm() {
                            checkNetworkAndDownload();
                        }
                    });
                } else {
                    BrowserUtils.showTips(mContext, true, "游戏包下载异常，请重新下载！", new TipsDialog.OnTipsActionListener() {

                        @Override
                        public void onConfirm() {
                            checkNetworkAndDownload();
                        }

                        @Override
                        public void onCancel3() {
                            dismiss();
                        }
                    });
                }
            }

            @Override
            public void onLoading(long total, long current, long display, float percent) {
                LogUtils.log(TAG, "onLoading. \ncurrent --> " + total + "\ntotal --> " + current + "\nspeed --> " + display + "\npercent --> " + percent);
                // The percent is truncated to an int for the bar, e.g. 42.9 shows as 42.
                progressBar.setProgress((int) percent);
                // display is shown as a per-second speed with the same whole-unit formatting, e.g.
                // 1536 gives "1KB/S".
                speedText.setText(UpdateUtils.formatSize(display) + "/S");
                progressText.setText(UpdateUtils.formatSize(total) + "/" + UpdateUtils.formatSize(current));
            }

            @Override
            public void onStart() {
                LogUtils.log(TAG, "onStart.");
                // This is where the prompt view is replaced by the progress view.
                normalLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(File file) {
                LogUtils.log(TAG, "onSuccess. file --> " + file.getAbsolutePath());
                // After success the prompt view returns, so confirm can start the download again.
                normalLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                UpdateUtils.installApk(mContext, file);
            }
        });
    }

    /**
     * Lets the caller react whenever the dialog closes; it runs before the download is paused.
     */
    public interface DismissCallback {
        void onDismiss();
    }
}
