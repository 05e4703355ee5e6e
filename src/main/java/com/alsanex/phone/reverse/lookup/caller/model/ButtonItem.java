/*
 * Holds the label and icon of the list's button row. ResultAdapter draws the icon to the right of
 * the label and gives the row its tap action.
 */
package com.alsanex.phone.reverse.lookup.caller.model;

import android.graphics.drawable.Drawable;

/**
 * A row that acts as a button: a label with an icon.
 */
public class ButtonItem implements ListItem {
    private final int id;
    private final String label;
    private final Drawable icon;

    public ButtonItem(int id, String label, Drawable icon) {
        this.id = id;
        this.label = label;
        this.icon = icon;
    }

    public String getLabel() {
        return label;
    }

    public Drawable getIcon() {
        return icon;
    }
}
