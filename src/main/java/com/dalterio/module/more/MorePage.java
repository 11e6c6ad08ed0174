/*
 * Builds the "更多" page as a grid of tappable cells, one per entry in ItemRegistry.items, and sends
 * each tap to the host MainPage. initView first builds every cell through createItemView, then
 * arranges them into rows whose width and spacing depend on screen orientation. createItemView
 * picks an icon, a label and a click target from item.itemName, and it registers one IconLoader
 * per cell in itemIcons. Every click handler resets all icons through setItemsSelected(false) and
 * then marks its own icon, so at most one cell shows its selected icon after a tap. itemIcons must
 * exist before createItemView runs, because each cell appends to it.
 */
package com.dalterio.module.more;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.image.ImageLoadCallback;
import com.dalterio.framework.image.ImageLoader;
import com.dalterio.framework.utils.DimenUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ScreenUtils;
import com.dalterio.module.account.ui.base.BasePage;
import com.dalterio.module.floatball.bean.ItemInfo;
import com.dalterio.module.floatball.IconLoader;
import com.dalterio.module.floatball.MainPage;
import com.dalterio.module.floatball.data.ItemRegistry;
import com.dalterio.module.floatball.status.NameTextUtil;
import com.dalterio.module.floatwindow.data.ChatStatus;
import com.dalterio.module.floatwindow.data.GifState;
import com.dalterio.module.track.TrackFacade;

import java.util.ArrayList;

/**
 * "更多" page.
 * Lays out the registered items in rows of icon + name.
 */
public class MorePage extends BasePage {

    private TextView titleView;
    private RelativeLayout backLayout;
    private LinearLayout contentLayout2;
    /**
     * Cells in the same order as ItemRegistry.items; initView places them into rows by their index
     * in this list.
     */
    private ArrayList<View> itemViews;

    /**
     * One loader per cell, appended by createItemView in registry order; setItemsSelected walks
     * this list to reset or mark every cell's icon at once.
     */
    private ArrayList<IconLoader> itemIcons;

    /**
     * Reassigned for each cell that createItemView builds, so it is only meaningful inside that
     * call; after initView it still refers to the last cell's label.
     */
    private TextView itemNameView;

    public MorePage(com.dalterio.module.floatball.BasePage host) {
        super(host);
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(activity).inflate(
                ResourceUtils.getLayoutResource("rsdk_fw_more_layout", activity), null);
        titleView = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_header_title_tv", activity));
        backLayout = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_header_back_rl", activity));
        contentLayout2 = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_more_content_ll", activity));
        return view;
    }

