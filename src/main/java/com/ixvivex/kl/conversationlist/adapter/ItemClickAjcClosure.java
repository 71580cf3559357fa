/*
 * Holds the item-click listener, the clicked view and the join point as closure state; run unpacks
 * them in that order and calls the listener's click body.
 */
package com.ixvivex.kl.conversationlist.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ItemClickAjcClosure extends AroundClosure { public ItemClickAjcClosure(Object[] args) { super(args); } public Object run(Object[] args) { Object[] state = this.state;ItemClickListener.onClick_aroundBody0((ItemClickListener) state[0], (View) state[1], (JoinPoint) state[2]); return null; } }
