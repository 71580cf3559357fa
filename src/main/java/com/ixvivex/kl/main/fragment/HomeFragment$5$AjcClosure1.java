/*
 * Closure that the click aspect runs to perform the submit button's click body, unpacking the
 * listener, view and join point that HomeFragment$5.onClick stored.
 */
package com.ixvivex.kl.main.fragment;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class HomeFragment$5$AjcClosure1 extends AroundClosure
{
  public HomeFragment$5$AjcClosure1(Object[] args)
  {
    super(args);
  }
  
  @Override
  public Object run(Object[] args)
  {
    // State slots 0, 1 and 2 must match the order of the array built in HomeFragment$5.onClick.
    Object[] state = this.state;
    HomeFragment$5.onClick_aroundBody0((HomeFragment$5)state[0], (View)state[1], (JoinPoint)state[2]);
    return null;
  }
}
