/*
 * Adds setters to SpamInfo and calls its message the description, so getDescription and getMessage
 * always return the same field.
 */
package com.alsanex.phone.reverse.lookup.caller.model;

/**
 * The scraper's name for a SpamInfo that it fills as it reads: the description is the message.
 */
public class NamedItem extends SpamInfo {

    public NamedItem(String name, String description) {
        super(name, description);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return message;
    }

    public void setDescription(String description) {
        this.message = description;
    }
}
