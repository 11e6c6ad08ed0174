/*
 * Shows an exit prompt that recommends three games from items 0, 1 and 2 of
 * ExitConfig.gameButtons. Each slot shows a title, a tag and an icon loaded by ImageLoader, and
 * opens its URL as a web page when tapped. The exit button reports onConfirm and the continue
 * button reports onCancel to the ExitCallback before dismissing, and cancelling the dialog reports
 * onCancel through a cancel listener. onCreateView binds the views and sets up cancelling;
 * setUiBeforeShow then fills and wires them, so it needs those views in place.
 */
package com.dalterio.module.exit;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.image.ImageLoadCallback;
import com.dalterio.framework.image.ImageLoader;
import com.dalterio.framework.utils.BrowserUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.module.exit.config.ExitConfig;
import com.dalterio.module.track.TrackFacade;

public class ExitRecommendDialog extends BaseDialog<ExitRecommendDialog> {

    /**
     * Checked for null in the cancel listener but called directly by the exit and continue
     * buttons, which need it set.
     */
    private ExitManager.ExitCallback exitCallback;
    private LinearLayout contentLayout;
    private RelativeLayout gameOneLayout;
    private ImageView gameOneIcon;
    private TextView gameOneName;
    private TextView gameOneType;

    private RelativeLayout gameTwoLayout;
    private ImageView gameTwoIcon;
    private TextView gameTwoName;
    private TextView gameTwoType;

    private RelativeLayout gameThreeLayout;
    private ImageView gameThreeIcon;
    private TextView gameThreeName;
    private TextView gameThreeType;

    private Button exitButton;
    private Button continueButton;

