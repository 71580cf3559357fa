/*
 * Connects the around-click handler back to ExitClickListener.onClickBody by unpacking listener,
 * view and join point from the stored state array.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExitClickListenerClosure extends AroundClosure {
    public ExitClickListenerClosure(Object[] args) {
      super(args);
    }

    @Override
    public Object run(Object[] args) {
      Object[] state = this.state;
      ExitClickListener.onClickBody((ExitClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
      return null;
    }
  }
