/*
 * A bean that Gson fills by field name; its setters also let code build or change a message
 * without JSON.
 */
package com.lorvalix.bk.HttpModule.netHelper.Response;

/**
 * One message: lmType 1 from the user, 2 from customer service.
 */
public class LeavingMessageListResponse {
    private String content;
    /**
     * Other values than 1 and 2 are kept as given; nothing here checks the range.
     */
    private int lmType;
    private String createTime;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getLmType() {
        return lmType;
    }

    public void setLmType(int lmType) {
        this.lmType = lmType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
