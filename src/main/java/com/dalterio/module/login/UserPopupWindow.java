/*
 * Shows a caller-supplied list of saved account records as a focusable dropdown popup. Each row
 * shows a name or masked phone number, a time loaded asynchronously, and a marker when the row's
 * name matches the account AccountStore reports as current. The constructor keeps the caller's
 * list, and setup builds the ListView, the PopupWindow and an adapter sharing that same list.
 * Tapping or long-pressing a row reports it through onSelect and closes the popup, and every close
 * reports onDismiss. A confirmed delete removes the record from session storage, the account store
 * and the shared list. It then either reports the new first record through onDelete or, once the
 * list is empty, calls LoginStorage and closes the popup.
 */
package com.dalterio.module.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.SystemUtils;
import com.dalterio.framework.utils.TimeUtils;
import com.dalterio.module.common.ConfirmDialog;
import com.dalterio.module.login.model.AccountRecord;
import com.dalterio.module.login.session.AccountStore;
import com.dalterio.module.login.session.SessionStorage;
import com.dalterio.module.track.TrackFacade;

import java.util.ArrayList;

public class UserPopupWindow {

    private Context context;
    private ListView listView;
    /**
     * Held by reference and shared with the adapter, so row deletions change the caller's list and
     * are seen by showAt.
     */
    private ArrayList<AccountRecord> items;
    private UserAdapter adapter;
    private PopupWindow popupWindow;
    /**
     * Constant for the popup's lifetime, so getView only hides the delete button and never needs
     * to make it visible again.
     */
    private boolean hideDelete;
    private int width;
    private int height;
    private UserActionListener listener;

    public UserPopupWindow(Context context,
                           int width,
                           int height,
                           ArrayList<AccountRecord> items,
                           boolean hideDelete,
                           UserActionListener listener) {
        this.context = context;
        this.items = items;
        this.hideDelete = hideDelete;
        // Set before setup because setup builds the PopupWindow from this field, not from a
        // parameter.
        this.height = height;
        setup(width, listener);
    }

