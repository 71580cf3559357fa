/*
 * Shows and edits chat and message preferences: notification, sound, vibrate and speaker switches,
 * the current chat text size label, total network traffic, and rows that open the text size,
 * storage cleanup and conversation cleanup screens. onCreate initialises SettingsManager, binds
 * the views in initView, then initCodeLogic sets each switch from the stored settings and fills
 * the two labels. Every row click goes to onClick, which builds an AspectJ join point and hands a
 * ChatAndMsgSettingActivityClickClosure to AspectViewClickManager. If the aspect proceeds, the
 * closure calls handleClick, which flips the switch, stores the new value and, for sound and
 * vibrate, passes both flags to KimClient.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allefen.kimsdk.kimchat.KimClient;
import com.ixvivex.kl.personalhomepage.adapter.DataCleanManager;
import com.ixvivex.kl.personalhomepage.model.SettingsManager;
import com.ixvivex.kl.utils.ToActivityUtil;
import com.ixvivex.kl.widget.EaseSwitchButton;
import com.ixvivex.kl.widget.NiftyDialogBuilder;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.base.KLActivity;
import com.ixvivex.kuliaobase.network.KIMTrafficManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 聊天和消息设置
 */
public class ChatAndMsgSettingActivity extends KLActivity implements View.OnClickListener {
  /**
   * Set once by the static initializer, so it is ready before any instance can receive a click.
   */
  private static JoinPoint.StaticPart onClickStaticPart = null;
  private RelativeLayout mRlSwitchNotification;
  private RelativeLayout mRlSwitchSound;
  private RelativeLayout mRlSwitchVibrate;
  private RelativeLayout mRlSwitchSpeaker;
  private RelativeLayout mRlTextSize;
  private RelativeLayout mRlCleanStorage;
  private RelativeLayout mRlCleanChatLog;
  private EaseSwitchButton mSwitchNotification;
  private EaseSwitchButton mSwitchSound;
  private EaseSwitchButton mSwitchVibrate;
  private EaseSwitchButton mSwitchSpeaker;
  private TextView mTvCurrentTextsize;
  private TextView mTvFlow;
  private NiftyDialogBuilder niftyDialog;
  private Context context;
  private SettingsManager mSettingsManager;
  private View mViewLine;
  private View mViewLine2;
  private LinearLayout llSetNotification;
  private ConstraintLayout clSetNotificationNew;

  static {
    initJoinPoints();
  }

