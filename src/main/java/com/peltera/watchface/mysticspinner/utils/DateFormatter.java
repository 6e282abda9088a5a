/*
 * Turns the current date into display text for a watch face, using SimpleDateFormat patterns in
 * the default locale and time zone. A caller picks a position, one or two lines, and a short or
 * long list through the constructor. getDateStringArray then maps that position through getformat
 * to a code and dispatches to one of eleven pattern builders, each returning one string or two.
 * getDateFormats builds a one-line sample of every choice in the same order that getformat reads
 * the position, so the list can be shown and the chosen index fed back in. The instant and
 * calendar are fixed when the instance is built.
 */
package com.peltera.watchface.mysticspinner.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This utility class formats today's date in one of several
 * selectable formats, on one or two lines, for the default locale.
 */
public class DateFormatter {
    private final String TAG = "DateFormatter";
    /**
     * Every formatter below receives this calendar through setCalendar, so all output uses the
     * time zone set in the constructor.
     */
    private Calendar calendar;
    /**
     * Rebuilt by each getFormatN call; after a call it holds the formatter for the first or only
     * line of that call.
     */
    private SimpleDateFormat simpleDateFormat1;
    /**
     * Formatter for the second line, set only on two-line branches, so after a one-line call it
     * keeps whatever an earlier call left in it.
     */
    private SimpleDateFormat simpleDateFormat2;
    /**
     * Captured once at construction, so every string this instance returns describes that instant;
     * showing a later day needs a new DateFormatter.
     */
    private Date today;


    /**
     *  These constants reference the formats for the list of
     *  dates available for this watch face
     */
    public static final int DATE_FORMAT_1_A = 1;
    /**
     * _A codes are odd and _L codes are even: codes 2n-1 and 2n both select getFormatN, the first
     * with short day names or a two-digit year and the second with long names or a four-digit
     * year.
     */
    public static final int DATE_FORMAT_1_L = 2;
    public static final int DATE_FORMAT_2_A = 3;
    public static final int DATE_FORMAT_2_L = 4;
    public static final int DATE_FORMAT_3_A = 5;
    public static final int DATE_FORMAT_3_L = 6;
    public static final int DATE_FORMAT_4_A = 7;
    public static final int DATE_FORMAT_4_L = 8;
    public static final int DATE_FORMAT_5_A = 9;
    public static final int DATE_FORMAT_5_L = 10;
    public static final int DATE_FORMAT_6_A = 11;
    public static final int DATE_FORMAT_6_L = 12;
    public static final int DATE_FORMAT_7_A = 13;
    public static final int DATE_FORMAT_7_L = 14;
    public static final int DATE_FORMAT_8_A = 15;
    public static final int DATE_FORMAT_8_L = 16;
    public static final int DATE_FORMAT_9_A = 17;
    public static final int DATE_FORMAT_9_L = 18;
    public static final int DATE_FORMAT_10_A = 19;
    public static final int DATE_FORMAT_10_L = 20;
    public static final int DATE_FORMAT_11_A = 21;
    public static final int DATE_FORMAT_11_L = 22;

    /**
     * Every getFormatN treats any value other than 1 as the two-line layout, so 0 or 3 also yield
     * two strings.
     */
    private int lines = 1;
    /**
     * 1-based position in the list from getDateFormats for the same isAbrev: 1 to 11 when
     * abbreviated, 1 to 22 otherwise; getformat falls back for values outside that range.
     */
    private int format = 1;
    /**
     * Chooses which list format indexes into, not only the name length: when true only the short
     * variants are offered, and when false short and long variants alternate.
     */
    private boolean isAbrev = false;


    /**
     * Defaults give one line, position 1 and the full list, which resolves to code 1, the one-line
     * short day-month pattern of getFormat1.
     */
    public DateFormatter(){
        calendar = Calendar.getInstance();
        today = new Date();
        // Each getFormatN hands this calendar to its SimpleDateFormat, so the zone set here
        // governs the output.
        calendar.setTimeZone(TimeZone.getDefault());
    }

