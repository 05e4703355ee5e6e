/*
 * Tests CallerLookupScraper end to end, through the rows and notice that RA shows, and also source
 * by source, by calling each fetch method and the static helpers directly. Each source reads the
 * shared SourceServer started on the sample data; only the first startSources call in a run starts
 * it, and later calls reuse it. The Robolectric application serves as the context for the scrapers
 * built directly, and the expected strings are the sample data's values as each source's parsing
 * shapes them.
 */
package com.alsanex.phone.reverse.lookup.caller;

import static com.alsanex.phone.reverse.lookup.caller.util.CallerLookupScraper.classifyPhoneType;
import static com.alsanex.phone.reverse.lookup.caller.util.CallerLookupScraper.isUsableName;
import static com.alsanex.phone.reverse.lookup.caller.util.CallerLookupScraper.normalizeCarrier;
import static com.alsanex.phone.reverse.lookup.caller.util.CallerLookupScraper.resolveLineType;
import static com.alsanex.phone.reverse.lookup.caller.util.CallerLookupScraper.unescapeText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.alsanex.phone.reverse.lookup.caller.model.ContactItem;
import com.alsanex.phone.reverse.lookup.caller.model.ListItem;
import com.alsanex.phone.reverse.lookup.caller.model.Person;
import com.alsanex.phone.reverse.lookup.caller.util.CallerLookupScraper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LookupTest {
    private Context context;

    @Before
    public void startSources() throws Exception {
        Screen.startSources(Screen.SAMPLE_DATA);
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Two sources name Jane Doe at one address: the second record is a duplicate, and the first,
     * which repeats the primary name with no label, is not listed again under the header.
     */
    @Test
    public void searchShowsCallerAssociatedNamesAndExtendedButton() throws Exception {
        RA ra = Screen.open(Screen.intentFor("3125550142"));
        assertEquals("(312) 555-0142", ra.getTitle().toString());
        assertEquals(Arrays.asList("Jane Doe | 1 Elm St Chicago, IL 60601 | Wireless (Verizon)", "Associated names",
                "John Doe | 1 Elm St Chicago, IL 60601 | Age Range: 45-49", "Extended search"), Screen.rows(ra));
        // Null here means the spamNotice view is not VISIBLE, as Screen.notice reads it.
        assertNull(Screen.notice(ra));
    }

    /**
     * The same name with a longer location makes that location the primary one; a repeat of the
     * primary name with a label stays listed. The number's caller-detail record names the caller
     * without a call type, which is no spam hit.
     */
    @Test
    public void mergeTakesLongerLocationAndKeepsLabelledRepeat() throws Exception {
        RA ra = Screen.open(Screen.intentFor("7185550100"));
        assertEquals(Arrays.asList("Mary Major | 5 Oak Ave, Brooklyn NY 11201 | Landline", "Associated names",
                "Mary Major | 5 Oak Ave, Brooklyn NY 11201 | Related: Tom Major, Sue MajorAge 61", "Extended search"),
                Screen.rows(ra));
        assertNull(Screen.notice(ra));
    }

    @Test
    public void listingsRecordsAndAreaInfoParse() {
        // A scraper is bound to one number. getCallerName, getCarrier and getType are only read
        // after the fetch calls that come before them in this test, so the assertions hold for
        // that order.
        CallerLookupScraper scraper = new CallerLookupScraper(context, "3125550142");
        assertPerson(scraper.fetchListings().get(0), "Jane Doe", "1 Elm St Chicago, IL 60601", null);
        assertEquals("Jane Doe", scraper.getCallerName());
        List<ListItem> records = scraper.fetchBackgroundRecords();
        assertEquals(2, records.size());
        assertPerson(records.get(1), "John Doe", "1 Elm St Chicago, IL 60601", "Age Range: 45-49");
        // The area info's location comes back upper case ("CHICAGO, IL"), unlike the mixed-case
        // addresses in the listings.
        assertEquals("CHICAGO, IL", scraper.fetchAreaInfo().getLocation());
        assertEquals("Verizon", scraper.getCarrier());
        assertEquals("Wireless", scraper.getType());
        // A second number checks the directory source: Carl Davis at index 1 is the same record
        // that ExtendedSearchTest sees as a row on the plain screen only.
        assertPerson(new CallerLookupScraper(context, "6175550199").fetchDirectoryListings().get(1), "Carl Davis", "Cambridge, MA", null);
    }

    @Test
    public void callerPagesParse() {
        CallerLookupScraper scraper = new CallerLookupScraper(context, "7185550100");
        assertPerson(scraper.fetchCallerIdPage(), "Mary Major", "Brooklyn, NY", null);
        assertEquals("Landline", scraper.getType());
        assertEquals("BROOKLYN, NY", scraper.getLocation());
        assertPerson(scraper.fetchSpamTableListings().get(0), "Mary Major", "Brooklyn, NY", null);
        // The XML record and the detailed profile give one address with the comma in different
        // places ("Ave Brooklyn, NY" against "Ave, Brooklyn NY"); the merged screen row shows the
        // profile's form.
        assertPerson(scraper.fetchXmlRecord(), "Mary Major", "5 Oak Ave Brooklyn, NY 11201", null);
        assertPerson(scraper.fetchDetailedProfile(), "Mary Major", "5 Oak Ave, Brooklyn NY 11201",
                "Related: Tom Major, Sue MajorAge 61");
        // A number whose records lack a place pins two different empty cases: a spam-table row
        // without a location gives "", while an XML record without address fields gives a null
        // location.
        CallerLookupScraper unplaced = new CallerLookupScraper(context, "2025550111");
        assertPerson(unplaced.fetchSpamTableListings().get(1), "Ann Stone", "", null);
        assertPerson(unplaced.fetchXmlRecord(), "Bob Stone", null, null);
    }

    @Test
    public void switchedOffSourceGivesNothing() {
        // The src_fo switch is off for this scraper. commit writes synchronously, so the scraper
        // built on the next line already sees it. A switched-off source returns null, not an empty
        // list, so callers must check for null.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("src_fo", false).commit();
        assertNull(new CallerLookupScraper(context, "3125550142").fetchListings());
    }

    @Test
    public void normalizesCarriers() {
        // Null gives "", "Cricket Wireless" maps to "AT&T", a trailing ", Inc" is cut, a leading
        // "*" is stripped, and "X*" gives null.
        assertEquals("", normalizeCarrier(null));
        assertEquals("AT&T", normalizeCarrier("Cricket Wireless"));
        assertEquals("Acme Tel", normalizeCarrier("Acme Tel, Inc"));
        assertNull(normalizeCarrier("X*"));
        assertEquals("Acme Tel", normalizeCarrier("*Acme Tel"));
    }

    @Test
    public void classifiesPhoneTypes() {
        // Text naming both kinds gives "Wireless", matching ignores case ("LAND"), and a type with
        // no match, such as "VoIP", gives null.
        assertEquals("Wireless", classifyPhoneType("wireless or landline"));
        assertEquals("Landline", classifyPhoneType("LAND"));
        assertEquals("Toll Free", classifyPhoneType("Toll Free"));
        assertNull(classifyPhoneType("VoIP"));
    }

    @Test
    public void judgesUsableNames() {
        // "A & B" with "IL" is usable while "Jane Doe" with "IL" is not. An all-caps "CITY, ST"
        // name, a one-letter last part ("Al B") and an "Area code" location are each rejected.
        assertTrue(isUsableName(new ContactItem("A & B", "IL", null)));
        assertFalse(isUsableName(new ContactItem("SPRINGFIELD, IL", null, null)));
        assertTrue(isUsableName(new ContactItem("Al Bo", null, null)));
        assertFalse(isUsableName(new ContactItem("Al B", null, null)));
        assertFalse(isUsableName(new ContactItem("Jane Doe", "Area code 312", null)));
        assertFalse(isUsableName(new ContactItem("Jane Doe", "IL", null)));
    }

    @Test
    public void resolvesLineTypes() {
        // A null line type gives null whatever the carrier. "CELL" gives "Wireless" with no
        // carrier or an unknown one, and "LANDLINE" with "Level 3" widens to "Landline or VoIP".
        assertNull(resolveLineType(null, "Verizon"));
        assertEquals("Wireless", resolveLineType("CELL", null));
        assertEquals("Wireless", resolveLineType("CELL", "LEVEL UNKNOWN"));
        assertEquals("Landline or VoIP", resolveLineType("LANDLINE", "Level 3"));
    }

    @Test
    public void unescapesText() {
        // Traced: "." is dropped, "+" and "%20" become spaces, "%26amp;" becomes "&amp;" and then
        // "&", "%23" becomes "#", and "&lt;1&gt;" leaves only "1".
        assertEquals("St Louis &# 1", unescapeText("St.+Louis%20%26amp;%23 &lt;1&gt;"));
    }

    /**
     * The cast throws ClassCastException if the item is not a Person. Each field is compared with
     * assertEquals, so an expected null must be null, not "".
     */
    private static void assertPerson(ListItem item, String name, String location, String label) {
        Person person = (Person) item;
        assertEquals(name, person.getName());
        assertEquals(location, person.getLocation());
        assertEquals(label, person.getLabel());
    }
}
