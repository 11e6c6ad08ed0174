/*
 * Shows a side-panel dialog with a left column of item buttons and a content area that holds one
 * page at a time. The column holds, in order, the user item, the first two entries of
 * ItemRegistry.items and a "more" item. Each click runs a per-kind 400 ms check that either
 * switches content through showPanel or resets the page already shown. showPanel logs a tracking
 * node, creates and caches the page for a tag on first use, and swaps its view into contentLayout.
 * The view tree, item lists and page cache live in static fields that last beyond one instance
 * until release() clears them.
 */
package com.dalterio.module.floatball;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.image.ImageLoadCallback;
import com.dalterio.framework.image.ImageLoader;
import com.dalterio.framework.utils.DimenUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ScreenUtils;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.framework.config.SdkConfig;
import com.dalterio.module.floatball.bean.ItemInfo;
import com.dalterio.module.floatball.data.ItemRegistry;
import com.dalterio.module.floatball.status.NameTextUtil;
import com.dalterio.module.floatball.status.UserModuleFlag;
import com.dalterio.module.floatwindow.data.ChatConfig;
import com.dalterio.module.floatwindow.data.ChatStatus;
import com.dalterio.module.floatwindow.data.GifState;
import com.dalterio.module.floatwindow.data.MessageState;
import com.dalterio.module.track.TrackFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SidePanelDialog extends BaseDialog<SidePanelDialog> {

    public static final String KEY_TYPE = "type";
    public static final String TYPE_USER = "user";
    public static final String TYPE_NORMAL = "normal";
    public static final String TYPE_WEB = "web";
    public static final String TYPE_MORE = "more";
    public static final String KEY_ITEM_NAME = "float_item_name";
    public static final String KEY_SHOW_NAME = "float_show_name";
    public static final String KEY_TARGET_URL = "float_target_url";
    /**
     * A click counts as a repeat when it comes within 400 ms of the last click that switched to
     * that kind's page and that page is still current; a repeat resets the page instead of showing
     * it again.
     */
    private static final long CLICK_INTERVAL_MS = 400;
    private static final boolean ANIMATED = true;
    /**
     * Page now shown in contentLayout; only showPanel assigns it, and the click handlers compare
     * it with the cached page for their tag to tell a switch from a repeat.
     */
    public static BasePage currentPanel;
    public static final String TAG_USER = "user";
    public static final String TAG_ONE = "one";
    public static final String TAG_TWO = "two";
    public static final String TAG_MORE = "more";
    /**
     * Pages keyed by TAG_USER, TAG_ONE, TAG_TWO or TAG_MORE, each created on the first showPanel
     * for that tag and reused afterwards, so a page keeps its own stack across switches until
     * release().
     */
    private static HashMap<String, BasePage> panelCache;
    /**
     * Root of the inflated layout; while it is non-null, onCreateView returns it as is and skips
     * building.
     */
    private static View sharedView;
    /**
     * Side column views in display order: user, first registry item, second registry item, more.
     */
    private static ArrayList<View> itemViews;
    /**
     * Icon loaders for every side item except the user item; setItemsSelected walks this list, so
     * the avatar is never switched by it.
     */
    private static ArrayList<IconLoader> itemStates;
    private static ImageView avatarView;
    private static LinearLayout sideLayout;
    private static RelativeLayout contentLayout;
    private static ImageButton shrinkButton;
    private static int screenWidth;
    /**
     * Width of contentLayout, set to 77% of the screen width in portrait and 43% in landscape; for
     * example 1080 px gives (int) 831.6 = 831 and 1920 px gives (int) 825.6 = 825.
     */
    private static int panelWidth;
    private static LinearLayout rootContainer;
    private Activity activity;
    private long lastUserClickTime;
    /**
     * Shared by both configurable items (TAG_ONE and TAG_TWO) across all three of their click
     * handlers.
     */
    private long lastPanelClickTime;
    private long lastMoreClickTime;
    private long lastSwitchTime;
    private TextView userNameView;
    private TextView moreNameView;
    /**
     * Name labels keyed by itemName, so click handlers and updateNameText can redraw a label's
     * unread state later; only built-in item names are stored, and items that fall to the default
     * case are never added.
     */
    private HashMap<String, TextView> nameViews = new HashMap<>();

    /**
     * The context must be an Activity, because it is cast to one and kept for inflating views,
     * loading resources and logging.
     */
    public SidePanelDialog(Context context) {
        super(context, false, "fw");
        clearWindowFlag();
        activity = (Activity) context;
    }

    /**
     * Builds one side item for a registry entry. Built-in item names get a local drawable and an
     * IconLoader made from the selected and fallback resource names. Any other name loads
     * info.iconUrl remotely and gets an IconLoader built from the two URLs. Each click handler
     * first resets every icon, then marks its own icon selected, then routes the click: id_display
     * goes to handleRefreshClick, setting_display to handleNormalClick and all others to
     * handleWebClick. The label is info.showName, or a string resource when showName is empty.
     */
    private View createItemView(final String tag, final ItemInfo info) {
        View itemView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutResource("rsdk_fw_side_out_item_layout", activity), null);
        ImageView iv = (ImageView) itemView.findViewById(ResourceUtils.getIdResource("rsdk_fw_soi_icon_img", activity));
        TextView nameView = (TextView) itemView.findViewById(ResourceUtils.getIdResource("rsdk_fw_soi_name_tv", activity));
        switch (info.itemName) {
            case "id_display":
                iv.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_verify_icon", activity));
                final IconLoader idLoader = new IconLoader(activity, iv, "rsdk_fw_verify_icon_selected", "rsdk_fw_verify_icon");
                itemStates.add(idLoader);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deselecting all items must come before loadIcon; in the reverse order
                        // this item's icon would be reset along with the rest.
                        setItemsSelected(false);
                        idLoader.loadIcon();
                        handleRefreshClick(tag, info);
                    }
                });

                // 实名认证
                if (TextUtils.isEmpty(info.showName)) {
                    nameView.setText(ResourceUtils.getStringResource("rsdk_fw_real_name", activity));
                } else {
                    nameView.setText(info.showName);
                }
                nameViews.put("id_display", nameView);
                break;
            case "gf_display":
                iv.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_gif_icon", activity));
                final IconLoader gifLoader = new IconLoader(activity, iv, "rsdk_fw_git_icon_selected", "rsdk_fw_gif_icon");
                itemStates.add(gifLoader);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setItemsSelected(false);
                        gifLoader.loadIcon();
                        handleWebClick(tag, info);
                        // Both gift unread flags are cleared before the label is redrawn from
                        // GifState.hasUnread(), so the redrawn label reflects the cleared state.
                        GifState.unread = false;
                        ChatStatus.giftUnread = false;
                        if (TextUtils.isEmpty(info.showName)) {
                            NameTextUtil.setNameRes(GifState.hasUnread(), nameViews.get("gf_display"), "rsdk_fw_git");
                        } else {
                            NameTextUtil.setNameText(GifState.hasUnread(), nameViews.get("gf_display"), info.showName);
                        }
                    }
                });
                // When the view is built, only ChatStatus.giftUnread is cleared, while
                // GifState.unread is kept, so the label still shows any unread mark that GifState
                // reports.
                ChatStatus.giftUnread = false;
                if (TextUtils.isEmpty(info.showName)) {
                    NameTextUtil.setNameRes(GifState.hasUnread(), nameView, "rsdk_fw_git");
                } else {
                    NameTextUtil.setNameText(GifState.hasUnread(), nameView, info.showName);
                }
                nameViews.put("gf_display", nameView);
                break;
            case "lt_display":
                iv.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_forum_icon", activity));
                final IconLoader forumLoader = new IconLoader(activity, iv, "rsdk_fw_forum_icon_selected", "rsdk_fw_forum_icon");
                itemStates.add(forumLoader);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setItemsSelected(false);
                        forumLoader.loadIcon();
                        handleWebClick(tag, info);
                    }
                });
                // 论坛
                if (TextUtils.isEmpty(info.showName)) {
                    nameView.setText(ResourceUtils.getStringResource("rsdk_fw_form", activity));
                } else {
                    nameView.setText(info.showName);
                }
                nameViews.put("lt_display", nameView);
                break;
            case "kf_display":
                iv.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_service_icon", activity));
                final IconLoader serviceLoader = new IconLoader(activity, iv, "rsdk_fw_service_icon_selected", "rsdk_fw_service_icon");
                itemStates.add(serviceLoader);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setItemsSelected(false);
                        serviceLoader.loadIcon();
                        handleWebClick(tag, info);
                        // Same pattern as the gift item: both service unread flags are cleared,
                        // then the label is redrawn from ChatConfig.hasUnread().
                        ChatConfig.unread = false;
                        ChatStatus.serviceUnread = false;
                        if (TextUtils.isEmpty(info.showName)) {
                            NameTextUtil.setNameRes(ChatConfig.hasUnread(), nameViews.get("kf_display"), "rsdk_fw_services");
                        } else {
                            NameTextUtil.setNameText(ChatConfig.hasUnread(), nameViews.get("kf_display"), info.showName);
                        }
                    }
                });
                // Building the view clears only the ChatStatus service flag and keeps
                // ChatConfig.unread.
                ChatStatus.serviceUnread = false;
                if (TextUtils.isEmpty(info.showName)) {
                    NameTextUtil.setNameRes(ChatConfig.hasUnread(), nameView, "rsdk_fw_services");
                } else {
                    NameTextUtil.setNameText(ChatConfig.hasUnread(), nameView, info.showName);
                }
                nameViews.put("kf_display", nameView);
                break;
            case "msg_display":
                iv.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_news_icon", activity));
                final IconLoader messageLoader = new IconLoader(activity, iv, "rsdk_fw_news_icon_selected", "rsdk_fw_news_icon");
                itemStates.add(messageLoader);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setItemsSelected(false);
                        messageLoader.loadIcon();
                        handleWebClick(tag, info);
                        MessageState.unread = false;
                        ChatStatus.messageUnread = false;
                        if (TextUtils.isEmpty(info.showName)) {
                            NameTextUtil.setNameRes(MessageState.hasUnread(), nameViews.get("msg_display"), "rsdk_fw_message");
                        } else {
                            NameTextUtil.setNameText(MessageState.hasUnread(), nameViews.get("msg_display"), info.showName);
                        }
                    }
                });
                // Building the view clears only the ChatStatus message flag and keeps
                // MessageState.unread.
                ChatStatus.messageUnread = false;
                if (TextUtils.isEmpty(info.showName)) {
                    NameTextUtil.setNameRes(MessageState.hasUnread(), nameView, "rsdk_fw_message");
                } else {
                    NameTextUtil.setNameText(MessageState.hasUnread(), nameView, info.showName);
                }
                nameViews.put("msg_display", nameView);
                break;
            case "setting_display":
                iv.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_setting_icon", activity));
                final IconLoader settingLoader = new IconLoader(activity, iv, "rsdk_fw_setting_icon_selected", "rsdk_fw_setting_icon");
                itemStates.add(settingLoader);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setItemsSelected(false);
                        settingLoader.loadIcon();
                        handleNormalClick(tag, info);
                    }
                });
                if (TextUtils.isEmpty(info.showName)) {
                    nameView.setText(ResourceUtils.getStringResource("rsdk_fw_setting", activity));
                } else {
                    nameView.setText(info.showName);
                }
                nameViews.put("setting_display", nameView);
                break;
            // Fallback for any itemName not matched above. Its icon comes from info.iconUrl, and
            // the default icon is used when loading fails.
            default:
                if (TextUtils.isEmpty(info.showName)) {
                    nameView.setText(ResourceUtils.getStringResource("rsdk_fw_extends", activity));
                } else {
                    nameView.setText(info.showName);
                }
                // 扩展图标远程加载
                ImageLoader.getInstance(activity).load(info.iconUrl, iv, new ImageLoadCallback() {
                    @Override
                    public void onLoadSuccess(ImageView view, Bitmap bitmap, String url) {
                        view.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadFailed(ImageView view, String url, String msg) {
                        view.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_default_icon", activity));
                    }
                });
                // Unlike the built-in items, this loader gets the selected and normal icon URLs
                // rather than drawable resource names.
                final IconLoader loader = new IconLoader(activity, iv, info.selectedIconUrl, info.iconUrl);
                itemStates.add(loader);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setItemsSelected(false);
                        loader.loadIcon();
                        handleWebClick(tag, info);
                    }
                });
                break;
        }
        return itemView;
    }

    /**
     * Empties the page stack of each cached page, then drops every static view, list and page
     * reference and zeroes both widths. A later onCreateView rebuilds everything because
     * sharedView is null, and a later showPanel starts a new cache.
     */
    public static void release() {
        if (panelCache != null) {
            for (Map.Entry<String, BasePage> entry : panelCache.entrySet()) {
                entry.getValue().getPageStack().clear();
            }
        }
        panelCache = null;
        currentPanel = null;

        // 视图、数据引用全部清除
        sharedView = null;
        itemViews = null;
        itemStates = null;
        avatarView = null;
        screenWidth = 0;
        panelWidth = 0;
        rootContainer = null;
        sideLayout = null;
        contentLayout = null;
        shrinkButton = null;
    }

    /**
     * Clears the translucent status-bar and navigation-bar flags on the dialog window, if the
     * window exists.
     */
    private void clearWindowFlag() {
        Window win = getWindow();
        if (win != null) {
            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * Handles clicks for web-type items. A first click, or one after the interval, shows the tag's
     * page as TYPE_WEB. A repeat resets the page to its home, but only when the tag and the page
     * class match: TAG_ONE with FloatPageOne, or TAG_TWO with FloatPageTwo.
     */
    private void handleWebClick(final String tag, final ItemInfo info) {
        long currentClickTime = System.currentTimeMillis();
        // The second condition lets a switch from another page go through at once, whatever the
        // time since the last click.
        if (currentClickTime - lastPanelClickTime > CLICK_INTERVAL_MS || currentPanel != panelCache.get(tag)) {
            // The timestamp is updated only on the show path, so taps at 1000, 1300 and 1500 ms
            // give show, reset, then show again, because 1500 − 1000 = 500 > 400.
            lastPanelClickTime = currentClickTime;
            showPanel(tag, TYPE_WEB, info);
        } else {
            if (TAG_ONE.equals(tag) && currentPanel instanceof FloatPageOne) {
                ((FloatPageOne) currentPanel).resetToHome();
            }
            if (TAG_TWO.equals(tag) && currentPanel instanceof FloatPageTwo) {
                ((FloatPageTwo) currentPanel).resetToHome();
            }
        }
    }

    /**
     * Fills sideLayout with a transparent spacer before each item: 25 dp tall in portrait and 15
     * dp in landscape. With four items this adds eight children, alternating spacer and item.
     */
    private void populateSide() {
        initItems();
        int blankWidth = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 25 : 15;
        for (int i = 0; i < itemViews.size(); i++) {
            if (i < itemViews.size()) {
                View blankView = new View(activity);
                blankView.setBackgroundColor(Color.TRANSPARENT);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(activity, blankWidth));
                sideLayout.addView(blankView, layoutParams);
            }
            sideLayout.addView(itemViews.get(i));
        }
    }

    /**
     * Same switch-or-repeat logic as handleWebClick, except it shows the page as TYPE_NORMAL and a
     * repeat resets the page to its settings view.
     */
    private void handleNormalClick(final String tag, final ItemInfo info) {
        long currentClickTime = System.currentTimeMillis();
        if (currentClickTime - lastPanelClickTime > CLICK_INTERVAL_MS || currentPanel != panelCache.get(tag)) {
            lastPanelClickTime = currentClickTime;
            showPanel(tag, TYPE_NORMAL, info);
        } else {
            if (TAG_ONE.equals(tag) && currentPanel instanceof FloatPageOne) {
                ((FloatPageOne) currentPanel).resetToSetting();
            }

            if (TAG_TWO.equals(tag) && currentPanel instanceof FloatPageTwo) {
                ((FloatPageTwo) currentPanel).resetToSetting();
            }
        }
    }

    /**
     * Recreates both item lists and builds the four side items in column order. ItemRegistry.items
     * must hold at least two entries, because get(0) and get(1) throw on a shorter list.
     */
    private void initItems() {
        itemViews = new ArrayList<>();
        itemStates = new ArrayList<>();

        // 用户头像
        View userView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutResource("rsdk_fw_side_out_item_layout", activity), null);
        avatarView = (ImageView) userView.findViewById(ResourceUtils.getIdResource("rsdk_fw_soi_icon_img", activity));
        userNameView = (TextView) userView.findViewById(ResourceUtils.getIdResource("rsdk_fw_soi_name_tv", activity));
        NameTextUtil.setNameRes(UserModuleFlag.hasUnread(), userNameView, "rsdk_fw_my");

        // The avatar is fixed at 35 dp square with FIT_CENTER, whatever size the shared item
        // layout gives the icon.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) avatarView.getLayoutParams();
        layoutParams.width = DimenUtils.dpToPx(activity, 35.0F);
        layoutParams.height = DimenUtils.dpToPx(activity, 35.0F);
        avatarView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The avatar drawable depends on SdkConfig.accountIconNormal: true selects the normal
        // account icon, false the selected one.
        if (SdkConfig.accountIconNormal) {
            avatarView.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_account_icon", activity));
        } else {
            avatarView.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_account_icon_selected", activity));
        }
        userView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setItemsSelected(false);
                long currentClickTime = System.currentTimeMillis();
                // The user item keeps its own timestamp. A repeat within 400 ms while a
                // UserCenterManager page is current resets that page's stack instead of showing it
                // again.
                if (currentClickTime - lastUserClickTime > CLICK_INTERVAL_MS || !(currentPanel instanceof UserCenterManager)) {
                    lastUserClickTime = currentClickTime;
                    showPanel(TAG_USER, TYPE_USER, null);
                } else {
                    ((UserCenterManager) currentPanel).resetStack();
                }
            }
        });
        itemViews.add(userView);
        // 第一个扩展
        ItemInfo info01 = ItemRegistry.items.get(0);
        itemViews.add(createItemView(TAG_ONE, info01));
        // 第二个扩展
        ItemInfo info02 = ItemRegistry.items.get(1);
        itemViews.add(createItemView(TAG_TWO, info02));
        // 更多
        View moreView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutResource("rsdk_fw_side_out_item_layout", activity), null);
        ImageView moreIv = (ImageView) moreView.findViewById(ResourceUtils.getIdResource("rsdk_fw_soi_icon_img", activity));
        moreNameView = (TextView) moreView.findViewById(ResourceUtils.getIdResource("rsdk_fw_soi_name_tv", activity));
        // The more label shows unread according to ChatStatus.hasUnread(), not any single item's
        // flag.
        NameTextUtil.setNameRes(ChatStatus.hasUnread(), moreNameView, "rsdk_fw_more");

        moreIv.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_more_icon", activity));
        final IconLoader moreLoader = new IconLoader(activity, moreIv, "rsdk_fw_more_icon_selected", "rsdk_fw_more_icon");
        itemStates.add(moreLoader);
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setItemsSelected(false);
                moreLoader.loadIcon();
                long currentClickTime = System.currentTimeMillis();
                // The more item has its own timestamp too, and a repeat only resets pages when the
                // current page is a MainPage.
                if (currentClickTime - lastMoreClickTime > CLICK_INTERVAL_MS || !(currentPanel instanceof MainPage)) {
                    lastMoreClickTime = currentClickTime;
                    showPanel(TAG_MORE, TYPE_MORE, null);
                } else {
                    ((MainPage) currentPanel).resetPages();
                }
            }
        });
        itemViews.add(moreView);
    }

    /**
     * Used only for id_display. It shows the page as TYPE_NORMAL, like handleNormalClick, and a
     * repeat resets the page to its id view.
     */
    private void handleRefreshClick(final String tag, final ItemInfo info) {
        long currentClickTime = System.currentTimeMillis();
        if (currentClickTime - lastPanelClickTime > CLICK_INTERVAL_MS || currentPanel != panelCache.get(tag)) {
            lastPanelClickTime = currentClickTime;
            showPanel(tag, TYPE_NORMAL, info);
        } else {
            if (TAG_ONE.equals(tag) && currentPanel instanceof FloatPageOne) {
                ((FloatPageOne) currentPanel).resetToId();
            }
            if (TAG_TWO.equals(tag) && currentPanel instanceof FloatPageTwo) {
                ((FloatPageTwo) currentPanel).resetToId();
            }
        }
    }

    /**
     * The result is forwarded only while the dialog is showing, and only to the top view of the
     * current page's stack.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (currentPanel != null && isShowing()) {
            if (currentPanel.getPageStack() != null && currentPanel.getPageStack().peek() != null) {
                currentPanel.getPageStack().peek().onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Loads the given URL into the avatar view built by initItems, and falls back to the default
     * avatar drawable when loading fails. It relies on onCreateView having built the side column
     * first.
     */
    public void loadAvatar(String url) {
        ImageLoader.getInstance(activity).load(url, avatarView, new ImageLoadCallback() {
            @Override
            public void onLoadSuccess(ImageView view, Bitmap bitmap, String url) {
                if (view != null) {
                    view.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoadFailed(ImageView view, String url, String msg) {
                if (view != null) {
                    view.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_default_avatar", activity));
                }
            }
        });
    }

    /**
     * Logs a tracking node, gets or creates the page for the tag, makes it current and puts its
     * view into the content area. For TAG_ONE and TAG_TWO, info must be non-null because
     * info.itemName is read, while the user and more paths pass null. An itemName missing from the
     * inner switch logs nothing, and gf_display logs the node "code_index".
     */
    public void showPanel(String tag, String type, ItemInfo info) {
        switch (tag) {
            case TAG_ONE:
            case TAG_TWO:
                String key = info.itemName;
                switch (key) {
                    case "ext_01_display":
                        TrackFacade.nodeLog(activity, "ext_01_display");
                        break;

                    case "ext_02_display":
                        TrackFacade.nodeLog(activity, "ext_02_display");
                        break;

                    case "setting_display":
                        TrackFacade.nodeLog(activity, "setting_index");
                        break;

                    case "lt_display":
                        TrackFacade.nodeLog(activity, "bbs_index");
                        break;

                    case "kf_display":
                        TrackFacade.nodeLog(activity, "kefu_index");
                        break;

                    case "msg_display":
                        TrackFacade.nodeLog(activity, "news_index");
                        break;

                    case "id_display":
                        TrackFacade.nodeLog(activity, "id_index");
                        break;

                    case "gf_display":
                        TrackFacade.nodeLog(activity, "code_index");
                        break;

                    case "guess_display":
                        TrackFacade.nodeLog(activity, "guess_index");
                        break;
                }
                break;

            case TAG_MORE:
                TrackFacade.nodeLog(activity, "more_index");
                break;
            case TAG_USER:
                TrackFacade.nodeLog(activity, "account_index");
                break;
        }

        if (panelCache == null) {
            panelCache = new HashMap<>();
        }
        // Pages are built only on a cache miss, so type and info reach the page only the first
        // time a tag is shown; later calls with a different type or info reuse the page and leave
        // its args unchanged.
        if (panelCache.get(tag) == null) {
            BasePage basePage;
            switch (tag) {
                case TAG_USER:
                    basePage = new UserCenterManager(activity, this);
                    break;

                case TAG_ONE:
                    basePage = new FloatPageOne(activity, this);
                    // Arguments are handed over through the page class's static args field after
                    // the page is constructed.
                    Bundle bundle = new Bundle();
                    bundle.putString(KEY_TYPE, type);
                    bundle.putString(KEY_ITEM_NAME, info.itemName);
                    bundle.putString(KEY_SHOW_NAME, info.showName);
                    bundle.putString(KEY_TARGET_URL, info.targetUrl);
                    FloatPageOne.args = bundle;
                    break;

                case TAG_TWO:
                    basePage = new FloatPageTwo(activity, this);
                    Bundle bundleTwo = new Bundle();
                    bundleTwo.putString(KEY_TYPE, type);
                    bundleTwo.putString(KEY_ITEM_NAME, info.itemName);
                    bundleTwo.putString(KEY_SHOW_NAME, info.showName);
                    bundleTwo.putString(KEY_TARGET_URL, info.targetUrl);
                    FloatPageTwo.args = bundleTwo;
                    break;

                case TAG_MORE:
                    basePage = new MainPage(activity, this);
                    break;

                // An unknown tag gets a UserCenterManager, cached under that unknown tag.
                default:
                    basePage = new UserCenterManager(activity, this);
                    break;
            }
            panelCache.put(tag, basePage);
        }
        currentPanel = panelCache.get(tag);
        // createView is called on every switch, including to an already cached page, and its
        // result replaces all previous content at full size.
        contentLayout.removeAllViews();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.addView(currentPanel.createView(), lp);
    }

    /**
     * Passing true loads each item's selected icon and false each item's fallback icon; the avatar
     * is left alone either way.
     */
    public void setItemsSelected(boolean selected) {
        for (int i = 0; i < itemStates.size(); i++) {
            IconLoader iconLoader = itemStates.get(i);
            if (selected) {
                iconLoader.loadIcon();
            } else {
                iconLoader.loadFallbackIcon();
            }
        }
    }

    /**
     * Redraws unread markers on the name labels. For the two configurable items, only gf_display,
     * kf_display and msg_display are redrawn, and null info returns early. The user label uses
     * UserModuleFlag.hasUnread() and the more label ChatStatus.hasUnread().
     */
    public void updateNameText(String tag, String type, ItemInfo info) {
        switch (tag) {
            case TAG_ONE:
            case TAG_TWO:
                if (info == null) {
                    return;
                }

                switch (info.itemName) {
                    case "id_display":
                        break;

                    case "gf_display":
                        if (TextUtils.isEmpty(info.showName)) {
                            NameTextUtil.setNameRes(GifState.hasUnread(), nameViews.get("gf_display"), "rsdk_fw_git");
                        } else {
                            NameTextUtil.setNameText(GifState.hasUnread(), nameViews.get("gf_display"), info.showName);
                        }
                        break;

                    case "lt_display":
                        break;

                    case "kf_display":
                        if (TextUtils.isEmpty(info.showName)) {
                            NameTextUtil.setNameRes(ChatConfig.hasUnread(), nameViews.get("kf_display"), "rsdk_fw_services");
                        } else {
                            NameTextUtil.setNameText(ChatConfig.hasUnread(), nameViews.get("kf_display"), info.showName);
                        }
                        break;

                    case "msg_display":
                        if (TextUtils.isEmpty(info.showName)) {
                            NameTextUtil.setNameRes(MessageState.hasUnread(), nameViews.get("msg_display"), "rsdk_fw_message");
                        } else {
                            NameTextUtil.setNameText(MessageState.hasUnread(), nameViews.get("msg_display"), info.showName);
                        }
                        break;

                }
                break;

            case TAG_USER:
                NameTextUtil.setNameRes(UserModuleFlag.hasUnread(), userNameView, "rsdk_fw_my");
                break;

            case TAG_MORE:
                NameTextUtil.setNameRes(ChatStatus.hasUnread(), moreNameView, "rsdk_fw_more");
                break;

            default:
                break;

        }
    }

    @Override
    public void dismiss() {
        // Every close path logs the close node after the window is dismissed: shrink button,
        // blank-area tap and back press.
        super.dismiss();
        TrackFacade.nodeLog(activity, "close_button_index");
    }

    @Override
    public void onBackPressed() {
        // The current page handles back first, and the dialog closes only when the page does not
        // consume it. currentPanel is non-null here once onCreateView has shown the user page.
        boolean consumed = currentPanel.onBackPressed();
        if (!consumed) {
            dismiss();
        }
    }

    @Override
    public void setUiBeforeShow() {
    }

    @Override
    public View onCreateView() {
        // The layout is built only once. release() first clears any static state left from before,
        // so the page cache and item lists start empty.
        if (sharedView == null) {
            release();

            screenWidth = ScreenUtils.getScreenWidth(activity);
            sharedView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutResource("rsdk_fw_main_layout", mContext), null);
            rootContainer = (LinearLayout) sharedView.findViewById(ResourceUtils.getIdResource("rsdk_fw_ml_container_rl", activity));
            sideLayout = (LinearLayout) sharedView.findViewById(ResourceUtils.getIdResource("rsdk_fw_ml_side_ll", activity));
            contentLayout = (RelativeLayout) sharedView.findViewById(ResourceUtils.getIdResource("rsdk_fw_ml_content_rl", activity));
            shrinkButton = (ImageButton) sharedView.findViewById(ResourceUtils.getIdResource("rsdk_fw_ml_shrink_ibtn", activity));
            // The width is chosen by orientation only when the layout is built; a later rotation
            // does not recompute it while sharedView remains.
            panelWidth = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ?
                    (int) (screenWidth * 0.77) : (int) (screenWidth * 0.43);
            contentLayout.getLayoutParams().width = panelWidth;

            // 侧栏与内容区消耗点击事件，不触发外层关闭
            sideLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            shrinkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            rootContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击空白处关闭
                    dismiss();
                }
            });

            // The side items must exist before showPanel runs, since its user page and the column
            // share the static state set up here.
            populateSide();
            // 默认展示账户界面
            showPanel(TAG_USER, TYPE_USER, null);
        }
        return sharedView;
    }

    @Override
    public void show() {
        // Every show redraws all four labels so unread markers changed while the dialog was hidden
        // are picked up; this reads ItemRegistry.items again, so two entries are still required.
        super.show();
        // 更新所有标签名称显示
        updateNameText(TAG_USER, TYPE_USER, null);
        updateNameText(TAG_ONE, TYPE_WEB, ItemRegistry.items.get(0));
        updateNameText(TAG_TWO, TYPE_WEB, ItemRegistry.items.get(1));
        updateNameText(TAG_MORE, TYPE_MORE, null);

        // When the more page is current and its stack holds exactly one entry, its pages are
        // cleared and createView is called again.
        if (currentPanel instanceof MainPage) {
            if (((MainPage) currentPanel).getPageStack().size() == 1) {
                ((MainPage) currentPanel).clearPages();
                ((MainPage) currentPanel).createView();
            }
        }
    }
}
