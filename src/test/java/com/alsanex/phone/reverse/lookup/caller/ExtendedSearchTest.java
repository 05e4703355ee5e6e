/*
 * Checks that the last row of the plain result list opens RA again for the same number with the
 * extended flag set, and that this second screen lists other rows. The test starts SourceServer on
 * the sample data and opens RA for one number. It reads the rows through Screen, clicks the last
 * row, and opens the intent that Robolectric recorded as the next started activity.
 */
package com.alsanex.phone.reverse.lookup.caller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alsanex.phone.reverse.lookup.caller.util.NumberLookup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExtendedSearchTest {

    /**
     * Alice Brown and Carl Davis come from the directory source alone, which only the plain search
     * asks; Erin Foster comes from the background records, which both ask.
     */
    @Test
    public void buttonRowStartsExtendedSearchInItsOwnOrder() throws Exception {
        Screen.startSources(Screen.SAMPLE_DATA);
        RA plain = Screen.open(Screen.intentFor("6175550199"));
        List<String> rows = Screen.rows(plain);
        assertEquals(Arrays.asList("Alice Brown | BOSTON, MA | Wireless (Sprint)", "Associated names", "Carl Davis | Cambridge, MA",
                "Erin Foster | 1 Oak St Boston, MA 02108 | Age Range: 30-34", "Extended search"), rows);

        // The last row is the "Extended search" button. Robolectric records a started activity
        // instead of launching it, so the test takes the intent from the shadow and opens it
        // through Screen itself.
        Screen.row(plain, rows.size() - 1).performClick();
        Intent intent = shadowOf(plain).getNextStartedActivity();
        assertEquals(RA.class.getName(), intent.getComponent().getClassName());
        assertEquals("6175550199", intent.getStringExtra("pass_phone_number"));
        assertTrue(intent.getBooleanExtra(NumberLookup.EXTRA_EXTENDED, false));
        // On the extended screen the directory rows are gone: Erin Foster takes the top row with
        // the area's location and carrier, and her background record still follows the header.
        assertEquals(Arrays.asList("Erin Foster | BOSTON, MA | Wireless (Sprint)", "Associated names",
                "Erin Foster | 1 Oak St Boston, MA 02108 | Age Range: 30-34", "Extended search"), Screen.rows(Screen.open(intent)));
    }
}
