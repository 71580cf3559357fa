/*
 * Handles the confirmation dialog's OK button, which blacklists the chosen friend. As with the
 * cancel listener, onClick only builds a join point and a closure and hands them to
 * AspectViewClickManager.methodAroundClick; onClickBody runs when that closure is run. The body
 * blocks further list taps, shows a loading dialog and sends an updateFriend request with
 * isBlacklist set to true. AddShieldActivity$3$1 handles the result on the main thread.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.view.View;

import com.ixvivex.kl.contactlist.model.contact.FriendModel;
import com.ixvivex.kl.data.http.api.IMService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class AddShieldActivity$3 implements View.OnClickListener {
  private static JoinPoint.StaticPart ajc$tjp_0;

  static {
    ajc$preClinit();
  }

  AddShieldActivity$3(AddShieldActivity activity, FriendModel friendModel) {
    this.activity = activity;
    this.model = friendModel;
  }

  public void onClick(View view) {
    try {
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
      AspectViewClickManager manager = AspectViewClickManager.aspectOf();
      Object[] args = new Object[]{this, view, joinPoint};
      manager.methodAroundClick(new AddShieldActivity$3$AjcClosure1(args).linkClosureAndJoinPoint(69648));
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }
  static final void onClickBody(AddShieldActivity$3 listener, View view, JoinPoint joinPoint) {
    // isClick is cleared here and set back only by cancel or by a failed request, so taps made
    // while the request runs open no second dialog.
    listener.activity.isClick = false;
    listener.activity.loadingDialog().setCanceledOnTouchOutside(false);
    listener.activity.showLoadingDialogBase(R.string.addshield);
    // bindToLifecycle ties the request to the activity's lifecycle. The network call runs on an io
    // thread, and the subscriber's callbacks run on the main thread.
    IMService.Factory.api().updateFriend(new KDataBody.Builder().put("friendActNo", listener.model.getActNo()).put("isBlacklist", true).build())
            .compose(listener.activity.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new AddShieldActivity$3$1(listener));
    
  }
  private static void ajc$preClinit() {
    Factory factory = new Factory("AddShieldActivity.java", AddShieldActivity$3.class);
    ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.personalhomepage.setting.activity.AddShieldActivity$3", "android.view.View", "view", "", "void"), 109);
  }

  // Rethrows any throwable unchecked
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  final AddShieldActivity activity;
  /**
   * The friend tapped in the list. Its actNo goes to the server and its actId to the local table.
   */
  final FriendModel model;
}
