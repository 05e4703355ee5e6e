/*
 * Shows reverse-lookup results for one phone number passed in the starting intent, searching on a
 * background thread and drawing results on the main thread. onCreate sets up per-instance state
 * and then calls startSearch. That thread runs a spam check and then a fixed sequence of query
 * methods that feed addResults, posting progress numbers to mHandler between steps. mHandler turns
 * values up to 100 into progress-bar and status updates. On 101 it builds the list: the primary
 * MainResult, a sorted and filtered section of associated persons, and a closing button. The
 * options menu keeps its result group hidden while searchActive is true; its actions call, share,
 * copy the number or attach it to a picked contact.
 */
package com.alsanex.phone.reverse.lookup.caller;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsanex.phone.reverse.lookup.caller.adapter.ResultAdapter;
import com.alsanex.phone.reverse.lookup.caller.model.ButtonItem;
import com.alsanex.phone.reverse.lookup.caller.model.ListItem;
import com.alsanex.phone.reverse.lookup.caller.model.MainResult;
import com.alsanex.phone.reverse.lookup.caller.model.Person;
import com.alsanex.phone.reverse.lookup.caller.model.SectionHeader;
import com.alsanex.phone.reverse.lookup.caller.model.SpamInfo;
import com.alsanex.phone.reverse.lookup.caller.custom.CircleProgress;
import com.alsanex.phone.reverse.lookup.caller.util.AdManager;
import com.alsanex.phone.reverse.lookup.caller.util.AppHelper;
import com.alsanex.phone.reverse.lookup.caller.util.Logger;
import com.alsanex.phone.reverse.lookup.caller.util.NumberLookup;
import com.alsanex.phone.reverse.lookup.caller.util.PhoneUtils;
import com.alsanex.phone.reverse.lookup.caller.util.SpamLookup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Holds search state shared by the search thread and the main thread; searchActive is the flag
 * both sides check before doing more work.
 */
public class RA extends AppCompatActivity {

    /**
     * Raw number from the intent extra; it is formatted through PhoneUtils each time it is shown,
     * dialed, shared or stored.
     */
    private String phoneNumber;
    private ListView listView;
    /**
     * Set by the search thread from SpamLookup, where non-null means the number was flagged; the
     * finishing handler may replace it with an "Unlisted" entry.
     */
    private SpamInfo spamInfo;
    private LinearLayout spamNotice;

    /**
     * Cleared by back, destroy and the finishing handler; volatile so the search thread sees the
     * main thread's writes, and every query method checks it before hitting a source.
     */
    volatile boolean searchActive;
    private Set<String> pendingNames;

    /**
     * Persons accepted by addResults, in insertion order; only the search thread adds to it, and
     * the handler sorts and reads it after message 101.
     */
    private ArrayList<ListItem> resultList;
    /**
     * Normalized names already accepted, used by addResults to drop repeats; as a TreeSet it keeps
     * them sorted and rejects null.
     */
    private Set<String> seenNames;
    /**
     * Rows handed to the adapter, rebuilt from scratch each time the finishing message is handled.
     */
    private ArrayList<ListItem> results;

    private ResultAdapter adapter;
    private CircleProgress progressBar;
    private TextView statusText;
    /**
     * Static status texts, reloaded from resources in every onCreate before the search starts.
     */
    private static String statusStart = "";
    private static String statusDone = "";
    private static String statusProgress = "";
    /**
     * Text of the last tapped row, set by the item click listeners and read by the context menu
     * actions.
     */
    private static String selectedRow1, selectedRow2;
    private Thread searchThread;
    private boolean unlisted;
    /**
     * True when lookup.isExtendedSearch() says so, which switches startSearch to the shorter
     * source order.
     */
    private boolean extendedSearch;
    private NumberLookup lookup;
    private SpamLookup spamLookup;
    private AppHelper helper;
    private AdManager adManager;

