/*
 * Receives the result of the request that blacklists a friend. On success it marks the friend as
 * blacklisted in the local friend table, posts ADD_SHIELD on the RxBus, closes the loading and
 * confirmation dialogs and finishes the activity. On failure it shows the error, closes both
 * dialogs and sets isClick back to true, so another friend can be chosen.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.rxbus.RxBus;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.utils.HttpToast;

import ixvivex.com.kimsdk.storage.DbManager;
import ixvivex.com.kimsdk.storage.FriendTbManager;

class AddShieldActivity$3$1 extends CommonSubscriber<Object> {

  AddShieldActivity$3$1(AddShieldActivity$3 listener) {
    this.owner = listener;
  }
  
  protected void onSuccess(ResultBean<Object> resultBean) {
    ToastManager.getInstance().shortToast(R.string.add_shield_success);
    FriendTbManager friendTbManager = DbManager.getInstance().getFriendTbManager();
    // The local row is looked up by the friend's actId, while the server request was sent with the
    // actNo.
    friendTbManager.updateFriend(this.owner.model.getActId(), friendTbManager.createUpdateBlacklistCV(true));
    RxBus.get().post("ADD_SHIELD");
    this.owner.activity.dismissLoadingDialogBase();
    if (this.owner.activity.dialogBuilder != null) {
      this.owner.activity.dialogBuilder.dismiss();
      this.owner.activity.dialogBuilder = null;
    }
    this.owner.activity.finish();
    
  }
  
  protected void onFailure(ApiException apiException) {
    HttpToast.showFailureToast(apiException);
    this.owner.activity.dismissLoadingDialogBase();
    this.owner.activity.isClick = true;
    if (this.owner.activity.dialogBuilder != null) {
      this.owner.activity.dialogBuilder.dismiss();
      this.owner.activity.dialogBuilder = null;
    }
    
  }
  
  final AddShieldActivity$3 owner;
}
