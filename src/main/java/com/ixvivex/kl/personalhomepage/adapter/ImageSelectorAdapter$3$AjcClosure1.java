/*
 * Closure that lets the click advice proceed to the delete icon's real handling by passing its
 * stored listener, view and join point to handleDelete.
 */
package com.ixvivex.kl.personalhomepage.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ImageSelectorAdapter$3$AjcClosure1 extends AroundClosure {
    public ImageSelectorAdapter$3$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        ImageSelectorAdapter$3.handleDelete((ImageSelectorAdapter$3) state[0], (android.view.View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