    /**
     * Interrupts the thread and drops any pending post of it from mHandler. Interruption cuts
     * short a sleep in pauseBriefly; the query methods stop on their own once searchActive is
     * false, which callers clear first. A null thread is ignored and errors are swallowed.
     */
    private void stopThread(Thread theThread) {
        if (theThread != null) {
            try {
                theThread.interrupt();
                mHandler.removeCallbacks(theThread);
            } catch (Exception e) { }
        }
    }

    /**
     * Appends valid, non-duplicate persons to this search's resultList and records each
     * normalized name in seenNames. A null or empty list does nothing.
     */
    private void addResults(List<ListItem> additions) {
        // Each item is cast to Person; a non-Person item, or any exception while handling an item,
        // skips just that item.
        if (additions != null) {
            if (additions.size() == 0) return;
            for (ListItem a: additions) {
                try {
                    Person person = (Person) a;
                    //filter loop
                    if (person.getName() != null) {
                        // Normalizes for comparison: upper case with apostrophes and periods
                        // removed, so "O'Neil Jr." and "ONEIL JR" give the same key.
                        String name = person.getName().toUpperCase().replace("'", "").replace(".", "");
                        // A person without its own location borrows the primary one, which also
                        // feeds the duplicate test below.
                        if (PhoneUtils.isNull(person.getLocation())) {
                            person.setLocation(lookup.getLocation());
                        }
                        //prevent duplicates
                        if (seenNames.contains(name) && lookup.getLocation().contains(person.getLocation())) {
                            continue;
                        }
                        if (NumberLookup.isValid(person)) {
                            try {
                                // When the primary name contains this person's name, a longer
                                // person location replaces the primary one, e.g. "TX" becomes
                                // "Austin, TX"; a failure here does not stop the add.
                                if (lookup.getName().toUpperCase().contains(name)) {
                                    Logger.info("Same name found!");
                                    if (lookup.getLocation().length() < person.getLocation().length()) {
                                        lookup.setLocation(person.getLocation());
                                        Logger.info("Set As Primary Location: " + person.getLocation());
                                    }
                                }
                            } catch (Exception e) { }
                            Logger.debug("Added!");
                            // Recorded only for valid persons, so an invalid entry never blocks a
                            // later valid one with the same name.
                            seenNames.add(name);
                            resultList.add(a);
                        }
                    }
                } catch (Exception e) { }
            }
        }
    }

    /**
     * Holds the search thread for 300 ms between the 100 and 101 progress messages; an interrupt
     * ends the wait early and is only logged.
     */
    private synchronized void pauseBriefly() {
        try {
            Thread.sleep(300);
        } catch (Exception e) {
            Logger.debug("" + e.getMessage());
        }
    }


    /**
     * Primary name source; startSearch tries the other name sources only when this one adds
     * nothing to resultList. It is skipped for unlisted numbers or once searchActive is false. Any
     * exception, including a null list reaching the logging loop, is only logged.
     */
    private synchronized void queryListings() {
        if (!unlisted && searchActive) {
            try {
                List<ListItem> names = lookup.getListings();
                addResults(names);
                //log results
                for (ListItem name: names) {
                    Person person = (Person) name;
                    Logger.debug("[1] name=" + person.getName() + "  location=" + person.getLocation());
                }
            }
            catch (Exception e) {
                Logger.debug("" + e.getMessage());
            }
        }
    }

    /**
     * Same pattern as queryListings for the directory source, tagged [3] in the log.
     */
    private synchronized void queryDirectoryListings() {
        if (!unlisted && searchActive) {
            try {
                List<ListItem> names = lookup.getDirectoryListings();
                addResults(names);
                //log results
                for (ListItem name: names) {
                    Person person = (Person) name;
                    Logger.debug("[3] name=" + person.getName() + "  location=" + person.getLocation());
                }
            }
            catch (Exception e) {
                Logger.debug("" + e.getMessage());
            }
        }
    }

