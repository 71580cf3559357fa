/*
 * Closure that the click aspect runs to perform HomeFragment's click body, unpacking the fragment,
 * view and join point stored by HomeFragment.onClick.
 */
package com.ixvivex.kl.main.fragment;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class HomeFragment$AjcClosure1 extends AroundClosure
{
  public HomeFragment$AjcClosure1(Object[] args)
  {
    super(args);
  }
  
  @Override
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    HomeFragment.onClick_aroundBody0((HomeFragment)state[0], (View)state[1], (JoinPoint)state[2]);
    return null;
  }
}