    /**
     * Values are stored with no range check; getformat reads format against isAbrev, so the same
     * number means a different pattern in each mode.
     */
    public DateFormatter(int lines, int format, boolean isAbrev){
        calendar = Calendar.getInstance();
        today = new Date();
        this.lines = lines;
        this.format = format;
        this.isAbrev = isAbrev;
        calendar.setTimeZone(TimeZone.getDefault());
    }

    /**
     * Returns an array of Strings for the format specified
     * @return Array of Strings for the format requested
     */
    public String[] getDateStringArray(){
        // Example: format 5 with isAbrev false gives code 5, which calls getFormat3 short; the
        // same format with isAbrev true gives code 9, which calls getFormat5 short.
        int formatCode = getformat();

        // Odd codes pass true and even codes pass false, matching the _A and _L constants, and the
        // lines field is forwarded unchanged. The final else is reached only by codes outside 1 to
        // 22, which getformat does not produce.
        if(formatCode == 1) return getFormat1(lines, true);
        else if(formatCode == 2) return getFormat1(lines, false);
        else if(formatCode == 3) return getFormat2(lines, true);
        else if(formatCode == 4) return getFormat2(lines, false);
        else if(formatCode == 5) return getFormat3(lines, true);
        else if(formatCode == 6) return getFormat3(lines, false);
        else if(formatCode == 7) return getFormat4(lines, true);
        else if(formatCode == 8) return getFormat4(lines, false);
        else if(formatCode == 9) return getFormat5(lines, true);
        else if(formatCode == 10) return getFormat5(lines, false);
        else if(formatCode == 11) return getFormat6(lines, true);
        else if(formatCode == 12) return getFormat6(lines, false);
        else if(formatCode == 13) return getFormat7(lines, true);
        else if(formatCode == 14) return getFormat7(lines, false);
        else if(formatCode == 15) return getFormat8(lines, true);
        else if(formatCode == 16) return getFormat8(lines, false);
        else if(formatCode == 17) return getFormat9(lines, true);
        else if(formatCode == 18) return getFormat9(lines, false);
        else if(formatCode == 19) return getFormat10(lines, true);
        else if(formatCode == 20) return getFormat10(lines, false);
        else if(formatCode == 21) return getFormat11(lines, true);
        else if(formatCode == 22) return getFormat11(lines, false);
        else return getFormat1(lines, true);
    }

    /**
     * Returns an array of Strings for all the formats available
     * @return Array of all Strings available for the current locale
     */
    public String[] getDateFormats(){
        // Samples are always built with lines set to 1, whatever this instance's lines field
        // holds, and each is element 0 of the returned array.
        if(isAbrev){
            // Eleven entries, one short variant per getFormatN in order, so entry i (0-based) is
            // what format i+1 selects when isAbrev is true.
            return new String[] {getFormat1(1,true)[0], getFormat2(1, true)[0],
                    getFormat3(1,true)[0], getFormat4(1, true)[0], getFormat5(1,true)[0],
                    getFormat6(1,true)[0], getFormat7(1, true)[0], getFormat8(1, true)[0],
                    getFormat9(1, true)[0], getFormat10(1, true)[0], getFormat11(1, true)[0]};
        } else {
            // Twenty-two entries, alternating short and long for each getFormatN, so entry i is
            // what format i+1 selects when isAbrev is false; for example, entry 3 is format 4,
            // code 4, getFormat2 long.
            return new String[] {getFormat1(1,true)[0], getFormat1(1,false)[0],
                                 getFormat2(1, true)[0], getFormat2(1, false)[0],
                                 getFormat3(1,true)[0], getFormat3(1,false)[0],
                                 getFormat4(1, true)[0], getFormat4(1, false)[0],
                                 getFormat5(1,true)[0], getFormat5(1,false)[0],
                                 getFormat6(1,true)[0], getFormat6(1,false)[0],
                                 getFormat7(1, true)[0], getFormat7(1, false)[0],
                                 getFormat8(1, true)[0], getFormat8(1, false)[0],
                                 getFormat9(1, true)[0], getFormat9(1, false)[0],
                                 getFormat10(1, true)[0], getFormat10(1, false)[0],
                                 getFormat11(1, true)[0], getFormat11(1, false)[0]
            };
        }
    }

