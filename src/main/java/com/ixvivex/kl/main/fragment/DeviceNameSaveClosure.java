/*
 * Carries a device-name save click through the around advice. Its run method unpacks the listener,
 * view and join point stored in state and calls DeviceNameSaveListener.onClickBody.
 */
package com.ixvivex.kl.main.fragment;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DeviceNameSaveClosure extends AroundClosure {

    public DeviceNameSaveClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        DeviceNameSaveListener.onClickBody((DeviceNameSaveListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
