/*
 * Around closure for the permission-checked save: run unpacks the activity, URL, source type and
 * join point, in construction order, into saveImageToPhoneBody.
 */
package com.ixvivex.kimui.ui.activity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SaveImageToPhoneClosure extends AroundClosure {
    public SaveImageToPhoneClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        ImageGalleryActivity.saveImageToPhoneBody((ImageGalleryActivity) state[0], (String) state[1], (String) state[2], (JoinPoint) state[3]);
        return null;
    }

}
