package com.ixvivex.kl.personalhomepage.model;

import java.util.List;

/**
 * im-act/queryInfo 的返回：好友验证方式与验证问题
 */
public class QueryVerifyModeModel {
    public String friendVerifyMode;
    public List<ProblemSettingsModel> questions;

    public List<ProblemSettingsModel> getQuestions() {
        return questions;
    }
}
