/*
 * Shared helpers for the Robolectric tests and Start. They point the scraper at one SourceServer
 * through the system property lookup.sources, and build intents carrying the number under
 * pass_phone_number. They open RA and poll until its searchActive flag drops, then flatten the
 * list rows and spam notice into plain strings for assertions and printing.
 */
package com.alsanex.phone.reverse.lookup.caller;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alsanex.phone.reverse.lookup.caller.stubs.SourceServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the host's part under Robolectric: starts the source stand-in on a data file, starts RA
 * for a number as Android would, lets the search finish and reads what the screen shows.
 */
class Screen {
    static final String SAMPLE_DATA = "stubs/test/com/alsanex/phone/reverse/lookup/caller/stubs/sources.tsv";
    /**
     * This is static so that every test class in one run shares a single server, which also means
     * only the first startSources call's data file takes effect.
     */
    static SourceServer sources;

    static void startSources(String dataFile) throws Exception {
        if (sources == null) {
            sources = new SourceServer(Paths.get(dataFile));
            // TextCodec.decode returns this property, so it has to be set before any scraper reads
            // its addresses.
            System.setProperty("lookup.sources", sources.address());
        }
    }

    static Intent intentFor(String number) {
        return new Intent(RuntimeEnvironment.getApplication(), RA.class).putExtra("pass_phone_number", number);
    }

    /**
     * Starts RA with the intent and lets its search finish.
     */
    static RA open(Intent intent) throws Exception {
        // setup() moves the activity through create, start and resume before polling begins.
        return await(Robolectric.buildActivity(RA.class, intent).setup().get());
    }

    /**
     * Idles the main looper until RA's search has finished.
     */
    static RA await(RA ra) throws Exception {
        // The wait is capped at 60 seconds, and on timeout RA is returned anyway, so the asserts
        // that follow see a partial screen instead of hanging.
        long end = System.currentTimeMillis() + 60_000;
        while (ra.searchActive && System.currentTimeMillis() < end) {
            // Idling runs the tasks posted to the paused main looper, which would otherwise never
            // run while this thread loops; the short sleep leaves background threads time to
            // answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ra;
    }

    static ListView list(RA ra) {
        return ra.findViewById(R.id.list);
    }

    static View row(RA ra, int position) {
        ListView list = list(ra);
        // A fresh view is built from the adapter with no convert view, so any position can be read
        // whether or not that row is on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Each row of the list, its visible texts joined by " | ".
     */
    static List<String> rows(RA ra) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list(ra).getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<>();
            collectTexts(row(ra, i), texts);
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            // Each line break becomes " / " so a row stays one string. An empty but visible
            // TextView still adds an entry, which gives SpamTest's "Unlisted | ".
            texts.add(((TextView) view).getText().toString().replace("\n", " / "));
        } else if (view instanceof ViewGroup) {
            // Only visible TextViews are kept, but a ViewGroup is descended into whatever its own
            // visibility.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * The spam notice's text when it shows, or null.
     */
    static String notice(RA ra) {
        boolean shown = ra.findViewById(R.id.spamNotice).getVisibility() == View.VISIBLE;
        return shown ? ((TextView) ra.findViewById(R.id.messageSpam)).getText().toString() : null;
    }

    static String describe(RA ra) {
        StringBuilder text = new StringBuilder("Title: " + ra.getTitle() + "\n");
        if (notice(ra) != null) {
            text.append("Notice: ").append(notice(ra)).append("\n");
        }
        for (String row : rows(ra)) {
            text.append("  ").append(row).append("\n");
        }
        return text.toString();
    }
}