    /** Formats 1: Day Mth, day <br>
     *             Day <br>
     *             Mth, day
     *
     * @param lines -- 1 or 2 line format
     * @param isAbrev -- Long or abbreviated format
     * @return -- Array with the requested Strings
     */
    private String[] getFormat1(int lines, boolean isAbrev){
        // EEE gives the short day name and EEEE the full one, MMM the short month name and d the
        // day of the month without padding, all spelled for the default locale.
        if(isAbrev) {
            if(lines == 1){
                // The one-line form joins day name, month name and day number in a single pattern,
                // with the comma as literal text.
                simpleDateFormat1 = new SimpleDateFormat("EEE MMM, d", Locale.getDefault());
                simpleDateFormat1.setCalendar(calendar);
                // A one-element array; getDateFormats reads element 0, which exists in both the
                // one-line and two-line shapes.
                return new String [] {simpleDateFormat1.format(today)};
            } else {
                // The two-line form splits the same fields: element 0 is the day name, element 1
                // the month and day.
                simpleDateFormat1 = new SimpleDateFormat("EEE", Locale.getDefault());
                simpleDateFormat1.setCalendar(calendar);
                simpleDateFormat2 = new SimpleDateFormat("MMM, d", Locale.getDefault());
                simpleDateFormat2.setCalendar(calendar);
                // Both formatters share one calendar and one instant, so the two strings always
                // describe the same date.
                return new String [] {simpleDateFormat1.format(today), simpleDateFormat2.format(today)};
            }
        } else {
            if(lines == 1){
                // Only the day name grows to EEEE; the month stays MMM in both styles.
                simpleDateFormat1 = new SimpleDateFormat("EEEE MMM, d", Locale.getDefault());
                simpleDateFormat1.setCalendar(calendar);
                return new String [] {simpleDateFormat1.format(today)};
            } else {
                simpleDateFormat1 = new SimpleDateFormat("EEEE", Locale.getDefault());
                simpleDateFormat1.setCalendar(calendar);
                simpleDateFormat2 = new SimpleDateFormat("MMM, d", Locale.getDefault());
                simpleDateFormat2.setCalendar(calendar);
                return new String [] {simpleDateFormat1.format(today), simpleDateFormat2.format(today)};
            }
        }
    }

    /** Formats 2: Month day, Day abrev. <br>
     *             Month day <br>
     *             Day abrev.
     *
     * @param lines -- 1 or 2 line format
     * @param isAbrev -- Long or abbreviated format
     * @return -- Array with the requested Strings
     */
    private String[] getFormat2(int lines, boolean isAbrev){
        // Uses the same fields as getFormat1 in the opposite order: month and day lead and the day
        // name follows, after a comma.
        if(isAbrev) {
            if(lines == 1){
                simpleDateFormat1 = new SimpleDateFormat("MMM d, EEE", Locale.getDefault());
                simpleDateFormat1.setCalendar(calendar);
                return new String [] {simpleDateFormat1.format(today)};
            } else {
                // The two-line form puts month and day in element 0 and the day name in element 1,
                // the reverse of getFormat1.
                simpleDateFormat1 = new SimpleDateFormat("MMM d", Locale.getDefault());
                simpleDateFormat1.setCalendar(calendar);
                simpleDateFormat2 = new SimpleDateFormat("EEE", Locale.getDefault());
                simpleDateFormat2.setCalendar(calendar);
                return new String [] {simpleDateFormat1.format(today), simpleDateFormat2.format(today)};
            }
        } else {
            if(lines == 1){
                // The long style again changes only the day name, to EEEE.
                simpleDateFormat1 = new SimpleDateFormat("MMM d, EEEE", Locale.getDefault());
                simpleDateFormat1.setCalendar(calendar);
                return new String [] {simpleDateFormat1.format(today)};
            } else {
                simpleDateFormat1 = new SimpleDateFormat("MMM d", Locale.getDefault());
                simpleDateFormat1.setCalendar(calendar);
                simpleDateFormat2 = new SimpleDateFormat("EEEE", Locale.getDefault());
                simpleDateFormat2.setCalendar(calendar);
                return new String [] {simpleDateFormat1.format(today), simpleDateFormat2.format(today)};
            }
        }
    }

