/*
 * A mutable bean that pairs a tab's text with two icon ids; the ids stay 0 and the text null until
 * the setters run.
 */
package com.lorvalix.bk.model;

public class TabEntity {

    private String text;
    private int normalIconId;
    private int selectIconId;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getNormalIconId() {
        return normalIconId;
    }

    public void setNormalIconId(int normalIconId) {
        this.normalIconId = normalIconId;
    }

    public int getSelectIconId() {
        return selectIconId;
    }

    public void setSelectIconId(int selectIconId) {
        this.selectIconId = selectIconId;
    }
}
