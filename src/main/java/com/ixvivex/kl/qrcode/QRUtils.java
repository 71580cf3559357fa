/*
 * Static helpers for the QR feature: encode text into a QR bitmap, decode a bitmap back to text,
 * launch the scanner through IntentIntegrator, and act on a scanned string. A scan started by
 * startWithQRCode returns to the caller's onActivityResult, which passes the data to
 * onActivityResult here. That method parses the data and calls handleQRCodeResult, which opens a
 * user page, looks up a group on the server and then in the local database, or shows the raw text.
 * Screens open on KlApplication's top activity, so nothing opens while there is none.
 */
package com.ixvivex.kl.qrcode;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.PermissionUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.google.zxing.qrcode.QRCodeReader;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.ixvivex.kl.contactlist.activity.GroupDetailActivity;
import com.ixvivex.kl.contactlist.model.GroupInfoModel;
import com.ixvivex.kl.conversationlist.activity.ChatSettingActivity;
import com.ixvivex.kl.data.http.api.IMChatGroupService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.main.KlApplication;
import com.ixvivex.kl.personalhomepage.user.UserInformationActivity;
import com.ixvivex.kl.utils.LogUtils;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.view.helper.DialogHelper;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.Map;

import ixvivex.com.kimsdk.external.personnel.ChatGroup;
import ixvivex.com.kimsdk.storage.DbManager;

public class QRUtils {

