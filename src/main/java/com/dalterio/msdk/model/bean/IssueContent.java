/*
 * Carries a single ticket text. The setter returns this, so calls can be chained.
 */
package com.dalterio.msdk.model.bean;

/**
 * 客服工单内容
 */
public class IssueContent {
    private String content;

    public String getContent() {
        return content;
    }

    public IssueContent setContent(String content) {
        this.content = content;
        return this;
    }
}
