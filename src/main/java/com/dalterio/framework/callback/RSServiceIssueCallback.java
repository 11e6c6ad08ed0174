/*
 * Called with the submitted IssueContent once submission succeeds; the interface has no failure
 * method.
 */
package com.dalterio.framework.callback;

import com.dalterio.msdk.model.bean.IssueContent;

/**
 * 客服工单提交回调
 */
public interface RSServiceIssueCallback {
    void onSubmitSuccess(IssueContent issueContent);
}
