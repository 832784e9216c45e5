/*
 * Builds and sends legacy analytics events through the Segment Analytics client, keeping two
 * pieces of shared static state: the current app session id and the last reported screen name.
 * Every report method follows the same path: initProperties creates the base map (object name and
 * type, screen, session id, local time), the method adds its own keys and a millisecond timestamp
 * under local_name, fillProperties merges the caller's pairs, the map is logged and sent with IP
 * integration disabled, and the same map is returned. A session starts lazily on the first event
 * that checks for one, and reportScreen must run before button or input events for those to carry
 * the right screen.
 */
package com.evvolor.analytics.segment;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.segment.analytics.Analytics;
import com.segment.analytics.Options;
import com.segment.analytics.Properties;
import com.evvolor.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

@Deprecated
public class Segment {
    /**
     * Random UUID for the current foreground session; null after reportBackground until the next
     * session-checking event or reportForeground.
     */
    private static String appSession;
    /**
     * Name of the most recently reported screen, set only after reportScreen has sent its event.
     */
    private static String prevScreen;

    /**
     * Looks the Analytics client up through AppSegment on every call; no reference is kept in this
     * class.
     */
    public static Analytics getNewSource() {
        return AppSegment.Companion.getInstance().getAnalytics();
    }

    @NonNull
    public static String getPrevScreen() {
        // Never returns null, so callers can call toLowerCase or store the value without checks.
        return prevScreen == null ? "" : prevScreen;
    }

    public static void setPrevScreen(String prevScreen) {
        Segment.prevScreen = prevScreen;
    }

    //---------- Screens ----------

    public static Properties reportScreen(@NonNull String screenName) {
        return reportScreen(screenName, null);
    }

    public static Properties reportScreen(@NonNull String screenName, @Nullable Pair<String, String>[] properties) {
        // The new screen's name is both object_name and screen, while previous_screen is the
        // earlier screen lowercased; for example moving from "Home" to "Cart" sends screen "Cart"
        // and previous_screen "home".
        Properties allProps = initProperties("screen", screenName, screenName).putValue("previous_screen", getPrevScreen().toLowerCase())
            .putValue("local_name", System.currentTimeMillis());

        fillProperties(properties, allProps);

        Logger.d("Segment", "ScreenName: " + screenName + ", Properties: " + allProps);

        // The event name appends " Viewed", so "Cart" is sent as "Cart Viewed".
        getNewSource().screen(null, screenName + " Viewed", allProps, initOptions());
        // Updated after sending, so this event still reports the earlier screen as previous and
        // later events are attributed to this one.
        setPrevScreen(screenName);
        return allProps;
    }

    //---------- Buttons ----------

    public static Properties reportButton(@NonNull String objectName) {
        return reportButton(objectName, null);
    }

    /**
     * Uses the varargs form, so the single-argument overload's null arrives as a null array and
     * fillProperties skips it.
     */
    public static Properties reportButton(@NonNull String objectName, @Nullable Pair<String, String>... properties) {
        // Both screen and screen_name come from the last reported screen, which is "" if no screen
        // has been reported yet.
        Properties allProps = initProperties("button", objectName).putValue("screen_name", getPrevScreen())
            .putValue("button_name", objectName).putValue("local_name", System.currentTimeMillis());
        fillProperties(properties, allProps);

        Logger.d("Segment", "Button Pressed: " + allProps);
        getNewSource().track("Button Pressed", allProps, initOptions());
        return allProps;
    }

    //---------- Deep link ----------

    public static Properties reportDeepLink(@NonNull String url, @Nullable String status, @Nullable Pair<String, String>[] properties) {
        // object_name is the fixed text "Deep Link Opened"; the URL goes under value and status
        // under reason_failure, which may be null.
        Properties allProps = initProperties("deep_link", "Deep Link Opened").putValue("local_name", System.currentTimeMillis())
            .putValue("value", url).putValue("reason_failure", status);
        fillProperties(properties, allProps);

        Logger.d("Segment", "Deep Link Opened: " + allProps);
        getNewSource().track("Deep Link Opened", allProps, initOptions());
        return allProps;
    }

    //---------- Inputs ----------

    public static Properties reportTextInputFocused(@NonNull String objectName) {
        return reportTextInputFocused(objectName, null);
    }

    public static Properties reportTextInputAltered(@NonNull String objectName) {
        return reportTextInputAltered(objectName, null);
    }

    public static Properties reportDropdownFocused(@NonNull String objectName) {
        return reportDropdownFocused(objectName, null);
    }

