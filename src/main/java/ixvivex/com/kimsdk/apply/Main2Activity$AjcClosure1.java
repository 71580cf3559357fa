/*
 * Adapts the click aspect's around-advice to Main2Activity: run unpacks the stored state array and
 * invokes the real click body, returning null for the void method.
 */
package ixvivex.com.kimsdk.apply;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class Main2Activity$AjcClosure1 extends AroundClosure {

	public Main2Activity$AjcClosure1(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
 		Object[] state = this.state;
		// Indices 0, 1 and 2 must match the order of the state array built in
		// Main2Activity.onClick.
		Main2Activity.onClickAroundBody((Main2Activity)state[0], (View)state[1], (JoinPoint)state[2]);
 		return null;
	}
}
