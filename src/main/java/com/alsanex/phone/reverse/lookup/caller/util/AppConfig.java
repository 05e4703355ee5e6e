/*
 * Holds the user-agent strings that outgoing page requests present: one desktop browser and one
 * mobile browser.
 */
package com.alsanex.phone.reverse.lookup.caller.util;

/**
 * The user agents that requests to the sources carry.
 */
public class AppConfig {
    public static final String[] userAgents = {
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36",
            "Mozilla/5.0 (Linux; Android 14) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36"
    };

    /**
     * The default is the first entry, the desktop one, so reordering the array changes it.
     */
    public static String getDefaultUserAgent() {
        return userAgents[0];
    }
}