    /** Formats 3: Day abrev. day Month <br>
     *             Day abrev. <br>
     *             day Month
     *
     * @param lines -- 1 or 2 line format
     * @param isAbrev -- Long or abbreviated format
     * @return -- Array with the requested Strings
     */
    private String[] getFormat3(int lines, boolean isAbrev){
        // Day-first ordering: the day number precedes the month name, separated by a space rather
        // than a comma.
        if(isAbrev) {
            if(lines == 1){
                simpleDateFormat1 = new SimpleDateFormat("EEE d MMM", Locale.getDefault());
                simpleDateFormat1.setCalendar(calendar);
                return new String [] {simpleDateFormat1.format(today)};
            } else {
                simpleDateFormat1 = new SimpleDateFormat("EEE", Locale.getDefault());
                simpleDateFormat1.setCalendar(calendar);
                simpleDateFormat2 = new SimpleDateFormat("d MMM", Locale.getDefault());
                simpleDateFormat2.setCalendar(calendar);
                return new String [] {simpleDateFormat1.format(today), simpleDateFormat2.format(today)};
            }
        } else {
            if(lines == 1){
                // The long style keeps the short month name MMM and lengthens only the day name.
                simpleDateFormat1 = new SimpleDateFormat("EEEE d MMM", Locale.getDefault());
                simpleDateFormat1.setCalendar(calendar);
                return new String [] {simpleDateFormat1.format(today)};
            } else {
                simpleDateFormat1 = new SimpleDateFormat("EEEE", Locale.getDefault());
                simpleDateFormat1.setCalendar(calendar);
                simpleDateFormat2 = new SimpleDateFormat("d MMM", Locale.getDefault());
                simpleDateFormat2.setCalendar(calendar);
                return new String [] {simpleDateFormat1.format(today), simpleDateFormat2.format(today)};
            }
        }
    }

    /** Formats 4: M/d/yy    or    M/d/yyyy <br>
     *             2 digit year <br>
     *             Mth/day <br>
     *             year
     *
     * @param lines -- 1 or 2 line format
     * @param isAbrev -- Long or abbreviated format
     * @return -- Array with the requested Strings
     */
    private String[] getFormat4(int lines, boolean isAbrev){
        // Numeric forms start here: M and d print month and day numbers without leading zeros, yy
        // the last two digits of the year and yyyy the full year; isAbrev only switches yy to
        // yyyy.
        if(isAbrev) {
            if(lines == 1){
                simpleDateFormat1 = new SimpleDateFormat("M/d/yy", Locale.getDefault());
                simpleDateFormat1.setCalendar(calendar);
                return new String [] {simpleDateFormat1.format(today)};
            } else {
                // The two-line split keeps month/day in element 0 and the year alone in element 1.
                simpleDateFormat1 = new SimpleDateFormat("M/d", Locale.getDefault());
                simpleDateFormat1.setCalendar(calendar);
                simpleDateFormat2 = new SimpleDateFormat("yy", Locale.getDefault());
                simpleDateFormat2.setCalendar(calendar);
                return new String [] {simpleDateFormat1.format(today), simpleDateFormat2.format(today)};
            }
        } else {
            if(lines == 1){
                simpleDateFormat1 = new SimpleDateFormat("M/d/yyyy", Locale.getDefault());
                simpleDateFormat1.setCalendar(calendar);
                return new String [] {simpleDateFormat1.format(today)};
            } else {
                simpleDateFormat1 = new SimpleDateFormat("M/d", Locale.getDefault());
                simpleDateFormat1.setCalendar(calendar);
                simpleDateFormat2 = new SimpleDateFormat("yyyy", Locale.getDefault());
                // yyyy here mirrors the one-line long pattern, so the year keeps four digits in
                // both layouts.
                simpleDateFormat2.setCalendar(calendar);
                return new String [] {simpleDateFormat1.format(today), simpleDateFormat2.format(today)};
            }
        }
    }

