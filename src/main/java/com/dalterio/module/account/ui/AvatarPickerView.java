/*
 * Shows a four-column grid of avatar images loaded by the presenter and lets the user pick one.
 * initView wires the grid and asks for data, and showAvatars fills the grid through an adapter
 * built on the same list. A tap sends that item's URL to selectAvatar; onAvatarSelected then saves
 * the returned payload in ItemRegistry.avatar, has the float-ball controller reload the avatar and
 * closes the page. The adapter loads each image asynchronously and tags the image view with its
 * URL, so a late result for a recycled cell is dropped.
 */
package com.dalterio.module.account.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.image.ImageLoadCallback;
import com.dalterio.framework.image.ImageLoader;
import com.dalterio.framework.utils.DimenUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.account.contract.AvatarContract;
import com.dalterio.module.floatball.data.ItemRegistry;
import com.dalterio.module.floatball.UserCenterManager;
import com.dalterio.module.account.model.AvatarItem;
import com.dalterio.module.account.presenter.AvatarPresenterImpl;
import com.dalterio.module.account.ui.base.BasePage;
import com.dalterio.module.track.TrackFacade;

import java.util.ArrayList;

public class AvatarPickerView extends BasePage implements AvatarContract.AvatarView {

    private RelativeLayout backLayout;
    private TextView titleView;
    private GridView avatarGrid;
    private AvatarContract.AvatarPresenter presenter;
    /**
     * Null until showAvatars runs; the item click indexes into it, so it must hold the same list
     * the adapter shows.
     */
    private ArrayList<AvatarItem> avatars;

    public AvatarPickerView(UserCenterManager context) {
        super(context);
        setPresenter(new AvatarPresenterImpl(activity, this));
    }

    @Override
    protected View createView() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(ResourceUtils.getLayoutResource("rsdk_fw_set_avatar_layout", activity), null);
        backLayout = (RelativeLayout) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_header_back_rl", activity));
        titleView = (TextView) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_header_title_tv", activity));
        avatarGrid = (GridView) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_sal_avatar_gv", activity));
        return view;
    }

    @Override
    public void setPresenter(AvatarContract.AvatarPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void initView() {
        presenter.start();
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                host.navigateBack(true);
            }
        });
        titleView.setText(ResourceUtils.getStringResource("rsdk_fw_setting_avatar", activity));
        // Grid layout and spacing are set here, before any adapter exists.
        avatarGrid.setNumColumns(4);
        avatarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position maps straight into avatars, because the adapter was built on this same
                // list, so indexes match.
                String url = avatars.get(position).url;
                presenter.selectAvatar(url);
                // The spinner stays until onAvatarSelected closes the page or the presenter
                // reports through showMessage.
                startLoading();
            }
        });
        // Spacing is 25dp in portrait and 15dp in landscape, read once when the view is set up.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            avatarGrid.setVerticalSpacing(DimenUtils.dpToPx(activity, 25));
        } else {
            avatarGrid.setVerticalSpacing(DimenUtils.dpToPx(activity, 15));
        }
        // A colour value of 0 is fully transparent, so a tapped cell gets no highlight.
        avatarGrid.setSelector(new ColorDrawable(0));
        presenter.loadData();
        startLoading();
    }

    @Override
    public void onShow() {
        presenter.refresh();
    }

    /*=================================================================================*/

    @Override
    public void showMessage(String error) {
        showError(error);
    }

    @Override
    public void onAvatarSelected(String message, String payload) {
        TrackFacade.nodeLog(activity, "account_avatar_done");
        // Saved globally before the controller reloads the avatar and the page closes.
        ItemRegistry.avatar = payload;
        showError(message);
        host.controller.loadAvatar(payload);
        host.navigateBack(true);
    }

    @Override
    public void showAvatars(ArrayList<AvatarItem> avatars) {
        this.avatars = avatars;
        // Each call builds a fresh adapter, replacing any earlier grid contents.
        avatarGrid.setAdapter(new AvatarAdapter(activity, this.avatars));
        hideLoading();
        return;
    }

    private class AvatarAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<AvatarItem> avatars;

        public AvatarAdapter(Context context, ArrayList<AvatarItem> avatars) {
            this.context = context;
            this.avatars = avatars;
        }

        @Override
        public int getCount() {
            return avatars.size();
        }

        @Override
        public Object getItem(int position) {
            return avatars.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Items have no stable id of their own, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View view = convertView;
            // A new cell is inflated only when there is no recycled view, and its holder is stored
            // in the view's tag; recycled views reuse that holder.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(ResourceUtils.getLayoutResource("rsdk_fw_set_avatar_item_layout", context), null);
                holder = new ViewHolder();
                holder.icon = (ImageView) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_sai_icon_img", context));
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Tagging with the URL before loading lets the callback detect reuse. Example: a cell
            // starts loading item 0, scrolls away and is reused for item 7, so its tag becomes
            // item 7's URL; when item 0's bitmap arrives the URLs differ and it is not set.
            holder.icon.setTag(avatars.get(position).url);
            ImageLoader.getInstance(context).load(avatars.get(position).url, holder.icon, new ImageLoadCallback() {

                @Override
                public void onLoadSuccess(ImageView iconImg, Bitmap bitmap, String url) {
                    // ignore results meant for a recycled view
                    if (((String) iconImg.getTag()).equals(url)) {
                        iconImg.setImageBitmap(bitmap);
                    }
                }

                // On failure the icon is left as it is.
                @Override
                public void onLoadFailed(ImageView iconImg, String url, String error) {

                }
            });
            return view;
        }

        /**
         * Caches the icon lookup so findViewById runs once per inflated cell.
         */
        private class ViewHolder {
            private ImageView icon;
        }
    }

}
