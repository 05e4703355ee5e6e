/*
 * The no-argument form leaves the name, location and label null, and of these only the location
 * can be set afterwards.
 */
package com.alsanex.phone.reverse.lookup.caller.model;

/**
 * The scraper's name for a Person: its extras are the person's label.
 */
public class ContactItem extends Person {

    public ContactItem() {
        this(null, null, null);
    }

    public ContactItem(String name, String location, String extras) {
        super(name, location, extras);
    }
}
