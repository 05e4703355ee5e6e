/*
 * Serves as RA's single handle on one CallerLookupScraper built for the number. Each fetch method
 * forwards to one scraper fetch and returns its rows unchanged. The name, carrier, line type, area
 * location and details are read back from the same scraper. Only the location can be overridden
 * here without touching the scraper. The extended-search flag comes from the intent of the
 * activity passed in, so that context must be RA itself.
 */
package com.alsanex.phone.reverse.lookup.caller.util;

import android.app.Activity;
import android.content.Context;

import com.alsanex.phone.reverse.lookup.caller.model.ContactItem;
import com.alsanex.phone.reverse.lookup.caller.model.ListItem;
import com.alsanex.phone.reverse.lookup.caller.model.Person;

import java.util.List;

/**
 * RA's front to the scraper: one CallerLookupScraper for the number, made when RA makes this (on
 * the main thread, since the scraper builds a WebView).
 */
public class NumberLookup {
    /** The intent extra that marks RA's extended search. */
    public static final String EXTRA_EXTENDED = "extended_search";

    /**
     * Must be an Activity, since isExtendedSearch casts it.
     */
    private final Context context;
    private final CallerLookupScraper scraper;
    /**
     * Null until setLocation is called; any non-null value takes precedence over the scraper's
     * location.
     */
    private String location;

    public NumberLookup(Context context, String number) {
        this.context = context;
        this.scraper = new CallerLookupScraper(context, number);
    }

    /**
     * Casts to ContactItem, so only ContactItem instances can be checked; other Person objects
     * make the cast throw.
     */
    public static boolean isValid(Person person) {
        return CallerLookupScraper.isUsableName((ContactItem) person);
    }

    public List<ListItem> getListings() {
        return scraper.fetchListings();
    }

    public List<ListItem> getDirectoryListings() {
        return scraper.fetchDirectoryListings();
    }

    public List<ListItem> getSpamTableListings() {
        return scraper.fetchSpamTableListings();
    }

    public ListItem getAreaInfo() {
        return scraper.fetchAreaInfo();
    }

    public List<ListItem> getBackgroundRecords() {
        return scraper.fetchBackgroundRecords();
    }

    public ListItem getCallerIdPage() {
        return scraper.fetchCallerIdPage();
    }

    public ListItem getDetailedProfile() {
        return scraper.fetchDetailedProfile();
    }

    /**
     * "Unlisted" until a source names the caller.
     */
    public String getName() {
        return scraper.getCallerName();
    }

    /**
     * Writes into the scraper, so both getName and isUnlisted see the new name.
     */
    public void setName(String name) {
        scraper.updateName(name);
    }

    /**
     * Behaves exactly like setName.
     */
    public void correctName(String name) {
        setName(name);
    }

    /**
     * The primary location: the scraper's merged one until RA sets another.
     */
    public String getLocation() {
        return location != null ? location : scraper.getLocation();
    }

    /**
     * Passing null falls back to the scraper's location again.
     */
    public void setLocation(String location) {
        this.location = location;
    }

    public String getCarrier() {
        return scraper.getCarrier();
    }

    public String getLineType() {
        return scraper.getType();
    }

    public String getAreaLocation() {
        return scraper.getAreaLocation();
    }

    /**
     * The details are the scraper's region value.
     */
    public String getDetails() {
        return scraper.getRegion();
    }

    /**
     * True when the scraper found a caller-detail record that still named no caller. Only
     * fetchCallerDetail marks a result found, and the spam check reads that with a scraper of its
     * own, so after RA's sources this is false: a number that no source names is left to RA's
     * handler, which shows the unlisted notice when it has no location and no carrier either (a
     * true here would hide that notice and the associated names).
     */
    public boolean isUnlisted() {
        return scraper.getResultFound() && PhoneUtils.isUnlisted(scraper.getCallerName());
    }

    /**
     * True when RA was started with the extended-search mark.
     */
    public boolean isExtendedSearch() {
        // Reads false when the extra is absent, which is the case for a plain search.
        return ((Activity) context).getIntent().getBooleanExtra(EXTRA_EXTENDED, false);
    }
}
