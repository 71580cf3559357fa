/*
 * Holds the listener, view and join point from MarriageDetailActivity$5.onClick and, when run,
 * unpacks them from state to call onClick_aroundBody0, returning null because that body is void.
 */
package com.ixvivex.kl.search.marriage;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarriageDetailActivity$5$AjcClosure1 extends AroundClosure {
  public MarriageDetailActivity$5$AjcClosure1(Object[] args) {
    super(args);
  }
  
  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    MarriageDetailActivity$5 ajc$this = (MarriageDetailActivity$5) state[0];
    MarriageDetailActivity$5.onClick_aroundBody0(ajc$this,(android.view.View) state[1],(JoinPoint) state[2]);
    return null;
  }
}
