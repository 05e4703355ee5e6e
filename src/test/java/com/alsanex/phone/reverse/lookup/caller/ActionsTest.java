/*
 * Robolectric tests of what RA does once a search of 3125550142 over the sample data has filled
 * its list. They cover the row menu, the call, share and copy items, adding the number to a picked
 * contact, and closing the screen. They also check the call item's state without telephony. Screen
 * supplies the sources and opens the activity, and a stub ContactsProvider registered under the
 * contacts authority receives the inserts. One test runs two searches at once, checking that
 * leaving a screen mid-search neither blocks nor disturbs the next search.
 */
package com.alsanex.phone.reverse.lookup.caller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.Menu;

import com.alsanex.phone.reverse.lookup.caller.stubs.ContactsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ActionsTest {
    /**
     * The address that all three sample records carry, so the copy, map and share checks all
     * expect it.
     */
    private static final String LOCATION = "1 Elm St Chicago, IL 60601";
    private RA ra;

    /**
     * Runs before every test, so each one starts with RA showing the sample results for
     * 3125550142.
     */
    @Before
    public void search() throws Exception {
        Screen.startSources(Screen.SAMPLE_DATA);
        ra = Screen.open(Screen.intentFor("3125550142"));
    }

    @Test
    public void rowMenuCopiesNameAndLocationAndOpensMap() {
        // Clicking row 2, John Doe's, makes it the row that the context items below act on.
        Screen.list(ra).performItemClick(Screen.row(ra, 2), 2, 2);
        ra.onContextItemSelected(new RoboMenuItem(R.id.ctx_copy_row1));
        assertEquals("John Doe", clipboard());
        // The second copy item copies the location line, not a second name.
        ra.onContextItemSelected(new RoboMenuItem(R.id.ctx_copy_row2));
        assertEquals(LOCATION, clipboard());
        ra.onContextItemSelected(new RoboMenuItem(R.id.ctx_google_map));
        Intent map = shadowOf(ra).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The address is URI-encoded after the fixed geo:0,0?q= prefix, as PhoneUtils.openMap
        // builds it.
        assertEquals("geo:0,0?q=" + Uri.encode(LOCATION), map.getDataString());
    }

    @Test
    public void callStartsCall() {
        shadowOf(ra).clickMenuItem(R.id.action_call);
        Intent call = shadowOf(ra).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call goes to the bare digits, not to the display form "(312) 555-0142".
        assertEquals("tel:3125550142", call.getDataString());
    }

    @Test
    public void shareHandsTheScreenToAChooser() {
        shadowOf(ra).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(ra).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        // The text opens with the display number, then lists records separated by blank lines.
        // First come the main result's name, title and location, then each associated name with
        // its location. Jane Doe appears both as the main result and as an associated name.
        assertEquals("Results For: (312) 555-0142\n\nJane Doe\nWireless (Verizon)\n" + LOCATION + "\n\nJane Doe\n" + LOCATION
                + "\n\nJohn Doe\n" + LOCATION, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void copyNumberPutsDisplayFormOnClipboard() {
        shadowOf(ra).clickMenuItem(R.id.action_copy_number);
        assertEquals("(312) 555-0142", clipboard());
    }

    @Test
    public void addToContactInsertsNumberIntoPickedContact() {
        ContactsProvider contacts = contacts();
        // Raw contact 12 belongs to contact 7, and the checks below expect the number's data row
        // to point at 12, not at the contact id.
        contacts.insert(ContactsContract.RawContacts.CONTENT_URI, row(ContactsContract.RawContacts.CONTACT_ID, "7", "_id", "12"));
        pickContact(7);
        ContentValues data = contacts.tables.get("data").get(0);
        assertEquals("12", data.getAsString(ContactsContract.Data.RAW_CONTACT_ID));
        assertEquals(Phone.CONTENT_ITEM_TYPE, data.getAsString(ContactsContract.Data.MIMETYPE));
        // The number is stored in display form, and the toast names the contact by its display
        // name.
        assertEquals("(312) 555-0142", data.getAsString(Phone.NUMBER));
        assertEquals("You added: (312) 555-0142\nto 'Ann Lee'", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactWithoutRawContactGetsFailureToast() {
        ContactsProvider contacts = contacts();
        // Contact 7 has no raw contact here, so the number has nowhere to go. RA shows the failure
        // text and never writes a data row.
        pickContact(7);
        assertEquals(ra.getString(R.string.failed_to_add_number), ShadowToast.getTextOfLatestToast());
        assertFalse(contacts.tables.containsKey("data"));
    }

    @Test
    public void backAndHomeCloseTheScreen() throws Exception {
        // Back and the home item both finish the screen; a second RA is opened for the home check
        // because the first is already finishing.
        ra.onBackPressed();
        assertTrue(ra.isFinishing());
        RA other = Screen.open(Screen.intentFor("3125550142"));
        shadowOf(other).clickMenuItem(android.R.id.home);
        assertTrue(other.isFinishing());
    }

    /**
     * Back while a source is still being asked returns at once. That search then ends on its own,
     * and leaves alone the search of a number looked up after it.
     */
    @Test
    public void backDuringSearchReturnsAtOnceAndLeavesNextSearchAlone() throws Exception {
        // The hold keeps this number's search running. awaitRequests then waits until two requests
        // for it have been made, so back arrives mid-search.
        Screen.sources.hold("3125550142", 1);
        RA first = Robolectric.buildActivity(RA.class, Screen.intentFor("3125550142")).setup().get();
        awaitRequests("3125550142", 2);
        long start = System.currentTimeMillis();
        first.onBackPressed();
        // Back must return within two seconds instead of waiting for the held source.
        assertTrue(System.currentTimeMillis() - start < 2_000);
        Screen.sources.hold("6175550199", 1);
        RA next = Robolectric.buildActivity(RA.class, Screen.intentFor("6175550199")).setup().get();
        awaitRequests("6175550199", 2);
        // The first search is released only while the second is under way, so any results that
        // leaked would show up on the second screen.
        Screen.sources.release("3125550142");
        long end = System.currentTimeMillis() + 5_000;
        // Idles the main looper so results posted from the search thread are applied, for up to
        // five seconds, until the abandoned screen's list gets its adapter.
        while (Screen.list(first).getAdapter() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The abandoned search still finishes and fills its own list.
        assertNotNull(Screen.list(first).getAdapter());
        Screen.sources.release("6175550199");
        // The second screen shows only its own number's rows: the main result, the header, two
        // associated names and the extended-search button.
        assertEquals(Arrays.asList("Alice Brown | BOSTON, MA | Wireless (Sprint)", "Associated names", "Carl Davis | Cambridge, MA",
                "Erin Foster | 1 Oak St Boston, MA 02108 | Age Range: 30-34", "Extended search"), Screen.rows(Screen.await(next)));
    }

    @Test
    public void callItemDisabledWhereCallsCantBePlaced() {
        shadowOf(ra.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        assertTrue(preparedMenu().findItem(R.id.action_call).isEnabled());
        // Without telephony the call item turns disabled but stays visible, following
        // PhoneUtils.isCallDisabled.
        shadowOf(ra.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        Menu menu = preparedMenu();
        assertFalse(menu.findItem(R.id.action_call).isEnabled());
        assertTrue(menu.findItem(R.id.action_call).isVisible());
    }

    /**
     * Runs both menu callbacks, as the framework would, so each item's enabled state matches the
     * device features at that moment.
     */
    private Menu preparedMenu() {
        Menu menu = new RoboMenu(ra);
        ra.onCreateOptionsMenu(menu);
        ra.onPrepareOptionsMenu(menu);
        return menu;
    }

    /**
     * Polls every 10 ms and gives up silently after ten seconds, leaving the assertions that
     * follow to fail.
     */
    private static void awaitRequests(String number, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (Screen.sources.asked(number) < count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    /**
     * Reads the text of the primary clip's first item, and throws if nothing has been copied yet.
     */
    private String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) ra.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Registers the stub provider under the contacts authority and adds contact 7, "Ann Lee", whom
     * the success toast names.
     */
    private ContactsProvider contacts() {
        ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        contacts.insert(ContactsContract.Contacts.CONTENT_URI, row("_id", "7", ContactsContract.Contacts.DISPLAY_NAME, "Ann Lee"));
        return contacts;
    }

    /**
     * Taps add-to-contact, checks that it asks to pick a contact, and answers with that contact's
     * URI as an OK result.
     */
    private void pickContact(long id) {
        shadowOf(ra).clickMenuItem(R.id.action_add_to_contact);
        Intent pick = shadowOf(ra).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(ra).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id)));
    }

    /**
     * Arguments alternate key and value, so "_id", "12" stores _id = 12; an odd count throws on
     * the missing value.
     */
    private static ContentValues row(String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        return values;
    }
}
