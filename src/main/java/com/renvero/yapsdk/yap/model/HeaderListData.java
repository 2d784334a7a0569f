package com.renvero.yapsdk.yap.model;

/** A list row: a header with a title, or (in the subclasses) an item. */
public class HeaderListData {
    private String title;

    public HeaderListData() {
    }

    /**
     * A header row. The shown subclasses never pass a title, so theirs stays null.
     */
    public HeaderListData(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
