/*
 * Looks up caller details for one phone number by fetching pages from several web sources, parsing
 * them with jsoup selectors, and merging what they yield into one shared LookupResult. Each fetch
 * method first checks a boolean source flag in prefs (default true), builds its request from a
 * TextCodec-decoded base held in a byte array plus the number, and returns items for display.
 * Along the way it also feeds the shared name, location, type and carrier through the update
 * helpers, which mostly keep the first value written. The fetch methods are synchronized on the
 * instance, so calls on one scraper run one at a time. The static helpers normalize carrier,
 * line-type and call-type text and decide which scraped names are worth keeping.
 */
package com.alsanex.phone.reverse.lookup.caller.util;

import android.content.Context;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import com.alsanex.phone.reverse.lookup.caller.model.ContactItem;
import com.alsanex.phone.reverse.lookup.caller.model.ListItem;
import com.alsanex.phone.reverse.lookup.caller.model.LookupResult;
import com.alsanex.phone.reverse.lookup.caller.model.NamedItem;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CallerLookupScraper {
    // A name containing one of these terms is accepted as is.
    private static final String[] excludedTerms = new String[]{"&"};
    /**
     * Encoded base for the area-code search. fetchAreaInfo decodes it with TextCodec.decode and
     * appends the area code, exchange and line-block query parameters.
     */
    public static byte[] areaCodeUrl = {115, 48, 55, 51, 119, 84, 109, 90, 86, 52, 89, 52, 99, 100, 55, 121, 55, 43, 73, 53, 99,
            48, 55, 70, 80, 111, 67, 107, 87, 79, 51, 82, 90, 77, 79, 84, 69, 84, 107, 121, 111, 56, 109, 98, 54, 102,
            97, 84, 105, 55, 119, 51, 65, 56, 81, 82, 66, 67, 55, 114, 86, 78, 80, 85};
    /**
     * Encoded base for fetchCallerDetail, which appends the number as formatted by
     * PhoneUtils.formatForUrl.
     */
    public static byte[] callerIdUrl = {121, 79, 79, 70, 99, 81, 117, 81, 65, 111, 111, 71, 104, 122, 86, 83, 103, 103, 90, 48,
            109, 52, 77, 70, 73, 52, 106, 53, 90, 53, 104, 103, 102, 99, 80, 75, 66, 53, 69, 100, 97, 52, 70, 109, 115,
            113, 72, 43, 100, 117, 98, 53, 84, 119, 61, 61};
    /**
     * Holds "CITY, STATE" in upper case once fetchAreaInfo has parsed a result, and stays null
     * until then.
     */
    private String areaLocation;
    /**
     * Encoded base for fetchListings, followed by the URL-formatted number.
     */
    byte[] listingUrl = {98, 69, 79, 83, 86, 71, 80, 65, 113, 67, 107, 47, 108, 85, 122, 82, 65, 85, 101, 68, 84, 74, 80, 69,
            112, 115, 84, 54, 89, 57, 53, 113, 82, 66, 108, 97, 82, 87, 53, 107, 78, 88, 73, 61};
    byte[] reserveUrl1 = {72, 50, 106, 82, 84, 56, 118, 65, 65, 43, 70, 102, 104, 109, 108, 98, 56, 49, 67, 76, 79, 120, 103,
            119, 77, 109, 84, 75, 66, 105, 54, 52, 56, 68, 102, 101, 87, 67, 49, 119, 53, 106, 43, 50, 77, 103, 68, 113,
            80, 103, 69, 99, 48, 43, 80, 121, 115, 76, 67, 50, 103, 110, 105, 71, 57, 78, 66, 76, 89, 90, 99, 78, 78,
            122, 107, 61};
    /**
     * Encoded base for fetchDirectoryListings, followed by the number reduced to digits.
     */
    byte[] directoryUrl = {113, 80, 67, 43, 105, 75, 104, 102, 104, 86, 116, 118, 66, 51, 113, 97, 115, 68, 109, 70, 119, 118,
            68, 71, 71, 117, 98, 76, 97, 82, 100, 117, 112, 105, 109, 68, 87, 55, 108, 70, 80, 81, 71, 119, 101, 114,
            118, 86, 43, 98, 108, 99, 68, 119, 61, 61};
    /**
     * Encoded base for fetchSpamTableListings, followed by the digits of the number.
     */
    byte[] spamTableUrl = {115, 48, 55, 51, 119, 84, 109, 90, 86, 52, 89, 71, 85, 113, 80, 80, 81, 48, 119, 122, 97, 69, 112, 86,
            76, 112, 113, 57, 106, 122, 110, 109, 54, 114, 105, 66, 54, 71, 47, 85, 43, 49, 77, 88, 118, 97, 70, 67, 48,
            109, 48, 51, 90, 109, 76, 66, 97, 78, 107, 88, 119, 57, 73, 115};
    byte[] reserveUrl2 = {98, 69, 79, 83, 86, 71, 80, 65, 113, 67, 108, 75, 74, 85, 115, 51, 55, 104, 101, 90, 67, 121, 118,
            114, 67, 85, 112, 51, 53, 84, 78, 50, 122, 120, 87, 86, 56, 81, 116, 43, 99, 107, 66, 72, 43, 69, 86, 86,
            97, 82, 76, 119, 83, 67, 111, 71, 105, 54, 105, 115, 110, 47, 111, 97, 67, 79, 86, 82, 113, 119, 110, 97,
            90, 122, 50, 54, 10, 112, 57, 88, 109, 101, 102, 54, 120, 112, 79, 68, 78, 106, 77, 104, 112, 69, 102, 67,
            65};
    byte[] reserveUrl3 = {80, 70, 52, 81, 57, 114, 73, 89, 51, 98, 90, 43, 107, 65, 116, 80, 48, 49, 122, 57, 120, 118, 114,
            102, 107, 81, 112, 52, 54, 57, 48, 52, 82, 65, 88, 73, 100, 117, 98, 117, 105, 80, 111, 61};
    /**
     * Encoded base for fetchCallerIdPage, followed by the digits of the number.
     */
    byte[] callerIdWebUrl = {98, 69, 79, 83, 86, 71, 80, 65, 113, 67, 108, 70, 55, 108, 76, 112, 47, 43, 106, 104, 118, 115, 102,
            72, 102, 73, 105, 110, 74, 75, 107, 49};
    /**
     * Encoded base for fetchBackgroundRecords, followed by the URL-formatted number.
     */
    byte[] backgroundUrl = {98, 69, 79, 83, 86, 71, 80, 65, 113, 67, 107, 97, 67, 119, 54, 121, 102, 115, 88, 80, 70, 81, 110,
            101, 68, 88, 117, 76, 51, 48, 71, 71, 74, 108, 107, 112, 76, 79, 109, 75, 118, 56, 111, 61};
    /**
     * Encoded base for fetchXmlRecord, followed by the digits of the number.
     */
    byte[] xmlUrl = {90, 105, 47, 117, 115, 69, 74, 106, 118, 109, 106, 51, 120, 73, 83, 112, 74, 118, 115, 55, 77, 111,
            76, 101, 56, 52, 66, 89, 90, 82, 119, 68, 78, 86, 49, 53, 116, 78, 116, 89, 65, 79, 82, 55, 118, 82, 79, 49,
            75, 114, 69, 56, 112, 53, 48, 89, 101, 103, 97, 53, 78, 107, 106, 55, 116, 79, 53, 87, 118, 86, 47, 90, 77,
            49, 111, 61};
    byte[] reserveUrl4 = {98, 69, 79, 83, 86, 71, 80, 65, 113, 67, 110, 89, 43, 90, 105, 80, 76, 83, 81, 116, 80, 115, 120, 88,
            116, 102, 84, 100, 54, 111, 112, 78, 108, 73, 49, 101, 88, 114, 104, 90, 110, 50, 120, 101, 51, 76, 115, 84,
            104, 100, 116, 70, 72, 55, 116, 65, 51, 119, 105, 116, 115, 80, 101, 120};
    /**
     * Encoded base for fetchDetailedProfile, followed by the URL-formatted number and "/detailed".
     */
    byte[] detailedUrl = {98, 69, 79, 83, 86, 71, 80, 65, 113, 67, 109, 97, 108, 110, 97, 65, 52, 56, 76, 107, 116, 86, 71, 56,
            98, 115, 104, 56, 53, 53, 109, 77, 68, 102, 67, 109, 97, 49, 56, 106, 84, 97, 52, 61};
    private Context context;
    /**
     * Supplies the per-source enable flags ("src_*"), the "is_metro" switch that picks the user
     * agent, and the stored "src_bc" value used by fetchXmlRecord.
     */
    private ActivityHelper prefs;
    /**
     * Set to true by fetchCallerDetail when it finds a valid name or a recognised call type.
     * Nothing in this class sets it back to false except an explicit setResultFound(false).
     */
    private boolean resultFound;
    private String phoneNumber;
    /**
     * The shared result that every fetch method fills. Name and location start null, so
     * getCallerName reports "Unlisted" and the "if empty" updates accept the first value that
     * arrives.
     */
    private LookupResult callerInfo;
    private String webViewAgent;
    /**
     * The user agent sent by most fetches. fetchXmlRecord uses AppConfig.userAgents[1] instead.
     */
    private String requestAgent;

    public CallerLookupScraper(Context context, String phone) {
        this.context = context;
        this.prefs = new ActivityHelper(context);
        this.resultFound = false;
        this.phoneNumber = phone;
        this.callerInfo = new LookupResult();
        this.callerInfo.setName(null);
        this.callerInfo.setLocation(null);
        // A throwaway WebView is built only to read the platform's default user agent string, and
        // it is destroyed right after. Because Android WebViews are tied to the UI thread, the
        // constructor is meant to run there.
        WebView webView = new WebView(context);
        this.webViewAgent = webView.getSettings().getUserAgentString();
        webView.destroy();
        // With "is_metro" set, requests carry the WebView's own agent string; otherwise they use
        // AppConfig's default.
        if (this.prefs.getBoolean("is_metro", false)) {
            this.requestAgent = this.webViewAgent;
        } else {
            this.requestAgent = AppConfig.getDefaultUserAgent();
        }
    }

    /**
     * Runs the same name checks as isUsableCallerName and, when a name passes the length rule,
     * also rejects results whose location looks like a placeholder. For example, "John Smith" with
     * location "Area code 212" returns false, and "John Smith" with a null location returns true.
     * The "&" test comes before the length rule, so "A&B" is accepted even though it is short. A
     * name matching matchesCityState, such as "Austin, TX", is always rejected.
     */
    public static boolean isUsableName(ContactItem result) {
        String name = result.getName();
        if (PhoneUtils.isNull(name) || matchesCityState(name) || name.toLowerCase().contains("wireless call") || name.toLowerCase().contains("realtime info")) {
            return false;
        }
        for (String t : excludedTerms) {
            if (name.toLowerCase().contains(t)) {
                return true;
            }
        }
        // Spaces are ignored when counting, so "Al B" (three letters) fails while "Ann Bo" passes.
        // A location of three characters or fewer, such as "NY", is treated as too vague.
        if (name.replace(" ", "").length() > 3) {
            if (!PhoneUtils.isNull(result.getLocation())) {
                String location = result.getLocation().toLowerCase();
                if (location.contains("area code") || location.contains("postcode") || location.length() <= 3) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Maps free-form carrier text to a short brand label, matched case-insensitively on a copy
     * that has "(not verified)" and "*" removed. The first branch that matches wins: "Cingular
     * Wireless" gives "AT&T", and "Acme Telecom, Inc" gives "Acme Telecom". Empty input returns
     * "", but text that is under three characters after cleanup, such as "*", returns null.
     */
    public static String normalizeCarrier(String value) {
        if (PhoneUtils.isNull(value)) {
            return "";
        }
        String lower = value.toLowerCase().replace("(not verified)", "").replace("*", "");
        if (lower.contains("verizon")) {
            value = "Verizon";
        } else if (lower.contains("cricket")
                || lower.contains("at&t")
                || lower.contains("cingular")) {
            value = "AT&T";
        } else if (lower.contains("sprint")) {
            value = "Sprint";
        } else if (lower.contains("t-mobile")) {
            value = "T-Mobile";
        } else if (lower.contains(",")) {
            // The comma split runs on the original value, not the cleaned copy, so any "*" before
            // the first comma is kept.
            value = value.split(",")[0].trim();
        } else if (lower.length() < 3) {
            value = null;
        } else {
            value = value.trim().replace("(not verified)", "");
            value = value.replace("*", "");
        }
        return value;
    }

    /**
     * Collapses line-type text into "Wireless", "Landline" or "Toll Free", checking the wireless
     * terms first. So "cellco" and "mobile landline" both give "Wireless". Text that matches
     * nothing, and null or empty input, return null.
     */
    public static String classifyPhoneType(String value) {
        if (PhoneUtils.isNull(value)) {
            return null;
        }
        value = value.toLowerCase();
        if (value.contains("wireless")
                || value.contains("mobile")
                || value.contains("cell")
                || value.contains("pcs")) {
            value = "Wireless";
        } else if (value.contains("landline")
                || value.contains("land line")
                || value.startsWith("land")
                || value.contains("telco")) {
            value = "Landline";
        } else if (value.contains("toll free")) {
            value = "Toll Free";
        } else {
            value = null;
        }
        return value;
    }

    /**
     * The match needs ", " followed by exactly two upper-case letters at the very end. "Austin,
     * TX" matches, while "Austin, Tx" and "Austin,TX" do not. The pattern is compiled again on
     * every call.
     */
    public static boolean matchesCityState(String value) {
        return Pattern.compile("(.*), ([A-Z]{2}$)").matcher(value).find();
    }

    /**
     * Applies the name rules of isUsableName without looking at any location. A name is kept when
     * it contains "&", or when it has more than three non-space characters and is not a "City, ST"
     * string, a "wireless call" label or a "realtime info" label.
     */
    public static boolean isUsableCallerName(String value) {
        boolean valid = false;
        if (PhoneUtils.isNull(value) || matchesCityState(value) || value.toLowerCase().contains("wireless call") || value.toLowerCase().contains("realtime info")) {
            return false;
        }
        for (String t : excludedTerms) {
            if (value.toLowerCase().contains(t)) {
                return true;
            }
        }
        if (value.replace(" ", "").length() > 3) {
            valid = true;
        }
        return valid;
    }

    /**
     * Maps call-type text to a display label by the first keyword found. A text holding both
     * "political" and "debt" gives "Debt Collector", and "prank" is shown as "Scam Caller".
     * Returns null when no keyword matches or the input is empty.
     */
    private String classifyCallType(String value) {
        String label = null;
        if (!PhoneUtils.isNull(value)) {
            value = value.toLowerCase();
            if (value.contains("debt")) {
                label = "Debt Collector";
            } else if (value.contains("political")) {
                label = "Political Call";
            } else if (value.contains("prank")) {
                label = "Scam Caller";
            } else if (value.contains("survey")) {
                label = "Survey Call";
            } else if (value.contains("telemarket")) {
                label = "Telemarketer";
            }
        }
        return label;
    }

    /**
     * Stricter than isUsableCallerName. The text is rejected if it contains any listed word or
     * symbol (words are matched case-insensitively), if it is purely numeric, or if it is shorter
     * than 7 or longer than 20 characters. So "John Smith" (10 characters) passes, "Jo Doe" (6)
     * fails, and "Smith & Sons" fails on "&".
     */
    private boolean isValidCallerName(String value) {
        if (PhoneUtils.isNull(value)) {
            return false;
        }
        for (String str : new String[]{"unavailable", "unlisted", "unknown", "prank", "telemarket", "?", "*", "[", "]", "&", "%", "$", "#", "@", "!", "+", "(", ")", ">", "<"}) {
            if (value.toLowerCase().contains(str)) {
                return false;
            }
        }
        if (PhoneUtils.isNumeric(value) || value.length() < 7 || value.length() > 20) {
            return false;
        }
        return true;
    }

    /**
     * Replacements run in this order, so "%26amp;" first becomes "&amp;" and then "&".
     * Angle-bracket entities are dropped, not converted. Every "." is removed, so "St. Louis"
     * becomes "St Louis".
     */
    public static String unescapeText(String value) {
        // "+" is the first thing turned into a space, so a literal plus sign never survives. The
        // quote and apostrophe entities are dropped in the same way as the angle brackets.
        return value.replace("+", " ")
                .replace("%20", " ")
                .replace("&nbsp;", " ")
                .replace("&NBSP;", " ")
                .replace("%23", "#")
                .replace("&lt;", "")
                .replace("&LT;", "")
                .replace("&gt;", "")
                .replace("&GT;", "")
                .replace("%26", "&")
                .replace("&amp;", "&")
                .replace("&AMP;", "&")
                .replace("%22", "")
                .replace("&quot;", "")
                .replace("&QUOT;", "")
                .replace("%27", "")
                .replace("&apos;", "")
                .replace("&APOS;", "")
                .replace(".", "");
    }

    /**
     * Returns null when there is no line-type text. Carrier text containing "level" (in any case)
     * gives "Landline or VoIP"; otherwise, and when the carrier is missing or UNKNOWN, the type is
     * classified from the line-type text alone.
     */
    public static String resolveLineType(String lineType, String carrier) {
        if (PhoneUtils.isNull(lineType)) {
            return null;
        }
        // The "UNKNOWN" test is case-sensitive, while the "level" test is not. A carrier of "Level
        // Telecom" with any non-empty line type gives "Landline or VoIP".
        if (PhoneUtils.isNull(carrier) || carrier.contains("UNKNOWN") || !carrier.toLowerCase().contains("level")) {
            return classifyPhoneType(lineType);
        }
        return "Landline or VoIP";
    }

    public void setResultFound(boolean resultFound) {
        this.resultFound = resultFound;
    }

    public void setAreaLocation(String areaLocation) {
        this.areaLocation = areaLocation;
    }

    /**
     * Writes the name only while PhoneUtils.isUnlisted accepts the current caller name, which
     * getCallerName reports as "Unlisted" when it is null. In effect, the first source to store an
     * accepted name keeps it against later sources that use this method. A null argument leaves
     * the name empty.
     */
    public void updateNameIfUnlisted(String name) {
        if (PhoneUtils.isUnlisted(getCallerName())) {
            this.callerInfo.setName(name);
        }
    }

    /**
     * Unlike updateNameIfUnlisted, this overwrites any earlier name, skipping only empty input.
     */
    public void updateName(String name) {
        if (!PhoneUtils.isNull(name)) {
            this.callerInfo.setName(name);
        }
    }

    /**
     * The first non-empty location wins. Later calls are ignored, and a null argument on an empty
     * location changes nothing.
     */
    public void updateLocationIfEmpty(String location) {
        if (PhoneUtils.isNull(this.callerInfo.getLocation())) {
            this.callerInfo.setLocation(location);
        }
    }

    public void updateType(String type) {
        if (!PhoneUtils.isNull(type)) {
            this.callerInfo.setType(type);
        }
    }

    /**
     * The carrier is stored in LookupResult's subtype slot, which getCarrier reads back.
     */
    public void updateCarrier(String carrier) {
        if (!PhoneUtils.isNull(carrier)) {
            this.callerInfo.setSubtype(carrier);
        }
    }

    /**
     * Uses the phone argument rather than the number given to the constructor. Returns null when
     * the source is disabled, when no document comes back, when neither a name nor a call type is
     * found, or when any exception occurs (which is logged). Unlike the other sources, a valid
     * name found here overwrites the shared name directly rather than going through
     * updateNameIfUnlisted.
     */
    public synchronized NamedItem fetchCallerDetail(String phone) {
        NamedItem callerDetail = new NamedItem(null, null);
        try {
            if (!prefs.getBoolean("src_nt", true)) {
                return null;
            }
            String number = PhoneUtils.formatForUrl(context, phone);
            Document d = HttpFetcher.fetchDocument(TextCodec.decode(callerIdUrl) + number, requestAgent, null);
            if (d != null) {
                Elements items = d.select("ul[class=callDetails]").select("li");
                for (Element item : items) {
                    // Both label checks look at the HTML of the whole list, not the current item.
                    // So when the list has a "Caller:" entry, every li's text is stripped and
                    // tested as a name, and isValidCallerName's length and character rules filter
                    // out the rest. The last passing item wins. For example, "Caller: John Smith"
                    // becomes "John Smith".
                    if (items.toString().contains("<li>Caller:")) {
                        String caller = item.text().replace("Caller:", "")
                                .replace("CALLER:", "")
                                .replace("Call type:", "")
                                .replace("Call Type:", "");
                        if (isValidCallerName(caller)) {
                            callerDetail.setName(caller.trim());
                            this.callerInfo.setName(caller.trim());
                            setResultFound(true);
                        }
                    }
                    // Each item's stripped text is classified in the same way, so the description
                    // comes from the last item that contains a call-type keyword.
                    if (items.toString().contains("<li>Call type:")) {
                        String typeText = item.text().replace("Call type:", "")
                                .replace("Call Type:", "")
                                .replace("CALL TYPE:", "");
                        if (!PhoneUtils.isNull(typeText) && !PhoneUtils.isNumeric(typeText)) {
                            String callType = classifyCallType(typeText);
                            if (!PhoneUtils.isNull(callType)) {
                                callerDetail.setDescription(callType);
                                setResultFound(true);
                            }
                        }
                    }
                }
                if (!PhoneUtils.isNull(callerDetail.getName()) || !PhoneUtils.isNull(callerDetail.getDescription())) {
                    setResultFound(true);
                    return callerDetail;
                }
                return null;
            }
        } catch (Exception ee) {
            ee.printStackTrace();
            Logger.error("" + ee.getMessage());
        }
        return null;
    }

    public boolean getResultFound() {
        return this.resultFound;
    }

    public String getAreaLocation() {
        return this.areaLocation;
    }

    /**
     * An empty name is reported as the literal "Unlisted", which is what the PhoneUtils.isUnlisted
     * checks throughout the class compare against.
     */
    public String getCallerName() {
        if (PhoneUtils.isNull(this.callerInfo.getName())) {
            return "Unlisted";
        }
        return this.callerInfo.getName();
    }

    public String getLocation() {
        return this.callerInfo.getLocation();
    }

    public String getType() {
        return this.callerInfo.getType();
    }

    public String getCarrier() {
        return this.callerInfo.getSubtype();
    }

    public String getRegion() {
        return this.callerInfo.getNote();
    }

    /**
     * Fetches the area-code data on every call, then reads the shared type. If that lookup finds
     * no type, the earlier type stays, because updateType skips null. The nested synchronized call
     * is allowed because Java monitors are reentrant.
     */
    public synchronized boolean isWireless() {
        fetchAreaInfo();
        if (!PhoneUtils.isNull(this.callerInfo.getType())
                && this.callerInfo.getType().toLowerCase().contains("wireless")) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when the source is disabled, when nothing is parsed, or when an unexpected
     * error occurs.
     */
    public synchronized List<ListItem> fetchListings() {
        try {
            if (!this.prefs.getBoolean("src_fo", true)) {
                return null;
            }
            List<ListItem> l = new ArrayList<>();
            Document d = HttpFetcher.fetchDocument(TextCodec.decode(this.listingUrl)
                    + PhoneUtils.formatForUrl(this.context, this.phoneNumber), this.requestAgent, null);
            if (d != null) {
                // The same list_item_ divs are walked twice: first pairing the name with the adr_b
                // address, then with the adr_p address. So one div can add up to two items. A div
                // missing either block makes first() return null, throws, and is skipped by the
                // empty catch.
                Elements select = d.select("div[id^=list_item_]");
                if (select.size() > 0) {
                    Iterator<Element> it = select.iterator();
                    while (it.hasNext()) {
                        Element next = it.next();
                        try {
                            String name = next.select("div[class=cname]").first().text();
                            String location = next.select("div[class=adr_b]").first().text();
                            l.add(new ContactItem(name, location, null));
                            updateNameIfUnlisted(name);
                            updateLocationIfEmpty(location);
                        } catch (Exception e) {
                        }
                    }
                }
                if (select.size() > 0) {
                    Iterator<Element> personIt = select.iterator();
                    while (personIt.hasNext()) {
                        Element person = personIt.next();
                        try {
                            String personName = person.select("div[class=cname]").first().text();
                            String personLocation = person.select("div[class=adr_p]").first().text();
                            l.add(new ContactItem(personName, personLocation, null));
                            updateNameIfUnlisted(personName);
                            updateLocationIfEmpty(personLocation);
                        } catch (Exception e) {
                        }
                    }
                }
            }
            if (l.size() > 0) {
                return l;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each li contributes its first h3 as the name and its first p, with dots removed, as the
     * location. If any li lacks either element, the exception is caught by the outer handler and
     * the whole method returns null, dropping items already collected. This source never touches
     * the shared result.
     */
    public synchronized List<ListItem> fetchDirectoryListings() {
        try {
            if (!prefs.getBoolean("src_td", true)) {
                return null;
            }
            List<ListItem> l = new ArrayList<>();
            Document d = HttpFetcher.fetchDocument(TextCodec.decode(directoryUrl) + PhoneUtils.toDigits(context, phoneNumber), requestAgent, null);
            if (d != null) {
                Iterator<Element> it = d.select("li[class=directorio]").iterator();
                while (it.hasNext()) {
                    Element next = it.next();
                    l.add(new ContactItem(next.select("h3").first().text(), next.select("p").first().text().replace(".", ""), null));
                }
            }
            if (l.size() > 0) {
                return l;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each ss_tr_ row must have at least three td cells: cell 1 is the name and cell 2 the
     * location. A shorter row throws, and the whole method returns null.
     */
    public synchronized List<ListItem> fetchSpamTableListings() {
        try {
            if (!prefs.getBoolean("src_ok", true)) {
                return null;
            }
            List<ListItem> l = new ArrayList<>();
            String digits = PhoneUtils.toDigits(context, phoneNumber);
            Document d = HttpFetcher.fetchDocument(TextCodec.decode(spamTableUrl) + digits, requestAgent, null);
            if (d != null) {
                Iterator<Element> it = d.select("tr[class^=ss_tr_]").iterator();
                while (it.hasNext()) {
                    Element next = it.next();
                    Elements cells = next.select("td");
                    String name = cells.get(1).text().replace(".", "").trim();
                    // Rows whose name contains "realtime info" fail this check, so they neither
                    // change the shared name nor, further down, get added to the list.
                    if (isUsableCallerName(name)) {
                        updateNameIfUnlisted(name);
                    }
                    String location = cells.get(2).text().replace(".", "");
                    // A location that is blank or says "queried" is replaced with the shared
                    // location found so far.
                    if (location.toLowerCase().contains("queried") || PhoneUtils.isNull(location)) {
                        location = getLocation();
                    }
                    if (PhoneUtils.isNull(location)) {
                        // With still no location, no type yet or a Landline or Wireless type leaves
                        // it empty, while any other type, such as "Toll Free", is shown in the
                        // location slot.
                        if (PhoneUtils.isNull(getType()) || getType().contains("Landline") || getType().contains("Wireless")) {
                            location = "";
                        } else {
                            location = getType();
                        }
                    }
                    if (!name.toLowerCase()
                            .contains("realtime information")) {
                        l.add(new ContactItem(name, location, null));
                        Logger.debug(name + " --> " + location);
                    }
                    Logger.debug("location=" + location);
                }
            }
            if (l.size() > 0) {
                return l;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when the source is disabled. Otherwise it always returns a ContactItem, whose
     * location stays null when the number is too short, the page has fewer than two tables, the
     * second table has fewer than six cells, or an exception is swallowed.
     */
    public synchronized ContactItem fetchAreaInfo() {
        ContactItem result = null;
        ContactItem contactInfo = new ContactItem(null, null, null);
        boolean enabled = prefs.getBoolean("src_ff", true);
        if (enabled) {
            try {
                String digits = PhoneUtils.toDigits(context, phoneNumber);
                // The length check uses the raw number while the slicing below uses its digits. If
                // formatting characters bring the raw string to ten but the digits fall short,
                // substring throws and the empty item is returned.
                if (phoneNumber.length() < 10) {
                    return contactInfo;
                }
                // For digits "2125551234", this gives area code "212", exchange "555" and line
                // block "1234".
                String areaCode = digits.substring(0, 3);
                String exchange = digits.substring(3, 6);
                String lineBlock = digits.substring(6, 10);
                Document d = HttpFetcher.fetchDocument(TextCodec.decode(areaCodeUrl) + areaCode + "&nxx=" + exchange + "&thoublock=" + lineBlock + "&usaquerytype=Search+by+Number&cityname=", requestAgent, null);
                if (d != null) {
                    Elements tables = d.select("table");
                    if (tables.size() > 1) {
                        Elements cells = tables.get(1).select("td");
                        if (cells.size() >= 6) {
                            String city = cells.get(2).text();
                            String state = cells.get(3).text();
                            String carrier = normalizeCarrier(cells.get(4).text());
                            String lineType = resolveLineType(cells.get(5).text(), carrier);
                            // City and state are upper-cased and joined. "New York" and "ny"
                            // become "NEW YORK, NY", which is stored both in the returned item and
                            // in areaLocation. Carrier and type overwrite earlier shared values
                            // whenever they are non-empty.
                            contactInfo.setLocation(city.toUpperCase() + ", " + state.toUpperCase());
                            updateCarrier(carrier);
                            setAreaLocation(city.toUpperCase() + ", " + state.toUpperCase());
                            updateType(lineType);
                        }
                    }
                }
            } catch (Exception e) {
            }
            result = contactInfo;
        }
        return result;
    }

    /**
     * Never returns null: a disabled source or any parsing failure (such as a missing h2, location
     * heading or symbol image) yields an empty ContactItem.
     */
    public synchronized ListItem fetchCallerIdPage() {
        ContactItem callerIdContact = new ContactItem();
        try {
            if (!prefs.getBoolean("src_wc", true)) {
                return callerIdContact;
            }
            String digits = PhoneUtils.toDigits(context, phoneNumber);
            Document d = HttpFetcher.fetchDocument(TextCodec.decode(callerIdWebUrl) + digits, requestAgent, null);
            if (d != null) {
                Elements callerBlock = d.select("div[id=callerid]");
                String name = callerBlock.select("h2").first().text();
                String location = callerBlock.select("h3[class=location]").first().text();
                String tollFree = null;
                // A "toll free" location is moved, upper-cased, into the carrier slot and removed
                // as a location. Any other location of three characters or fewer is also dropped.
                if (location.toLowerCase().contains("toll free")) {
                    tollFree = location.toUpperCase();
                    location = null;
                }
                if (location != null && location.length() <= 3) {
                    location = null;
                }
                String phoneType = classifyPhoneType(callerBlock.select("img[class^=symbol]").first().attr("alt"));
                callerIdContact = new ContactItem(name, location, null);
                updateCarrier(tollFree);
                updateType(phoneType);
                // The shared location is stored upper-cased. When the location is null, the else
                // branch changes nothing, because updateLocationIfEmpty never replaces an existing
                // value and a null leaves an empty one empty.
                if (location != null) {
                    updateLocationIfEmpty(location.toUpperCase());
                } else {
                    updateLocationIfEmpty(location);
                }
                if (!PhoneUtils.isNull(name) && PhoneUtils.isUnlisted(getCallerName()) && isUsableCallerName(name)) {
                    updateNameIfUnlisted(name);
                }
            }
        } catch (Exception e) {
        }
        return callerIdContact;
    }

    /**
     * Pairs the i-th record with the i-th active span inside the record-age blocks. When there are
     * fewer age spans than records, the get throws and is caught, so that record gets empty
     * extras. If a record lacks its link or any of the four address spans, the outer handler
     * returns null for the whole call.
     */
    public synchronized List<ListItem> fetchBackgroundRecords() {
        try {
            if (!prefs.getBoolean("src_tt", true)) {
                return null;
            }
            List<ListItem> l = new ArrayList<>();
            String number = PhoneUtils.formatForUrl(context, phoneNumber);
            Document d = HttpFetcher.fetchDocument(TextCodec.decode(backgroundUrl) + number, requestAgent, null);
            if (d != null) {
                Elements records = d.select("div[class$=record-overview col-md-5]");
                Elements ages = d.select("div[class*=record-age]");
                int i = 0;
                for (Element next : records) {
                    String name = next.select("a").first().text();
                    String street = next.select("span[itemprop=streetAddress]").first().text();
                    String locality = next.select("span[itemprop=addressLocality]").first().text();
                    String region = next.select("span[itemprop=addressRegion]").first().text();
                    String postalCode = next.select("span[itemprop=postalCode]").first().text();
                    // Builds a location such as "12 Main St Springfield, IL 62701".
                    String location = street + " " + locality + ", " + region + " " + postalCode;
                    String extras;
                    try {
                        Element element = ages.select("span[class=active]").get(i);
                        if (element.hasText()) {
                            String age = element.text();
                            // Only an age written as a range or with a plus is kept. "30-34"
                            // becomes "Age Range: 30-34", while a bare "32" gives empty extras.
                            if (PhoneUtils.isNull(age) || (!age.contains("+") && !age.contains("-"))) {
                                extras = "";
                            } else {
                                extras = "Age Range: " + age;
                            }
                        } else {
                            extras = "";
                        }
                    } catch (Exception e) {
                        Logger.error("error=" + e.getMessage());
                        extras = "";
                    }
                    l.add(new ContactItem(name, location, extras));
                    Logger.debug(name + " --> " + location + " extras-->" + extras);
                    i++;
                }
            }
            if (l.size() > 0) {
                return l;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when the source is disabled, and otherwise the null basicContact when there is
     * no document, when the record tag is not found, or on any exception. This request uses a
     * fixed agent from AppConfig and passes the decoded stored "src_bc" preference as its third
     * argument, where every other fetch passes null.
     */
    public synchronized ListItem fetchXmlRecord() {
        ContactItem basicContact = null;
        try {
            if (prefs.getBoolean("src_br", true)) {
                String digits = PhoneUtils.toDigits(context, phoneNumber);
                String auth = TextCodec.decodeText(prefs.getString("src_bc", "mAnAwUZw2pIy1R3C70xZdAtsqlSnft0P"));
                Document originalDoc = HttpFetcher.fetchDocument(TextCodec.decode(xmlUrl) + digits, AppConfig.userAgents[1], auth);
                // The tag names are assembled from byte arrays, then searched for as raw opening
                // and closing tags in the document's string form.
                String recordTag = new String(new byte[]{105, 100});
                String nameTag = new String(new byte[]{110, 97, 109, 101});
                String streetTag = new String(new byte[]{97, 100, 100, 114, 101, 115, 115, 49});
                String localityTag = new String(new byte[]{99, 105, 116, 121});
                String regionTag = new String(new byte[]{115, 116, 97, 116, 101});
                String postalTag = new String(new byte[]{122, 105, 112});
                // An index of 0 is treated as absent as well as -1, so a document whose text
                // begins with the record tag is rejected.
                if (originalDoc == null || originalDoc.toString().indexOf("<" + recordTag + ">") <= 0) {
                    return basicContact;
                }
                String name = PhoneUtils.extractBetween(originalDoc.toString(), "<" + nameTag + ">", "</" + nameTag + ">");
                String street = PhoneUtils.extractBetween(originalDoc.toString(), "<" + streetTag + ">", "</" + streetTag + ">");
                String locality = PhoneUtils.extractBetween(originalDoc.toString(), "<" + localityTag + ">", "</" + localityTag + ">");
                String region = PhoneUtils.extractBetween(originalDoc.toString(), "<" + regionTag + ">", "</" + regionTag + ">");
                String postalCode = PhoneUtils.extractBetween(originalDoc.toString(), "<" + postalTag + ">", "</" + postalTag + ">");
                // The shared result is updated only while the name is still unlisted. The shared
                // location separates every part with spaces, while the returned item puts a comma
                // after the locality, as in "12 Main St Springfield, IL 62701".
                if (PhoneUtils.isUnlisted(getCallerName())) {
                    updateNameIfUnlisted(name);
                    if (!PhoneUtils.isNull(street)) {
                        updateLocationIfEmpty(unescapeText(street + " " + locality + " " + region + " " + postalCode));
                    }
                }
                return new ContactItem(name, !PhoneUtils.isNull(street) ? unescapeText(street + " " + locality + ", " + region + " " + postalCode) : null, null);
            }
            return null;
        } catch (Exception ee) {
            return basicContact;
        }
    }

    /**
     * If fetchDocument returns null, the first select throws and the outer handler returns null.
     * Failures in parsing the name or the address are swallowed separately, leaving those fields
     * empty rather than losing the whole profile.
     */
    public synchronized ListItem fetchDetailedProfile() {
        String name;
        String age;
        String location;
        Document d;
        ContactItem profile = null;
        try {
            if (!prefs.getBoolean("src_uspb", true)) {
                return null;
            }
            d = HttpFetcher.fetchDocument(TextCodec.decode(detailedUrl) + PhoneUtils.formatForUrl(context, phoneNumber)
                    + "/detailed", requestAgent, null);
            Element nameHeader = d.select("div[class=ls_contacts-people-finder-wrapper]")
                    .select("h3[class=ls_number-text]").first();
            name = "";
            age = "";
            try {
                if (nameHeader.hasText()) {
                    // The formatted number is stripped from the header text. A remainder such as
                    // "John Smith,Age 45" splits into the name "John Smith" and the age "Age 45".
                    name = nameHeader.text().replace(PhoneUtils.formatForDisplay(context, phoneNumber), "").trim();
                    if (name.contains(",Age")) {
                        String[] split = name.split(",");
                        name = split[0];
                        age = split[1].replace(",", "").trim();
                    }
                }
            } catch (Exception ee) {
            }

            location = "";
            try {
                Element contactBlock = d.select("div[class=ls_contacts-block ls_contacts-group]").first();
                Element addressText = contactBlock.select("p[class=ls_contacts__text]").first();
                Element regionSpan = contactBlock.select("span").first();
                String region = "";
                try {
                    // The digits are pulled out of the span and moved to the end after a space, so
                    // "NY10001" becomes "NY 10001".
                    String digits = regionSpan.text().replaceAll("\\D+", "");
                    region = regionSpan.text().replace(digits, "") + " " + digits;
                } catch (Exception ee) {
                }

                // Semicolons in the address text become commas before the region is appended.
                location = addressText.text().replace(";", ",") + " " + region;
                location = location.trim();
                Logger.debug("location=" + location);
            } catch (Exception ee) {
            }
        } catch (Exception ee) {
            return profile;
        }

        String related = "";
        try {
            try {
                Iterator<Element> it = d.select("span[itemprop=relatedTo]").iterator();
                String relatedText = "Related: ";
                while (it.hasNext()) {
                    Element next = it.next();
                    relatedText = relatedText + next.text();
                    Logger.error("rel:" + next.text());
                }
                // "Related: " is nine characters, so a total length above 13 needs at least five
                // characters of related names. Names are joined with no separator, and every comma
                // gains a following space. The age text is appended with no separator whether or
                // not any related names were kept.
                if (relatedText.length() > 13) {
                    related = relatedText.replace(",", ", ");
                } else {
                    related = "";
                }
                related = related + age;
            } catch (Exception ee) {
            }
            // The profile location fills the shared location only while the caller name is still
            // unlisted and the location is non-empty.
            if (PhoneUtils.isUnlisted(getCallerName()) && !PhoneUtils.isNull(location)) {
                updateLocationIfEmpty(location);
            }
            profile = new ContactItem(name, location, related);
        } catch (Exception ee) {
        }

        return profile;
    }
}