  // Static join point describing onClick, handed to the click aspect
  private static void initJoinPoints() {
    Factory factory = new Factory("ChatAndMsgSettingActivity.java", ChatAndMsgSettingActivity.class);
    // Arguments follow Factory.makeMethodSig order (modifiers, name, declaring type, parameter
    // types, parameter names, exceptions, return type) and must match onClick's real signature if
    // it changes.
    onClickStaticPart = factory.makeSJP("method-execution",
        factory.makeMethodSig("1", "onClick",
            "com.ixvivex.kl.personalhomepage.setting.activity.ChatAndMsgSettingActivity", "android.view.View", "v",
            "", "void"), 187);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_chat_and_msg_setting);
    this.context = this;
    // getInstance is called only after init has been given this activity.
    SettingsManager.init(this);
    mSettingsManager = SettingsManager.getInstance();
    // initView must run first because initCodeLogic uses the view fields; the other order would
    // throw NullPointerException.
    initView();
    initCodeLogic();
  }

  private void initView() {
    mSwitchNotification = findViewById(R.id.switch_notification);
    mRlSwitchNotification = findViewById(R.id.rl_switch_notification);
    mViewLine = findViewById(R.id.view_line);
    mSwitchSound = findViewById(R.id.switch_sound);
    mRlSwitchSound = findViewById(R.id.rl_switch_sound);
    mViewLine2 = findViewById(R.id.view_line2);
    mSwitchVibrate = findViewById(R.id.switch_vibrate);
    mRlSwitchVibrate = findViewById(R.id.rl_switch_vibrate);
    mSwitchSpeaker = findViewById(R.id.switch_speaker);
    mRlSwitchSpeaker = findViewById(R.id.rl_switch_speaker);
    mTvCurrentTextsize = findViewById(R.id.tv_current_textsize);
    mRlTextSize = findViewById(R.id.rl_text_size);
    mTvFlow = findViewById(R.id.tv_flow);
    mRlCleanStorage = findViewById(R.id.rl_clean_storage);
    mRlCleanChatLog = findViewById(R.id.rl_clean_chat_log);
    clSetNotificationNew = findViewById(R.id.clSetNotificationNew);
    llSetNotification = findViewById(R.id.llSetNotification);
    // All seven rows share this activity as listener, so their clicks go through onClick and the
    // click aspect.
    mRlSwitchNotification.setOnClickListener(this);
    mRlSwitchSound.setOnClickListener(this);
    mRlSwitchVibrate.setOnClickListener(this);
    mRlSwitchSpeaker.setOnClickListener(this);
    mRlTextSize.setOnClickListener(this);
    mRlCleanStorage.setOnClickListener(this);
    mRlCleanChatLog.setOnClickListener(this);
    // From Android 8.0, notifications use channels: the old switch block is hidden and the new row
    // opens the system settings for this package's "new_message" channel.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      mViewLine.setVisibility(View.GONE);
      clSetNotificationNew.setVisibility(View.VISIBLE);
      llSetNotification.setVisibility(View.GONE);
      // This lambda is attached directly, so its clicks skip onClick and the click aspect.
      clSetNotificationNew.setOnClickListener(view -> {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, "new_message");

        startActivity(intent);

      });
    } else {
      mViewLine.setVisibility(View.VISIBLE);
      clSetNotificationNew.setVisibility(View.GONE);
      llSetNotification.setVisibility(View.VISIBLE);
    }
  }

  protected void initCodeLogic() {
    // With notifications off, the sound and vibrate rows and both divider lines are hidden; their
    // switches are still set below, so they show the stored state when notifications are turned
    // back on.
    if (mSettingsManager.getSettingMsgNotification()) {
      mSwitchNotification.openSwitch();
    } else {
      mSwitchNotification.closeSwitch();
      mRlSwitchSound.setVisibility(View.GONE);
      mRlSwitchVibrate.setVisibility(View.GONE);
      mViewLine.setVisibility(View.GONE);
      mViewLine2.setVisibility(View.GONE);

    }

    if (mSettingsManager.getSettingMsgSound()) {
      mSwitchSound.openSwitch();
    } else {
      mSwitchSound.closeSwitch();
    }

    if (mSettingsManager.getSettingMsgVibrate()) {
      mSwitchVibrate.openSwitch();
    } else {
      mSwitchVibrate.closeSwitch();
    }

    if (mSettingsManager.getSettingMsgSpeaker()) {
      mSwitchSpeaker.openSwitch();
    } else {
      mSwitchSpeaker.closeSwitch();
    }

    handleTextSize();

    handleTraffic();
  }

  private void handleTextSize() {
    // Reads the scale stored under "textSize" in the "coolchat_textsize" preferences; a missing
    // key shows the standard label.
    SharedPreferences sharedPreferences = getSharedPreferences("coolchat_textsize", MODE_PRIVATE);
    if (!sharedPreferences.contains("textSize")) {//第一次使用，默认标准字体
      mTvCurrentTextsize.setText(getString(R.string.standard));
    } else {
      // Matching uses exact float equality: only 0.85, 0.95, 1.0, 1.15 and 1.25 set a label, so a
      // stored 1.15F shows pretty_big while 1.1F leaves the label unchanged. The default of 1 is
      // never used because contains was checked first.
      if (sharedPreferences.getFloat("textSize", 1) == 0.85F) {
        mTvCurrentTextsize.setText(getString(R.string.small));
      } else if (sharedPreferences.getFloat("textSize", 1) == 0.95F) {
        mTvCurrentTextsize.setText(getString(R.string.pretty_small));
      } else if (sharedPreferences.getFloat("textSize", 1) == 1.0F) {
        mTvCurrentTextsize.setText(getString(R.string.standard));
      } else if (sharedPreferences.getFloat("textSize", 1) == 1.15F) {
        mTvCurrentTextsize.setText(getString(R.string.pretty_big));
      } else if (sharedPreferences.getFloat("textSize", 1) == 1.25F) {
        mTvCurrentTextsize.setText(getString(R.string.big));
      }
    }
  }

  private void handleTraffic() {
    // Gets the total byte count from KIMTrafficManager and shows it as formatted by
    // DataCleanManager.bytes2kb.
    final long total = KIMTrafficManager.getInstance().getTotalTraffic();
    //获取流量总数
    mTvFlow.setText(DataCleanManager.bytes2kb(total));
  }

  // Click handling is routed through the click aspect, which decides whether handleClick runs
  @Override
  public void onClick(View v) {
    try {
      // The activity is both the this and target object, and the clicked view is the single
      // argument.
      JoinPoint jp = Factory.makeJP(onClickStaticPart, this, this, v);
      AspectViewClickManager manager = AspectViewClickManager.aspectOf();
      // ChatAndMsgSettingActivityClickClosure.run reads this array by index (activity, view, join
      // point), so the order must stay the same.
      Object[] args = {this, v, jp};
      // handleClick runs only if the aspect proceeds through this closure.
      manager.methodAroundClick(new ChatAndMsgSettingActivityClickClosure(args).linkClosureAndJoinPoint(69648));
    } catch (Throwable throwable) {
      // onClick cannot declare checked exceptions, so a throwable from the aspect or from
      // handleClick is rethrown as is.
      throw sneakyThrow(throwable);
    }
  }

  // Rethrows any throwable without wrapping it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so nothing is checked at run time; the return type
    // only lets callers write throw.
    throw (T) thrown;
  }

  /**
   * Static with an explicit activity because the closure calls it. Each toggle reads the switch
   * view's current state, so the view, not SettingsManager, decides which way it flips.
   */
  static final void handleClick(ChatAndMsgSettingActivity object, View v, JoinPoint jp) {
    switch (v.getId()) {
      case R.id.rl_switch_notification://消息通知
        if (object.mSwitchNotification.isSwitchOpen()) {
          object.mSwitchNotification.closeSwitch();
          object.mRlSwitchSound.setVisibility(View.GONE);
          object.mRlSwitchVibrate.setVisibility(View.GONE);
          object.mViewLine.setVisibility(View.GONE);
          object.mViewLine2.setVisibility(View.GONE);
          object.mSettingsManager.setSettingMsgNotification(false);
        } else {
          object.mSwitchNotification.openSwitch();
          object.mRlSwitchSound.setVisibility(View.VISIBLE);
          object.mRlSwitchVibrate.setVisibility(View.VISIBLE);
          // The first divider stays hidden on Android 8.0 and later, as initView set it.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            object.mViewLine.setVisibility(View.GONE);
          } else {
            object.mViewLine.setVisibility(View.VISIBLE);
          }
          object.mViewLine2.setVisibility(View.VISIBLE);
          object.mSettingsManager.setSettingMsgNotification(true);
        }
        break;

      case R.id.rl_switch_sound://声音
        if (object.mSwitchSound.isSwitchOpen()) {
          object.mSwitchSound.closeSwitch();

          object.mSettingsManager.setSettingMsgSound(false);
          // KimClient takes sound and vibrate together, so the vibrate flag is read back from
          // SettingsManager.
          KimClient.getInstance().setSoundSetting(false, object.mSettingsManager.getSettingMsgVibrate());
        } else {
          object.mSwitchSound.openSwitch();

          object.mSettingsManager.setSettingMsgSound(true);
          KimClient.getInstance().setSoundSetting(true, object.mSettingsManager.getSettingMsgVibrate());
        }
        break;

      case R.id.rl_switch_vibrate://震动
        if (object.mSwitchVibrate.isSwitchOpen()) {
          object.mSwitchVibrate.closeSwitch();

          object.mSettingsManager.setSettingMsgVibrate(false);
          // Same pairing: the stored sound flag goes with the new vibrate value.
          KimClient.getInstance().setSoundSetting(object.mSettingsManager.getSettingMsgSound(), false);
        } else {
          object.mSwitchVibrate.openSwitch();

          object.mSettingsManager.setSettingMsgVibrate(true);
          KimClient.getInstance().setSoundSetting(object.mSettingsManager.getSettingMsgSound(), true);
        }
        break;

      case R.id.rl_switch_speaker://语音
        if (object.mSwitchSpeaker.isSwitchOpen()) {
          object.mSwitchSpeaker.closeSwitch();

          // The speaker choice is only stored; unlike sound and vibrate, it is not passed to
          // KimClient.
          object.mSettingsManager.setSettingMsgSpeaker(false);
        } else {
          object.mSwitchSpeaker.openSwitch();

          object.mSettingsManager.setSettingMsgSpeaker(true);
        }
        break;

      case R.id.rl_text_size://调整字体大小
        // The three remaining rows only open other screens and change no setting here.
        ToActivityUtil.toActivity(object, ChangeTextSizeActivity.class);
        break;

      case R.id.rl_clean_storage://清理存储空间
        ToActivityUtil.toActivity(object, CleanStorageActivity.class);
        break;

      case R.id.rl_clean_chat_log:  //清空聊天记录
        ToActivityUtil.toActivity(object, CleanConversation.class);
        break;

      // Clicks from views without a case here do nothing.
      default:
        break;
    }
  }
}
