/*
 * Converts model values into display strings: HTML narratives to plain text, address parts to one
 * city line, calendars and day numbers to text, currency codes to a number format, and
 * utility-bill statement types to labels. Each method is static and keeps no state. A null
 * calendar or blank address parts produce empty text instead of errors.
 */
package com.evremex.systems.rentcafe.resident.pinnacle.utils;

import android.content.Context;
import android.text.Html;
import android.text.format.DateFormat;

import com.evremex.systems.rentcafe.resident.pinnacle.R;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Locale;

/**
 * Turns the server's values into the text the screens show.
 */
public class Formatter {

    /**
     * The server's narrative is HTML; it is shown as plain text, one paragraph per narrative.
     */
    public static String formatCustomNarrative(String narrative) {
        // Tags are stripped and entities decoded, so "<p>Hi &amp; bye</p>" becomes "Hi & bye". The
        // blank lines that paragraphs add are trimmed, and one trailing newline is added.
        return Html.fromHtml(narrative, Html.FROM_HTML_MODE_LEGACY).toString().trim() + "\n";
    }

    /**
     * "City, ST 12345", leaving out the parts that are empty.
     */
    public static String buildAddressCityLine(String city, String state, String zipCode) {
        // With no state, " " + zip trims to the zip alone; with neither state nor zip, stateZip is
        // empty.
        String stateZip = (nonNull(state) + " " + nonNull(zipCode)).trim();
        if (nonNull(city).length() == 0)
            return stateZip;
        // The city is returned as passed, untrimmed, and no comma is added when stateZip is empty.
        return stateZip.length() == 0 ? city : city + ", " + stateZip;
    }

    private static String nonNull(String text) {
        return text == null ? "" : text.trim();
    }

    public static String fromCalendarToString(Calendar calendar, String pattern) {
        if (calendar == null)
            return "";
        // Formats in the device locale, so month names in the pattern come out localized.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
    }

    public static String getLocalizedDatePattern(Context context) {
        // Orders and punctuates month, day and four-digit year for the device locale, for example
        // MM/dd/yyyy in the US locale.
        return DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMddyyyy");
    }

    /**
     * 1st, 2nd, 3rd, 4th ... 11th, 12th, 13th ... 21st, 22nd, 23rd ... 31st.
     */
    public static String getOrdinalNumberForDateOfMonth(Context context, int day) {
        int suffix;
        // This test comes first because 11, 12 and 13 end in 1, 2 and 3 yet take "th". For
        // example, 21 % 10 = 1 gives "st", and 112 % 100 = 12 gives "th".
        if (day % 100 >= 11 && day % 100 <= 13) {
            suffix = R.string.ordinal_th;
        } else if (day % 10 == 1) {
            suffix = R.string.ordinal_st;
        } else if (day % 10 == 2) {
            suffix = R.string.ordinal_nd;
        } else if (day % 10 == 3) {
            suffix = R.string.ordinal_rd;
        } else {
            suffix = R.string.ordinal_th;
        }
        // Each suffix resource is a format string into which the day number is inserted.
        return context.getString(suffix, day);
    }

    public static NumberFormat getCurrencyFormatter(String currencyCode) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        if (currencyCode != null && currencyCode.length() > 0) {
            // Currency.getInstance throws IllegalArgumentException for a code that is not an ISO
            // 4217 code; a null or empty code keeps the locale's currency.
            format.setCurrency(Currency.getInstance(currencyCode));
        }
        return format;
    }

    public static String fromUBStatementTypeToString(Context context, Common.ProfileUBStatementType type) {
        switch (type) {
            case Paper:
                return context.getString(R.string.profile_ub_paper);
            case Email:
                return context.getString(R.string.profile_ub_email);
            case PaperAndEmail:
                return context.getString(R.string.profile_ub_paper_and_email);
            // Unknown and any other unmatched type show the "none" string.
            default:
                return context.getString(R.string.none);
        }
    }
}
