/*
 * An AspectJ AroundClosure. When the click advice proceeds, it unpacks the listener, view and join
 * point from its state array and runs SearchResultActivity$1's click body.
 */
package com.ixvivex.kl.contactlist.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SearchResultActivity$1$AjcClosure1 extends AroundClosure {
   public SearchResultActivity$1$AjcClosure1(Object[] closureState) {
      super(closureState);
   }

   @Override
   public Object run(Object[] args) {
      Object[] closureState = this.state;
      SearchResultActivity$1.onClick_aroundBody0((SearchResultActivity$1)closureState[0], (View)closureState[1], (JoinPoint)closureState[2]);
      return null;
   }
}
