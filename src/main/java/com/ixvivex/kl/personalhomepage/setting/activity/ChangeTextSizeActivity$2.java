/*
 * Handles clicks on the dialog's confirm button, routed through the click aspect the same way as
 * the cancel listener. The closure calls onClick_aroundBody0, which closes the dialog and maps the
 * activity's nowPosition to a scale factor. It saves that factor under "textSize" in the
 * "coolchat_textsize" preferences, then relaunches the app and kills the current process.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ChangeTextSizeActivity$2 implements View.OnClickListener {

    private static JoinPoint.StaticPart ajc$tjp_0 = null;

    final ChangeTextSizeActivity activity;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("ChangeTextSizeActivity.java", ChangeTextSizeActivity$2.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                        "com.ixvivex.kl.personalhomepage.setting.activity.ChangeTextSizeActivity$2", "android.view.View", "arg0",
                        "", "void"), 221);
    }

    ChangeTextSizeActivity$2(final ChangeTextSizeActivity activity) {
        this.activity = activity;
    }

    // Confirm button: saves the chosen scale and restarts the app to apply it.
    static final void onClick_aroundBody0(ChangeTextSizeActivity$2 listener, View view, JoinPoint point) {
        listener.activity.niftyDialog.dismiss();

        // Mode 0 is Context.MODE_PRIVATE. The activity's layout listener reads this same file and
        // key back.
        SharedPreferences.Editor editor = listener.activity.getSharedPreferences("coolchat_textsize", 0).edit();

        // Each label maps to one factor, for example "big" to 1.15. Any other value writes
        // nothing, so an earlier stored factor stays.
        if (listener.activity.nowPosition.equals("smallest")) {
            editor.putFloat("textSize", 0.85f);
        } else if (listener.activity.nowPosition.equals("small")) {
            editor.putFloat("textSize", 0.95f);
        } else if (listener.activity.nowPosition.equals("standard")) {
            editor.putFloat("textSize", 1f);
        } else if (listener.activity.nowPosition.equals("big")) {
            editor.putFloat("textSize", 1.15f);
        } else if (listener.activity.nowPosition.equals("biggest")) {
            editor.putFloat("textSize", 1.25f);
        }

        // commit writes synchronously, so the value is persisted before the process is killed
        // below.
        editor.commit();
        editor.apply();

        Intent i = listener.activity.getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(listener.activity.getBaseContext().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        listener.activity.startActivity(i);
        // Killing the process after starting the launch intent makes the app come back in a fresh
        // process.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    // Hands the click to the click aspect, which runs the body above.
    @Override
    public void onClick(View view) {
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, view);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = {this, view, point};
            manager.methodAroundClick(new ChangeTextSizeActivity$2$AjcClosure1(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
