package com.alsanex.phone.reverse.lookup.caller.model;

/**
 * A row of the result list: the main result, an associated name, a section header or a button.
 */
public interface ListItem {
}
