/*
 * Copies seven string extras from the launching intent into the InputDataActivity fields of the
 * same names. Those fields later feed the submitted form and the request header. The activity asks
 * for this injection through KIMRouter.inject at the start of initView, so the fields are unset
 * before that.
 */
package com.ixvivex.kl.module.user.compat.inputdata.ui;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class InputDataActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    InputDataActivity substitute = (InputDataActivity)target;
    // getStringExtra returns null for a missing key, so any absent extra leaves its field null.
    substitute.phone = substitute.getIntent().getStringExtra("phone");
    substitute.verifyCode = substitute.getIntent().getStringExtra("verifyCode");
    substitute.password = substitute.getIntent().getStringExtra("password");
    substitute.ruid = substitute.getIntent().getStringExtra("ruid");
    substitute.oldPasswd = substitute.getIntent().getStringExtra("oldPasswd");
    substitute.uuid = substitute.getIntent().getStringExtra("uuid");
    substitute.actNo = substitute.getIntent().getStringExtra("actNo");
  }
}
