/*
 * Expands placeholders in a string: each key found between a start and an end marker is looked up,
 * recorded in a JSON object of key to value, and spliced in place of the marked span. The
 * one-argument overload uses double square brackets and returns only the resulting text.
 */
package com.evvolor.core.dictionary;

import android.util.Pair;

import com.evvolor.core.SDKsLink;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ArgumentsReplacer {
    public static String replaceParameters(String content) {
        return replaceParameters("[[", "]]", content).first;
    }

    private static String getValue(String key) {
        return "";
    }

    public static Pair<String, JSONObject> replaceParameters(String parameterStart, String parameterEnd, String content) {
        JSONObject params = new JSONObject();
        try {
            while (content.contains(parameterStart)) {
                final int startIndex = content.indexOf(parameterStart);
                final int endIndex = content.indexOf(parameterEnd);
                String key = content.substring(startIndex + parameterStart.length(), endIndex);
                String value = getValue(key);
                try {
                    params.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Puts the value between the markers, then drops the first start and end marker;
                // e.g. "a [[x]] b" with an empty value becomes "a [[]] b", then "a  b".
                content = content.substring(0, startIndex + parameterStart.length()) + value + content.substring(endIndex);

                content = StringUtils.replaceOnce(content, parameterStart, "");
                content = StringUtils.replaceOnce(content, parameterEnd, "");
            }
        } catch (Exception e) {
            // Any exception, such as an end marker that comes before the start marker, stops the
            // loop; the text is returned as far as it was processed.
            SDKsLink.getInstance().handle("DICTIONARY_MISSING_KEY", "ARGUMENTS ERROR: " + e);
        }
        return Pair.create(content, params);
    }
}
