/*
 * Connects the around-click handler back to SettingsActivity.onClickBody by casting the stored
 * activity, view and join point out of the state array.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SettingsActivityClickClosure extends AroundClosure
  {
    public SettingsActivityClickClosure (Object[] args)
    {
      super (args);
    }

    @Override
    public Object run (Object[] args)
    {
      Object[] state = this.state;
      SettingsActivity.onClickBody (((SettingsActivity) state[0]), (View) state[1], ((JoinPoint) state[2]));
      return null;
    }
  }
