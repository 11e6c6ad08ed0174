/*
 * View and presenter pair for avatar choice: the presenter loads avatars and selects one by URL,
 * and the view shows the list, messages and the selection result.
 */
package com.dalterio.module.account.contract;

import com.dalterio.module.account.model.AvatarItem;

import java.util.ArrayList;

public interface AvatarContract {

    interface AvatarView {
        void setPresenter(AvatarPresenter presenter);

        void showMessage(String msg);

        void onAvatarSelected(String msg, String payload);

        void showAvatars(ArrayList<AvatarItem> avatars);
    }

    interface AvatarPresenter {
        void start();

        void refresh();

        void loadData();

        void selectAvatar(String url);
    }
}
