/*
 * Shows one image full-screen in a zoomable PhotoView and, when the type is "DYNAMIC", offers a
 * long-press bottom menu to forward, save, collect or QR-decode it. newInstance packs the inputs
 * into the fragment arguments, and onCreate unpacks them and builds the menu popup once, so it
 * exists before any long press. onActivityCreated chooses a local or network load from the shape
 * of the url and the type. Save and QR decode both fetch the image again as a Bitmap through
 * imageUrlToBitmap, whose mode string sends the result either to a file write or to the QR
 * decoder. Each of those two actions uses its own progress dialog, shown before the fetch and
 * dismissed in the load callbacks.
 */
package com.ixvivex.kl.dynamic.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.ixvivex.kl.collect.activity.CollectShareSelUserActivity;
import com.ixvivex.kl.collect.bean.CollectBean;
import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.kl.qrcode.QRUtils;
import com.ixvivex.kl.utils.LogUtils;
import com.ixvivex.kl.utils.ResUtils;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.Common;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.utils.LoadDialogUtils;
import com.ixvivex.kuliaobase.utils.Utils;
import com.ixvivex.kuliaobase.view.LoadProgressDialog;
import com.luck.picture.lib.photoview.PhotoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 查看图片的fragment
 */
public class ImageDetailFragment extends Fragment{
	public static final String TAG = "ImageDetailFragment";
	/**
	 * Holds either a local path, recognised by containing '/', or an image id used for network
	 * loads.
	 */
	private String mImageUrl;
	private PhotoView mImageView;
	/**
	 * progressDialog is created once and reused for saves; dialog is created again for every QR
	 * decode.
	 */
	private LoadProgressDialog progressDialog;
	private LoadProgressDialog dialog;

	/**
	 * Assigned in showPop from the inflated popup layout.
	 */
	Button cancel, save, send, collect, qrcode;
    private PopupWindow functionPop;
	RelativeLayout parent;

	/**
	 * Saved images go into this folder on external storage, each named after the current time in
	 * milliseconds.
	 */
	private String SAVE_PIC_TO_LOCAL_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CoolChat" + File.separator;
	private String thumbnailImageFilePath = "";
	private String bgColor;
	/**
	 * Selects the network module in onActivityCreated; only "DYNAMIC" enables the long-press menu.
	 */
	private String type;
	private String authorNickName="";
	private String avatarUrl="";
	private String authorActNo="";

