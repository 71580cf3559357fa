/*
 * Handles the clear button on the storage screen. onClick wraps the click in a join point and
 * ClearCacheClickClosure and passes them to AspectViewClickManager's around advice, which runs
 * handleClick when it proceeds. handleClick empties the internal cache and the image caches, shows
 * a success toast and closes the activity.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.annotation.SuppressLint;
import android.view.View;

import com.blankj.utilcode.util.CleanUtils;
import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.toast.ToastManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ClearCacheClickListener implements View.OnClickListener {
    final CleanStorageActivity activity;

    ClearCacheClickListener(CleanStorageActivity activity) {
        this.activity = activity;
    }

    /**
     * Created once in the static initializer and shared by every click's join point.
     */
    private static JoinPoint.StaticPart clickJoinPoint = null;

    static {
        initJoinPoint();
    }

    private static void initJoinPoint() {
        Factory factory = new Factory("CleanStorageActivity.java", ClearCacheClickListener.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.personalhomepage.setting.activity.CleanStorageActivity$1", "android.view.View", "v", "", "void"), 83);
    }

    /**
     * Clears the internal cache, the in-memory images, then the image disk cache, all on the
     * calling thread, before reporting success.
     */
    static final void handleClick(ClearCacheClickListener clearCacheClickListener, View v, JoinPoint joinPoint) {
            CleanUtils.cleanInternalCache();
            ImageManager.getInstance().clearMemory();
            ImageManager.getInstance().clearDiskCache();
            // The toast reads its text from the activity before finish is called on it.
            ToastManager.getInstance().shortToast(clearCacheClickListener.activity.getString(R.string.clean_succeed));
            clearCacheClickListener.activity.finish();
        }

    @Override
      @SuppressLint({"CheckResult"})
      public  void onClick(View v){
        try {
            // the click is routed through the click aspect, which runs handleClick
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] state = {this, v,joinPoint};
            ClearCacheClickClosure  closure = new ClearCacheClickClosure(state);
            // linkClosureAndJoinPoint binds the closure to the join point so the advice can
            // proceed into ClearCacheClickClosure.run.
            manager.methodAroundClick(closure.linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }

        }

    /**
     * Rethrows the Throwable as is; the generic cast is erased, so checked exceptions pass without
     * wrapping.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
    }
