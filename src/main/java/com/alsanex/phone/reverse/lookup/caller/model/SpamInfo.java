/*
 * Holds a caller's name and call type as read from a record. The fields are protected so that
 * NamedItem can fill them in after construction.
 */
package com.alsanex.phone.reverse.lookup.caller.model;

/**
 * What a caller-detail record says of a caller: its name and its call type (the message), such
 * as "Telemarketer".
 */
public class SpamInfo {
    protected String name;
    protected String message;

    public SpamInfo(String name, String message) {
        this.name = name;
        this.message = message;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }
}