    /** Formats 5: d/M/yy   or   d/M/yyyy <br>
     *             2 digit year <br>
     *             d/M            <br>
     *             year
     *
     * @param lines -- 1 or 2 line format
     * @param isAbrev -- Long or abbreviated format
     * @return -- Array with the requested Strings
     */
    private String[] getFormat5(int lines, boolean isAbrev){
        // Same as getFormat4 with day and month swapped: d/M prints day 3 of month 4 as 3/4, where
        // getFormat4 would print 4/3.
        if(isAbrev) {
            if(lines == 1){
                simpleDateFormat1 = new SimpleDateFormat("d/M/yy", Locale.getDefault());
                simpleDateFormat1.setCalendar(calendar);
                return new String [] {simpleDateFormat1.format(today)};
            } else {
                simpleDateFormat1 = new SimpleDateFormat("d/M", Locale.getDefault());
                simpleDateFormat1.setCalendar(calendar);
                simpleDateFormat2 = new SimpleDateFormat("yy", Locale.getDefault());
                simpleDateFormat2.setCalendar(calendar);
                return new String [] {simpleDateFormat1.format(today), simpleDateFormat2.format(today)};
            }
        } else {
            if(lines == 1){
                simpleDateFormat1 = new SimpleDateFormat("d/M/yyyy", Locale.getDefault());
                simpleDateFormat1.setCalendar(calendar);
                return new String [] {simpleDateFormat1.format(today)};
            } else {
                simpleDateFormat1 = new SimpleDateFormat("d/M", Locale.getDefault());
                simpleDateFormat1.setCalendar(calendar);
                simpleDateFormat2 = new SimpleDateFormat("yyyy", Locale.getDefault());
                simpleDateFormat2.setCalendar(calendar);
                return new String [] {simpleDateFormat1.format(today), simpleDateFormat2.format(today)};
            }
        }
    }

    /** Formats 6: yy/M/d  or  yyyy/M/d <br>
     *             2 digit year <br>
     *             M/d            <br>
     *             year
     *
     * @param lines -- 1 or 2 line format
     * @param isAbrev -- Long or abbreviated format
     * @return -- Array with the requested Strings
     */
    private String[] getFormat6(int lines, boolean isAbrev){
        // Year-first, and the two-line order flips too: element 0 is the year and element 1 the
        // month and day, unlike getFormat4 and getFormat5, which put the year in element 1.
        if(isAbrev) {
            if(lines == 1){
                simpleDateFormat1 = new SimpleDateFormat("yy/M/d", Locale.getDefault());
                simpleDateFormat1.setCalendar(calendar);
                return new String [] {simpleDateFormat1.format(today)};
            } else {
                simpleDateFormat1 = new SimpleDateFormat("yy", Locale.getDefault());
                simpleDateFormat1.setCalendar(calendar);
                simpleDateFormat2 = new SimpleDateFormat("M/d", Locale.getDefault());
                simpleDateFormat2.setCalendar(calendar);
                return new String [] {simpleDateFormat1.format(today), simpleDateFormat2.format(today)};
            }
        } else {
            if(lines == 1){
                simpleDateFormat1 = new SimpleDateFormat("yyyy/M/d", Locale.getDefault());
                simpleDateFormat1.setCalendar(calendar);
                return new String [] {simpleDateFormat1.format(today)};
            } else {
                // Only the year part changes with the style; the M/d part is the same in both.
                simpleDateFormat1 = new SimpleDateFormat("yyyy", Locale.getDefault());
                simpleDateFormat1.setCalendar(calendar);
                simpleDateFormat2 = new SimpleDateFormat("M/d", Locale.getDefault());
                simpleDateFormat2.setCalendar(calendar);
                return new String [] {simpleDateFormat1.format(today), simpleDateFormat2.format(today)};
            }
        }
    }

