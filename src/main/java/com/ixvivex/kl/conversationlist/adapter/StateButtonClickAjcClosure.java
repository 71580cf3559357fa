/*
 * Holds the state-button listener, the clicked view and the join point; run casts them back in
 * that order and invokes that listener's click body.
 */
package com.ixvivex.kl.conversationlist.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class StateButtonClickAjcClosure extends AroundClosure { public StateButtonClickAjcClosure(Object[] args) { super(args); } public Object run(Object[] args) { Object[] state = this.state;StateButtonClickListener.onClick_aroundBody0((StateButtonClickListener) state[0], (View) state[1], (JoinPoint) state[2]); return null; } }
