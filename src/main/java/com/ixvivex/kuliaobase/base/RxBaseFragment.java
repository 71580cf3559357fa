package com.ixvivex.kuliaobase.base;

import com.trello.rxlifecycle2.components.support.RxFragment;

/**
 * Fragment 基类：提供 bindToLifecycle()，请求随页面生命周期结束
 */
public class RxBaseFragment extends RxFragment {
}
