/*
 * AspectJ around-closure for ConnectLogActivity clicks: running it calls onClick_aroundBody0 with
 * the activity, view and join point kept in its state array.
 */
package ixvivex.com.kimsdk.apply;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ConnectLogActivity$AjcClosure1 extends AroundClosure
{
    public ConnectLogActivity$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Reads the state stored at construction, not the run argument; returns null because the
        // click body is void.
        Object[] state = this.state;
        ConnectLogActivity.onClick_aroundBody0((ConnectLogActivity)state[0], (View)state[1], (JoinPoint)state[2]);
        return null;
    }
}
