// Stand-in for the codec of the scraper's hidden addresses and key: it decodes none of them.
package com.alsanex.phone.reverse.lookup.caller.util;

/**
 * Stand-in for the codec of the scraper's hidden addresses and key, which decodes none of them.
 * Every address is the source stand-in's, from the system property "lookup.sources" (this
 * machine by default), and text passes as it is.
 */
public class TextCodec {

    public static String decode(byte[] data) {
        return System.getProperty("lookup.sources", "http://localhost:8080/");
    }

    public static String decodeText(String text) {
        return text;
    }
}
