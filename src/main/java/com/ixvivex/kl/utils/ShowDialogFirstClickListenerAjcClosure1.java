/*
 * State holds listener, view and join point in that order; run ignores its args and forwards that
 * state to ShowDialogFirstClickListener.onClickBody, returning null.
 */
package com.ixvivex.kl.utils;

import org.aspectj.runtime.internal.AroundClosure;

public class ShowDialogFirstClickListenerAjcClosure1 extends AroundClosure {//预编译 预编译 aop    

  public ShowDialogFirstClickListenerAjcClosure1(Object[] args) {    
    super(args);    
  }    

  @Override
  public Object run(Object[] args) {           
    Object[] state = this.state;    
    ShowDialogFirstClickListener.onClickBody((ShowDialogFirstClickListener)state[0],(android.view.View)state[1],(org.aspectj.lang.JoinPoint)state[2]);    
    return null;    
  }    
}
