/*
 * Plays a chat message's video and lets the user save it to the phone. The player starts on the
 * local path, or on the remote path if there is no local one. A long press on the video or its
 * thumbnail opens a bottom popup whose save button copies the file on an IO thread and asks the
 * media scanner to index the copy. Bus events pause playback when this message is recalled or the
 * user logs out, and a recall also shows a dialog that closes the screen. onCreate must build the
 * subscription container in initBus before any save can add to it.
 */
package com.ixvivex.kimui.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.jzvd.Jzvd;

import com.blankj.utilcode.util.FileUtils;
import com.ixvivex.kimui.R;
import com.ixvivex.kimui.app.KimUIConfig;
import com.ixvivex.kimui.app.KimUIFileHelper;
import com.ixvivex.kimui.event.LogutEvent;
import com.ixvivex.kimui.event.RecallMessageEvent;
import com.ixvivex.kimui.proxy.ImuiImage;
import com.ixvivex.kuliaobase.aspect.annotation.RequestPermission;
import com.ixvivex.kuliaobase.rxbus.RxBus;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.utils.LoadDialogUtils;
import com.ixvivex.kuliaobase.view.KIMAlertDialog;
import com.ixvivex.kuliaobase.view.LoadProgressDialog;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class SmallVideoActivity extends AppCompatActivity {

	/**
	 * Drives playback and supplies the surface and thumbnail views that the long-press listeners
	 * attach to.
	 */
	private KJzvdStd jzvdStd;

	/**
	 * The same path is used for playback and as the copy source when saving.
	 */
	private String path;
	private LoadProgressDialog progressDialog;
	private CompositeDisposable disposable;
	/**
	 * Defaults to 0 when the extra is missing, and is matched against the id carried by recall
	 * events.
	 */
	private long msgId;

	private Button save, cancel;
	private RelativeLayout parent;
	private PopupWindow optionsPop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_small_video);

		findViewById(R.id.flBack).setOnClickListener(v -> onBackPressed());

		// The popup is built once and reused by both long-press listeners below.
		optionsPop = showPop(R.layout.save_options_pop);

		//掉起页面后直接开始播放
		Intent intent = getIntent();

		msgId = intent.getLongExtra("msgId", 0);

		String thumbImg = intent.getStringExtra("thumbImg");
		path = intent.getStringExtra("localPath");

		// The local path wins; the remote path is used only when the local one is null or empty.
		if (TextUtils.isEmpty(path)) {
			path = intent.getStringExtra("remotePath");
		}

		jzvdStd = findViewById(R.id.videoPlayer);
		jzvdStd.fullscreenButton.setVisibility(View.GONE);
		jzvdStd.setUp(path, "");
		ImuiImage.getProxy().loadChat(thumbImg, KimUIConfig.MODULE_IM_CHAT, jzvdStd.thumbImageView, null);
		jzvdStd.startVideo();

		initBus();

		// Listening on both the surface and the thumbnail keeps the save popup reachable before
		// and during playback.
		jzvdStd.findViewById(R.id.surface_container).setOnLongClickListener(optionView -> {
			optionsPop.showAtLocation(optionView, Gravity.BOTTOM, 0, 0);
			return true;
		});
		jzvdStd.findViewById(R.id.thumb).setOnLongClickListener(v -> {
			optionsPop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			return true;
		});
	}

	@SuppressLint("CheckResult")
	private void initBus() {
		// saveVideoToPhone adds its work to this container, so it must exist before any save
		// starts.
		disposable = new CompositeDisposable();
		disposable.add(RxBus.get()
				.toObservable(RecallMessageEvent.class)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(event -> {
					// Recalls of other messages are ignored. An error ends this subscription
					// without notice.
					if (event.msgId == msgId) {
						jzvdStd.onStatePause();
						jzvdStd.mediaInterface.pause();
						showRecallDialog();
					}
				}, throwable -> {}));

		// Logout only pauses playback and leaves the screen open.
		disposable.add(RxBus.get().toObservable(LogutEvent.class)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(logutEvent -> {
					jzvdStd.onStatePause();
					jzvdStd.mediaInterface.pause();
				}, throwable -> {}));
	}

	private void showRecallDialog() {
		// The dialog cannot be cancelled, so its button, which finishes the activity, is the only
		// way out.
		new KIMAlertDialog.Builder(this)
				.setMessage("消息已被撤回")
				.setCancelable(false)
				.setPositiveButton((dialog, which) -> finish())
				.create()
				.show();
	}

	/**
	 * The argument named path is passed on as the remote path.
	 */
	public static void start(Activity context, long msgId, String localPath, String path,
	                         String thumbImg) {
		context.startActivity(new Intent(context, SmallVideoActivity.class)
				.putExtra("msgId", msgId)
				.putExtra("localPath", localPath)
				.putExtra("remotePath", path)
				.putExtra("thumbImg", thumbImg));
	}

	public PopupWindow showPop(int layoutResID) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(layoutResID, null);
		optionsPop = new PopupWindow(view);
		View navigationBarBackground = null;
		try {
			navigationBarBackground = findViewById(android.R.id.navigationBarBackground);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// When a visible navigation bar background exists, the popup wraps its content. Otherwise,
		// including when the lookup fails or returns null, it fills the screen height.
		if (navigationBarBackground != null && navigationBarBackground.getVisibility() != View.GONE) {
			optionsPop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		else {
			optionsPop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		}
		optionsPop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置点击窗口外边窗口消失
		optionsPop.setOutsideTouchable(true);
		// 设置此参数获得焦点，否则无法点击
		optionsPop.setFocusable(true);

		// Sets the window back to full opacity whenever the popup closes.
		optionsPop.setOnDismissListener(() -> {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.alpha = 1.0f;
			getWindow().setAttributes(params);
		});

		parent = (RelativeLayout) view.findViewById(R.id.parent);
		save = (Button) view.findViewById(R.id.item_options_save_to_phone);
		cancel = (Button) view.findViewById(R.id.item_viewpager_options_cancel);

		// Tapping the layout's root area closes the popup without saving.
		parent.setOnClickListener(v -> optionsPop.dismiss());

		save.setOnClickListener(v -> {
			optionsPop.dismiss();
			saveVideoToPhone();
		});

		cancel.setOnClickListener(v -> optionsPop.dismiss());

		return optionsPop;
	}

	@SuppressLint("CheckResult")
	@RequestPermission(permissions = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	})
	public void saveVideoToPhone() {
		// With no path, nothing is shown and nothing is copied.
		if (TextUtils.isEmpty(path)) return;
		showLoading();
		disposable.add(Flowable.create((FlowableEmitter<Boolean> e) -> {
			String listPath = KimUIFileHelper.ins().getSaveImagePath();
			// Keeps the source file name; for example, a path ending in clip.mp4 is saved as
			// clip.mp4 in the save directory.
			String outPath = listPath + File.separator + FileUtils.getFileName(path);
			com.ixvivex.kuliaobase.utils.FileUtils.copyFile(path, outPath, false);
			// Scanning makes the copy visible to gallery apps.
			scanPhotoBroadcast(new File(outPath));
			e.onNext(true);
			e.onComplete();
		}, BackpressureStrategy.BUFFER)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(o -> {
					dismissLoading();
					ToastManager.getInstance().shortToast("保存成功");
				}, throwable -> {
					dismissLoading();
					ToastManager.getInstance().shortToast("保存失败");
				}));
	}

	/**
	 * Failures are only printed, so a failed scan does not turn a successful save into an error.
	 */
	private void scanPhotoBroadcast(File file) {
		try {
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(file));                // 设置广播文件的URI
			sendBroadcast(intent);                             // 广播扫描文件
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void showLoading() {
		// The dialog is created on first use and then reused for later saves.
		if (null == progressDialog) {
			progressDialog = LoadDialogUtils.netProgressDialog(this, false, "正在保存...");
		}
		if (!progressDialog.isShowing()) progressDialog.show();
	}

	private void dismissLoading() {
		if (null != progressDialog && progressDialog.isShowing()) progressDialog.dismiss();
	}

	@Override
	public void onBackPressed() {
		// A true result means the player handled the back press itself, so the activity stays
		// open.
		if (Jzvd.backPress()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Every player is released whenever the screen is paused, not only when it is destroyed.
		Jzvd.releaseAllVideos();
	}

	@Override
	protected void onDestroy() {
		// Clearing disposes the bus and save subscriptions, so their callbacks no longer touch
		// this activity's views.
		if (disposable != null) disposable.clear();
		super.onDestroy();
	}
}
