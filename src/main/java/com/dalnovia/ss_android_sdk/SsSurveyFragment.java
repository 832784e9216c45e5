/*
 * Builds a WebView that loads the survey's URL with JavaScript and DOM storage on, and exposes
 * this fragment to the page script as the object "SsAndroidSdk". The page calls shareData with its
 * response as text. That text is parsed to JSON and handed to onResponse on the UI thread.
 * onResponse records the survey's token as taken and passes the JSON to the hosting activity when
 * it implements OnSsResponseEventListener. The survey has to be set before the view is created, or
 * no page is loaded.
 */
package com.dalnovia.ss_android_sdk;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

/**
 * Shows a survey in a web view. When the survey page hands over its response, the survey is marked
 * as taken and the hosting activity, if it listens, receives the response.
 */
public class SsSurveyFragment extends Fragment {
    private SsSurvey survey;

    /**
     * The survey is read only when the view is created, so setting it later does not change a page
     * already shown.
     */
    public void setSurvey(SsSurvey survey) {
        this.survey = survey;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(requireContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Registering the fragment makes shareData, the one method here marked
        // @JavascriptInterface, callable from page script as SsAndroidSdk.shareData.
        webView.addJavascriptInterface(this, "SsAndroidSdk");
        if (survey != null) webView.loadUrl(survey.getSsUrl());
        return webView;
    }

    @JavascriptInterface
    public void shareData(String data) {
        JSONObject response = DalnoVia.toJSON(data);
        // A null parse result, or a fragment no longer attached to an activity, drops the response
        // without marking the survey.
        if (response == null || getActivity() == null) return;
        // The WebView calls interface methods on a thread other than the UI thread, so the rest of
        // the work is posted to it.
        getActivity().runOnUiThread(() -> onResponse(response));
    }

    void onResponse(JSONObject response) {
        // The fragment can detach between the post and its run; without a context, nothing is
        // recorded or delivered.
        if (getContext() == null) return;
        DalnoVia.setAlreadyTaken(getContext(), survey.getToken());
        if (getActivity() instanceof OnSsResponseEventListener) {
            ((OnSsResponseEventListener) getActivity()).onSsResponseEvent(response);
        }
    }
}
