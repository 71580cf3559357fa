package com.ixvivex.kl.contactlist.model;

import java.io.Serializable;
import java.util.List;

/**
 * Result of im-act/queryInfo: how the account verifies friend requests ("A" add directly,
 * "V" request, "Q" answer questions) and its questions.
 */
public class UserInfoDetailModel {
    private String friendVerifyMode;
    private List<QuestionModel> questions;

    public String getFriendVerifyMode() {
        return friendVerifyMode;
    }

    public List<QuestionModel> getQuestions() {
        return questions;
    }

    /**
     * A question and the MD5 of its answer; passed on in an intent extra.
     */
    public static class QuestionModel implements Serializable {
        private String question;
        private String answerDigest;

        public String getQuestion() {
            return question;
        }

        public String getAnswerDigest() {
            return answerDigest;
        }
    }
}
