/*
 * Runs the publish button of PublishDynamicActivity: it checks the typed text and the picked
 * photos, then starts either a text post or a photo upload followed by a post. As with the dialog
 * listeners, each click goes through AspectViewClickManager with a JoinPoint built from a static
 * part set up once, when the class loads. Only onClick_aroundBody0 does the work.
 */
package com.ixvivex.kl.dynamic.ui;

import android.view.View;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.ixvivex.kl.utils.AppUtils;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.toast.ToastManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 发布按钮点击
 */
class SubmitClickListener implements View.OnClickListener {
    private static JoinPoint.StaticPart clickStaticPart = null;
    final PublishDynamicActivity activity;

    static {
        initStaticPart();
    }

    // 构建 onClick 的切面连接点信息
    private static void initStaticPart() {
        Factory factory = new Factory("PublishDynamicActivity.java", SubmitClickListener.class);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.dynamic.ui.SubmitClickListener",
                        "android.view.View", "view", "", "void"), 291);
    }

    SubmitClickListener(PublishDynamicActivity activity) {
        this.activity = activity;
    }

    static final void onClick_aroundBody0(SubmitClickListener listener, View v, JoinPoint point) {
        PublishDynamicActivity activity = listener.activity;
        // Overwrites content with the trimmed text passed through AppUtils.ToDBC, so the posted
        // text is the converted form.
        activity.content = AppUtils.ToDBC(activity.mWordMessage.getEditableText().toString().trim());
        // The label is visible only while the text is over 1000 characters, as set by the
        // TextWatcher, so posting is blocked.
        if (activity.mLimitLength.getVisibility() == View.VISIBLE){
            ToastManager.getInstance().shortToast(R.string.word_count_than_limit);
        }else if (!StringUtils.isEmpty(activity.content) || activity.mPhotos.size() > 0){
            // The loading dialog cannot be cancelled, so it stays up until a success or failure
            // callback dismisses it.
            activity.loadingDialog().setCancelable(false);
            activity.showLoadingDialogBase(R.string.publish_ing);
            KeyboardUtils.hideSoftInput(activity);
            // A text-only post goes straight to postDynmAdd without a network check.
            if (activity.mPhotos.size() <= 0){
                activity.contentType = "TEXT";
                activity.postDynmAdd();
            }else {
                activity.contentType = "IMG";
                // Without a network, hasNet shows its error toast and the loading dialog is
                // closed, so nothing is uploaded.
                if (activity.hasNet()){
                    activity.ImageUpload();
                }else {
                    activity.dismissLoadingDialogBase();
                }
            }
        }else{
            ToastManager.getInstance().shortToast(R.string.not_allow_empty);
        }
    }

    // 点击先交给 AspectViewClickManager 切面处理，再执行 onClick_aroundBody0
    @Override
    public void onClick(View v){
        try {
            JoinPoint point = Factory.makeJP(clickStaticPart, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = {this, v, point};
            manager.methodAroundClick(new SubmitClickListener$AjcClosure1(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Any Throwable from the aspect or the body is rethrown as it is.
            throw rethrow(throwable);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception pass out of onClick without being declared.
        throw (T) thrown;
    }
}
