/*
 * Sends the chat module's requests to this app: QR scanning goes through QRUtils, and conversation
 * search, adding friends and group creation open the matching app screens.
 */
package com.ixvivex.kl.proxy;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ixvivex.kl.contactlist.activity.AddFriendsActivity;
import com.ixvivex.kl.contactlist.activity.CreateOrModifyGroupActivity;
import com.ixvivex.kl.conversationlist.activity.SearchActivity;
import com.ixvivex.kl.qrcode.QRUtils;
import com.ixvivex.kl.utils.ToActivityUtil;
import com.ixvivex.kuliaobase.base.Chat;

public class ChatProxy implements Chat.Proxy {

    @Override
    public void toSweepActivity(Fragment fragment){
        QRUtils.startWithQRCode(fragment);
    }

    /**
     * Returns QRUtils' boolean unchanged. This pairs with toSweepActivity, which starts the scan
     * from a fragment, so the scan's activity result is expected to arrive here.
     */
    @Override
    public boolean handleSweepResult(int requestCode, int resultCode, Intent data){
        return QRUtils.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void toConversationSearchActivity(Context context) {
        SearchActivity.start(context);
    }

    @Override
    public void toAddFriendsActivity(Context context) {
        ToActivityUtil.toActivity(context, AddFriendsActivity.class);
    }

    @Override
    public void toCreateOrModifyGroupActivity(Context context) {
        CreateOrModifyGroupActivity.start(context);
    }
}
