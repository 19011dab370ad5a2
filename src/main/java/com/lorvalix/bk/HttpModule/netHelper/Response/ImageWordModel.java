/*
 * Gson fills the fields by name from a JSON article; all but the read count are read-only.
 */
package com.lorvalix.bk.HttpModule.netHelper.Response;

/**
 * One article of the image-text lists.
 */
public class ImageWordModel {
    private int imageTextId;
    private String title;
    private int readedNum;
    private String headUrl;
    private String content;
    private String contentUrl;

    public int getImageTextId() {
        return imageTextId;
    }

    public String getTitle() {
        return title;
    }

    public int getReadedNum() {
        return readedNum;
    }

    /**
     * Lets a caller overwrite the parsed count in place, e.g. with newReadedNum from an
     * addReadedNum answer.
     */
    public void setReadedNum(int readedNum) {
        this.readedNum = readedNum;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getContent() {
        return content;
    }

    public String getContentUrl() {
        return contentUrl;
    }
}
