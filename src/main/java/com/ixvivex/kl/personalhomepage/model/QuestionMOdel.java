package com.ixvivex.kl.personalhomepage.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 已设置的密保问题（im-act/querySecurityQuestion）；列表为空表示未设置
 */
public class QuestionMOdel implements Serializable {
    public List<QuestionBean> questionList = new ArrayList<>();

    public List<QuestionBean> getQuestionList() {
        return questionList;
    }

    public static class QuestionBean implements Serializable {
        public int number;
        public String question;

        public int getNumber() {
            return number;
        }

        public String getQuestion() {
            return question;
        }
    }
}
