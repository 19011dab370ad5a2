/*
 * Gson fills the two private fields by name from a JSON tab object; the getters only expose them.
 */
package com.lorvalix.bk.HttpModule.netHelper.Response;

/**
 * One category tab.
 */
public class CategoryInfoResponse {
    private int categoryId;
    private String title;

    public int getCategoryId() {
        return categoryId;
    }

    public String getTitle() {
        return title;
    }
}
