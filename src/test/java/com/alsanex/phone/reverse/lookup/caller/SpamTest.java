/*
 * Checks the spam notice end to end on the sample data. A number whose records give a call type
 * shows that type as the notice above its caller row. A number that no source knows shows the
 * unlisted notice and a placeholder row.
 */
package com.alsanex.phone.reverse.lookup.caller;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SpamTest {

    @Before
    public void startSources() throws Exception {
        Screen.startSources(Screen.SAMPLE_DATA);
    }

    @Test
    public void spamNumberShowsNoticeWithCallTypeAndCallerName() throws Exception {
        RA ra = Screen.open(Screen.intentFor("2125550178"));
        assertEquals("Telemarketer", Screen.notice(ra));
        assertEquals(Arrays.asList("Acme Promotions | NEW YORK, NY | Wireless (AT&T)", "Extended search"), Screen.rows(ra));
    }

    @Test
    public void numberNoSourceKnowsShowsUnlistedNotice() throws Exception {
        RA ra = Screen.open(Screen.intentFor("4155550123"));
        assertEquals(ra.getString(R.string.notice_unlisted), Screen.notice(ra));
        assertEquals(Arrays.asList("Unlisted | ", "Extended search"), Screen.rows(ra));
    }
}
