/*
 * Gathers stateless helpers the app's classes use. They cover blank and placeholder checks on
 * names, number normalizing and formatting, and a text cutter for fetched pages. They also build
 * intents for calling, mapping, sharing and copying. Every formatting method passes through
 * toDigits first, so punctuation and a leading country code 1 are dropped before formatting.
 */
package com.alsanex.phone.reverse.lookup.caller.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.alsanex.phone.reverse.lookup.caller.R;

import java.io.File;
import java.util.Random;

public class PhoneUtils {
    /**
     * One generator shared by every randomBetween call.
     */
    private static final Random random = new Random();

    /**
     * Whitespace-only strings count as null, so "  " is true.
     */
    public static boolean isNull(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * True for the scraper's "Unlisted" placeholder, which stands for a caller no source named.
     */
    public static boolean isUnlisted(String name) {
        // Case and surrounding spaces are ignored, so " unlisted " is true.
        return isNull(name) || name.trim().equalsIgnoreCase("Unlisted");
    }

    public static boolean isNumeric(String value) {
        // Needs at least one digit and nothing else after trimming, so "", "-5" and "5.0" are all
        // false.
        return value != null && value.trim().matches("\\d+");
    }

    /**
     * A generic caller name that names nobody: the placeholder, or a caller-ID label such as
     * "WIRELESS CALLER".
     */
    public static boolean isCommonName(String name) {
        // isUnlisted runs first and is true for null, so toLowerCase is only reached with a name.
        // The match is on a substring, so "Unknown Name" and "CELL PHONE CALLER" both count as
        // common.
        return isUnlisted(name) || name.toLowerCase().matches(".*(wireless|caller|cell phone|unknown|unavailable|private).*");
    }

    /**
     * The number's digits, without the country code 1 of an eleven-digit number: "5551234567".
     */
    public static String toDigits(Context context, String number) {
        // "+1 (555) 123-4567" becomes "15551234567", which has eleven digits starting with 1 and
        // so returns "5551234567". Ten-digit and twelve-digit results are returned as they are.
        String digits = number.replaceAll("\\D", "");
        return digits.length() == 11 && digits.startsWith("1") ? digits.substring(1) : digits;
    }

    /**
     * The form that the sources' addresses take: "555-123-4567".
     */
    public static String formatForUrl(Context context, String number) {
        Editable text = new SpannableStringBuilder(toDigits(context, number));
        // formatNanpNumber rewrites the Editable in place, which is why the digits are wrapped in
        // one first.
        PhoneNumberUtils.formatNanpNumber(text);
        return text.toString();
    }

    /**
     * The display form: "(555) 123-4567".
     */
    public static String formatForDisplay(Context context, String number) {
        // With the "US" region, "3125550142" becomes "(312) 555-0142", the form the tests expect
        // on the clipboard.
        return PhoneNumberUtils.formatNumber(toDigits(context, number), "US");
    }

    /**
     * Same result as formatForDisplay.
     */
    public static String formatDisplayNumber(Context context, String number) {
        return formatForDisplay(context, number);
    }

    /**
     * Same result as formatForDisplay.
     */
    public static String formatNumber(Context context, String number) {
        return formatForDisplay(context, number);
    }

    /**
     * The trimmed text between the first start tag and the end tag after it, or null.
     */
    public static String extractBetween(String text, String start, String end) {
        int from = text.indexOf(start);
        // The end tag is searched only after the start tag, so an earlier end tag or one inside
        // the start tag cannot match.
        int to = from < 0 ? -1 : text.indexOf(end, from + start.length());
        // In "a<b>x</b>" with "<b>" and "</b>", the start is found at 1 and the end at 5, giving
        // substring(4, 5) = "x". A missing start or end gives null.
        return to < 0 ? null : text.substring(from + start.length(), to).trim();
    }

    /**
     * A random number from lower to upper, both included.
     */
    public static int randomBetween(int lower, int upper) {
        // For 2 and 5, nextInt(4) yields 0 to 3, giving 2 to 5. upper must be at least lower, or
        // nextInt throws.
        return lower + random.nextInt(upper - lower + 1);
    }

    public static void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so the keyboard closes whichever view holds focus.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Deletes what the app keeps in its cache folder.
     */
    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    /**
     * Empties the folder depth first. listFiles returns null for a plain file, which ends the
     * recursion, and the cache folder itself is kept.
     */
    private static void deleteContents(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteContents(file);
                // Each entry is deleted after its own contents, since File.delete does not remove
                // a folder that is not empty.
                file.delete();
            }
        }
    }

    public static void applyTheme(Activity activity) {
        activity.setTheme(R.style.AppTheme);
    }

    public static void applyFont(TextView view) {
        view.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }

    public static void onActivityPause(Activity activity) {
        Logger.debug("paused: " + activity.getLocalClassName());
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text serves as both the clip's label and its content.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }

    public static void openMap(Context context, String address) {
        // The address is URI-encoded after a fixed geo:0,0?q= prefix, so spaces and commas survive
        // in the query.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address))));
    }

    public static void callNumber(Context context, String number) {
        // ACTION_CALL places the call directly rather than opening the dialer; the number goes
        // into the tel URI as given.
        context.startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null)));
    }

    public static boolean isCallDisabled(Context context) {
        // True on devices without telephony; RA then disables its call item but keeps it visible.
        return !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static void shareText(Context context, String text) {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        // Wrapping the send intent in a chooser makes the user pick the receiving app each time;
        // the chooser has no title.
        context.startActivity(Intent.createChooser(share, null));
    }
}
