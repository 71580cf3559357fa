/*
 * Empty view model whose class InputPassActivity returns from getViewModelClass.
 */
package com.ixvivex.kl.module.user.compat.setpass.aac;

import com.ixvivex.kuliaobase.base.aac.BaseViewModel;

public class InputPassViewModel extends BaseViewModel {
}
