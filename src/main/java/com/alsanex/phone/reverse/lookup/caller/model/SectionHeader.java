/*
 * Holds a heading's text. ResultAdapter draws it with the header layout and reports it disabled,
 * so taps on it do nothing.
 */
package com.alsanex.phone.reverse.lookup.caller.model;

/**
 * A heading row over a group of rows.
 */
public class SectionHeader implements ListItem {
    private final String title;

    public SectionHeader(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