    /**
     * Same pattern for the spam table source, tagged [4] in the log.
     */
    private synchronized void querySpamTableListings() {
        if (!unlisted && searchActive) {
            try {
                List<ListItem> names = lookup.getSpamTableListings();
                addResults(names);
                //log results
                for (ListItem name: names) {
                    Person person = (Person) name;
                    Logger.debug("[4] name=" + person.getName() + "  location=" + person.getLocation());
                }
            }
            catch (Exception e) {
                Logger.debug("" + e.getMessage());
            }
        }
    }

    /**
     * Unlike the other sources, this one also runs for unlisted numbers, checking only
     * searchActive; its single item is wrapped in a list so addResults applies the usual filters.
     */
    private synchronized void queryAreaInfo() {
        if (searchActive) {
            try {
                List<ListItem> names = new ArrayList<ListItem>();
                names.add(lookup.getAreaInfo());
                addResults(names);
                //log results
                for (ListItem name: names) {
                    Person person = (Person) name;
                    Logger.debug("[5] name=" + person.getName() + "  location=" + person.getLocation());
                }
            }
            catch (Exception e) {
                Logger.debug("" + e.getMessage());
            }
        }
    }

    /**
     * Same pattern for background records, tagged [6] in the log.
     */
    private synchronized void queryBackgroundRecords() {
        if (!unlisted && searchActive) {
            try {
                List<ListItem> names = lookup.getBackgroundRecords();
                addResults(names);
                //log results
                for (ListItem name: names) {
                    Person person = (Person) name;
                    Logger.debug("[6] name=" + person.getName() + "  location=" + person.getLocation());
                }
            }
            catch (Exception e) {
                Logger.debug("" + e.getMessage());
            }
        }
    }

    /**
     * Single-item source wrapped in a list like queryAreaInfo, but skipped for unlisted numbers.
     */
    private synchronized void queryCallerIdPage() {
        if (!unlisted && searchActive) {
            try {
                List<ListItem> names = new ArrayList<ListItem>();
                names.add(lookup.getCallerIdPage());
                addResults(names);
                //log results
                for (ListItem name: names) {
                    Person person = (Person) name;
                    Logger.debug("[7] name=" + person.getName() + "  location=" + person.getLocation());
                }
            }
            catch (Exception e) {
                Logger.debug("" + e.getMessage());
            }
        }
    }

    /**
     * Single-item source like queryCallerIdPage; this one is not synchronized and discards
     * exceptions without logging.
     */
    private void queryDetailedProfile() {
        if (!unlisted && searchActive) {
            try {
                List<ListItem> names = new ArrayList<ListItem>();
                names.add(lookup.getDetailedProfile());
                addResults(names);
                //log results
                for (ListItem name: names) {
                    Person person = (Person) name;
                    Logger.debug("[9] name=" + person.getName() + "  location=" + person.getLocation());
                }
            } catch (Exception e) { }
        }
    }

