package com.ixvivex.kl.personalhomepage.model;

/**
 * 实名信息（im-act/queryID）；expire 为 true 表示证件有有效期 indate
 */
public class QueryIdModel {
    public String name;
    public String idType;
    public String idNo;
    public String issueOrg;
    public boolean expire;
    public String indate;

    public String getName() {
        return name;
    }

    public String getIdType() {
        return idType;
    }

    public String getIdNo() {
        return idNo;
    }

    public String getIssueOrg() {
        return issueOrg;
    }

    public boolean isExpire() {
        return expire;
    }

    public String getIndate() {
        return indate;
    }
}
