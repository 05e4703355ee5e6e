// Stand-in for the ad service, which is not rebuilt here: it shows no ads.
package com.alsanex.phone.reverse.lookup.caller.util;

import android.content.Context;

/**
 * Stand-in for the app's ad service, which is not rebuilt here: it loads and shows no ads.
 */
public class AdManager {

    public AdManager(Context context, boolean personalized) {
    }

    public void load() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
