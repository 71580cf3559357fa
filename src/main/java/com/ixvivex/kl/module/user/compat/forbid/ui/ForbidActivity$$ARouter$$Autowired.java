/*
 * ARouter injector that copies the message string and the isLoginUI flag from ForbidActivity's
 * launch Intent into its fields.
 */
package com.ixvivex.kl.module.user.compat.forbid.ui;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ForbidActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ForbidActivity substitute = (ForbidActivity)target;
    // message becomes null when the extra is missing.
    substitute.message = substitute.getIntent().getStringExtra("message");
    // isLoginUI keeps its current value as the default when the extra is absent.
    substitute.isLoginUI = substitute.getIntent().getBooleanExtra("isLoginUI", substitute.isLoginUI);
  }
}
