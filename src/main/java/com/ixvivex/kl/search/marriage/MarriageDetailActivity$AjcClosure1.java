/*
 * Holds the activity, the clicked view and the join point from MarriageDetailActivity.onClick and,
 * when run, unpacks them from state to call onClick_aroundBody0, returning null.
 */
package com.ixvivex.kl.search.marriage;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarriageDetailActivity$AjcClosure1 extends AroundClosure {
  public MarriageDetailActivity$AjcClosure1(Object[] args) {
    super(args);
  }
  
  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    MarriageDetailActivity ajc$this = (MarriageDetailActivity) state[0];
    MarriageDetailActivity.onClick_aroundBody0(ajc$this,(android.view.View) state[1],(JoinPoint) state[2]);
    return null;
  }
}