    /** Formats 7: yy/d/M  or  yyyy/d/M <br>
     *             2 digit year <br>
     *             d/M            <br>
     *             year
     *
     * @param lines -- 1 or 2 line format
     * @param isAbrev -- Long or abbreviated format
     * @return -- Array with the requested Strings
     */
    private String[] getFormat7(int lines, boolean isAbrev){
        // Year first with day before month; the two-line output is the year, then d/M.
        if(isAbrev) {
            if(lines == 1){
                simpleDateFormat1 = new SimpleDateFormat("yy/d/M", Locale.getDefault());
                simpleDateFormat1.setCalendar(calendar);
                return new String [] {simpleDateFormat1.format(today)};
            } else {
                simpleDateFormat1 = new SimpleDateFormat("yy", Locale.getDefault());
                simpleDateFormat1.setCalendar(calendar);
                simpleDateFormat2 = new SimpleDateFormat("d/M", Locale.getDefault());
                simpleDateFormat2.setCalendar(calendar);
                return new String [] {simpleDateFormat1.format(today), simpleDateFormat2.format(today)};
            }
        } else {
            if(lines == 1){
                simpleDateFormat1 = new SimpleDateFormat("yyyy/d/M", Locale.getDefault());
                simpleDateFormat1.setCalendar(calendar);
                return new String [] {simpleDateFormat1.format(today)};
            } else {
                simpleDateFormat1 = new SimpleDateFormat("yyyy", Locale.getDefault());
                simpleDateFormat1.setCalendar(calendar);
                simpleDateFormat2 = new SimpleDateFormat("d/M", Locale.getDefault());
                simpleDateFormat2.setCalendar(calendar);
                return new String [] {simpleDateFormat1.format(today), simpleDateFormat2.format(today)};
            }
        }
    }

    /** Formats 8: yy.M.d   or  yyyy.M.d <br>
     *             2 digit year <br>
     *             M.d            <br>
     *             year
     *
     * @param lines -- 1 or 2 line format
     * @param isAbrev -- Long or abbreviated format
     * @return -- Array with the requested Strings
     */
    private String[] getFormat8(int lines, boolean isAbrev){
        // Same order as getFormat6 but with dots as separators; in a SimpleDateFormat pattern the
        // dot, like the slash, is literal text.
        if(isAbrev) {
            if(lines == 1){
                simpleDateFormat1 = new SimpleDateFormat("yy.M.d", Locale.getDefault());
                simpleDateFormat1.setCalendar(calendar);
                return new String [] {simpleDateFormat1.format(today)};
            } else {
                simpleDateFormat1 = new SimpleDateFormat("yy", Locale.getDefault());
                simpleDateFormat1.setCalendar(calendar);
                simpleDateFormat2 = new SimpleDateFormat("M.d", Locale.getDefault());
                simpleDateFormat2.setCalendar(calendar);
                return new String [] {simpleDateFormat1.format(today), simpleDateFormat2.format(today)};
            }
        } else {
            if(lines == 1){
                simpleDateFormat1 = new SimpleDateFormat("yyyy.M.d", Locale.getDefault());
                simpleDateFormat1.setCalendar(calendar);
                return new String [] {simpleDateFormat1.format(today)};
            } else {
                simpleDateFormat1 = new SimpleDateFormat("yyyy", Locale.getDefault());
                simpleDateFormat1.setCalendar(calendar);
                simpleDateFormat2 = new SimpleDateFormat("M.d", Locale.getDefault());
                simpleDateFormat2.setCalendar(calendar);
                return new String [] {simpleDateFormat1.format(today), simpleDateFormat2.format(today)};
            }
        }
    }

