/*
 * Sets the activity's ruid, oldPasswd and actNo fields from the same-named string extras of its
 * launching Intent. An absent extra leaves its field null, because getStringExtra returns null.
 */
package com.ixvivex.kl.module.user.compat.inputphone.ui;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class InputPhoneActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    InputPhoneActivity substitute = (InputPhoneActivity)target;
    substitute.ruid = substitute.getIntent().getStringExtra("ruid");
    substitute.oldPasswd = substitute.getIntent().getStringExtra("oldPasswd");
    substitute.actNo = substitute.getIntent().getStringExtra("actNo");
  }
}
