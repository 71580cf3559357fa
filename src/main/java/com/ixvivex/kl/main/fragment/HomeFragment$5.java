/*
 * Click listener for the reorder popup's submit button, whose body only dismisses the popup so
 * that HomeFragment's dismiss listener applies the new title order. onClick does not run that body
 * directly: it builds a join point from the static part prepared in the static initializer, packs
 * this listener, the view and the join point into HomeFragment$5$AjcClosure1, and passes the
 * closure to AspectViewClickManager.methodAroundClick. The closure's run method then calls
 * onClick_aroundBody0. Each popup built by HomeFragment.showHomeTitle gets its own listener
 * holding that popup.
 */
package com.ixvivex.kl.main.fragment;

import android.view.View;
import android.widget.PopupWindow;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class HomeFragment$5
  implements View.OnClickListener
{
  /**
   * Describes the onClick execution; filled once by ajc$preClinit from the static initializer,
   * before any onClick can build a join point from it.
   */
  private static JoinPoint.StaticPart ajc$tjp_0 = null;
  final HomeFragment homeFragment;
  /**
   * The popup this submit button closes; each popup gets its own listener instance.
   */
  final PopupWindow homeTitle;
  
  static
  {
    ajc$preClinit();
  }
  
  HomeFragment$5(HomeFragment homeFragment, PopupWindow homeTitle)
  {
    this.homeFragment = homeFragment;
    this.homeTitle = homeTitle;
  }
  
  private static void ajc$preClinit()
  {
    Factory factory = new Factory("HomeFragment.java", HomeFragment$5.class);
    ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.main.fragment.HomeFragment$5", "android.view.View", "v", "", "void"), 343);
  }
  
  // Rebuilds the pager pages in the order chosen in the popup
  static final void onClick_aroundBody0(HomeFragment$5 listener, View view, JoinPoint joinPoint)
  {
    // The popup's dismiss listener rebuilds mFragments in the order of titleIds and
    // refreshes the title bar.
    listener.homeTitle.dismiss();
  }
  
  @Override
  public void onClick(View view)
  {
    try
    {
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
      AspectViewClickManager manager = AspectViewClickManager.aspectOf();
      // Element order must match the indices HomeFragment$5$AjcClosure1.run casts back: listener,
      // view, join point.
      Object[] args = new Object[3];
      args[0] = this;
      args[1] = view;
      args[2] = joinPoint;
      manager.methodAroundClick(new HomeFragment$5$AjcClosure1(args).linkClosureAndJoinPoint(69648));
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }
  
  /**
   * Throws the given throwable unchanged, checked or not, because the cast to T is erased; the
   * RuntimeException return type only lets callers write throw.
   */
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
