/*
 * Static helpers used across the app: date and time formatting and parsing, phone number splitting
 * with libphonenumber, screen size conversion, file and asset reading and writing, storage and
 * power queries, and small JSON, array and bitmap helpers. The date layout is month-first or
 * day-first, picked from the device locale or, when the locale has no country, from the user's
 * phone country code. The date formatters are static fields built in the static initializer and
 * rebuilt on demand, so every date method shares the same instances. Most methods that parse or
 * read catch checked exceptions, print them, and return a fallback (current time, empty string,
 * zero or a null pair) instead of throwing.
 */
package com.evvolor.core.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.evvolor.core.Core;
import com.evvolor.core.UserEvvolor;
import com.evvolor.core.dictionary.Dictionary;
import com.evvolor.logger.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class Utils {

    /**
     * Public formatters for the fixed server layouts and the activity timestamp layout, shared
     * with callers outside this class and replaced whenever initSimpleDateFormat runs.
     */
    public static SimpleDateFormat dateFormatterServer;
    public static SimpleDateFormat longDateFormatterServer;
    public static SimpleDateFormat activityDateFormat;
    
    /**
     * Locale-specific formatters: the En variants are month-first for US and Canada, and the HE
     * variants are day-first for everywhere else. Both use the English locale, so only field order
     * differs.
     */
    private static SimpleDateFormat dateFormatterEnDayMonth;
    private static SimpleDateFormat dateFormatterHEDayMonth;
    private static SimpleDateFormat dateFormatterEn;
    private static SimpleDateFormat dateFormatterHE;
    private static SimpleDateFormat longDateFormatterEn;
    private static SimpleDateFormat longDateFormatterHE;
    private static SimpleDateFormat shortFormatterEn;
    private static SimpleDateFormat shortFormatterHE;
    private static SimpleDateFormat prettyFullDateFormat;
    private static SimpleDateFormat timeFormatter;
    private static SimpleDateFormat timeFormatterSec;


    static {
        initSimpleDateFormat();
    }

    /**
     * Builds every formatter field from scratch. A SimpleDateFormat takes the default time zone
     * when it is constructed, so rebuilding is how the formatters pick up a changed zone.
     */
    private static void initSimpleDateFormat() {
        dateFormatterEn = new SimpleDateFormatThreadSafe("MM/dd/yyyy", Locale.ENGLISH);
        dateFormatterHE = new SimpleDateFormatThreadSafe("dd/MM/yyyy", Locale.ENGLISH);

        dateFormatterServer = new SimpleDateFormatThreadSafe("yyyy-MM-dd", Locale.ENGLISH);

        longDateFormatterEn = new SimpleDateFormatThreadSafe("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH);
        longDateFormatterHE = new SimpleDateFormatThreadSafe("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);

        longDateFormatterServer = new SimpleDateFormatThreadSafe("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

        activityDateFormat = new SimpleDateFormatThreadSafe("E MMM dd H:mm:ss Z yyyy", Locale.ENGLISH);
        shortFormatterEn = new SimpleDateFormat("MM/dd/yy HH:mm", Locale.ENGLISH);
        shortFormatterHE = new SimpleDateFormat("dd/MM/yy HH:mm", Locale.ENGLISH);
        dateFormatterEnDayMonth = new SimpleDateFormatThreadSafe("M/d", Locale.ENGLISH);
        dateFormatterHEDayMonth = new SimpleDateFormatThreadSafe("d/M", Locale.ENGLISH);
        prettyFullDateFormat = new SimpleDateFormatThreadSafe("MMM dd, yyyy", Locale.ENGLISH);

        timeFormatter= new SimpleDateFormatThreadSafe("HH:mm", Locale.ENGLISH);
        timeFormatterSec = new SimpleDateFormatThreadSafe("HH:mm:ss", Locale.ENGLISH);
    }

    /**
     * Call after the default time zone changes. Formatters created earlier keep the old zone until
     * this runs.
     */
    public static void updateTimeZoneDateFormat() {
        initSimpleDateFormat();
    }

    public static String dateFormat(Date date){
        // Month-first for US or Canada, otherwise day-first.
        SimpleDateFormat daformat = isUSAOrCanada() ? dateFormatterEn : dateFormatterHE;
        return daformat.format(date);
    }

    /**
     * On a parse failure the stack trace is printed and the current time is returned, so callers
     * cannot tell bad input from now.
     */
    public static Date parseDate(String date){
        SimpleDateFormat daformat = isUSAOrCanada() ? dateFormatterEn : dateFormatterHE;
        Date result = new Date();
        try {
            result = daformat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Takes seconds since the epoch, not milliseconds; the product is passed as a Long, which
     * DateFormat formats as epoch milliseconds.
     */
    public static String parseDate(Long date){
        SimpleDateFormat daformat = isUSAOrCanada() ? dateFormatterEn : dateFormatterHE;
        return daformat.format(date*1000);
    }

    /**
     * Converts seconds to milliseconds, so a value of 60 gives one minute past the epoch.
     */
    public static Date getDateTime(Long date){
        return  new Date(date * 1000);
    }

    /**
     * Short form without year or leading zeros, month/day for US and Canada and day/month
     * otherwise.
     */
    public static String convertDateToDayMonth(Date date){
        SimpleDateFormat daformat = isUSAOrCanada() ? dateFormatterEnDayMonth : dateFormatterHEDayMonth;
        return daformat.format(date);
    }
    public static String formatPrettyDate(Date date) {
        return  prettyFullDateFormat.format(date);
    }


    /**
     * Uses the device's 24-hour preference from the core context, without seconds.
     */
    public static String timeFormat(Date date){
        return timeFormat(date, DateFormat.is24HourFormat(Core.getInstance().context));
    }

    public static String timeFormat(Date date, boolean isTwentyHrFormat){
        return timeFormat(date, isTwentyHrFormat, false);
    }

    /**
     * Converts to 12-hour form by rewriting the hour before formatting with the 24-hour HH
     * pattern. For example, 15:05 becomes hour 3, is formatted as "03:05", and gets the pm text
     * appended. At 12:30 the pm text is chosen but the hour stays 12. The am/pm words come from
     * the dictionary, and the suffix is empty in 24-hour mode.
     */
    public static String timeFormat(Date date, boolean isTwentyHrFormat, boolean withSeconds){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        String dayPart = "";
        if (!isTwentyHrFormat) {
            dayPart = " " + Dictionary.get((hour >= 12) ? "Time_format_pm" : "Time_format_am");
            if (hour > 12) {
                calendar.set(Calendar.HOUR_OF_DAY, hour - 12);
            } else if (hour == 0) {
                // midnight is shown as 12 AM in 12-hour format
                calendar.set(Calendar.HOUR_OF_DAY, 12);
            }
        }

        return (withSeconds ? timeFormatterSec : timeFormatter).format(calendar.getTime()) + dayPart;
    }
    @Deprecated
    public static Date formatTime(String date){
        return parseTime(date);
    }

    /**
     * Parses an HH:mm string. Only hour and minute come from the input, so the date part is the
     * epoch day, not today. A failure returns the current time.
     */
    public static Date parseTime(String date){
        SimpleDateFormat daformat = timeFormatter;
        Date result = new Date();
        try {
            result = daformat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Always 24-hour time with seconds, month-first or day-first by region.
     */
    public static String longDateFormatWithoutAMPM(Date date){
        SimpleDateFormat daformat = isUSAOrCanada() ? longDateFormatterEn : longDateFormatterHE;
        return daformat.format(date);
    }

    /**
     * Reads the primary locale, using the locale list from API 24 and the older single locale
     * field below it. An empty country code falls back to the phone number check. Any exception is
     * logged and the method answers true.
     */
    public static boolean isUSAOrCanada(){
        try {
            Context context = Core.getInstance().context;
            Locale locale;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else{
                //noinspection deprecation
                locale = context.getResources().getConfiguration().locale;
            }

            String country = locale.getCountry();
            if (country.isEmpty()) {
                return isUSAOrCanadaByPhoneNumber();
            }
            return country.equals("US") || country.equals("CA");
        } catch (Exception error){
            Logger.e("Locale", "No locale found: " + error.getMessage());
        }
        return true;
    }

    /**
     * Country calling code 1 covers both the US and Canada. A leading plus is added because
     * libphonenumber needs it when no default region is given. With no stored phone, the code
     * comes from getCountryCode and is parsed as an integer. A parse failure of the phone answers
     * false.
     */
    public static boolean isUSAOrCanadaByPhoneNumber(){
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            int countryCode;
            String fullPhone = UserEvvolor.getInstance().getFullPhoneUser();
            if(!fullPhone .isEmpty()) {
                if(!fullPhone.startsWith("+"))
                    fullPhone = "+" + fullPhone;
                Phonenumber.PhoneNumber number = phoneUtil.parse(fullPhone, null);
                countryCode = number.getCountryCode();
            } else{
                countryCode = Integer.parseInt(KotlinUtilsKt.getCountryCode());
            }
            return countryCode == 1;
        } catch (NumberParseException e) {
            System.err.println("NumberParseException was thrown: " + e.toString());
        }
        return false;
    }

    /**
     * Returns the country calling code and the national number as decimal strings, after adding a
     * leading plus and removing hyphens. An empty input or a parse failure yields a pair of two
     * nulls. Long.toString drops any leading zeros of the national number.
     */
    public static Pair<String, String> getPhoneCountryAndNational(String fullPhone) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            String country = null;
            String phone = null;

            if(!fullPhone.isEmpty()) {
                if(!fullPhone.startsWith("+"))
                    fullPhone = "+" + fullPhone;
                fullPhone = fullPhone.replace("-","");

                Phonenumber.PhoneNumber number = phoneUtil.parse(fullPhone, null);
                country = Integer.toString(number.getCountryCode());
                phone = Long.toString(number.getNationalNumber());
            }
            return  new Pair<>(country, phone);

        } catch (NumberParseException e) {
            System.err.println("getPhoneCountryAndNational was thrown: " + e.toString());
        }
        return new Pair<>(null, null);
    }

    /**
     * True only when there is an active network and it reports connected.
     */
    public static boolean isNetworkAvailable(Context  context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Returns Calendar's DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday.
     */
    public static int convertDateToNumberOfDayInTheWeek(Date date) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Parses the full server timestamp (yyyy-MM-dd HH:mm:ss). A failure returns the current time.
     */
    public static Date convertStringToDateRegist(String dateStr){
        SimpleDateFormat formatter = longDateFormatterServer;
        Date date = new Date();
        try {
            date = formatter.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static Date convertServerStringToDate(String stringDate){ return convertServerStringToDate(stringDate,false); }

    /**
     * A null input is logged and returns the current time, as does a parse failure. withTime
     * selects the layout with hours, minutes and seconds.
     */
    public static Date convertServerStringToDate(String stringDate, boolean withTime){
        SimpleDateFormat formatter = withTime ? longDateFormatterServer : dateFormatterServer;
        Date date = new Date();
        if(stringDate ==null){
            Logger.i("Utils", "convertServerStringToDate(): string is null");
            return date;
        }

        try {
            date = formatter.parse(stringDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String convertDateToServerString(Date date){ return convertDateToServerString(date, false); }

    /**
     * Formats in the formatter's time zone, using the date-only or timestamp server layout.
     */
    public static String convertDateToServerString(Date date, boolean withTime){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date.getTime());
        SimpleDateFormat formatter = withTime ? longDateFormatterServer: dateFormatterServer;
        return formatter.format(calendar.getTime());
    }

    /**
     * Returns a new array of the same runtime component type with every null removed and order
     * kept. For example, [a, null, b] gives [a, b], and an all-null input gives an empty array.
     */
    public static <T> T[] clean(final T[] v) {
        List<T> list = new ArrayList<T>(Arrays.asList(v));
        list.removeAll(Collections.singleton(null));
        T[] clonedArray=(T[]) Array.newInstance(v.getClass().getComponentType(),list.size());
        return list.toArray(clonedArray);
    }

    /**
     * Whole days from dateL to dateC, truncated by integer division before the float conversion.
     * For example, 36 hours apart gives 1.0. If dateC is not after dateL the result is 0.
     */
    public static float compareTwoDates(Date dateL, Date dateC){
        long msL = dateL.getTime();
        long msC = dateC.getTime();
        return dateC.compareTo(dateL) > 0 ? (msC - msL) / (24 * 60 * 60 * 1000) : 0;
    }

    /**
     * Goes through Float.toString so the decimal the float prints as is rounded, not its binary
     * expansion. For example, 2.345f with 2 places gives 2.35 rather than 2.34.
     */
    public static float round(float d, int decimalPlace) {
        BigDecimal bd = new BigDecimal(Float.toString(d));
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }

    /**
     * Offset in milliseconds of the default zone from UTC at the current instant, including
     * daylight saving time.
     */
    public static int getCurrentTimeZoneOffsetValue() {
        TimeZone tz = TimeZone.getDefault();
        GregorianCalendar cal = new GregorianCalendar(tz);
        return tz.getOffset(cal.getTimeInMillis());
    }

    public static String getCurrentTimeZoneOffset() {
        int offset = getCurrentTimeZoneOffsetValue();

        // Hours and minutes are taken separately and made positive, and the sign is added below.
        // For example, -19800000 ms gives hours -5 → 5 and minutes -330 % 60 = -30 → 30, so the
        // result is "GMT-5:30".
        String hours = String.format(Locale.US, "%d:%02d", Math.abs(offset / (3600 * 1000)) , Math.abs(offset / 60000 % 60));

        return "GMT" + (offset >= 0 ? "+" : "-") + hours;
    }

    /**
     * Convert a design measurement in pixels, based on a 320px wide design, to the device
     * @param sizePxOnIphone6 measurement in the design
     * @param currentDimen "d" dimension - widthPixels or heightPixels. pass only one at a time
     * @return measurement scaled to the given dimension, divided by the scaled density
     */
    static public float ConvertFromPixInIphonToAndroid(float sizePxOnIphone6, int currentDimen){
        // Scales by the ratio of the design size to a 320px design width, then divides by the
        // scaled density. For example, 16 on a 1080px width with scaled density 3 gives
        // 16/320*1080 = 54, then 18.
        float IPHONE_6_DISPLAY_WIDTH = 320f;// px value
        return ((sizePxOnIphone6 / IPHONE_6_DISPLAY_WIDTH) * currentDimen) / Core.getInstance().context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Scales against the system display width, while the density divisor comes from the core
     * context's display metrics.
     */
    static public float convertSize(float currSizeInPxInIphone6){
        Resources resources = Resources.getSystem();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int width = metrics.widthPixels;
        return ConvertFromPixInIphonToAndroid(currSizeInPxInIphone6, width);
    }

    /**
     * Converts density-independent pixels to pixels using the context's display density.
     */
    static public float dpToPx(Context context,float dp) {
        Resources r = context.getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    /**
     * Compares the fully qualified class name against each service the activity manager reports as
     * running.
     */
    public static boolean isServiceRunning(Class<?> serviceClass, Context cont) {
        ActivityManager manager = (ActivityManager) cont.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds an intent that opens this app's details page in system settings. NEW_TASK allows
     * starting it from a non-activity context, and the other flags keep it out of history and
     * recents.
     */
    public static Intent getInstalledAppDetailsActivityIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

    /**
     * Reads the whole asset in one read sized by available() and decodes it as UTF-8. On an
     * IOException, such as a missing asset, it returns an empty string.
     */
    public static String readFromAsset(final Context context, final String path) {
        String json = "";
        try (InputStream is = context.getAssets().open(path)) {

            int size = is.available();
            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return json;
    }

    /**
     * Total size in bytes of the filesystem holding the path, computed as block count times block
     * size. Any exception, such as an invalid path, gives 0.
     */
    public static long totalMemory(File file){
        try{
            StatFs stat = new StatFs(file.getAbsolutePath());
            return stat.getBlockCountLong() * stat.getBlockSizeLong();
        } catch ( Exception e){
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Bytes available to the app on that filesystem. Any exception gives 0.
     */
    public static long freeMemory(File file){
        try{
            StatFs stat = new StatFs(file.getAbsolutePath());
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch ( Exception e){
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Up to two decimals with no trailing zeros, always using a dot separator because of the US
     * symbols. For example, 1.5 gives "1.5" and 2.0 gives "2".
     */
    public static String floatForm (double d)
    {
        return new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US)).format(d);
    }

    /**
     * Picks the largest binary unit not above the size and divides by it. For example, 1536 gives
     * "1.5 Kb". Sizes under 1024, including negative ones, are shown in bytes.
     */
    public static String bytesToHuman (long size)
    {
        if (size < 1024) return floatForm(size) + " byte";
        else if (size >= 1024 && size < 1048576) return floatForm((double)size / 1024L) + " Kb";
        else if (size >= 1048576 && size < 1073741824) return floatForm((double)size / 1048576L) + " Mb";
        else if (size >= 1073741824 && size < 1099511627776L) return floatForm((double)size / 1073741824L) + " Gb";
        else if (size >= 1099511627776L && size < 1125899906842624L) return floatForm((double)size / 1099511627776L) + " Tb";
        else if (size >= 1125899906842624L && size < 1152921504606846976L) return floatForm((double)size / 1125899906842624L) + " Pb";
        else if (size >= 1152921504606846976L) return floatForm((double)size / 1152921504606846976L) + " Eb";
        return "???";
    }

    /**
     * A missing file prints the error and returns an empty string.
     */
    public static String readFromFile(File file){
        String ret = "";

        try {
            InputStream inputStream = new FileInputStream(file);
            ret = readFile(inputStream);
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Opens the path inside the app's private files directory, so it must be a plain file name. A
     * missing file gives an empty string.
     */
    public static String getValueFromFile(Context context, String filePath){
        String ret = "";

        try {
            InputStream inputStream = context.openFileInput(filePath);
            ret = readFile(inputStream);
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Joins lines with no separators between them, so "a\nb" becomes "ab". The text is decoded
     * with the platform default charset. The stream is closed by try-with-resources, and a null
     * stream gives an empty string.
     */
    private static String readFile(InputStream inputStream) {
        String ret = "";

        if ( inputStream != null ) {
            try (InputStream stream = inputStream) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Overwrites any existing content rather than appending.
     */
    public static void saveToFile(File file, String data){
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            saveFile(outputStream, data);
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the string's bytes in the platform default charset. The stream is closed on every
     * path by try-with-resources.
     */
    private static void saveFile(FileOutputStream outputStream, String data) {
        try (FileOutputStream stream = outputStream) {
            outputStream.write(data.getBytes());
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes children depth-first, because a directory can only be deleted once it is empty.
     * Delete failures are not reported.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * Counts calendar-day steps until start is no longer before end, so any part of a day counts
     * as one. For example, start and end one hour apart give 1, and start at or after end gives 0.
     * It loops once per day.
     */
    public static int daysBetween(long start, long end) {
        int days = 0;
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(start);

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(end);

        while (startCalendar.before(endCalendar)) {
            startCalendar.add(Calendar.DATE, 1);
            days+=1;
        }

        return days;
    }

    /**
     * True when the system battery saver is on.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isPowerSaveMode(final Context context){
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);

        return pm.isPowerSaveMode();
    }

    /**
     * True when this app's package is exempt from the system's battery optimizations.
     */
    public static boolean isIgnoringBatteryOptimizations(final Context context){
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);

        return pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /**
     * isNull is also true for a missing key, so both an absent key and a JSON null return null.
     */
    public static String optString(JSONObject json, String key) {
        // JSON null must yield null rather than the text "null"
        if (json.isNull(key))
            return null;
        else
            return json.optString(key, null);
    }

    /**
     * Widens through the float's decimal text, so 0.1f is stored as 0.1 rather than
     * 0.10000000149011612.
     */
    public static JSONObject jsonPut(JSONObject jsonObject, String key, float value) throws JSONException {
        double doubleVal = Double.parseDouble(String.valueOf(value));
        jsonObject.put(key, doubleVal);
        return jsonObject;
    }

    /**
     * A BitmapDrawable returns its existing bitmap, not a copy. Any other drawable is drawn onto a
     * new ARGB_8888 bitmap at its intrinsic size, so that size must be positive.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Each entry is written as "key -> value ," with a trailing separator. A null or empty map
     * gives an empty string.
     */
    public static String mapToString(Map<String, Integer> map) {
        StringBuilder stringBuilder = new StringBuilder();

        if ( map != null ) {
            for (String key : map.keySet()) {
                stringBuilder.append( key )
                        .append( " -> " )
                        .append( map.get( key ) )
                        .append( " ," );
            }
        }

        return stringBuilder.toString();
    }
}