    public ExitRecommendDialog(Context context, ExitManager.ExitCallback exitCallback) {
        super(context, false);
        this.exitCallback = exitCallback;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public View onCreateView() {
        View contentView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutResource("rsdk_exit_type_recommend_layout", mContext), null);
        contentLayout = (LinearLayout) contentView.findViewById(ResourceUtils.getIdResource("rsdk_exit_r_content_ll", mContext));
        gameOneLayout = (RelativeLayout) contentView.findViewById(ResourceUtils.getIdResource("rsdk_exit_r_game_one_rl", mContext));
        gameOneIcon = (ImageView) contentView.findViewById(ResourceUtils.getIdResource("rsdk_exit_r_game_one_icon_img", mContext));
        gameOneName = (TextView) contentView.findViewById(ResourceUtils.getIdResource("rsdk_exit_r_game_one_name_tv", mContext));
        gameOneType = (TextView) contentView.findViewById(ResourceUtils.getIdResource("rsdk_exit_r_game_one_type_tv", mContext));

        gameTwoLayout = (RelativeLayout) contentView.findViewById(ResourceUtils.getIdResource("rsdk_exit_r_game_two_rl", mContext));
        gameTwoIcon = (ImageView) contentView.findViewById(ResourceUtils.getIdResource("rsdk_exit_r_game_two_icon_img", mContext));
        gameTwoName = (TextView) contentView.findViewById(ResourceUtils.getIdResource("rsdk_exit_r_game_two_name_tv", mContext));
        gameTwoType = (TextView) contentView.findViewById(ResourceUtils.getIdResource("rsdk_exit_r_game_two_type_tv", mContext));

        gameThreeLayout = (RelativeLayout) contentView.findViewById(ResourceUtils.getIdResource("rsdk_exit_r_game_three_rl", mContext));
        gameThreeIcon = (ImageView) contentView.findViewById(ResourceUtils.getIdResource("rsdk_exit_r_game_three_icon_img", mContext));
        gameThreeName = (TextView) contentView.findViewById(ResourceUtils.getIdResource("rsdk_exit_r_game_three_name_tv", mContext));
        gameThreeType = (TextView) contentView.findViewById(ResourceUtils.getIdResource("rsdk_exit_r_game_three_type_tv", mContext));

        exitButton = (Button) contentView.findViewById(ResourceUtils.getIdResource("rsdk_exit_r_exit_btn", mContext));
        continueButton = (Button) contentView.findViewById(ResourceUtils.getIdResource("rsdk_exit_r_continue_btn", mContext));
        // A touch outside does not cancel, so only an explicit cancel reaches the listener below.
        setCanceledOnTouchOutside(false);
        // Runs only when the dialog is cancelled. The buttons call dismiss, which does not run
        // this listener, so each button sends exactly one result.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (ExitRecommendDialog.this.exitCallback != null) {
                    ExitRecommendDialog.this.exitCallback.onCancel();
                }
            }
        });
        return contentView;
    }

    @Override
    public void setUiBeforeShow() {

        gameOneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackFacade.nodeLog(mContext, "quit_game_button1");
                // The item is read from ExitConfig at tap time, not when the dialog was built.
                BrowserUtils.openWebPage(mContext, ExitConfig.gameButtons.get(0).getUrl(), "web_type_common");
            }
        });
        // Title and tag are copied when the dialog is set up, unlike the URL, which is read on
        // each tap.
        gameOneName.setText(ExitConfig.gameButtons.get(0).getTitle());
        gameOneType.setText(ExitConfig.gameButtons.get(0).getTag());
        // On success the bitmap goes into the view passed back; on failure nothing is done, so the
        // icon keeps what the layout gave it.
        ImageLoader.getInstance(mContext).load(ExitConfig.gameButtons.get(0).getIconUrl(), gameOneIcon, new ImageLoadCallback() {
            @Override
            public void onLoadSuccess(ImageView imageView, Bitmap bitmap, String imgUrl) {
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(ImageView imageView, String imageUrl, String errorMsg) {
            }
        });

        // The second and third slots follow the first slot's pattern for items 1 and 2, and their
        // URLs are also read at tap time.
        gameTwoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackFacade.nodeLog(mContext, "quit_game_button2");
                BrowserUtils.openWebPage(mContext, ExitConfig.gameButtons.get(1).getUrl(), "web_type_common");
            }
        });
        gameTwoName.setText(ExitConfig.gameButtons.get(1).getTitle());
        gameTwoType.setText(ExitConfig.gameButtons.get(1).getTag());
        ImageLoader.getInstance(mContext).load(ExitConfig.gameButtons.get(1).getIconUrl(), gameTwoIcon, new ImageLoadCallback() {
            @Override
            public void onLoadSuccess(ImageView imageView, Bitmap bitmap, String imgUrl) {
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(ImageView imageView, String imageUrl, String errorMsg) {
            }
        });

        gameThreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackFacade.nodeLog(mContext, "quit_game_button3");
                BrowserUtils.openWebPage(mContext, ExitConfig.gameButtons.get(2).getUrl(), "web_type_common");
            }
        });
        gameThreeName.setText(ExitConfig.gameButtons.get(2).getTitle());
        gameThreeType.setText(ExitConfig.gameButtons.get(2).getTag());
        ImageLoader.getInstance(mContext).load(ExitConfig.gameButtons.get(2).getIconUrl(), gameThreeIcon, new ImageLoadCallback() {
            @Override
            public void onLoadSuccess(ImageView imageView, Bitmap bitmap, String imgUrl) {
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(ImageView imageView, String imageUrl, String errorMsg) {
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackFacade.nodeLog(mContext, "quit_game_button_quit");
                // onConfirm runs before dismiss, and dismiss does not trigger the cancel listener,
                // so no onCancel follows.
                exitCallback.onConfirm();
                dismiss();
            }
        });


        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackFacade.nodeLog(mContext, "quit_game_button_continue");
                // Continue reports onCancel itself, because dismiss does not run the cancel
                // listener.
                exitCallback.onCancel();
                dismiss();
            }
        });

    }

    @Override
    public void show() {
        // Logged after the base show, on every show call.
        super.show();
        TrackFacade.nodeLog(mContext, "quit_game_index");
    }
}