    /**
     * Created on the main thread along with the activity, so its messages run there and may touch
     * views. msg.what carries a progress percentage, and 101 or above means the search is done and
     * the list is built.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what >= 101) {
                //update & stop animation
                LinearLayout progressContainer = findViewById(R.id.progressContainer);
                progressContainer.setVisibility(View.GONE);

                // A primary name containing "unlisted" with no location and no carrier marks the
                // number unlisted even without a spam hit, with a placeholder SpamInfo so the
                // notice below is shown.
                if (!unlisted) {
                    if (lookup.getName().toLowerCase().contains("unlisted") && PhoneUtils.isNull(lookup.getLocation()) && PhoneUtils.isNull(lookup.getCarrier())) {
                        unlisted = true;
                        spamInfo = new SpamInfo("Unlisted", "");
                    }
                }
                // The notice needs both flags; a number marked unlisted only by
                // lookup.isUnlisted() leaves spamInfo null and the notice hidden.
                if (unlisted && spamInfo != null) {
                    TextView spamMessage = findViewById(R.id.messageSpam);
                    if (!PhoneUtils.isNull(spamInfo.getMessage())) {
                        spamMessage.setText(spamInfo.getMessage());
                    }
                    if (!PhoneUtils.isNull(spamInfo.getName())) {
                        //use the spam name
                        lookup.setName(spamInfo.getName());
                    }
                    //show notice
                    PhoneUtils.showView(spamNotice);
                }
                results = new ArrayList<>();

                //fall back to the area location
                if (PhoneUtils.isNull(lookup.getLocation())) {
                    lookup.setLocation(lookup.getAreaLocation());
                }
                // The MainResult is always the first row; buildShareText relies on finding it at
                // adapter position 0.
                results.add(new MainResult(lookup.getName(),
                        lookup.getLocation(),
                        lookup.getLineType(),
                        lookup.getCarrier(),
                        lookup.getDetails()));

                // Unlisted numbers get no associated section even when sources added persons.
                if (resultList.size() > 0 && !unlisted) {
                    //sort first and add heading
                    Collections.sort(resultList, Person.NAME_COMPARATOR);

                    List<ListItem> tempList = new ArrayList<>();
                    for (ListItem entry: resultList) {
                        try {
                            Person p = (Person) entry;
                            // Skips entries that repeat the primary name: the person's name
                            // contains the primary name, the primary is not "unlisted", the
                            // primary location is at least as long, and there is no label. With
                            // primary "John Smith" in "Austin, TX" (10 chars), "John Smith Jr" in
                            // "TX" is dropped, but in "Austin, TX 78701" (16 chars) it is kept. An
                            // exception, such as a null name, also drops the entry.
                            if (p.getName().toLowerCase().contains(lookup.getName().toLowerCase())
                                    && !lookup.getName().toLowerCase().contains("unlisted")
                                    && lookup.getLocation().length() >= p.getLocation().length()
                                    && PhoneUtils.isNull(p.getLabel())) {
                                //skip entries repeating the primary name without a longer location or a label
                            } else {
                                tempList.add(p);
                            }
                        }
                        catch (Exception e) { }
                    }
                    // The header appears only when at least one entry survives the filter.
                    if (!tempList.isEmpty()) {
                        results.add(new SectionHeader(getResources().getString(R.string.title_sec_assoc)));
                        results.addAll(tempList);
                    }
                }

                //add extended search button
                results.add(new ButtonItem(0, getResources().getString(R.string.label_btn_extended),
                        ContextCompat.getDrawable(RA.this, R.drawable.ic_right_arrow)));

                //bind all items to list with custom adapter
                adapter = new ResultAdapter(RA.this, results, phoneNumber);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                listView.setVisibility(View.VISIBLE);
                // Requests a menu refresh so onPrepareOptionsMenu re-evaluates result_group
                // visibility against searchActive.
                invalidateOptionsMenu();
                // Clearing the flag marks the search finished for the menu and for any query call
                // that still checks it.
                searchActive = false;
            }
            else {
                //update progess bar & message
                progressBar.setProgress(msg.what);
                // Values 1 and 2 bracket the spam check, 3 to 99 the source queries, and 100 the
                // final step before 101.
                if (msg.what == 1 || msg.what == 2) statusText.setText(statusStart);
                if (msg.what >= 3 && msg.what <= 99) statusText.setText(statusProgress);
                if (msg.what > 99) statusText.setText(statusDone);
            }
        }
    };

    /**
     * Inserts the number as a new phone row under the contact's first raw contact, with custom
     * type and label "Other". Returns true only after the insert call. A missing raw contact or an
     * id of -1 shows a failure toast, while an exception returns false silently.
     */
    public boolean addNumberToContact(String phoneNumber, int contactId, boolean addPhoneType) {
        String rawContactId = getRawContactId(String.valueOf(contactId));
        if (!PhoneUtils.isNull(rawContactId) && contactId != -1) {
            try {
                ContentValues values = new ContentValues();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, PhoneUtils.formatNumber(RA.this, phoneNumber));
                values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
                values.put(ContactsContract.CommonDataKinds.Phone.LABEL, "Other");
                getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                return true;
            } catch (Exception e) { }
        }
        else {
            Toast.makeText(this, getResources().getString(R.string.failed_to_add_number), Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * Returns the id of the first raw contact the provider yields for the contact, with no sort
     * order given. It returns an empty string when there is none or the cursor is null, and closes
     * the cursor on each path that opened one.
     */
    public String getRawContactId(String contactId) {
        Uri uri = ContactsContract.RawContacts.CONTENT_URI;
        String[] projection = { ContactsContract.RawContacts._ID };
        String selection = ContactsContract.RawContacts.CONTACT_ID + " = ?";
        String[] selectionArgs = { contactId };
        Cursor c = getContentResolver().query(uri, projection, selection, selectionArgs, null);
        if (c != null && c.moveToFirst()) {
            String id = c.getString(c.getColumnIndex(ContactsContract.RawContacts._ID));
            c.close();
            return id;
        }
        if (c != null) c.close();
        return "";
    }

    /**
     * Splits the progress span into ranges of {start, end}.
     */
    public int[][] splitProgressRanges(int wanted) {
        int prog_lower = 3;
        int prog_upper = 95;
        // wanted must be positive, since 0 throws ArithmeticException here; the integer step
        // truncates, e.g. 100/12 gives 8.
        int inc = 100 / wanted;
        int i = 0;
        int count = 0;

        int[][] ranges = new int[wanted][];

        for (i = prog_lower; i < prog_upper; i=i+inc) {
            int e = (i + inc - 1);
            // The slot whose end reaches 90 is stretched to 95 and stops the loop, so trailing
            // slots stay null. For 12 the slots run [3,10], [11,18] through [75,82], then [83,95]
            // in slot 10, with slot 11 null. For 10 the last is [83,95] in slot 8.
            if (e >= 90) e = prog_upper;
            ranges[count] = new int[]{i, e};
            count++;
            if (e == prog_upper) break;
        }
        return ranges;
    }

    /**
     * Matches Contacts._ID, so the argument is the contact id returned by the picker.
     */
    public String getContactName(int contactId) {
        // Returns the display name from the last matching row, or null when the contact is not
        // found; _ID is unique, so at most one row matches.
        String name = null;
        String[] projection = new String[] {
                ContactsContract.Contacts.DISPLAY_NAME};
        String selection = ContactsContract.Contacts._ID + "=?";
        String[] selectionArgs = new String[] {String.valueOf(contactId)};
        Cursor cursor =
                getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                        projection, selection, selectionArgs, null);
        if(cursor.moveToFirst()) {
            do {
                name = cursor.getString(0);
            } while(cursor.moveToNext());
        }
        cursor.close();
        return name;
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // 101 is the request code used by the add-to-contact action's contact picker.
        if (reqCode == 101) {
            if (resultCode == RESULT_OK) {
                try {
                    // The last segment of the picked contact URI is the contact id; a non-numeric
                    // segment or null data throws and is silently ignored.
                    String cid = data.getData().getLastPathSegment();
                    if (addNumberToContact(PhoneUtils.formatDisplayNumber(this, phoneNumber), Integer.parseInt(cid), false)) {
                        String name = getContactName(Integer.parseInt(cid));
                        Toast.makeText(this, "You added: " + PhoneUtils.formatDisplayNumber(this, phoneNumber) + "\nto '" + name + "'", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) { }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Clearing searchActive before stopping the thread makes any query method not yet started
        // skip its source.
        searchActive = false;
        System.gc();
        PhoneUtils.clearCache(this);
        PhoneUtils.hideKeyboard(this);
        stopThread(searchThread);
        finish();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // selectedRow1 and selectedRow2 hold the tapped row's row1 and rawExtra text; the map
        // action passes the second to PhoneUtils.openMap.
        switch(item.getItemId()) {
            case R.id.ctx_copy_row1:
                PhoneUtils.copyToClipboard(RA.this, selectedRow1);
                break;
            case R.id.ctx_copy_row2:
                PhoneUtils.copyToClipboard(RA.this, selectedRow2);
                break;
            case R.id.ctx_google_map:
                PhoneUtils.openMap(RA.this, selectedRow2);
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Activity Creation
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set style
        PhoneUtils.applyTheme(this);
        setContentView(R.layout.layout_results);

        //add back to action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Intent intent = getIntent();
        phoneNumber = intent.getStringExtra("pass_phone_number");

        setTitle(PhoneUtils.formatDisplayNumber(this, phoneNumber));

        // Loaded before startSearch, because the handler shows statusStart on the first progress
        // message.
        statusStart = getResources().getString(R.string.status_0);
        statusProgress = getResources().getString(R.string.status_1);
        statusDone = getResources().getString(R.string.status_2);

        //assign view object ids
        listView = findViewById(R.id.list);
        spamNotice = findViewById(R.id.spamNotice);
        // Stays hidden unless the finishing handler finds an unlisted number with spam info.
        spamNotice.setVisibility(View.GONE);

        TextView searchingText = findViewById(R.id.searchingText);
        PhoneUtils.applyFont(searchingText);

        //setup progressbar animation
        progressBar = findViewById(R.id.pbar);
        // Same view as searchingText; the handler writes the status texts into it.
        statusText = findViewById(R.id.searchingText);

        //load lookup utils
        lookup = new NumberLookup(this, phoneNumber);
        // Each activity instance has its own search state, so a search thread still running for an
        // earlier instance can't touch it. The search thread and handler read it, so it must be
        // assigned before startSearch.
        resultList = new ArrayList<>();
        seenNames = new TreeSet<>();
        unlisted = false;
        spamLookup = new SpamLookup(this);
        helper = new AppHelper(this);
        PhoneUtils.hideKeyboard(this);
        //load ad manager
        adManager = new AdManager(this, false);
        adManager.load();

        // Set before startSearch so the thread's first checks pass and the menu keeps result_group
        // hidden.
        searchActive = true;
        searchThread = null;
        pendingNames = new TreeSet<>();

        //add context menu for list rows
        registerForContextMenu(listView);
        // A tap records the row texts and opens the context menu at once.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //show context menu
                selectedRow1 = ((TextView) view.findViewById(R.id.row1)).getText().toString();
                selectedRow2 = ((TextView) view.findViewById(R.id.rawExtra)).getText().toString();
                openContextMenu(listView);
            }
        });
        // Returning false lets the long press go on to the context menu registered above, after
        // the row texts are recorded.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                //Display context menu
                selectedRow1 = ((TextView) view.findViewById(R.id.row1)).getText().toString();
                selectedRow2 = ((TextView) view.findViewById(R.id.rawExtra)).getText().toString();
                return false;
            }
        });

        // Called last, once every field the thread and handler use is assigned.
        startSearch();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        //use a custom title
        SpannableString spanString = new SpannableString("Options...");
        // The title is tinted and shrunk to 0.8 of its size across its whole length.
        spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorUnknownNumber)), 0, spanString.length(), 0);
        spanString.setSpan(new RelativeSizeSpan(0.8f), 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //relative to initial size
        menu.setHeaderTitle(spanString);
        inflater.inflate(R.menu.menu_ctx_result, menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_result, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        if (adManager != null) {
            adManager.destroy();
        }
        // As in onBackPressed, the flag is cleared before the thread is stopped.
        searchActive = false;
        stopThread(searchThread);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }
        else if (id == R.id.action_call) {
            PhoneUtils.callNumber(this, phoneNumber);
            return true;
        }
        else if (id == R.id.action_share) {
            //build a shareable summary of what's on screen
            String info = buildShareText();
            PhoneUtils.shareText(this, info);
            return true;
        }
        else if (id == R.id.action_copy_number) {
            PhoneUtils.copyToClipboard(this, PhoneUtils.formatDisplayNumber(this, phoneNumber));
            return true;
        }
        else if (id == R.id.action_add_to_contact) {
            try {
                Intent i = new Intent(Intent.ACTION_PICK);
                i.setType(ContactsContract.Contacts.CONTENT_TYPE);
                // The picker's answer comes back in onActivityResult under request code 101.
                startActivityForResult(i, 101);
            }
            catch (Exception e) {
                Toast.makeText(this, "Error! " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (adManager != null) {
            adManager.pause();
        }
        System.gc();
        PhoneUtils.clearCache(this);
        PhoneUtils.hideKeyboard(this);
        super.onPause();
        PhoneUtils.onActivityPause(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // result_group stays hidden while the search runs and appears once the finishing handler
        // clears searchActive.
        if (searchActive) {
            menu.setGroupVisible(R.id.result_group, false);
        } else {
            menu.setGroupVisible(R.id.result_group, true);
        }
        if (PhoneUtils.isCallDisabled(this)) {
            // The call item stays visible but is disabled when PhoneUtils.isCallDisabled holds.
            menu.findItem(R.id.action_call).setEnabled(false);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adManager != null) {
            adManager.resume();
        }
    }

    /**
     * Runs each source in sequence on one new thread, posting a progress value to mHandler before
     * each step so the bar advances as sources finish.
     */
    public void startSearch() {
        searchThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int[][] prog_ranges = null;
                //set up progress bar
                if (searchActive) {
                    // Values 1 and 2 bracket the spam check and show statusStart.
                    int prog_lower = 1, prog_upper = 2;
                    mHandler.sendMessage(Message.obtain(mHandler, prog_lower));
                    spamInfo = spamLookup.checkNumber(phoneNumber);
                    // A non-null spam hit marks the number unlisted, which makes every source
                    // except the area info skip.
                    unlisted = (spamInfo != null);
                    mHandler.sendMessage(Message.obtain(mHandler, prog_upper));
                }
                if (searchActive) {
                    // This is assigned only while the search is active; otherwise it stays false.
                    extendedSearch = lookup.isExtendedSearch();
                }

                // extendedSearch stays false when searchActive was already cleared, so a cancelled
                // search takes the normal branch, where each query then skips.
                if (!extendedSearch) {
                    // Twelve slots leave slots 3 to 10, from [27,34] up to [83,95], for this
                    // path's eight progress steps; slot 11 stays null and is never read.
                    prog_ranges = splitProgressRanges(12);
                    //update to 3, start queryListings
                    mHandler.sendMessage(Message.obtain(mHandler, PhoneUtils.randomBetween(prog_ranges[3][0], prog_ranges[3][1])));
                    queryListings();

                    //if no results, query the other sources
                    if (resultList.size() == 0) {
                        mHandler.sendMessage(Message.obtain(mHandler, PhoneUtils.randomBetween(prog_ranges[4][0], prog_ranges[4][1])));
                        queryCallerIdPage();
                        mHandler.sendMessage(Message.obtain(mHandler, PhoneUtils.randomBetween(prog_ranges[5][0], prog_ranges[5][1])));
                        querySpamTableListings();
                        mHandler.sendMessage(Message.obtain(mHandler, PhoneUtils.randomBetween(prog_ranges[6][0], prog_ranges[6][1])));
                        queryDirectoryListings();
                    }

                    //continue using remaining functions to build
                    mHandler.sendMessage(Message.obtain(mHandler, PhoneUtils.randomBetween(prog_ranges[7][0], prog_ranges[7][1])));
                    queryAreaInfo();
                    mHandler.sendMessage(Message.obtain(mHandler, PhoneUtils.randomBetween(prog_ranges[8][0], prog_ranges[8][1])));
                    queryBackgroundRecords();
                    mHandler.sendMessage(Message.obtain(mHandler, PhoneUtils.randomBetween(prog_ranges[9][0], prog_ranges[9][1])));
                    queryDetailedProfile();
                    mHandler.sendMessage(Message.obtain(mHandler, PhoneUtils.randomBetween(prog_ranges[10][0], prog_ranges[10][1])));
                } else {
                    //begin extended search
                    prog_ranges = splitProgressRanges(10);
                    mHandler.sendMessage(Message.obtain(mHandler, PhoneUtils.randomBetween(prog_ranges[3][0], prog_ranges[3][1])));
                    queryDetailedProfile();
                    mHandler.sendMessage(Message.obtain(mHandler, PhoneUtils.randomBetween(prog_ranges[4][0], prog_ranges[4][1])));
                    queryCallerIdPage();
                    mHandler.sendMessage(Message.obtain(mHandler, PhoneUtils.randomBetween(prog_ranges[5][0], prog_ranges[5][1])));
                    queryAreaInfo();
                    mHandler.sendMessage(Message.obtain(mHandler, PhoneUtils.randomBetween(prog_ranges[6][0], prog_ranges[6][1])));
                    queryBackgroundRecords();
                    mHandler.sendMessage(Message.obtain(mHandler, PhoneUtils.randomBetween(prog_ranges[7][0], prog_ranges[7][1])));
                    querySpamTableListings();
                    mHandler.sendMessage(Message.obtain(mHandler, PhoneUtils.randomBetween(prog_ranges[8][0], prog_ranges[8][1])));
                }
                //re-check the unlisted status
                if (!unlisted) {
                    // A spam hit keeps the number unlisted; otherwise lookup.isUnlisted() decides
                    // once all sources have run.
                    unlisted = lookup.isUnlisted();
                }
                // resultList is still in insertion order here, since sorting happens in the
                // handler, so the first person any source added supplies the corrected name.
                if (PhoneUtils.isCommonName(lookup.getName()) && resultList.size() > 0) {
                    //common name: correct it with the first associated name
                    Person person = (Person) resultList.get(0);
                    lookup.correctName(person.getName());
                }
                //update progressBar
                mHandler.sendMessage(Message.obtain(mHandler, 100));
                pauseBriefly();
                //finish search
                mHandler.sendMessage(Message.obtain(mHandler, 101));
            }
        });
        searchThread.start();
    }

    /**
     * Builds plain text from the formatted number, the spam message if any, and the primary row's
     * name, title and summary, then each entry in resultList. It casts adapter position 0 to
     * MainResult, so it needs the finishing handler to have run.
     */
    public String buildShareText() {
        StringBuilder sbShare = new StringBuilder();
        sbShare.append("Results For: " + PhoneUtils.formatNumber(RA.this, phoneNumber));
        //append title+name
        MainResult primary = (MainResult) adapter.getItem(0);
        if (spamInfo != null) sbShare.append("\n\n" + spamInfo.getMessage());
        sbShare.append("\n\n" + primary.getName() + "\n");
        if (!PhoneUtils.isNull(primary.getTitle())) sbShare.append(primary.getTitle() + "\n");
        sbShare.append(primary.getSummary());
        //append secondary names
        for (ListItem a: resultList) {
            // A MainResult entry adds its name, then its type with optional subtype and its
            // location; for an "unlisted" name or a missing location it also adds the label, and
            // blank type text adds nothing.
            if (a instanceof MainResult) {
                MainResult res = (MainResult) a;
                sbShare.append(res.getName());
                String ntype = "";
                if (res.getType() != null) {
                    ntype = res.getType();
                    if (res.getSubtype() != null) {
                        ntype = ntype + " (" + res.getSubtype() + ")" + "\n";
                    } else {
                        ntype = ntype + "\n";
                    }
                }
                if (res.getLocation() != null && !res.getLocation().isEmpty()) {
                    ntype = ntype + res.getLocation();
                }

                if (res.getName().toLowerCase().contains("unlisted") || res.getLocation() == null) {
                    //spam
                    sbShare.append("\n" + res.getLabel());
                }
                if (!ntype.trim().isEmpty()) {
                    sbShare.append("\n" + ntype.trim());
                }
            }
            // Person entries are separated by a blank line and add their location only when it is
            // non-empty.
            if (a instanceof Person) {
                Person np = (Person) a;
                sbShare.append("\n\n");
                sbShare.append(np.getName());
                if (np.getLocation() != null && !np.getLocation().isEmpty()) {
                    sbShare.append("\n");
                    sbShare.append(np.getLocation());
                }
            }
        }
        return sbShare.toString();
    }

}
