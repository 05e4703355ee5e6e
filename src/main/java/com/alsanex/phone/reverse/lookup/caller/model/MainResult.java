/*
 * Holds the caller's merged record, which is shown as the first result row. The name, location,
 * line type and carrier can be replaced as sources report them, but the details are fixed at
 * construction. getTitle and getSummary combine these fields into display text.
 */
package com.alsanex.phone.reverse.lookup.caller.model;

/**
 * The caller as all sources together describe it: name, location, line type (type), carrier
 * (subtype) and details (note).
 */
public class MainResult implements ListItem {
    private String name;
    private String location;
    private String type;
    private String subtype;
    /**
     * Final, so no setter can change the details once the record is built.
     */
    private final String note;

    /**
     * lineType is stored as type and carrier as subtype, the order in which getTitle prints them.
     */
    public MainResult(String name, String location, String lineType, String carrier, String details) {
        this.name = name;
        this.location = location;
        this.type = lineType;
        this.subtype = carrier;
        this.note = details;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getNote() {
        return note;
    }

    /**
     * Returns the same value as getNote; ResultAdapter joins it under the title in the row's third
     * line.
     */
    public String getLabel() {
        return note;
    }

    /**
     * The line type with the carrier in brackets, for example "Wireless (Verizon)"; either one
     * alone when the other is missing, and null when both are.
     */
    public String getTitle() {
        if (type == null || subtype == null) {
            return type != null ? type : subtype;
        }
        return type + " (" + subtype + ")";
    }

    /**
     * The location, then the details on a line of their own.
     */
    public String getSummary() {
        String summary = location != null ? location : "";
        // A blank note adds nothing, so "BOSTON, MA" with a note of "  " stays "BOSTON, MA".
        if (note != null && !note.trim().isEmpty()) {
            summary = summary + "\n" + note;
        }
        // The trim drops the leading line break when the location is missing: a null location with
        // the note "Landline" gives "\nLandline", which is returned as "Landline". With neither
        // field set, the result is empty.
        return summary.trim();
    }
}
