package com.privenex.freecache.ui.listDialog;

/**
 * A row of a list dialog: an item with an id, or a header, which has none.
 */
public class Entry {
    private final String mId;
    private final String mTitle;

    public Entry(String title) {
        this(null, title);
    }

    public Entry(String id, String title) {
        mId = id;
        mTitle = title;
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }
}
