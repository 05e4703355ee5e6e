/*
 * Downloads one page with jsoup and returns it parsed, or null on any failure.
 */
package com.alsanex.phone.reverse.lookup.caller.util;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Fetches a page and parses it.
 */
public class HttpFetcher {

    /**
     * Sends the user agent and, when given, the auth value as the Authorization header. Returns
     * null when the fetch fails.
     */
    public static Document fetchDocument(String url, String userAgent, String auth) {
        // Every exception, from network errors to bad URLs and HTTP error statuses, is logged and
        // turned into null. Callers must check for null rather than catch.
        try {
            Connection connection = Jsoup.connect(url).userAgent(userAgent);
            // With a null auth, no Authorization header is sent at all.
            if (auth != null) {
                connection.header("Authorization", auth);
            }
            return connection.get();
        } catch (Exception e) {
            Logger.error("fetch failed: " + e.getMessage());
            return null;
        }
    }
}