    /** Formats 9:  yy.d.M  or  yyyy.d.M <br>
     *             2 digit year <br>
     *             d.M            <br>
     *             year
     *
     * @param lines -- 1 or 2 line format
     * @param isAbrev -- Long or abbreviated format
     * @return -- Array with the requested Strings
     */
    private String[] getFormat9(int lines, boolean isAbrev){
        // Dotted counterpart of getFormat7: year, then day, then month, with the year in element 0
        // when split.
        if(isAbrev) {
            if(lines == 1){
                simpleDateFormat1 = new SimpleDateFormat("yy.d.M", Locale.getDefault());
                simpleDateFormat1.setCalendar(calendar);
                return new String [] {simpleDateFormat1.format(today)};
            } else {
                simpleDateFormat1 = new SimpleDateFormat("yy", Locale.getDefault());
                simpleDateFormat1.setCalendar(calendar);
                simpleDateFormat2 = new SimpleDateFormat("d.M", Locale.getDefault());
                simpleDateFormat2.setCalendar(calendar);
                return new String [] {simpleDateFormat1.format(today), simpleDateFormat2.format(today)};
            }
        } else {
            if(lines == 1){
                simpleDateFormat1 = new SimpleDateFormat("yyyy.d.M", Locale.getDefault());
                simpleDateFormat1.setCalendar(calendar);
                return new String [] {simpleDateFormat1.format(today)};
            } else {
                simpleDateFormat1 = new SimpleDateFormat("yyyy", Locale.getDefault());
                simpleDateFormat1.setCalendar(calendar);
                simpleDateFormat2 = new SimpleDateFormat("d.M", Locale.getDefault());
                simpleDateFormat2.setCalendar(calendar);
                return new String [] {simpleDateFormat1.format(today), simpleDateFormat2.format(today)};
            }
        }
    }

    /** Formats 10:  M.d.yy   or  M.d.yyyy <br>
     *             2 digit year <br>
     *             M.d            <br>
     *             year
     *
     * @param lines -- 1 or 2 line format
     * @param isAbrev -- Long or abbreviated format
     * @return -- Array with the requested Strings
     */
    private String[] getFormat10(int lines, boolean isAbrev){
        // Dotted counterpart of getFormat4: month and day first and the year last, so the year is
        // element 1 in the two-line form.
        if(isAbrev) {
            if(lines == 1){
                simpleDateFormat1 = new SimpleDateFormat("M.d.yy", Locale.getDefault());
                simpleDateFormat1.setCalendar(calendar);
                return new String [] {simpleDateFormat1.format(today)};
            } else {
                simpleDateFormat1 = new SimpleDateFormat("M.d", Locale.getDefault());
                simpleDateFormat1.setCalendar(calendar);
                simpleDateFormat2 = new SimpleDateFormat("yy", Locale.getDefault());
                simpleDateFormat2.setCalendar(calendar);
                return new String [] {simpleDateFormat1.format(today), simpleDateFormat2.format(today)};
            }
        } else {
            if(lines == 1){
                simpleDateFormat1 = new SimpleDateFormat("M.d.yyyy", Locale.getDefault());
                simpleDateFormat1.setCalendar(calendar);
                return new String [] {simpleDateFormat1.format(today)};
            } else {
                simpleDateFormat1 = new SimpleDateFormat("M.d", Locale.getDefault());
                simpleDateFormat1.setCalendar(calendar);
                simpleDateFormat2 = new SimpleDateFormat("yyyy", Locale.getDefault());
                simpleDateFormat2.setCalendar(calendar);
                return new String [] {simpleDateFormat1.format(today), simpleDateFormat2.format(today)};
            }
        }
    }

