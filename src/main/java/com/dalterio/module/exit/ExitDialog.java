/*
 * Builds a modal exit dialog whose banner and three function entries come from the static
 * ExitConfig fields, and reports the player's choice through an ExitManager.ExitCallback.
 * onCreateView inflates the layout by resource name and caches every view in fields;
 * setUiBeforeShow then loads images, sets titles and attaches click handlers to those cached
 * views, so it depends on onCreateView having run. Every click handler and each show logs a node
 * event through TrackFacade, and the exit and continue buttons finish by dismissing the dialog.
 */
package com.dalterio.module.exit;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.config.UrlConstants;
import com.dalterio.framework.image.ImageLoadCallback;
import com.dalterio.framework.image.ImageLoader;
import com.dalterio.framework.utils.BrowserUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.module.exit.config.ExitConfig;
import com.dalterio.module.track.TrackFacade;

public class ExitDialog extends BaseDialog<ExitDialog> {

    /**
     * Set once in the constructor; receives onConfirm from the exit button and onCancel from the
     * continue button or from any other cancel of the dialog.
     */
    private ExitManager.ExitCallback listener;

    public ExitDialog(Context context, ExitManager.ExitCallback callback) {
        super(context, false);
        this.listener = callback;
    }

    private LinearLayout contentLayout;

    private ImageView bannerImage;

    private LinearLayout functionLayout;

    private RelativeLayout functionOneLayout;
    private ImageView functionOneImage;
    private TextView functionOneText;
    private RelativeLayout functionTwoLayout;
    private ImageView functionTwoImage;
    private TextView functionTwoText;
    private RelativeLayout functionThreeLayout;
    private ImageView functionThreeImage;
    private TextView functionThreeText;