    public static Properties reportDropdownAltered(@NonNull String objectName) {
        return reportDropdownAltered(objectName, null);
    }

    public static Properties reportToggleInputAltered(@NonNull String objectName) {
        return reportToggleInputAltered(objectName, null);
    }

    public static Properties reportRadioButtonSelected(@NonNull String objectName) {
        return reportRadioButtonSelected(objectName, null);
    }

    public static Properties reportTextInputFocused(@NonNull String objectName, @Nullable Pair<String, String>[] properties) {
        return reportInput("Text Input Focused", objectName, properties, "text");
    }

    public static Properties reportTextInputAltered(@NonNull String objectName, @Nullable Pair<String, String>[] properties) {
        return reportInput("Text Input Altered", objectName, properties, "text");
    }

    public static Properties reportDropdownFocused(@NonNull String objectName, @Nullable Pair<String, String>[] properties) {
        return reportInput("Dropdown Input Focused", objectName, properties, "dropdown");
    }

    public static Properties reportDropdownAltered(@NonNull String objectName, @Nullable Pair<String, String>[] properties) {
        return reportInput("Dropdown Input Altered", objectName, properties, "dropdown");
    }

    public static Properties reportToggleInputAltered(@NonNull String objectName, @Nullable Pair<String, String>[] properties) {
        return reportInput("Toggle Input Altered", objectName, properties, "toggle");
    }

    public static Properties reportRadioButtonSelected(@NonNull String objectName, @Nullable Pair<String, String>... properties) {
        return reportInput("Radio Button Selected", objectName, properties, "radio");
    }

    /**
     * Shared by the text, dropdown, toggle and radio events; objectType becomes object_type and
     * eventName is the tracked event name.
     */
    private static Properties reportInput(@NonNull String eventName, @NonNull String objectName, @Nullable Pair<String, String>[] properties,
                                          @NonNull String objectType) {
        Properties allProps = initProperties(objectType, objectName).putValue("local_name", System.currentTimeMillis());
        fillProperties(properties, allProps);

        Logger.d("Segment", eventName + ": " + allProps);
        getNewSource().track(eventName, allProps, initOptions());
        return allProps;
    }

    //---------- Popups ----------

    public static Properties reportNotificationPopupDisplayed(@NonNull String physObject) {
        // Passes the object type "notification popup" explicitly, while the three-argument
        // overload lets callers choose it.
        return reportNotificationPopupDisplayed(physObject, null, "notification popup");
    }

    public static Properties reportActionPopupDisplayed(@NonNull String physObject) {
        return reportActionPopupDisplayed(physObject, null);
    }

    public static Properties reportPopupButton(@NonNull String popUpName, String buttonName) {
        return reportPopupButton(popUpName, null, buttonName);
    }

    public static Properties reportErrorPopupDisplayed(@NonNull String titleSubject, @Nullable Pair<String, String>[] properties,
                                                       @NonNull String objectType) {
        return reportPopup("Error Popup Displayed", titleSubject, properties, objectType);
    }

    public static Properties reportNotificationPopupDisplayed(@NonNull String titleSubject, @Nullable Pair<String, String>[] properties,
                                                              @NonNull String objectType) {
        return reportPopup("Notification Popup Displayed", titleSubject, properties, objectType);
    }

    public static Properties reportInformativePopupDisplayed(@NonNull String titleSubject, @Nullable Pair<String, String>[] properties) {
        return reportPopup("Informative Popup Displayed", titleSubject, properties, "informative popup");
    }

    public static Properties reportActionPopupDisplayed(@NonNull String titleSubject, @Nullable Pair<String, String>[] properties) {
        // Action popups are tagged with the object type "popup button".
        return reportPopup("Action Popup Displayed", titleSubject, properties, "popup button");
    }

    public static Properties reportPopup(@NonNull String eventName, @NonNull String titleSubject, @Nullable Pair<String, String>[] properties,
                                         @NonNull String objectType) {
        // titleSubject fills both object_name and popup_name.
        Properties allProps = initProperties(objectType, titleSubject)
            .putValue("popup_name", titleSubject).putValue("local_name", System.currentTimeMillis());
        fillProperties(properties, allProps);

        Logger.d("Segment", eventName + ": " + allProps);
        getNewSource().track(eventName, allProps, initOptions());
        return allProps;
    }

