/*
 * Wraps a scraper that has no number of its own and asks it for one caller-detail record per
 * checkNumber call. Only records that give a call type are kept.
 */
package com.alsanex.phone.reverse.lookup.caller.util;

import android.content.Context;

import com.alsanex.phone.reverse.lookup.caller.model.NamedItem;
import com.alsanex.phone.reverse.lookup.caller.model.SpamInfo;

/**
 * Checks a number against the caller-detail source. Made on the main thread, since its scraper
 * builds a WebView; checkNumber runs on the search thread.
 */
public class SpamLookup {
    private final CallerLookupScraper scraper;

    public SpamLookup(Context context) {
        // Built with a null number, because each checkNumber call passes its own.
        this.scraper = new CallerLookupScraper(context, null);
    }

    /**
     * The caller's name and call type when the number's caller-detail record has a call type;
     * null when there is no record or it names a caller alone.
     */
    public SpamInfo checkNumber(String number) {
        NamedItem detail = scraper.fetchCallerDetail(number);
        if (detail == null || PhoneUtils.isNull(detail.getDescription())) {
            return null;
        }
        // The NamedItem is returned as a SpamInfo, whose message is the description checked above.
        return detail;
    }
}
