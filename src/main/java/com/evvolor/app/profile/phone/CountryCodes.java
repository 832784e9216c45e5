/*
 * Keeps one shared, lazily built list of countries parsed with Gson from the "countryCodes.json"
 * asset. The list is loaded once, when the first getInstance call runs the private constructor
 * with the Core context, and every later caller gets the same list.
 */
package com.evvolor.app.profile.phone;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evvolor.core.Core;
import com.evvolor.core.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CountryCodes {

    private List<Country> countries;
    private static CountryCodes sInstance;

    private CountryCodes(Context context) {
        countries = loadCountries(context);
    }

    public static CountryCodes getInstance() {
        // The instance is created on first use, and the asset is read at that moment.
        if (null == sInstance)
            sInstance = new CountryCodes(Core.getInstance().context);
        return sInstance;
    }

    public List<Country> getCountries() {
        return countries;
    }

    private List<Country> loadCountries(final Context context) {

        // Starts as an empty list, so if parsing throws, the caller gets an empty list rather than
        // an exception.
        List<Country> countries = new ArrayList<>();
        // Load data from assets
        String json = Utils.readFromAsset(context, "countryCodes.json");
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds Country
        // objects rather than plain maps.
        Type listOfCountry = new TypeToken<ArrayList<Country>>() {
        }.getType();
        try {
            countries = new Gson().fromJson(json, listOfCountry);
        } catch (Exception e) {
            Log.e("error parsing", e.toString());
        }
        return countries;
    }
}