	/**
	 * The dialog is built lazily and reused. The isShowing check stops a second tap on save from
	 * showing it twice.
	 */
	private void showLoading() {
		if (progressDialog == null) {
			progressDialog = LoadDialogUtils.netProgressDialog(requireContext(), false, ResUtils.getString(R.string.downwaiting) + "...");
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * Safe to call when no save has started, because a null dialog is skipped.
	 */
	private void dismissLoading() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Puts every value into the arguments Bundle so the values survive when the framework
	 * recreates the fragment. The keys must match the ones read in onCreate.
	 */
	public static ImageDetailFragment newInstance(String imageUrl, String bgColor, String type,String authorNickName,String avatarUrl,String authorActNo) {
		final ImageDetailFragment f = new ImageDetailFragment();
		final Bundle args = new Bundle();
		args.putString("url", imageUrl);
		args.putString("bgColor",bgColor);
		args.putString("type",type);
		args.putString("authorNickName",authorNickName);
		args.putString("avatarUrl",avatarUrl);
		args.putString("authorActNo",authorActNo);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, bgColor falls back to null and the other fields fall back to an empty
		// string. A key missing from the Bundle still yields null.
		mImageUrl = getArguments() != null ? getArguments().getString("url") : "";
		bgColor = getArguments() !=null? getArguments().getString("bgColor"):null;
		type = getArguments() != null ? getArguments().getString("type") : "";
		authorNickName = getArguments() != null ? getArguments().getString("authorNickName") : "";
		avatarUrl = getArguments() != null ? getArguments().getString("avatarUrl") : "";
		authorActNo = getArguments() != null ? getArguments().getString("authorActNo") : "";
		// The popup is built here, before the view exists, so the long-press handler only has to
		// show it. showPop needs the activity, which is attached by this point.
		functionPop = showPop(R.layout.viewpager_options_pop);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_imagepager, container, false);
		mImageView =  v.findViewById(com.lqr.emoji.R.id.image);
		FrameLayout fl =  v.findViewById(R.id.frameLayout);

		// A single tap finishes the host activity, which closes the whole pager and not just this
		// page.
		mImageView.setOnClickListener(view -> {
			if (getActivity() != null) {
				getActivity().finish();
			}
		});
		// Returns true in every case, so the long press counts as handled even when the menu is
		// not shown.
		mImageView.setOnLongClickListener(view -> {
			LogUtils.i(type);
            if (!StringUtils.isEmpty(type) && type.equals("DYNAMIC")) {
            	if (!TextUtils.isEmpty(mImageUrl)) {
                    if (getActivity() != null) {
                        // Changes the activity window's look behind the popup. The dismiss
                        // listener later resets the window alpha to 1.0.
                        Utils.setPopupWindowBackground(functionPop, getActivity());
                    }
                    functionPop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                }
            }
            return true;
        });
		return v;
	}

	/**
	 * Inflates the given layout into a popup, sizes it, and wires the background and the five
	 * buttons. The popup is stored in functionPop, and the same instance is returned.
	 */
	public PopupWindow showPop(int layoutResID) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View poView = inflater.inflate(layoutResID,null);
        functionPop = new PopupWindow(poView);
        View view = null;
        // The lookup is wrapped so that any failure leaves view null, which leads to the
        // full-height branch.
        try {
            view = getActivity().findViewById(android.R.id.navigationBarBackground);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The popup wraps its content if the navigation bar background view is present and not
        // GONE. Otherwise it fills the screen height.
        if (view != null && view.getVisibility() != View.GONE) {
            functionPop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            functionPop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        }
        functionPop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        functionPop.setOutsideTouchable(true);
        functionPop.setFocusable(true);
        // Runs however the popup closes, whether by a button, an outside tap or the back key, so
        // the window alpha always returns to 1.0.
        functionPop.setOnDismissListener(() -> {
            if (getActivity() != null) {
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1.0f;
                getActivity().getWindow().setAttributes(params);
            }
        });

        parent = poView.findViewById(R.id.parent);
        send = poView.findViewById(R.id.item_viewpager_options_send);
        save = poView.findViewById(R.id.item_viewpager_options_save);
        collect = poView.findViewById(R.id.item_viewpager_options_collect);
        qrcode = poView.findViewById(R.id.item_viewpager_options_qrcode);
        cancel = poView.findViewById(R.id.item_viewpager_options_cancel);

        // Tapping the popup's root layout around the buttons closes the popup without doing
        // anything.
        parent.setOnClickListener(v -> functionPop.dismiss());
        // Wraps the url as a single IMG CollectBean with an empty cover and the source tag
        // "im-dynamic", then hands that one-item list to the share-target picker.
        send.setOnClickListener(v -> {
            functionPop.dismiss();
            LogUtils.i("发送给好友"+ mImageUrl);
            if (!TextUtils.isEmpty(mImageUrl)) {
                ArrayList<CollectBean> imgBeans = new ArrayList<>();
                CollectBean imgBean = new CollectBean();
                imgBean.setType(Common.CollectType.IMG);
                imgBean.setContent(mImageUrl);
                imgBean.setVideoCover("");
                imgBean.setSourceType("im-dynamic");
                imgBeans.add(imgBean);
                CollectShareSelUserActivity.start(getActivity(), imgBeans);
                dismissLoading();
            }
        });
        // The loading dialog is shown before the asynchronous fetch. Both load callbacks dismiss
        // it.
        save.setOnClickListener(v -> {
            functionPop.dismiss();
			showLoading();
            imageUrlToBitmap(mImageUrl, "downloadImage");
        });
        collect.setOnClickListener(v -> {
            functionPop.dismiss();
			// Sends the url with fixed zero and empty values, the author fields taken from the
			// arguments, and a file name taken from the url. The result only produces a toast.
			Common.getCommonProxy().addCollect(getActivity(), Common.CollectType.IMG, mImageUrl, "", 0L, "", "im-dynamic", this.avatarUrl, this.authorNickName, this.authorActNo, 0L, 0L, FileUtils.getFileName(mImageUrl), new Common.OnAddCollectListener() {
				@Override
				public void onSuccess(ResultBean<Object> t) {
					ToastManager.getInstance().shortToast("收藏成功");
				}

				@Override
				public void onFailure(ApiException e) {
					ToastManager.getInstance().shortToast("收藏失败");
				}
			});
        });
        // A new progress dialog is shown first; the load callbacks dismiss it on both success and
        // failure.
        qrcode.setOnClickListener(v -> {
            functionPop.dismiss();
            setDialog();
            imageUrlToBitmap(mImageUrl, "decodeQRCode");
        });
        cancel.setOnClickListener(v -> functionPop.dismiss());

		return functionPop;
	}

	/**
	 * Replaces the dialog field on each call, so only the latest dialog can be dismissed.
	 */
	private void setDialog() {
        dialog = LoadDialogUtils.netProgressDialog(requireContext(),false);
        dialog.show();
    }

	@Override
	public void onActivityCreated(Bundle saveInstanceState) {
		super.onActivityCreated(saveInstanceState);
		// The placeholder and the error image are the same drawable.
		RequestOptions requestOptions = new RequestOptions()
				.placeholder(R.drawable.default_image)
				.error(R.drawable.default_image);
		// A value containing '/' is loaded as a local path. Any other value is treated as an image
		// id, and the type picks the module. For example, "abc123" with type "MARRIAGE" loads from
		// the find-mate module. A type outside the three checked leaves only the empty view.
		if (mImageUrl.contains("/")) {
			ImageManager.getInstance().local()
					.setOption(requestOptions)
					.loadPath(requireActivity(), mImageView, mImageUrl);
		} else if (type.equals("DYNAMIC")) {
			ImageManager.getInstance().net()
					.setModule(ImageManager.MODULE_IM_DYNAMIC)
					.setType("https://im.example:7443/api/fs/get/%s?fileId=%s")
					.setImageId(mImageUrl)
					.setOption(requestOptions)
					.load(this, mImageView, null);
		} else if (type.equals("MARRIAGE")) {
			ImageManager.getInstance().net()
					.setModule(ImageManager.MODULE_FIND_MATE)
					.setType("https://im.example:7443/api/fs/get/%s?fileId=%s")
					.setImageId(mImageUrl)
					.setOption(requestOptions)
					.load(this, mImageView, null);
		} else if (type.equals("MODULE_IM_AVATAR")) {
			ImageManager.getInstance().net()
					.setModule(ImageManager.MODULE_IM_AVATAR)
					.setType("https://im.example:7443/api/fs/get/%s?fileId=%s")
					.setImageId(mImageUrl)
					.setOption(requestOptions)
					.load(this, mImageView, null);
		}
	}

	@SuppressLint("CheckResult")
	private void imageUrlToBitmap(String imageUrl, String type) {
		RequestOptions options = new RequestOptions()
				.placeholder(R.drawable.default_avatar)
				.error(R.drawable.default_avatar);
		ImageManager.getInstance().net()
				.setModule(ImageManager.MODULE_IM_DYNAMIC)
				.setType("https://im.example:7443/api/fs/get/%s?fileId=%s")
				.setImageId(imageUrl)
				.setOption(options)
				.bitmap(new RequestListener<Bitmap>() {
							@Override
							public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
								// On failure, each mode closes its own dialog and shows a toast.
								if (type.equals("downloadImage")) {
									dismissLoading();
									ToastManager.getInstance().shortToast(R.string.avatar_save_fail);
								} else if (type.equals("decodeQRCode")) {
									if (dialog != null && dialog.isShowing()) {
										dialog.dismiss();
									}
									ToastManager.getInstance().shortToast("识别无结果");
								}
								// Returning false lets the library carry on with its normal
								// failure handling.
								return false;
							}

							@Override
							public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
								if (type.equals("downloadImage")) {
									// Permissions are checked only after the bitmap arrives.
									// Without both storage permissions nothing is written, but
									// loading is still dismissed below.
									if (!PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
										ToastManager.getInstance().shortToast(R.string.avatar_save_failread);
									} else {
										// The result is the folder, a '/', the current
										// milliseconds and ".jpg", so two saves within the same
										// millisecond would pick the same name.
										String fileName = SAVE_PIC_TO_LOCAL_DIR + "/" + System.currentTimeMillis() + ".jpg";
										LogUtils.i(SAVE_PIC_TO_LOCAL_DIR);
										File baseFile = new File(SAVE_PIC_TO_LOCAL_DIR);
										// mkdir creates only the last folder level, so the parent
										// must already exist.
										if (!baseFile.exists()) {
											baseFile.mkdir();
										}
										try {
											FileOutputStream out = new FileOutputStream(fileName);
											// Writes the bitmap as JPEG at quality 80 before the
											// stream is closed.
											resource.compress(Bitmap.CompressFormat.JPEG, 80, out);
											out.close();
											// Asks the media scanner to index the new file so that
											// gallery apps can list it.
											scanPhotoBroadcast(new File(fileName));
											ToastManager.getInstance().shortToast(R.string.avatar_save_success);
										} catch (IOException e) {
											e.printStackTrace();
											ToastManager.getInstance().shortToast(R.string.avatar_save_fail);
										} catch (Exception e) {
											e.printStackTrace();
											ToastManager.getInstance().shortToast(R.string.avatar_save_fail);
										}
									}
									// Runs after either the permission branch or the write branch,
									// so the dialog closes in both cases.
									dismissLoading();
								} else if (type.equals("decodeQRCode")) {
									if (dialog != null && dialog.isShowing()) {
										dialog.dismiss();
									}
									// An empty decode result gives the same toast as a failed
									// load. Any other result goes to the QR handler.
									String result = QRUtils.decodeQRCode(resource);
									if (StringUtils.isEmpty(result)) {
										ToastManager.getInstance().shortToast("识别无结果");
									} else {
										QRUtils.handleQRCodeResult(result);
									}
								}
								// Returning false lets the load continue on to the target below.
								return false;
							}
						},
						new SimpleTarget<Bitmap>() {
							// The target ignores the bitmap, because the listener above has
							// already handled it.
							@Override
							public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

							}
						});
	}

	/**
	 * Does nothing once the fragment is detached. Any exception from the broadcast is printed and
	 * swallowed.
	 */
	private void scanPhotoBroadcast(File file) {
		try {
			if (getActivity() != null) {
				Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				scanIntent.setData(Uri.fromFile(file));
				getActivity().sendBroadcast(scanIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