    private void setup(int width, UserActionListener listener) {
        this.width = width;
        this.listener = listener;
        listView = new ListView(context);
        listView.setVerticalScrollBarEnabled(false);
        listView.setCacheColorHint(Color.WHITE);
        listView.setFocusable(false);
        listView.setDivider(new ColorDrawable(Color.parseColor("#CCCCCC")));
        listView.setDividerHeight(1);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setBackgroundResource(ResourceUtils.getDrawableResource("rsdk_account_pop_bg", context));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (UserPopupWindow.this.listener != null) {
                    // The tapped position indexes the same list the adapter counts, so it names
                    // the record on that row.
                    UserPopupWindow.this.listener.onSelect(items.get(position));
                }
                if (popupWindow != null) {
                    // Dismissing triggers the OnDismissListener below, so the listener sees
                    // onSelect and then onDismiss.
                    popupWindow.dismiss();
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (UserPopupWindow.this.listener != null) {
                    UserPopupWindow.this.listener.onSelect(items.get(position));
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Returning true consumes the long press so the click handler does not fire for it
                // as well.
                return true;
            }
        });
        popupWindow = new PopupWindow(listView, width, height, true);
        // A non-null background, even an empty one, lets outside touches and the back key close
        // the popup on older platform versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        adapter = new UserAdapter(context, items);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Fires on any close: a row selection, an outside touch, the toggle in showAt, or a
        // deletion that empties the list.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (UserPopupWindow.this.listener != null) {
                    UserPopupWindow.this.listener.onDismiss();
                }
            }
        });
    }

    private class UserAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<AccountRecord> items;

        public UserAdapter(Context context, ArrayList<AccountRecord> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift when an earlier row is deleted.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final UserViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context)
                        .inflate(ResourceUtils.getLayoutResource("rsdk_user_item_layout", context), null);
                holder = new UserViewHolder();
                holder.icon = convertView.findViewById(ResourceUtils.getIdResource("rsdk_user_item_icon", context));
                holder.nameText = convertView.findViewById(ResourceUtils.getIdResource("rsdk_user_item_text_uname", context));
                holder.timeText = convertView.findViewById(ResourceUtils.getIdResource("rsdk_user_item_time_uname", context));
                holder.statusIcon = convertView.findViewById(ResourceUtils.getIdResource("rsdk_user_item_iv", context));
                holder.deleteButton = convertView.findViewById(ResourceUtils.getIdResource("rsdk_user_item_extends_ibtn", context));
                convertView.setTag(holder);
            } else {
                holder = (UserViewHolder) convertView.getTag();
            }
            // A recycled row keeps whatever the previous record left visible, so both optional
            // views are hidden first. The time stays hidden until its asynchronous result arrives.
            holder.statusIcon.setVisibility(View.GONE);
            holder.timeText.setVisibility(View.GONE);
            final AccountRecord timeRecord = items.get(position);
            // The tag records which record this row is bound to now, so the late time callback can
            // tell whether the row has since been reused.
            holder.timeText.setTag(timeRecord);
            String name = items.get(position).getAccountName();
            // An 11-digit numeric name is shown as a masked phone number
            if (SystemUtils.isNumeric(name) && name.length() == 11) {
                // For example, an all-digit name of length eleven is masked and gets the phone
                // icon. Length ten, or any non-digit, shows the raw name with the generic icon.
                holder.nameText.setText(SystemUtils.maskPhoneNumber(name));
                holder.icon.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_phone_light", context));
            } else {
                holder.nameText.setText(name);
                holder.icon.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_red_people", context));
            }
            // Only a positive time is looked up; zero or negative leaves the time view hidden.
            if (items.get(position).getTime() > 0L) {
                TimeUtils.loadTime(context, items.get(position).getTime(), new TimeUtils.TimeCallback() {
                    @Override
                    public void onTime(final String time) {
                        ((Activity) UserAdapter.this.context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Reference comparison: if the row was rebound to another record
                                // while loading, this stale time is dropped rather than written
                                // over the new record's row.
                                if (holder.timeText.getTag() != timeRecord) {
                                    return;
                                }
                                holder.timeText.setVisibility(View.VISIBLE);
                                holder.timeText.setText(time);
                            }
                        });
                    }
                });
            } else {
                holder.timeText.setVisibility(View.GONE);
            }
            // Mark the row of the currently logged-in account
            AccountRecord account = AccountStore.getCurrentAccount(context);
            // Rows match the current account by name. With no current account, every row's marker
            // is hidden.
            if (account != null && items.get(position).getAccountName().equals(account.getAccountName())) {
                holder.statusIcon.setVisibility(View.VISIBLE);
            } else {
                holder.statusIcon.setVisibility(View.GONE);
            }
            // The delete icon is set on every bind, whether the row is new or recycled.
            holder.deleteButton.setImageResource(ResourceUtils.getResourceId("rsdk_user_close", "drawable", context));
            if (hideDelete) {
                holder.deleteButton.setVisibility(View.GONE);
            }
            // A fresh listener is attached per bind, capturing the position of this bind.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackFacade.nodeLog(context, "show_sure_delete_index");
                    new ConfirmDialog(context, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onCancel() {
                            TrackFacade.nodeLog(context, "click_sure_delete_no");
                        }

                        @Override
                        public void onConfirm() {
                            // A current account clears the whole stored session. Other accounts
                            // only lose their own session record, and both are then deleted from
                            // AccountStore.
                            if (items.get(position).isCurrent()) {
                                SessionStorage.clearAccount(context);
                            } else {
                                SessionStorage.removeRecord(context, items.get(position));
                            }
                            AccountStore.deleteRecord(context, items.get(position));
                            // Removing by index from the shared list shifts later rows down by
                            // one.
                            items.remove(position);
                            if (items.size() == 0) {
                                // When the list becomes empty, no onDelete is sent. Closing a
                                // showing popup produces onDismiss instead.
                                LoginStorage.onAccountListEmpty(context);
                                if (popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                }
                            } else {
                                adapter.notifyDataSetChanged();
                                if (listener != null) {
                                    // The listener receives the new first record, not the deleted
                                    // one. For example, deleting C from [A, B, C] reports A.
                                    listener.onDelete(items.get(0));
                                }
                            }
                            TrackFacade.nodeLog(context, "click_sure_delete_yes");
                        }
                    }).show();
                }
            });
            return convertView;
        }

        private class UserViewHolder {
            private ImageView icon;
            private TextView nameText;
            private TextView timeText;
            private ImageView statusIcon;
            private ImageView deleteButton;
        }
    }

    public void showAt(View v, int x, int y) {
        if (popupWindow != null) {
            // Shows the popup if it has items and is hidden, otherwise dismisses it
            if (items != null && items.size() != 0 && !popupWindow.isShowing()) {
                // On API 24 and up, the popup goes at the anchor's window coordinates, below its
                // bottom edge by y. For example, an anchor at (0, 200) that is 80 tall, with y =
                // 0, puts it at (0, 280). Older versions drop down directly under the anchor.
                if (Build.VERSION.SDK_INT >= 24) {
                    int[] location = new int[2];
                    v.getLocationInWindow(location);
                    popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] + v.getHeight() + y);
                } else {
                    popupWindow.showAsDropDown(v);
                }
            } else {
                // Runs when there is nothing to show or the popup is already open, so repeated
                // calls alternate between opening and closing.
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Receives row selection, the new first record after a deletion, and every close of the popup.
     */
    public interface UserActionListener {
        void onSelect(AccountRecord account);

        void onDelete(AccountRecord account);

        void onDismiss();
    }

}