    private Button exitButton;
    private Button continueButton;

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public View onCreateView() {
        // Layout and view ids are resolved by name through ResourceUtils, so renaming a resource
        // in the layout XML must be matched by the strings here.
        View contentView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutResource("rsdk_exit_type_normal_layout", mContext), null);
        contentLayout = contentView.findViewById(ResourceUtils.getIdResource("rsdk_exit_n_content_ll", mContext));
        bannerImage = contentView.findViewById(ResourceUtils.getIdResource("rsdk_exit_n_banner_img", mContext));
        functionLayout = contentView.findViewById(ResourceUtils.getIdResource("rsdk_exit_n_function_ll", mContext));
        functionOneLayout = contentView.findViewById(ResourceUtils.getIdResource("rsdk_exit_n_function_one_rl", mContext));
        functionOneImage = contentView.findViewById(ResourceUtils.getIdResource("rsdk_exit_n_function_one_img", mContext));
        functionOneText = contentView.findViewById(ResourceUtils.getIdResource("rsdk_exit_n_function_one_tv", mContext));
        functionTwoLayout = contentView.findViewById(ResourceUtils.getIdResource("rsdk_exit_n_function_two_rl", mContext));
        functionTwoImage = contentView.findViewById(ResourceUtils.getIdResource("rsdk_exit_n_function_two_img", mContext));
        functionTwoText = contentView.findViewById(ResourceUtils.getIdResource("rsdk_exit_n_function_two_tv", mContext));
        functionThreeLayout = contentView.findViewById(ResourceUtils.getIdResource("rsdk_exit_n_function_three_ll", mContext));
        functionThreeImage = contentView.findViewById(ResourceUtils.getIdResource("rsdk_exit_n_function_three_img", mContext));
        functionThreeText = contentView.findViewById(ResourceUtils.getIdResource("rsdk_exit_n_function_three_tv", mContext));
        exitButton = contentView.findViewById(ResourceUtils.getIdResource("rsdk_exit_n_exit_btn", mContext));
        continueButton = contentView.findViewById(ResourceUtils.getIdResource("rsdk_exit_n_continue_btn", mContext));
        // Outside touches do not cancel the dialog; a cancel from another source, such as the back
        // key, still reaches the listener below.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Checks for a null callback before reporting a cancel that did not come from the
                // two buttons.
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        return contentView;
    }

    @Override
    public void setUiBeforeShow() {
        // The banner is loaded only for a non-empty URL; ExitConfig.reset sets it to null, which
        // TextUtils.isEmpty also treats as empty. A failed load leaves whatever image the layout
        // defines.
        if (!TextUtils.isEmpty(ExitConfig.bannerUrl)) {
            ImageLoader.getInstance(mContext).load(ExitConfig.bannerUrl, bannerImage, new ImageLoadCallback() {
                @Override
                public void onLoadSuccess(ImageView view, Bitmap bitmap, String url) {
                    view.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(ImageView view, String url, String message) {
                }
            });
        }
        // The handler is attached even when there is no banner URL; a null or empty bannerLink is
        // passed on as an empty string.
        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackFacade.nodeLog(mContext, "quit_button_img");
                BrowserUtils.openWebPage(mContext, TextUtils.isEmpty(ExitConfig.bannerLink) ? "" : ExitConfig.bannerLink, "web_type_common");
            }
        });
        // Reading indexes 0 to 2 requires ExitConfig.buttons to hold three items, which
        // ExitConfig.load builds only for payload type "1". The whole function row shows only when
        // all three titles are non-empty: titles "A", "B" and "" hide it.
        if (!TextUtils.isEmpty(ExitConfig.buttons.get(0).getTitle())
                && !TextUtils.isEmpty(ExitConfig.buttons.get(1).getTitle())
                && !TextUtils.isEmpty(ExitConfig.buttons.get(2).getTitle())) {
            functionLayout.setVisibility(View.VISIBLE);
        } else {
            functionLayout.setVisibility(View.GONE);
        }
        // Image and title are set together and only when both are non-empty; otherwise the entry
        // keeps the layout's default image and text, while its click handler below is still
        // attached.
        if (!TextUtils.isEmpty(ExitConfig.buttons.get(0).getImageUrl())
                && !TextUtils.isEmpty(ExitConfig.buttons.get(0).getTitle())) {
            ImageLoader.getInstance(mContext).load(ExitConfig.buttons.get(0).getImageUrl(), functionOneImage, new ImageLoadCallback() {
                @Override
                public void onLoadSuccess(ImageView view, Bitmap bitmap, String url) {
                    view.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(ImageView view, String url, String message) {
                }
            });
            functionOneText.setText(ExitConfig.buttons.get(0).getTitle());
        }
        functionOneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackFacade.nodeLog(mContext, "quit_button_gift");
                // An empty configured url falls back to UrlConstants.GF_URL.
                BrowserUtils.openWebPage(mContext, TextUtils.isEmpty(ExitConfig.buttons.get(0).getUrl()) ? UrlConstants.GF_URL : ExitConfig.buttons.get(0).getUrl(), "web_type_common");
            }
        });
        // Same rule as the first entry, applied to the second item.
        if (!TextUtils.isEmpty(ExitConfig.buttons.get(1).getImageUrl())
                && !TextUtils.isEmpty(ExitConfig.buttons.get(1).getTitle())) {
            ImageLoader.getInstance(mContext).load(ExitConfig.buttons.get(1).getImageUrl(), functionTwoImage, new ImageLoadCallback() {
                @Override
                public void onLoadSuccess(ImageView view, Bitmap bitmap, String url) {
                    view.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(ImageView view, String url, String message) {
                }
            });
            functionTwoText.setText(ExitConfig.buttons.get(1).getTitle());
        }
        functionTwoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackFacade.nodeLog(mContext, "quit_button_bbs");
                // An empty configured url falls back to UrlConstants.LT_URL.
                BrowserUtils.openWebPage(mContext, TextUtils.isEmpty(ExitConfig.buttons.get(1).getUrl()) ? UrlConstants.LT_URL : ExitConfig.buttons.get(1).getUrl(), "web_type_common");
            }
        });
        // Same rule as the first entry, applied to the third item.
        if (!TextUtils.isEmpty(ExitConfig.buttons.get(2).getImageUrl())
                && !TextUtils.isEmpty(ExitConfig.buttons.get(2).getTitle())) {
            ImageLoader.getInstance(mContext).load(ExitConfig.buttons.get(2).getImageUrl(), functionThreeImage, new ImageLoadCallback() {
                @Override
                public void onLoadSuccess(ImageView view, Bitmap bitmap, String url) {
                    view.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(ImageView view, String url, String message) {
                }
            });
            functionThreeText.setText(ExitConfig.buttons.get(2).getTitle());
        }
        functionThreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackFacade.nodeLog(mContext, "quit_button_vip");
                // Unlike the first two entries, an empty url here is passed on as an empty string
                // instead of a fallback constant.
                BrowserUtils.openWebPage(mContext, TextUtils.isEmpty(ExitConfig.buttons.get(2).getUrl()) ? "" : ExitConfig.buttons.get(2).getUrl(), "web_type_common");
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackFacade.nodeLog(mContext, "quit_button_quit1");
                // onConfirm runs before dismiss(), so the callback is invoked while the dialog is
                // still showing.
                listener.onConfirm();
                dismiss();
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackFacade.nodeLog(mContext, "quit_button_continue1");
                // Reported directly because the dismiss() that follows does not trigger the
                // OnCancelListener, so onCancel is delivered exactly once for this button.
                listener.onCancel();
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Logged after super.show(), so the impression is recorded on every show, including
        // repeated shows of the same instance.
        TrackFacade.nodeLog(mContext, "quit_img_index");
    }

}