    @Override
    protected void initView() {
        titleView.setText(activity.getString(ResourceUtils.getStringResource("rsdk_fw_more", activity)));
        backLayout.setVisibility(View.GONE);

        // Both lists are recreated each time initView runs, and itemIcons must be created before
        // the loop because createItemView appends to it.
        itemViews = new ArrayList<>();
        itemIcons = new ArrayList<>();

        for (ItemInfo item : ItemRegistry.items) {
            itemViews.add(createItemView(item));
        }

        // Old rows are cleared so that a second initView does not add the cells twice; with an
        // empty registry nothing is added after this.
        contentLayout2.removeAllViews();
        if (itemViews != null && !itemViews.isEmpty()) {
            int spaceY; //间隙dp
            int spaceNum; //每行个数
            // spaceY is the gap in dp placed above each row, and spaceNum is the number of cells
            // per row: portrait gives 2 cells with a 10dp gap, landscape gives 4 cells with a 15dp
            // gap.
            if (Configuration.ORIENTATION_PORTRAIT == activity.getResources().getConfiguration().orientation) {
                spaceY = 10;
                spaceNum = 2;
            } else {
                spaceY = 15;
                spaceNum = 4;
            }
            int oneItemLayoutWidth = 0;
            // Cell width in pixels is a share of the screen width divided by the cells per row,
            // truncated twice. For example, a 1080px portrait width gives (int) 831.6 = 831, then
            // 831 / 2 = 415; a 1920px landscape width gives 825 / 4 = 206.
            int width = ScreenUtils.getScreenWidth(activity);
            if (Configuration.ORIENTATION_PORTRAIT == activity.getResources().getConfiguration().orientation) {
                oneItemLayoutWidth = (int) (width * 0.77) / 2;
            } else {
                oneItemLayoutWidth = (int) (width * 0.43) / 4;
            }
            // The items are split into full rows (num1) and a remainder (num). For example, 7
            // items in landscape give num = 3 and num1 = 1, which is one row of 4 followed by a
            // partial row of 3; 7 items in portrait give num1 = 3 and num = 1.
            int totalViewNum = itemViews.size();
            int num = totalViewNum % spaceNum;//取余
            int num1 = (totalViewNum - num) / spaceNum;
            // Each full row is a transparent spacer spaceY dp tall followed by a horizontal row
            // filling the width, holding cells i*spaceNum through i*spaceNum + spaceNum - 1.
            for (int i = 0; i < num1; i++) {
                View view1 = new View(activity);
                view1.setBackgroundColor(Color.TRANSPARENT);
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        DimenUtils.dpToPx(activity, spaceY));
                contentLayout2.addView(view1, lp1);
                LinearLayout linearLayout = new LinearLayout(activity);
                LinearLayout.LayoutParams ly = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                contentLayout2.addView(linearLayout, ly);
                for (int j = 0; j < spaceNum; j++) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            oneItemLayoutWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.CENTER;
                    linearLayout.addView(itemViews.get((i * spaceNum) + j), layoutParams);
                }
            }
            // This spacer and the leftover row are always added, even when num is 0. For example,
            // 4 items in portrait produce two full rows, a spacer and an empty row. The leftover
            // row wraps its content, while full rows match the parent width.
            View view = new View(activity);
            view.setBackgroundColor(Color.TRANSPARENT);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    DimenUtils.dpToPx(activity, spaceY));
            contentLayout2.addView(view, lp);
            LinearLayout linearLayout = new LinearLayout(activity);
            LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            contentLayout2.addView(linearLayout, layoutParams4);

            for (int k = 0; k < num; k++) {
                LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
                        oneItemLayoutWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams3.gravity = Gravity.CENTER;
                // Leftover cells continue right after the last full row, at index num1*spaceNum +
                // k.
                linearLayout.addView(itemViews.get((num1 * spaceNum) + k), layoutParams3);
            }
        }
    }

    /**
     * The host is cast to MainPage, so a host of any other type throws ClassCastException on the
     * first tap. The "web" targets receive the item, while "id" and "setting" are passed null.
     */
    private void openPage(String pageName, ItemInfo item) {
        ((MainPage) host).navigate(pageName, item);
    }

    /**
     * With false, every registered loader falls back to its plain icon; with true, every loader
     * loads its selected icon. Click handlers pass false and then call loadIcon on their own
     * loader only.
     */
    private void setItemsSelected(boolean selected) {
        for (int i = 0; i < itemIcons.size(); i++) {
            IconLoader icon = itemIcons.get(i);
            if (selected) {
                icon.loadIcon();
            } else {
                icon.loadFallbackIcon();
            }
        }
    }

    /**
     * Builds one grid cell and registers its icon loader in itemIcons. item.itemName must be non-null,
     * since a switch on a null String throws NullPointerException.
     */
    private View createItemView(final ItemInfo item) {
        // A new cell is inflated on every call, with no parent, so the row's LayoutParams apply
        // once initView adds it.
        LayoutInflater inflater = LayoutInflater.from(activity);
        View itemView = inflater.inflate(ResourceUtils.getLayoutResource("rsdk_fw_side_in_item_layout", activity), null);
        ImageView iconImg = itemView.findViewById(ResourceUtils.getIdResource("rsdk_fw_sii_icon_img", activity));
        itemNameView = itemView.findViewById(ResourceUtils.getIdResource("rsdk_fw_sii_name_tv", activity));

        // Each known key sets a built-in drawable, creates a loader from a selected and a plain
        // drawable name, sets up the tap, and labels the cell; a non-empty showName replaces the
        // default label string.
        switch (item.itemName) {
            case "msg_display":
                iconImg.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_news_icon", activity));
                final IconLoader msgLoader = new IconLoader(activity, iconImg, "rsdk_fw_news_icon_selected", "rsdk_fw_news_icon");
                itemIcons.add(msgLoader);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setItemsSelected(false);
                        msgLoader.loadIcon();
                        openPage("web", item);
                    }
                });
                // The message label goes through NameTextUtil together with
                // ChatStatus.messageUnread, read once at build time.
                if (TextUtils.isEmpty(item.showName)) {
                    NameTextUtil.setNameRes(ChatStatus.messageUnread,itemNameView,"rsdk_fw_message");
                } else {
                    NameTextUtil.setNameText(ChatStatus.messageUnread,itemNameView,item.showName);
                }
                break;
            case "kf_display":
                iconImg.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_service_icon", activity));
                final IconLoader kfLoader = new IconLoader(activity, iconImg, "rsdk_fw_service_icon_selected", "rsdk_fw_service_icon");
                itemIcons.add(kfLoader);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setItemsSelected(false);
                        kfLoader.loadIcon();
                        openPage("web", item);
                    }
                });
                // Same pattern as the message cell, using ChatStatus.serviceUnread and the
                // services string.
                if (TextUtils.isEmpty(item.showName)) {
                    NameTextUtil.setNameRes(ChatStatus.serviceUnread,itemNameView,"rsdk_fw_services");
                } else {
                    NameTextUtil.setNameText(ChatStatus.serviceUnread,itemNameView,item.showName);
                }
                break;
            case "id_display":
                iconImg.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_verify_icon", activity));
                final IconLoader idLoader = new IconLoader(activity, iconImg, "rsdk_fw_verify_icon_selected", "rsdk_fw_verify_icon");
                itemIcons.add(idLoader);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setItemsSelected(false);
                        idLoader.loadIcon();
                        // The real-name cell opens the "id" page and passes no item.
                        openPage("id", null);
                    }
                });
                if (TextUtils.isEmpty(item.showName)) {
                    // The label here is set by resource id, without NameTextUtil and without any
                    // unread flag.
                    itemNameView.setText(ResourceUtils.getStringResource("rsdk_fw_real_name", activity));
                } else {
                    itemNameView.setText(item.showName);
                }
                break;
            case "gf_display":
                iconImg.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_gif_icon", activity));
                final IconLoader gifLoader = new IconLoader(activity, iconImg, "rsdk_fw_git_icon_selected", "rsdk_fw_gif_icon");
                itemIcons.add(gifLoader);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setItemsSelected(false);
                        gifLoader.loadIcon();
                        // Both flags are cleared before navigating. The label was set from
                        // ChatStatus.giftUnread when this view was built and is not refreshed
                        // here.
                        ChatStatus.giftUnread = false;
                        GifState.unread = false;
                        openPage("web", item);
                    }
                });
                // The gift label reflects giftUnread as it stands when the cell is built.
                if (TextUtils.isEmpty(item.showName)) {
                    NameTextUtil.setNameRes(ChatStatus.giftUnread,itemNameView,"rsdk_fw_git");
                } else {
                    NameTextUtil.setNameText(ChatStatus.giftUnread,itemNameView,item.showName);
                }
                break;
            case "lt_display":
                iconImg.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_forum_icon", activity));
                final IconLoader ltLoader = new IconLoader(activity, iconImg, "rsdk_fw_forum_icon_selected", "rsdk_fw_forum_icon");
                itemIcons.add(ltLoader);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setItemsSelected(false);
                        ltLoader.loadIcon();
                        openPage("web", item);
                    }
                });
                if (TextUtils.isEmpty(item.showName)) {
                    itemNameView.setText(ResourceUtils.getStringResource("rsdk_fw_form", activity));
                } else {
                    itemNameView.setText(item.showName);
                }
                break;
            case "setting_display":
                iconImg.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_setting_icon", activity));
                final IconLoader settingLoader = new IconLoader(activity, iconImg, "rsdk_fw_setting_icon_selected", "rsdk_fw_setting_icon");
                itemIcons.add(settingLoader);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setItemsSelected(false);
                        settingLoader.loadIcon();
                        // The tracking node is logged before navigating to "setting", which
                        // receives a null item.
                        TrackFacade.nodeLog(activity,"more_set_index");
                        openPage("setting", null);
                    }
                });
                if (TextUtils.isEmpty(item.showName)) {
                    itemNameView.setText(ResourceUtils.getStringResource("rsdk_fw_setting", activity));
                } else {
                    itemNameView.setText(item.showName);
                }
                break;
            // Any other key falls back to the rsdk_fw_extends string when showName is empty, and
            // its icon comes from the network instead of a drawable.
            default:
                if (TextUtils.isEmpty(item.showName)) {
                    itemNameView.setText(ResourceUtils.getStringResource("rsdk_fw_extends", activity));
                } else {
                    itemNameView.setText(item.showName);
                }
                // Unknown keys load their icon remotely from item.iconUrl; on failure they show
                // rsdk_fw_default_icon.
                ImageLoader.getInstance(activity).load(item.iconUrl, iconImg, new ImageLoadCallback() {
                    @Override
                    public void onLoadSuccess(ImageView imageView, Bitmap bitmap, String originalUrl) {
                        imageView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadFailed(ImageView imageView, String url, String error) {
                        imageView.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_default_icon", activity));
                    }
                });
                // Unlike the built-in cases, this loader is given item.selectedIconUrl and
                // item.iconUrl rather than drawable names, and it is registered after the remote
                // load request is issued.
                final IconLoader loader = new IconLoader(activity, iconImg, item.selectedIconUrl, item.iconUrl);
                itemIcons.add(loader);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setItemsSelected(false);
                        loader.loadIcon();
                        openPage("web", item);
                    }
                });
                break;
        }

        return itemView;
    }
}
