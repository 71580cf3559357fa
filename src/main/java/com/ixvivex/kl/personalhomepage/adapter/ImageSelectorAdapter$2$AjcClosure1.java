/*
 * Closure that lets the click advice proceed to the photo listener's real click handling.
 */
package com.ixvivex.kl.personalhomepage.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * 点击事件切片
 */

public class ImageSelectorAdapter$2$AjcClosure1 extends AroundClosure {
    public ImageSelectorAdapter$2$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The state slots follow the array order built in onClick: listener, then view, then join
        // point.
        ImageSelectorAdapter$2.handleClick((ImageSelectorAdapter$2) state[0], (android.view.View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
