/*
 * Describes a survey by its domain and token, and builds its https link with each custom parameter
 * added as a query pair. It is Serializable so it can be passed whole. Each CustomParam value must
 * be serializable as well for that to succeed.
 */
package com.dalnovia.ss_android_sdk;

import android.net.Uri;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A survey of a domain, named by its share token, with the custom parameters passed to it.
 */
public class SsSurvey implements Serializable {

    public static class CustomParam implements Serializable {
        final String name;
        final Object value;

        public CustomParam(String name, Object value) {
            this.name = name;
            this.value = value;
        }
    }

    private final String domain;
    private final String token;
    /**
     * Keeps insertion order, and repeated names are all kept.
     */
    private final List<CustomParam> customParams = new ArrayList<>();

    public SsSurvey(String domain, String token) {
        this.domain = domain;
        this.token = token;
    }

    public SsSurvey addCustomParam(CustomParam customParam) {
        customParams.add(customParam);
        return this;
    }

    public String getToken() {
        return token;
    }

    /** https://domain/s/token?name=value..., the parameters URL-encoded. */
    public String getSsUrl() {
        // encodedAuthority takes the domain as given, while appendPath encodes the token.
        Uri.Builder builder = new Uri.Builder().scheme("https").encodedAuthority(domain).appendPath("s").appendPath(token);
        for (CustomParam param : customParams) {
            // Values go through String.valueOf, so a null value becomes the text "null". Names and
            // values are URL-encoded.
            builder.appendQueryParameter(param.name, String.valueOf(param.value));
        }
        return builder.build().toString();
    }
}