    /** Formats 11: d.M.yy   or  d.M.yyyy <br>
     *             2 digit year <br>
     *             d.M            <br>
     *             year
     *
     * @param lines -- 1 or 2 line format
     * @param isAbrev -- Long or abbreviated format
     * @return -- Array with the requested Strings
     */
    private String[] getFormat11(int lines, boolean isAbrev){
        // Dotted counterpart of getFormat5: day, month, year, with the year in element 1 when
        // split.
        if(isAbrev) {
            if(lines == 1){
                simpleDateFormat1 = new SimpleDateFormat("d.M.yy", Locale.getDefault());
                simpleDateFormat1.setCalendar(calendar);
                return new String [] {simpleDateFormat1.format(today)};
            } else {
                simpleDateFormat1 = new SimpleDateFormat("d.M", Locale.getDefault());
                simpleDateFormat1.setCalendar(calendar);
                simpleDateFormat2 = new SimpleDateFormat("yy", Locale.getDefault());
                simpleDateFormat2.setCalendar(calendar);
                return new String [] {simpleDateFormat1.format(today), simpleDateFormat2.format(today)};
            }
        } else {
            if(lines == 1){
                simpleDateFormat1 = new SimpleDateFormat("d.M.yyyy", Locale.getDefault());
                simpleDateFormat1.setCalendar(calendar);
                return new String [] {simpleDateFormat1.format(today)};
            } else {
                simpleDateFormat1 = new SimpleDateFormat("d.M", Locale.getDefault());
                simpleDateFormat1.setCalendar(calendar);
                simpleDateFormat2 = new SimpleDateFormat("yyyy", Locale.getDefault());
                simpleDateFormat2.setCalendar(calendar);
                return new String [] {simpleDateFormat1.format(today), simpleDateFormat2.format(today)};
            }
        }
    }

    /** Helper Method for getDateStringArray()
     *  Returns the index for the requested format
     */
    private int getformat(){
        // Holds two tables keyed on isAbrev. With isAbrev true, position n returns the short code
        // of format n, so only odd codes come back; with it false, the position equals the code,
        // since the constants run from 1 to 22 in list order.
        if(isAbrev) {
            if(format == 1){
                return DATE_FORMAT_1_A;
            } else if(format == 2){
                return DATE_FORMAT_2_A;
            } else if(format == 3){
                return DATE_FORMAT_3_A;
            } else if(format == 4){
                return DATE_FORMAT_4_A;
            } else if(format == 5){
                return DATE_FORMAT_5_A;
            } else if(format == 6){
                return DATE_FORMAT_6_A;
            } else if(format == 7){
                return DATE_FORMAT_7_A;
            } else if(format == 8){
                return DATE_FORMAT_8_A;
            } else if(format == 9){
                return DATE_FORMAT_9_A;
            } else if(format == 10){
                return DATE_FORMAT_10_A;
            } else if(format == 11){
                return DATE_FORMAT_11_A;
            } else {
                // Positions outside 1 to 11 fall back to code 1, the short day name of getFormat1.
                return DATE_FORMAT_1_A;
            }
        } else {
            if(format == 1){
                // From here on each branch returns its own position as the code: format 1 gives 1,
                // format 2 gives 2, up to 22.
                return DATE_FORMAT_1_A;
            } else if(format == 2){
                return DATE_FORMAT_1_L;
            } else if(format == 3){
                return DATE_FORMAT_2_A;
            } else if(format == 4){
                return DATE_FORMAT_2_L;
            } else if(format == 5){
                return DATE_FORMAT_3_A;
            } else if(format == 6){
                return DATE_FORMAT_3_L;
            } else if(format == 7){
                return DATE_FORMAT_4_A;
            } else if(format == 8){
                return DATE_FORMAT_4_L;
            } else if(format == 9){
                return DATE_FORMAT_5_A;
            } else if(format == 10){
                return DATE_FORMAT_5_L;
            } else if(format == 11){
                return DATE_FORMAT_6_A;
            } else if(format == 12){
                return DATE_FORMAT_6_L;
            } else if(format == 13){
                return DATE_FORMAT_7_A;
            } else if(format == 14){
                return DATE_FORMAT_7_L;
            } else if(format == 15){
                return DATE_FORMAT_8_A;
            } else if(format == 16){
                return DATE_FORMAT_8_L;
            } else if(format == 17){
                return DATE_FORMAT_9_A;
            } else if(format == 18){
                return DATE_FORMAT_9_L;
            } else if(format == 19){
                return DATE_FORMAT_10_A;
            } else if(format == 20){
                return DATE_FORMAT_10_L;
            } else if(format == 21){
                return DATE_FORMAT_11_A;
            } else if(format == 22){
                return DATE_FORMAT_11_L;
            } else {
                // Positions outside 1 to 22 fall back to code 2, the long day name of getFormat1,
                // whereas the abbreviated table falls back to code 1.
                return DATE_FORMAT_1_L;
            }
        }
    }

}