    /**
     * 用于将字符串转成二维码图片
     *
     * @param value  要进行转换的字符串
     * @param width  希望转换的图片宽
     * @param height 希望转换的图片高
     * @return 对应字符串的二维码Bitmap实例
     */
    @Nullable
    public static Bitmap encodeQRCode(String value, int width, int height) {
        // Empty text or a zero width or height yields null instead of a call to the encoder.
        if (TextUtils.isEmpty(value) || width == 0 || height == 0) {
            return null;
        }

        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            BitMatrix bitMatrix = multiFormatWriter.encode(value, BarcodeFormat.QR_CODE, width, height);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 用于将二维码解析为字符串
     *
     * @param bitmap 待解析的二维码Bitmap实例
     * @return 对应二维码的字符串，解析失败则返回“”
     */
    public static String decodeQRCode(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        Map<DecodeHintType, String> hints = new Hashtable<>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        // One int per pixel; the stride passed to getPixels equals the width, so rows are packed
        // without padding.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        try {
            Result result = reader.decode(binaryBitmap, hints);
            String qrCodeText = result.getText();// 获取解析后的内容
            // When the decoded text fits ISO-8859-1, its characters are treated as raw bytes and
            // re-read as GB2312. This turns bytes that were read as Latin-1 into Chinese text,
            // while plain ASCII such as "abc" comes out unchanged.
            boolean canDecode = Charset.forName("ISO-8859-1").newEncoder().canEncode(qrCodeText);
            if (canDecode) {
                try {
                    qrCodeText = new String(qrCodeText.getBytes("ISO-8859-1"), "GB2312");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return qrCodeText;
        } catch (NotFoundException e) {
            e.printStackTrace();
            return "";
        } catch (ChecksumException e) {
            e.printStackTrace();
            return "";
        } catch (FormatException e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * 处理扫描二维码后的结果
     *
     *
     *                  qrCodeA : IM-A + 用户userNo;本地跳转给予userNo至用户详情界面
     *                  qrCodeG ：IM-G + 群chatGroupNo；通过接口给予的chatGroupNo,查询群详情，进入群详情界面或群聊天界面
     */
    public static void handleQRCodeResult(final String content) {
        LogUtils.i(content);
        // The prefix is matched with contains and every occurrence is removed, e.g. "IM-A10086"
        // opens the user page for "10086". With IM-A present but no top activity, the string falls
        // through to the later branches.
        if (content.contains("IM-A") && KlApplication.getTopActivity() != null) {
            UserInformationActivity.start(KlApplication.getTopActivity(),content.replace("IM-A",""));
        }else if (content.contains("IM-G")){
            // The group lookup runs on the io scheduler and its result arrives on the main thread;
            // this branch does not check for a top activity before sending the request.
            IMChatGroupService.Factory.api().queryGroupInfoByNo(
                    new KDataBody.Builder()
                            .put("chatGroupNo", content.replace("IM-G",""))
                            .build())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CommonSubscriber<GroupInfoModel>() {
                        @Override
                        protected void onSuccess(ResultBean<GroupInfoModel> result) {
                            LogUtils.i(result.data);
                            localGroupIfExist(result.data);
                        }

                        @Override
                        protected void onFailure(ApiException e) {
                            // Network or API errors are shown only as a toast.
                            ToastManager.getInstance().shortToast(e.getMessage());
                        }
                    });
        }else if (KlApplication.getTopActivity() != null) {
            //其他情况直接显示内容即可
            QRresultActivity.start(KlApplication.getTopActivity(), content);
        }
    }

    /**
     * 根据群编号检查本地是否存在群信息
     */
    private static void localGroupIfExist(final GroupInfoModel groupInfoModel) {
        // The local database query runs on the io scheduler, and the main-thread consumer then
        // picks which screen to open.
        Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(FlowableEmitter<Boolean> emitter) throws Exception {
                ChatGroup chatGroupInfo = DbManager.getInstance().getChatGroupTbManager().searchChatGroup(groupInfoModel.chatGroupNo);
                if (chatGroupInfo != null  && chatGroupInfo.getValide() == 1){
                    //检查群信息是否被删除或已退出群 valide =1 标识存在
                    emitter.onNext(true);
                }else {
                    emitter.onNext(false);
                }
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // Checked again because the top activity can change while the request and
                        // the query run.
                        if (KlApplication.getTopActivity() != null) {
                            // A group that is missing locally or not valid opens group detail
                            // built from the server model; a valid local group opens chat settings
                            // with its number.
                            if (!aBoolean){
                                GroupDetailActivity.start(KlApplication.getTopActivity(), groupInfoModel);
                            }else {
                                ChatSettingActivity.start(KlApplication.getTopActivity(), groupInfoModel.chatGroupNo, 2, 1);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastManager.getInstance().shortToast(throwable.getMessage());
                    }
                });

    }

    /**
     * 处理Activity的扫描结果
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Null means the data is not an IntentIntegrator scan result, so false tells the caller to
        // handle it elsewhere.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult == null) {
            return false;
        }
        String content = scanResult.getContents();
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        // Returns true for any non-empty scan, even when there is no top activity and nothing is
        // dispatched.
        if (KlApplication.getTopActivity() != null) {
            handleQRCodeResult(content);
        }
        return true;
    }

    /**
     * The Activity and framework-Fragment overloads start the scanner directly; only the
     * support-Fragment overload requests permissions first.
     */
    public static void startWithQRCode(final Activity activity) {
        start(new IntentIntegrator(activity));
    }

    public static void startWithQRCode(final Fragment fragment) {
        start(IntentIntegrator.forFragment(fragment));
    }

    public static void startWithQRCode(final android.support.v4.app.Fragment fragment) {
        // The scan starts only from onGranted; if permission is denied, the user sees a toast
        // instead.
        checkPermission(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                start(IntentIntegrator.forSupportFragment(fragment));
            }

            @Override
            public void onDenied() {
                ToastManager.getInstance().shortToast("您拒绝了权限，将不能使用该功能！");
            }
        });
    }

    /**
     * Every scan started here uses QRCodeActivity, reads only QR codes and opens camera index 0.
     */
    private static void start(IntentIntegrator integrator) {
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)
                .setPrompt("将二维码放入框内, 即可自动扫描")//底部文字
                .setCameraId(0)//摄像头
                .setBeepEnabled(true)//扫描成功的「哔哔」声
                .setBarcodeImageEnabled(false)
                .setOrientationLocked(true)//方向锁定
                .setCaptureActivity(QRCodeActivity.class)//自定义扫描Activity
                .initiateScan();
    }

    private static void checkPermission(final PermissionUtils.SimpleCallback simpleCallback) {
        // the library's group names (a platform group name is taken for an undeclared permission and denied)
        PermissionUtils.permission(PermissionConstants.STORAGE,
                PermissionConstants.CAMERA, PermissionConstants.LOCATION)
                .rationale(DialogHelper::showRationaleDialog)
                .callback(simpleCallback)
                .request();
    }

}
