/*
 * Every field starts null, and since note is final in MainResult, a LookupResult never carries
 * details.
 */
package com.alsanex.phone.reverse.lookup.caller.model;

/**
 * The scraper's merged record: a MainResult that starts empty and is filled source by source.
 */
public class LookupResult extends MainResult {

    public LookupResult() {
        super(null, null, null, null, null);
    }
}
