/*
 * Saves a new name for one bound device when the name editor's save view is clicked. onClick wraps
 * itself, the view and a join point in a DeviceNameSaveClosure and hands it to
 * AspectViewClickManager's around handler. The closure then calls onClickBody, which reads the
 * fragment's name field and either shows a toast or posts the rename. The listener is tied to one
 * list position when it is created.
 */
package com.ixvivex.kl.main.fragment;

import android.view.View;

import com.blankj.utilcode.util.StringUtils;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.toast.ToastManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class DeviceNameSaveListener implements View.OnClickListener {

    private static JoinPoint.StaticPart clickJoinPoint = null;

    static {
        preClinit();
    }

    private static void preClinit() {
        Factory factory = new Factory("HealthyFragment.java", DeviceNameSaveListener.class);

        clickJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.main.fragment.HealthyFragment$15", "android.view.View", "v", "", "void"), 1293);
    }

    final HealthyFragment healthyFragment;

    /**
     * An index into the fragment's bindDevicesBeanList, fixed at construction. It must still be a
     * valid index when the click arrives, or get throws.
     */
    final int position;

    DeviceNameSaveListener(HealthyFragment healthyFragment, int position) {
        this.healthyFragment = healthyFragment;
        this.position = position;
    }

    static final void onClickBody(DeviceNameSaveListener deviceNameSaveListener, View view,
                                  JoinPoint joinPoint) {

        // The text is trimmed first, so input of only spaces becomes "" and gets the
        // input_devicename toast instead of an update.
        String newName = deviceNameSaveListener.healthyFragment.mEtName_HealthEdit.getText().toString().trim();
        if (StringUtils.isEmpty(newName)) {
            ToastManager.getInstance().shortToast(deviceNameSaveListener.healthyFragment.getString(R.string
                    .input_devicename));
        } else {
            // The device id is read from the list entry at position, not from the clicked view.
            // The fragment's postUpdateDeviceName receives that id together with the trimmed name.
            deviceNameSaveListener.healthyFragment.postUpdateDeviceName(
                    deviceNameSaveListener.healthyFragment.bindDevicesBeanList.get(deviceNameSaveListener.position).getDeviceId(),
                    newName);

        }
    }

    @Override
    public void onClick(View view) {
        try {
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, view);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = {this, view, joinPoint};
            manager.methodAroundClick(new DeviceNameSaveClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
