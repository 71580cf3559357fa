/*
 * Holds the listener, the view and the join point in the state array and, when run, unpacks them
 * in that order and calls ListItemClickListener.handleClick, returning null. The order must match
 * the array built in ListItemClickListener.onClick.
 */
package com.ixvivex.kimui.widget.dialog;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings({"all", "unchecked"})
public class ListItemClickClosure extends AroundClosure {

    public ListItemClickClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        ListItemClickListener listener = (ListItemClickListener) state[0];
        View v = (View) state[1];
        JoinPoint thisJoinPoint = (JoinPoint) state[2];
        ListItemClickListener.handleClick(listener, v, thisJoinPoint);
        return null;
    }

}