    public static Properties reportPopupButton(@NonNull String title, @Nullable Pair<String, String>[] properties, @NonNull String buttonName) {
        // Here object_name is the button and popup_name the popup title, unlike reportPopup where
        // both hold the title.
        Properties allProps = initProperties("button_in_popup", buttonName)
            .putValue("popup_name", title).putValue("local_name", System.currentTimeMillis());
        fillProperties(properties, allProps);

        Logger.d("Segment", "Popup Button Pressed: " + allProps);
        getNewSource().track("Popup Button Pressed", allProps, initOptions());
        return allProps;
    }

    //---------- Notifications ----------

    public static Properties reportNotification(@NonNull String campaignName, @Nullable Pair<String, String>[] properties) {
        // checkSession is false, so this event never starts a session and its app_session may be
        // null; the null screen also leaves out the screen key.
        Properties allProps = initProperties("notification", campaignName, null, false)
            .putValue("local_name", System.currentTimeMillis());
        fillProperties(properties, allProps);

        Logger.d("Segment", "Notification: " + allProps);
        getNewSource().track("Notification", allProps, initOptions());
        return allProps;
    }

    public static Properties reportNotificationButton(@NonNull String objectName, @Nullable Pair<String, String>[] properties) {
        // Also sends no screen key, but unlike reportNotification it starts a session if none is
        // active.
        Properties allProps = initProperties("button_in_notification", objectName, null)
            .putValue("local_name", System.currentTimeMillis());
        fillProperties(properties, allProps);

        Logger.d("Segment", "Notification Button Pressed: " + allProps);
        getNewSource().track("Notification Button Pressed", allProps, initOptions());
        return allProps;
    }

    //---------- Utils and Session ----------

    private static void fillProperties(@Nullable Pair<String, String>[] properties, Properties allProps) {
        // A null array adds nothing; otherwise pairs are applied in order after the defaults, so a
        // pair with a key such as local_name replaces the default value, and a later duplicate key
        // replaces an earlier one.
        if (properties != null) {
            for (Pair<String, String> property : properties) {
                allProps.putValue(property.first, property.second);
            }
        }
    }

    public static Properties reportForeground() {
        // The new id must be set before initProperties runs: that call would otherwise see no
        // session and call reportForeground again without end.
        appSession = UUID.randomUUID().toString();
        Logger.d("Segment", "User Opened");
        Properties props = initProperties("app", "open").putValue("local_name", System.currentTimeMillis());
        getNewSource().track("User Opened", props, initOptions());
        return props;
    }

    public static Properties reportBackground() {
        // Built before the session is cleared, so the background event still carries the id of the
        // session it ends.
        Properties props = initProperties("app", "background").putValue("local_name", System.currentTimeMillis());
        // With the session cleared, the next session-checking event sends a fresh "User Opened"
        // first.
        appSession = null;
        Logger.d("Segment", "User Backgrounded");
        getNewSource().track("User Backgrounded", props, initOptions());
        return props;
    }

    private static Properties initProperties(String objectType, String objectName, String screen) {
        return initProperties(objectType, objectName, screen, true);
    }

    private static Properties initProperties(String objectType, String objectName, String screen, boolean checkSession) {
        // Every event map starts with these two keys; callers add the rest.
        Properties properties = new Properties().putValue("object_name", objectName).putValue("object_type", objectType);

        // A null screen leaves the key out instead of sending a null value.
        if (screen != null) {
            properties.putValue("screen", screen);
        }
        // When this triggers, the "User Opened" event is sent before the event being built, and
        // its new id is read on the next line.
        if (appSession == null && checkSession) {
            reportForeground();
        }
        properties.putValue("app_session", appSession);

        // A new formatter per call avoids sharing one SimpleDateFormat across threads; the 'Z' is
        // a literal character, not a zone symbol.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        // Formats in the device's default time zone, e.g. 2:05:09.123 pm local time becomes
        // "...T14:05:09.123Z".
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        try {
            properties.putValue("local_time", simpleDateFormat.format(new Date()));
        } catch (Exception e) {
            // A formatting failure is only logged; the event is still sent, without local_time.
            Logger.e("Segment", "failed to parse: $expiration", e);
        }

        return properties;
    }

    private static Properties initProperties(String objectType, String objectName) {
        // Attributes the event to the last screen passed to reportScreen.
        return initProperties(objectType, objectName, getPrevScreen());
    }

    private static Options initOptions() {
        Options options = new Options();
        // Sets the "ip" integration flag to false for every event sent by this class.
        options.setIntegration("ip", false);
        return options;
    }

    public static void reset() {
        // Only resets the Analytics client; appSession and prevScreen keep their values.
        getNewSource().reset();
    }
}
