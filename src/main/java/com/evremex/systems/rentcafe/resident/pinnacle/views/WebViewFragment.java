package com.evremex.systems.rentcafe.resident.pinnacle.views;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.evremex.systems.rentcafe.resident.pinnacle.utils.Common;
import com.evremex.systems.rentcafe.resident.pinnacle.webservices.WebServiceUtil;

import java.net.HttpCookie;

/**
 * A page in a WebView under the given title. A resident portal page opens with the web services'
 * session; a script given with the page runs once it has loaded.
 */
public class WebViewFragment extends Fragment implements Common.OnBackClickListener {
    private static final String ARG_URL = "url";
    private static final String ARG_TITLE = "title";
    private static final String ARG_IS_PUBLIC_PAGE = "is_public_page";
    private static final String ARG_BACK_IN_PAGE = "back_in_page";
    private static final String ARG_JS = "js";

    private WebView mWebView;

    /**
     * @param isPublicPage false for a resident portal page, which needs the session cookie
     * @param backInPage   Back goes back in the page's history before it leaves the page
     * @param js           run once the page has loaded; empty for none
     */
    public static WebViewFragment newInstance(String url, String title, boolean isPublicPage, boolean backInPage, String js, Common.WebViewType type) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_TITLE, title);
        args.putBoolean(ARG_IS_PUBLIC_PAGE, isPublicPage);
        args.putBoolean(ARG_BACK_IN_PAGE, backInPage);
        args.putString(ARG_JS, js);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        String url = args.getString(ARG_URL);
        String js = args.getString(ARG_JS, "");
        mWebView = new WebView(requireContext());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            private boolean mScriptRun = false;

            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                if (!mScriptRun && js.length() > 0) {
                    mScriptRun = true;
                    view.evaluateJavascript(js, null);
                }
            }
        });
        if (!args.getBoolean(ARG_IS_PUBLIC_PAGE)) {
            for (HttpCookie cookie : WebServiceUtil.getCookies(url)) {
                CookieManager.getInstance().setCookie(url, cookie.toString());
            }
        }
        mWebView.loadUrl(url);
        return mWebView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayShowTitleEnabled(true);
        Common.setCustomTitle(getActivity(), requireArguments().getString(ARG_TITLE));
    }

    @Override
    public boolean onBackClicked() {
        if (requireArguments().getBoolean(ARG_BACK_IN_PAGE) && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }
}
