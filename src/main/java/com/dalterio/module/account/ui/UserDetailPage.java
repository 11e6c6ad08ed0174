/*
 * Builds the personal-data page from a layout found by resource name. It first shows the nickname
 * and avatar cached in ItemRegistry, then replaces them with the result of a fresh user-info
 * request. Unlike the presenters, it calls the request layer directly and moves to the UI thread
 * itself, with no active check. The avatar and nickname rows open their own pages through the
 * UserCenterManager host. showProfile writes non-empty values back to ItemRegistry, so other
 * readers of those fields see the latest name and avatar.
 */
package com.dalterio.module.account.ui;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.http.BaseHttpCallback;
import com.dalterio.framework.http.HttpResponse;
import com.dalterio.framework.image.ImageLoadCallback;
import com.dalterio.framework.image.ImageLoader;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.account.ui.base.BasePage;
import com.dalterio.module.floatball.UserCenterManager;
import com.dalterio.module.floatball.data.ItemRegistry;
import com.dalterio.module.floatwindow.request.ModuleRequests;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Personal data: avatar and nickname (each opens its page), sex, birthday and birth place.
 */
public class UserDetailPage extends BasePage {

    private RelativeLayout backLayout;
    private TextView titleText;
    private LinearLayout avatarLayout;
    private ImageView avatarImage;
    private LinearLayout nickNameLayout;
    private TextView nickNameText;
    private TextView sexText;
    private TextView birthdayText;
    private TextView addressText;

    public UserDetailPage(UserCenterManager host) {
        super(host);
    }

    /**
     * Resolves view ids by name through ResourceUtils rather than through a generated R class.
     */
    private int id(String name) {
        return ResourceUtils.getIdResource(name, activity);
    }

    @Override
    protected View createView() {
        // Each view looked up below is used in initView without a null check, so every one of
        // these ids must exist in this layout.
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutResource("rsdk_fw_account_detail_layout", activity), null);
        backLayout = (RelativeLayout) view.findViewById(id("rsdk_fw_header_back_rl"));
        titleText = (TextView) view.findViewById(id("rsdk_fw_header_title_tv"));
        avatarLayout = (LinearLayout) view.findViewById(id("rsdk_fw_adl_avatar_ll"));
        avatarImage = (ImageView) view.findViewById(id("rsdk_fw_adl_avatar_img"));
        nickNameLayout = (LinearLayout) view.findViewById(id("rsdk_fw_adl_nick_name_ll"));
        nickNameText = (TextView) view.findViewById(id("rsdk_fw_adl_nick_name_tv"));
        sexText = (TextView) view.findViewById(id("rsdk_fw_adl_sex_tv"));
        birthdayText = (TextView) view.findViewById(id("rsdk_fw_adl_birthday_tv"));
        addressText = (TextView) view.findViewById(id("rsdk_fw_adl_birth_adress_tv"));
        return view;
    }

    @Override
    protected void initView() {
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.navigateBack(true);
            }
        });
        titleText.setText(ResourceUtils.getStringResource("rsdk_fw_person_data", activity));
        avatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UserCenterManager) host).openPage(UserCenterManager.SET_AVATAR);
            }
        });
        nickNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UserCenterManager) host).openPage(UserCenterManager.SET_NICK_NAME);
            }
        });
        // Cached values show at once, so the rows are not blank while the request runs; empty
        // cached values leave the rows as laid out.
        showProfile(ItemRegistry.nickName, ItemRegistry.avatar);
        startLoading();
        // Only an exception thrown while sending is caught here; failures reported later arrive
        // through handleError.
        try {
            loadProfile();
        } catch (Exception e) {
            showError(e.toString());
        }
    }

    private void loadProfile() throws Exception {
        ModuleRequests.getUserInfo(activity, new BaseHttpCallback() {
            @Override
            public void onDataReceived(final HttpResponse response) throws JSONException {
                // Unlike BasePresenter.toJson, this parses response.data directly, so an empty or
                // non-object body throws JSONException out of onDataReceived before any UI work.
                final JSONObject data = new JSONObject(response.data);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        showProfile(data.optString("nickname"), data.optString("avatar"));
                        String gender = data.optString("gender");
                        // Gender "1" maps to rsdk_fw_man and "2" to rsdk_fw_women; anything else,
                        // including a missing field, shows the no-setting text, e.g. "0" shows not
                        // set.
                        sexText.setText(textOf("1".equals(gender) ? "rsdk_fw_man" : "2".equals(gender) ? "rsdk_fw_women" : null));
                        birthdayText.setText(orNotSet(data.optString("birthday")));
                        addressText.setText(orNotSet(data.optString("region")));
                    }
                });
            }

            @Override
            public void handleError(int code, final String msg) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showError(msg);
                    }
                });
            }
        });
    }

    /**
     * Empty arguments change nothing, so a reply without nickname or avatar keeps the cached
     * values, both on screen and in ItemRegistry.
     */
    private void showProfile(String nickName, String avatar) {
        if (!TextUtils.isEmpty(nickName)) {
            ItemRegistry.nickName = nickName;
            nickNameText.setText(nickName);
        }
        if (!TextUtils.isEmpty(avatar)) {
            ItemRegistry.avatar = avatar;
            // The tag records the URL last requested for this ImageView; if the avatar changes
            // while an older load is pending, the older bitmap is ignored in onLoadSuccess.
            avatarImage.setTag(avatar);
            ImageLoader.getInstance(activity).load(avatar, avatarImage, new ImageLoadCallback() {
                @Override
                public void onLoadSuccess(ImageView view, Bitmap bitmap, String url) {
                    // E.g. load A, then B: if A finishes after B, it sees tag B and is dropped.
                    if (url.equals(view.getTag())) {
                        view.setImageBitmap(bitmap);
                    }
                }

                // On failure the previous image stays.
                @Override
                public void onLoadFailed(ImageView view, String url, String message) {
                }
            });
        }
    }

    private String orNotSet(String value) {
        return TextUtils.isEmpty(value) ? textOf(null) : value;
    }

    private String textOf(String name) {
        // A null name selects rsdk_fw_no_setting, the text orNotSet also falls back to; other
        // names are looked up as string resources.
        return activity.getString(ResourceUtils.getStringResource(name == null ? "rsdk_fw_no_setting" : name, activity));
    }
}
