/*
 * Shows the app's dialogs: one-button notices and two-button prompts built with
 * NiftyDialogBuilder, and plain AlertDialog layouts. Each builder method stores the instance from
 * NiftyDialogBuilder.getInstance in the package-private static dialogBuilder, then configures and
 * shows it. The wrapped button listeners later dismiss that stored builder and set both static
 * fields back to null. With one shared slot, the listeners can reach only the builder stored most
 * recently. The AlertDialog methods leave both static fields alone.
 */
package com.ixvivex.kl.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixvivex.kl.widget.Effectstype;
import com.ixvivex.kl.widget.NiftyDialogBuilder;
import com.ixvivex.ixvivex.R;

/**
 * @Title: Filename: MultipleShowDialog.java
 * @Description: 多种样式、多种功能的Dialog弹出框
 *
 */
public class MultipleShowDialog {

	/**
	 * Read and cleared by every wrapped click listener in this package. It is set just before show
	 * and reset to null by the button listener that dismisses it.
	 */
	static NiftyDialogBuilder dialogBuilder = null;
	/**
	 * Set to FadeIn only by the one-button methods; the two-button methods pass FadeIn straight to
	 * the builder, while every listener resets this to null.
	 */
	static Effectstype effectstype = null;
	
	/**
	 * 显示功能未完成
	 * @Title: undevelopDialog
	 * @param context
	 */
	public static void undevelopDialog(Context context) {
		// Loads the not-developed text from resources so callers pass only a Context, then uses
		// the overload whose button just dismisses.
		String message = context.getResources().getString(R.string.undeveloped_info);
		developingDialog(context, message);
	}
	
	/** 提示功能暂未开通 */
	public static void developingDialog(Context context, String message) {
		// The builder must be in the static field before show, because DismissClickListener reads
		// it from there on click. The message gets a trailing newline.
		dialogBuilder = NiftyDialogBuilder.getInstance(context);
		effectstype = Effectstype.FadeIn;
		dialogBuilder.withTitle(context.getResources().getString(R.string.warning))
	      .withMessage(message+"\n")
		  .isCancelableOnTouchOutside(true)
	      .withEffect(effectstype)
	      .withButton1Text(context.getResources().getString(R.string.message_i_know))
		  .btnIsShort(true)
	      .setButton1Click(new DismissClickListener());
		dialogBuilder.show();
	}
	
	/** 提示功能暂未开通 */
	public static void developingDialog(Context context, String message,
			View.OnClickListener buttonListener) {
		// Same dialog as the overload above, but the button wraps the caller's listener, which may
		// be null, so it runs before the dismiss.
		dialogBuilder = NiftyDialogBuilder.getInstance(context);
		effectstype = Effectstype.FadeIn;
		dialogBuilder.withTitle(context.getResources().getString(R.string.warning))
	      .withMessage(message+"\n")
		  .isCancelableOnTouchOutside(true)
	      .withEffect(effectstype)
	      .withButton1Text(context.getResources().getString(R.string.message_i_know))
		  .btnIsShort(true)
	      .setButton1Click(new DevelopingClickListener(buttonListener));
		dialogBuilder.show();
	}
	
	/**
	 * 显示包含2个按钮的消息框
	 * @Title: show2ButtonsMessageDialog
	 * @param context       	上下文
	 * @param title				消息框标题
	 * @param message			消息框内容
	 * @param isCancelOutside	是否在对话框外点击取消
	 * @param button1Text		按钮1文本
	 * @param button2Text		按钮2文本
	 * @param button1Listener	按钮1点击事件
	 * @param button2Listener	按钮2点击事件
	 */
	public static void show2ButtonsMessageDialog(
			Context context, String title, String message,
			boolean isCancelOutside, String button1Text, String button2Text,
			View.OnClickListener button1Listener, View.OnClickListener button2Listener) {
		// Both buttons wrap the caller's listeners, so a click runs that listener, when non-null,
		// and then dismisses the stored builder without any dismiss call from the caller.
		dialogBuilder = NiftyDialogBuilder.getInstance(context);
		dialogBuilder.withTitle(title)
				.withMessage(message)
				.withEffect(Effectstype.FadeIn)
				.isCancelableOnTouchOutside(isCancelOutside)
				.withButton1Text(button1Text)
				.withButton2Text(button2Text)
				.setButton1Click(new TwoButtonsFirstClickListener(button1Listener))
				.setButton2Click(new TwoButtonsSecondClickListener(button2Listener));
		dialogBuilder.show();
	}
	
	/** 对话框 */
	public static void showDialog(
			Context context, String title, String message, 
			boolean isCancelOutSide, String btnLeft, String btnRight,
			View.OnClickListener rightListener, View.OnClickListener leftListener,
			boolean isCancelAble) {
		// isCancelAble sets general cancelling apart from touch-outside. Button 1 shows btnLeft
		// and gets rightListener; button 2 shows btnRight and gets leftListener.
		dialogBuilder = NiftyDialogBuilder.getInstance(context);
		dialogBuilder.withTitle(title)
				.withMessage(message)
				.withEffect(Effectstype.FadeIn)
				.isCancelable(isCancelAble)
				.isCancelableOnTouchOutside(isCancelOutSide)
				.withButton1Text(btnLeft)
				.withButton2Text(btnRight)
				.setButton1Click(new ShowDialogFirstClickListener(rightListener))
				.setButton2Click(new ShowDialogSecondClickListener(leftListener));
		dialogBuilder.show();
	}

	public static void closeServerDialog(String ip, Context context) {
		// Inflates dialog_close_server with no parent and shows it in a new AlertDialog; nothing
		// is returned or stored, so this class keeps no handle to dismiss it.
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_close_server, null);
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setView(view);
		dialog.show();
	}

	/**
	 * 弹出从图库选择和开启摄像头拍照 dialog
	 * @Title: showSelectUploadDialog
	 * @param context
	 * @return 已显示的对话框
	 */
	public static AlertDialog showSelectUploadDialog(Context context, View.OnClickListener albumListener,View.OnClickListener takePicListener) {
		// The listeners are set directly on the views, not wrapped, so clicking them dismisses
		// nothing; the returned dialog is the caller's handle for closing it.
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_upload_icon, null);
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setView(view);
		// Both ids must exist in dialog_upload_icon; a missing one gives null and the
		// setOnClickListener call below throws.
		TextView albumTv = (TextView) view.findViewById(R.id.albumTv);
		TextView takepicTv = (TextView) view.findViewById(R.id.takepicTv);
		albumTv.setOnClickListener(albumListener);
		takepicTv.setOnClickListener(takePicListener);
		dialog.show();
		return dialog;
	}

	public static void loadIxvivexMallDialog(Context context, String message,
			View.OnClickListener buttonListener) {
		// Same look and FadeIn effect as the one-button notices, with the caller's listener
		// wrapped in LoadMallClickListener so it runs before the dismiss.
		dialogBuilder = NiftyDialogBuilder.getInstance(context);
		effectstype = Effectstype.FadeIn;
		dialogBuilder.withTitle(context.getResources().getString(R.string.warning))
			  .withMessage(message+"\n")
			  .isCancelableOnTouchOutside(true)
			  .withEffect(effectstype)
			  .withButton1Text(context.getResources().getString(R.string.message_i_know))
			  .btnIsShort(true)
			  .setButton1Click(new LoadMallClickListener(buttonListener));
		dialogBuilder.show();
	}

}
