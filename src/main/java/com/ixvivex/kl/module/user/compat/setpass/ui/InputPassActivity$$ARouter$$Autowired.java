/*
 * Fills an InputPassActivity's six injected fields from string extras of the intent that launched
 * it. Each extra is read under the same key as its field name. The SerializationService is looked
 * up through ARouter first, but none of the fields here are filled through it.
 */
package com.ixvivex.kl.module.user.compat.setpass.ui;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class InputPassActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The cast throws ClassCastException if target is not an InputPassActivity.
    InputPassActivity substitute = (InputPassActivity)target;
    // getStringExtra returns null for a key absent from the intent, so any of these fields may end
    // up null.
    substitute.phone = substitute.getIntent().getStringExtra("phone");
    substitute.verifyCode = substitute.getIntent().getStringExtra("verifyCode");
    substitute.ruid = substitute.getIntent().getStringExtra("ruid");
    substitute.oldPasswd = substitute.getIntent().getStringExtra("oldPasswd");
    substitute.uuid = substitute.getIntent().getStringExtra("uuid");
    substitute.actNo = substitute.getIntent().getStringExtra("actNo");
  }
}
