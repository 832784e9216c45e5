/*
 * Holds the current language's localization as an in-memory map of label to text and loads it
 * lazily. Every lookup first calls restoreIfNeed, which fills an empty map from a legacy
 * serialized dictionary in default preferences, then from a per-language JSON cache file, and
 * finally from the embedded asset read through Decompress. updateDictionary writes cache files
 * into one directory per content type and empties the map, so the next lookup reloads from disk.
 * Each JSON source is an array of objects whose last element's "Male" field holds its version.
 */
package com.evvolor.core.dictionary;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.NetworkType;

import com.google.gson.Gson;
import com.evvolor.core.AppLanguage;
import com.evvolor.core.Core;
import com.evvolor.core.SDKsLink;
import com.evvolor.core.db.converters.RoomTypeConverters;
import com.evvolor.core.utils.Utils;
import com.evvolor.core.utils.Version;
import com.evvolor.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dictionary {

    /**
     * This is evaluated when the class is first loaded, so Core must already hold a context by
     * then; getLocalizationPath appends the content type.
     */
    private static final String localizationPath = Core.getInstance().context.getFilesDir() + File.separator + "localizationv2";

    /**
     * Maps label to text for the current language; replacing it with an empty map is how the code
     * forces a reload on the next lookup.
     */
    private static HashMap<String, String> dictionary = new HashMap<>();

    @Deprecated
    private static DictionaryUser dictionaryUser;

    private static boolean hasBootstrap = true;

    private static String embeddedLocalizationName = "Evvolor";

    /**
     * An in-memory copy of the per-language preference value; null means it has not been read yet.
     */
    private static String mEmbeddedDictionaryVersion;

    private static String KEY_LOCALIZATION_SERVER_VERSION = "LocalizationServerVersion";

    public static void setHasBootstrap(boolean hasBootstrap) {
        Dictionary.hasBootstrap = hasBootstrap;
    }

    public static boolean isHasBootstrap() {
        return hasBootstrap;
    }

    public static void setEmbeddedLocalizationName(String name) {
        embeddedLocalizationName = name;
    }

    public static String getEmbeddedLocalizationName() {
        return embeddedLocalizationName;
    }

    /**
     * get the value for a key, reporting a missing key when there is none.
     */
    @NotNull
    public static String get(String key) {
        restoreIfNeed();
        String dictionaryString = dictionary.get(key);

        //check for null and empty strings
        if (TextUtils.isEmpty(dictionaryString)) {
            // The placeholder looks like "missing key:Title"; isEmpty(String) recognises this
            // prefix, so callers can tell it from real text.
            dictionaryString = "missing key:" + key;
            SDKsLink.getInstance().handle("DICTIONARY_MISSING_KEY", dictionaryString);
        }

        return dictionaryString;
    }

    @NotNull
    public static String get(String key, String replaceString) {
        return get(key, replaceString, false);
    }

    @NotNull
    public static String get(String key, String replaceString, boolean takeReplace) {
        restoreIfNeed();
        String dictionaryString = dictionary.get(key);

        //check for null and empty strings
        if (TextUtils.isEmpty(dictionaryString)) {
            // For a missing or empty key, takeReplace returns the fallback as is; otherwise it is
            // wrapped, e.g. "Home" becomes "%Home%".
            if (takeReplace) {
                dictionaryString = replaceString;
            } else {
                dictionaryString = "%" + replaceString + "%";
            }
        }

        return dictionaryString;
    }

    public static String getOrNull(String key) {
        restoreIfNeed();
        String dictionaryString = dictionary.get(key);

        //check for null and empty strings
        if (TextUtils.isEmpty(dictionaryString)) {
            dictionaryString = null;
        }

        return dictionaryString;
    }

    public static boolean isEmpty(String dictionaryString) {
        return TextUtils.isEmpty(dictionaryString) || dictionaryString.contains("missing key:");
    }

    /**
     * restores the dictionary if it is empty and refreshes it when the embedded version is newer.
     */
    public static synchronized boolean restoreIfNeed() {
        // Load order: the cache comes first, and the embedded asset is used only if the cache left
        // the map empty.
        if (isEmpty()) {
            Logger.d("Dictionary", "restoreIfNeed: isEmpty true - restoreDataFromCache");
            restoreDataFromCache(Core.getInstance().context);
        }
        try {
            if (isEmpty()) {
                Logger.d("Dictionary", "restoreIfNeed: isEmpty true - updateDictionary");
                updateDictionary();
            } else {
                // The version is taken from memory first, then from preferences keyed by language
                // id, then from the asset itself, whose parsed version is saved back to both.
                String embeddedDictionaryVersion = mEmbeddedDictionaryVersion;
                if (embeddedDictionaryVersion == null) {
                    SharedPreferences sharedPreferences = Core.getInstance().getSharedPreferences();
                    embeddedDictionaryVersion = sharedPreferences.getString("EmbeddedDictionaryVersion" + getLanguageId(), "");
                    mEmbeddedDictionaryVersion = embeddedDictionaryVersion;
                    Logger.d("Dictionary", "Restore embeddedDictionaryVersion: " + embeddedDictionaryVersion);
                }
                if (embeddedDictionaryVersion.isEmpty()) {
                    JSONArray dictionaryFile = loadDictionaryFile();
                    embeddedDictionaryVersion = getEmbeddedDictionaryVersion(dictionaryFile);
                    saveEmbeddedDictionaryVersion(embeddedDictionaryVersion);
                    Logger.d("Dictionary", "embeddedDictionaryVersion: " + embeddedDictionaryVersion);
                }


                Version embeddedVersion = new Version(embeddedDictionaryVersion);
                // Compared against the map's own App_version entry; when the embedded version
                // compares greater, the cache is rewritten from the asset.
                Version localVersion = new Version(dictionary.get("App_version"));
                Logger.d("Dictionary", "compare embedded - " + embeddedVersion + " to local - " + localVersion);
                if (embeddedVersion.compareTo(localVersion) > 0) {
                    updateDictionary();
                }
            }
        } catch (JSONException e) {
            Logger.e("Dictionary", "updateDictionary failed", e);
            // Returns false only when the embedded asset text cannot be parsed as a JSON array.
            return false;
        }



        return true;
    }

    public static boolean isEmpty() {
        return dictionary.size() == 0;
    }

    /**
     * Takes a server response whose "data_array" holds the labels; a missing array throws before
     * anything is stored. The array's version is saved under LocalizationServerVersion before the
     * file is written.
     */
    public static synchronized void updateDictionary(JSONObject jsonObject, int language) throws JSONException {
        JSONArray array = jsonObject.getJSONArray("data_array");
        try {
            final String versionLatest = getEmbeddedDictionaryVersion(array);
            SharedPreferences sharedPreferences = Core.getInstance().getSharedPreferences();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(KEY_LOCALIZATION_SERVER_VERSION, versionLatest).apply();
            Logger.d("Dictionary", "updateDictionary version from backend:"  + versionLatest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateDictionary(array, language);
    }

    /**
     * update dictionary and reset data in memory for re-loading.
     */
    public static synchronized void updateDictionary(JSONArray dictionaryArray,
                         int languageId) {
        // Overwrites <localizationPath>_<contentType>/<languageId>.json; e.g. content type 3 and
        // language 2 give localizationv2_3/2.json under the files dir.
        new File(getLocalizationPath()).mkdirs();
        Utils.saveToFile(new File(getLocalizationPath(), languageId + ".json"),
                dictionaryArray.toString());
        Logger.d("Dictionary", "updateDictionary languageId:" + languageId
                + " in path: " + getLocalizationPath());
        try {
            final String version = getEmbeddedDictionaryVersion(dictionaryArray);
            Logger.d("Dictionary", "updateDictionary version:" + version);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The map is emptied whatever languageId was written, so the next lookup reloads the
        // current language from its cache file.
        dictionary = new HashMap<>();
    }

    /**
     * set localization to specific language.
     */
    public static synchronized void setLanguage(Language language) {
        setLanguage(language, false);
    }

    /**
     * set localization to specific language.
     */
    public static synchronized void setLanguage(Language language, boolean isForceDicUpdate) {
        Logger.d("Dictionary", "setLanguage");
        Logger.d("Dictionary", "In Core SDK, language setLanguage() set to: " + language.dictionarySuffix + " ," + language.id + ", isForceUpdate: " + isForceDicUpdate);

        // The same language does nothing unless forced; either branch clears the map and starts an
        // update check.
        if (AppLanguage.getLanguage() != language) {
            Logger.d("Dictionary", "Old language: " + AppLanguage.getLanguage().name() + ", new language:" + language.name());
            AppLanguage.setLanguage(language);

            // Stored by enum name, so restoreDataFromCache can restore it with Language.valueOf.
            PreferenceManager.getDefaultSharedPreferences(Core.getInstance().context)
                    .edit()
                    .putString("LANGUAGE", AppLanguage.getLanguage().name())
                    .apply();

            //reset dictionary
            dictionary = new HashMap<>();

            checkDictionaryUpdates();
        } else if (isForceDicUpdate) {
            //reset dictionary
            dictionary = new HashMap<>();

            checkDictionaryUpdates();
        }
    }

    //region OLD
    @Deprecated
    private static HashMap<String, String> getMatchDictionary(Language flagLanguage) {
        // Only ENGLISH and HEBREW_MALE have their own legacy maps; every other language gets the
        // female Hebrew map.
        if (flagLanguage == Language.ENGLISH) {
            return dictionaryUser.getHashDicEnglish();
        } else if (flagLanguage == Language.HEBREW_MALE) {
            return dictionaryUser.getHashDicMale();
        } else {
            return dictionaryUser.getHashDicHebrewFrmale();
        }
    }
    //endregion

    /**
     * restore localization from cache.
     */
    private static void restoreDataFromCache(Context context) {
        Logger.d("Dictionary", "restoreDataFromCache start");
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                context);
        // Language.valueOf throws if the stored name is not a constant of the enum.
        AppLanguage.setLanguage(Language.valueOf(
                defaultSharedPreferences.getString("LANGUAGE", AppLanguage.getLanguage().name())));
        String dictionaryUserString = defaultSharedPreferences.getString("DICTIONARY_USER", "");

        // A legacy serialized dictionary in default preferences takes precedence over the cache
        // file.
        if (!TextUtils.isEmpty(dictionaryUserString)) {
            Logger.d("Dictionary", "restore dictionaryUserString");

            dictionaryUser = new Gson().fromJson(dictionaryUserString, DictionaryUser.class);
            if (dictionaryUser != null) {
                dictionary = getMatchDictionary(AppLanguage.getLanguage());

                Logger.d("Dictionary", "old restore dictionary");
                if (dictionary != null) {
                    Logger.d("Dictionary", "dictionary size: " + dictionary.size());
                }
            }
        }

        // The cache file is read only when the legacy path left no entries.
        if (dictionary == null || isEmpty()) {
            File localizationFile = new File(getLocalizationPath(), AppLanguage.getLanguage().getId() + ".json");
            final String allLocalizationString = Utils.readFromFile(localizationFile);
            Logger.d("Dictionary", "readFromFile localization string length: " + (allLocalizationString == null ? "null" : allLocalizationString.length()));
            initDictionary(allLocalizationString);
        }

        Logger.d("Dictionary", "restoreDataFromCache end");
    }

    private static void initDictionary(String allLocalizationString) {
        // Empty text leaves the map as it is, creating one only if it is null; a parse failure is
        // logged and also keeps the old map.
        if (!TextUtils.isEmpty(allLocalizationString)) {
            try {
                JSONArray localizationArray = new JSONArray(allLocalizationString);
                initDictionary(localizationArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (dictionary == null) {
            Logger.d("Dictionary", "init empty dictionary");
            dictionary = new HashMap<>();
        }
    }

    private static void initDictionary(JSONArray localizationArray) {
        try {
            Logger.d("Dictionary", "init dictionary");
            // If parsing throws, the assignment never happens and the previous map stays.
            dictionary = parseJsonToDictionaryUser(localizationArray);
            if (dictionary != null) {
                Logger.d("Dictionary", "dictionary size: " + dictionary.size());
            }
        } catch (JSONException e) {
            Logger.e("Dictionary", "parse dictionary failed", e);
        }

        if (dictionary == null) {
            Logger.d("Dictionary", "init empty dictionary");
            dictionary = new HashMap<>();
        }
    }

    private static HashMap<String, String> parseJsonToDictionaryUser(JSONArray localization)
            throws JSONException {
        boolean isFemale;
        if (AppLanguage.getLanguage() == Language.HEBREW_FEMALE) {
            isFemale = true;
        } else {
            isFemale = false;
        }

        HashMap<String, String> dictionary = new HashMap<>();

        for (int i = 0; i < localization.length(); i++) {
            JSONObject obj = localization.getJSONObject(i);

            // HEBREW_FEMALE uses optString, so a missing Female gives "", which lookups treat as
            // missing; other languages use getString, so one element without Male aborts the whole
            // parse. For duplicate labels the last value wins.
            dictionary.put(obj.getString("Label name"), isFemale ? obj.optString("Female") : obj.getString("Male"));
        }

        return dictionary;
    }

    /**
     * get languages ordered by user preferences.
     */
    public static List<Integer> getLanguages() {
        String languages = Core.getInstance().getSharedPreferences().getString("languages", null);
        Logger.d("Dictionary", "In Core SDK, languages getLanguages() return: " + languages);
        return RoomTypeConverters.stringToIntList(languages);
    }

    /**
     * set languages ordered by user preferences.
     */
    public static void setLanguages(Map<String, Integer> languages) {
        Logger.d("Dictionary", "In Core SDK, languages setLanguages() set to: " + Utils.mapToString(languages));
        if (languages != null) {
            // Only the map's values are kept, in its iteration order, and the keys are dropped; a
            // null map leaves the stored list unchanged.
            Core.getInstance().getSharedPreferences()
                    .edit()
                    .putString("languages",
                            RoomTypeConverters.intListToString(new ArrayList<>(languages.values())))
                    .apply();
        }
    }

    public static boolean isRtl() {
        // HEBREW_MALE and HEBREW_FEMALE share id 1 with HEBREW, so they count as right-to-left
        // too.
        return getLanguageId() == Language.HEBREW.getId();
    }

    public static int getLanguageId() {
        final int languageId = AppLanguage.getLanguage().getId();
        Logger.d("Dictionary", "In Core SDK, languages getLanguageId() return: " + languageId);
        return languageId;
    }

    public static void checkDictionaryUpdates() {
        LocalizationManager dictionaryRequest = new LocalizationManager();
        dictionaryRequest.checkDictionaryUpdates(NetworkType.CONNECTED);
    }

    private static void saveEmbeddedDictionaryVersion(String embeddedVersion) {
        Logger.d("Dictionary", "update embeddedDictionaryVersion value to: " + embeddedVersion);
        // Updates both memory and the preference keyed by language id, the two places
        // restoreIfNeed reads first.
        mEmbeddedDictionaryVersion = embeddedVersion;
        Core.getInstance()
                .getSharedPreferences()
                .edit()
                .putString("EmbeddedDictionaryVersion" + getLanguageId(), embeddedVersion)
                .apply();
    }

    private static void updateDictionary() throws JSONException {
        Logger.d("Dictionary", "updateDictionary()");

        // Order matters: the write inside updateDictionary empties the map, so initDictionary must
        // come after it to refill the map from the same array.
        JSONArray embeddedContent = loadDictionaryFile();
        final String embeddedDictionaryVersion = getEmbeddedDictionaryVersion(embeddedContent);

        updateDictionary(embeddedContent, getLanguageId());
        initDictionary(embeddedContent);
        saveEmbeddedDictionaryVersion(embeddedDictionaryVersion);
    }

    private static String getEmbeddedDictionaryVersion(JSONArray embeddedContent) {
        try {
            // The version is the Male text of the last element; an empty array makes
            // getJSONObject(-1) throw, so the result is "0".
            JSONObject jsonObject = embeddedContent.getJSONObject(embeddedContent.length() - 1);
            return jsonObject.getString("Male");
        } catch (JSONException e) {
            Logger.e("Dictionary", "getEmbeddedDictionaryVersion", e);
            return "0";
        }
    }

    @NonNull
    private static JSONArray loadDictionaryFile() throws JSONException {
        Logger.d("Dictionary", "loadDictionaryFile()");

        String decompressedFile = Decompress.loadDictionaryFile(Core.getInstance().context);
        // Throws JSONException when the decompressed text is not a JSON array.
        return new JSONArray(decompressedFile);
    }

    private static String getLocalizationPath() {
        // Keeps one cache directory per content type, so switching type never reads another type's
        // files.
        return localizationPath + "_" + getContentType();
    }

    public static int getContentType() {
        SharedPreferences sp = Core.getInstance().getSharedPreferences();
        int type = sp.getInt("localization_content_type", -1);
        // When unset, logged-in users and apps without bootstrap use the app type and all others
        // get content 0; this default is not saved.
        if (type == -1) {
            if (sp.getBoolean("LoggedIn", false) || !hasBootstrap) {
                type = Core.getInstance().getAppType();
            } else {
                // bootstrap content
                type = 0;
            }

            Logger.d("Dictionary", "content_type not set yet, so the default is " + type);
        }

        return type;
    }

    public static void setContentType(int type) {
        Logger.d("Dictionary", String.format(Locale.US, "setContentType(%d)", type));
        Core.getInstance()
                .getSharedPreferences()
                .edit()
                .putInt("localization_content_type", type)
                .apply();
    }

    public enum Language {
        /**
         * HEBREW, HEBREW_MALE and HEBREW_FEMALE share id 1, so cache files and preferences keyed
         * by id are shared among them; only HEBREW has an empty suffix.
         */
        ENGLISH(2, "En"), HEBREW(1, ""), HEBREW_MALE(1, "He"), HEBREW_FEMALE(1,
                "He"), GERMAN(3, "De"), PORTUGUESE(4, "PT-BR"), Dutch(5, "Nl");

        private final int id;
        private final String dictionarySuffix;

        Language(int id, String dictionarySuffix) {
            this.id = id;
            this.dictionarySuffix = dictionarySuffix;
        }

        /**
         * Returns the first constant with the id in declaration order, so 1 gives HEBREW; unknown
         * ids give ENGLISH.
         */
        public static Language findById(int id) {
            for (Language l : values()) {
                if (l.getId() == id) {
                    return l;
                }
            }
            return ENGLISH;
        }

        public int getId() {
            return id;
        }

        public String getDictionarySuffix() {
            return dictionarySuffix;
        }
    }
}
