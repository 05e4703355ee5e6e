/*
 * Holds one associated name with its location and label; the name and label are fixed, while the
 * location can be replaced later. NAME_COMPARATOR casts every item it compares to Person, so it
 * suits only lists that hold Persons alone. A null name makes it throw.
 */
package com.alsanex.phone.reverse.lookup.caller.model;

import java.util.Comparator;

/**
 * A name that a source associates with the number, with its location and a label such as
 * "Age Range: 40-44".
 */
public class Person implements ListItem {
    /** Sorts persons by name, ignoring case. */
    public static final Comparator<ListItem> NAME_COMPARATOR =
            Comparator.comparing(item -> ((Person) item).getName(), String.CASE_INSENSITIVE_ORDER);

    private final String name;
    private String location;
    private final String label;

    public Person(String name, String location, String label) {
        this.name = name;
        this.location = location;
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLabel() {
        return label;
    }
}
