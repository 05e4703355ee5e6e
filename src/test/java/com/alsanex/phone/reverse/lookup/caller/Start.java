/*
 * Runs as a Robolectric test driven by system properties instead of assertions. It prints
 * Screen.describe for one number and, when asked, for the extended screen reached by clicking the
 * last row.
 */
package com.alsanex.phone.reverse.lookup.caller;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the host's part under Robolectric. Starts the source stand-in on a data file
 * (-Ddata, the sample data by default), starts RA on the number given as -Dnumber and prints the
 * result screen; with -Dextended=true it then taps the extended-search row and prints that screen.
 * The plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // If another test in the same run already started SourceServer, that server's data file
        // stays in use and -Ddata has no effect.
        Screen.startSources(System.getProperty("data", Screen.SAMPLE_DATA));
        RA ra = Screen.open(Screen.intentFor(System.getProperty("number")));
        System.out.println(Screen.describe(ra));
        // Boolean.getBoolean is true only when the system property reads "true", ignoring case.
        if (Boolean.getBoolean("extended")) {
            ListView list = Screen.list(ra);
            Screen.row(ra, list.getAdapter().getCount() - 1).performClick();
            Intent extended = shadowOf(ra).getNextStartedActivity();
            System.out.println("Extended search:\n" + Screen.describe(Screen.open(extended)));
        }
    }
}
