/*
 * Shows a web page in a fragment and decides, link by link, whether the page stays in the WebView
 * or goes to another app. onActivityCreated finds the WebView in the activity layout, sets it up,
 * installs both clients and loads the "url" argument. The other methods use mWebView and mUrl from
 * that step, so they must not run before it. Each clicked link goes from shouldOverrideUrlLoading
 * to handleUrl. handleUrl lets the superclass try first, then sends the link by scheme to a mail,
 * video, RTSP or in-place load. Location prompts are granted only to the starting page's host.
 */
package nl.dordator.ro.base;

import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import nl.dordator.pmkit.PMKit;
import nl.dordator.ro.R;

public class ROWebFragment extends ROCustomFilterWebFragment {
    public static final String TAG = "ROWebFragment";

    protected static final String MP4 = ".mp4";
    protected static final String RTSP = "rtsp";
    protected static final String MAILTO = "mailto";
    protected static final String HTTP = "http";
    protected static final String HTTPS = "https";

    /**
     * Optional; while it is null, finished pages are only logged.
     */
    private WebViewListener mListener;
    /**
     * Starting URL from the arguments; isOriginalHost and the location prompt compare hosts
     * against it, so it must be set before either runs.
     */
    protected String mUrl;
    protected WebView mWebView;

    public abstract class WebViewListener {
        public abstract void onPageFinished(WebView view, String url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        PMKit.log(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PMKit.log(TAG, "onCreateView()");
        // Inflated with no parent. The WebView is looked up through the activity later, not
        // through this returned view.
        return inflater.inflate(R.layout.ro_tablet_web_panel, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        PMKit.log(TAG, "onActivityCreated()");

        // The search runs on the whole activity, so the inflated panel must already be attached;
        // by onActivityCreated it is.
        mWebView = (WebView) getActivity().findViewById(R.id.PanelWebView);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath("/data/data/regioapp");
        // Also turns plugins on; see enableJavascript.
        enableJavascript(true);
        setWebViewClient();
        setWebChromeClient();

        // The arguments must hold "url". mUrl is set before loadURL so that location prompts from
        // the first page can compare hosts.
        mUrl = (String) getArguments().get("url");
        loadURL(mUrl);

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        PMKit.log(TAG, "onPause()");
        // Platforms that lack WebView.onPause throw NoSuchMethodError; catching it lets the
        // fragment pause anyway.
        try {
            mWebView.onPause();
        } catch (NoSuchMethodError e) {
            PMKit.log(TAG, "WebView.onPause() available since API level 11");
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        PMKit.log(TAG, "onResume()");
        // What onPause paused runs again; the same platforms lack WebView.onResume().
        try {
            mWebView.onResume();
        } catch (NoSuchMethodError e) {
            PMKit.log(TAG, "WebView.onResume() available since API level 11");
        }
        super.onResume();
    }

    protected void setWebViewListener(WebViewListener listener) {
        mListener = listener;
    }

    protected void loadURL(String url) {
        PMKit.log(TAG, String.format("loadURL(%s)", url));
        mWebView.loadUrl(url);
    }

    protected void enableJavascript(boolean enable) {
        mWebView.getSettings().setJavaScriptEnabled(enable);
        // Below FROYO only the boolean plugin switch exists; from FROYO on, the plugin state is
        // set instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            mWebView.getSettings().setPluginsEnabled(true);
        } else {
            mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
    }

    protected void setWebViewClient() {
        mWebView.setWebViewClient(new WebViewClient() {
            // Left empty, so resource loads are not logged or acted on.
            @Override
            public void onLoadResource(WebView view, String url) {
            }

            @Override
            public boolean shouldOverrideUrlLoading (WebView view, String url) {
                PMKit.log(TAG, "shouldOverrideUrlLoading()");
                PMKit.log(TAG, "url: " + url);
                // Returning true stops the WebView from loading the URL itself. handleUrl returns
                // true for every scheme it acts on and false to let the WebView carry on.
                return ROWebFragment.this.handleUrl(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                PMKit.log(TAG, String.format("onPageFinished(%s)", url));
                // A listener is optional; without one the page end is only logged.
                if (null != mListener) {
                    mListener.onPageFinished(view, url);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                PMKit.log(TAG, String.format("Received error '%s' (code %d) from url '%s'", description, errorCode, failingUrl));
            }
        });
    }

    protected void setWebChromeClient() {
        mWebView.setWebChromeClient(new WebChromeClient() { // Required for location access in HTML
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                PMKit.log(TAG, "onGeolocationPermissionShowPrompt");
                boolean allow = null != origin && null != mUrl
                        && null != Uri.parse(origin).getHost()
                        && isOriginalHost(origin);
                // The last argument, false, means the answer is not kept, so the prompt comes back
                // on each request.
                callback.invoke(origin, allow, false);
            }
        });
    }

    @Override
    protected boolean handleUrl(String url) {
        // A URL with no scheme, such as "page.html", gives null and falls through to false.
        String scheme = getScheme(url);
        if (null != scheme) {
            // The superclass filter gets first refusal; when it handles the URL, none of the cases
            // below are tried.
            boolean handled = super.handleUrl(url);
            if (handled) {
                return handled;
            }
            if (scheme.equals(MAILTO)) {
                openMailToIntent(url);
                return true;
            }
            if (scheme.equals(HTTP) || scheme.equals(HTTPS)) {
                if (url.endsWith(MP4)) {
                    openVideoIntent(url);
                } else {
                    // Loading here and returning true keeps every http(s) page in this WebView
                    // instead of an outside browser.
                    loadURL(url);
                }
                return true;
            }
            if (scheme.equals(RTSP)) {
                openRTSPIntent(url);
                return true;
            }
        }
        // Other schemes, and URLs with no scheme, return false so the WebView handles them itself.
        return false;
    }

    protected void openMailToIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Only the recipient from the mailto link is passed on; other mailto fields are not copied
        // into the intent.
        intent.setType("text/plain").putExtra(Intent.EXTRA_EMAIL, new String[]{ MailTo.parse(url).getTo() });
        startActivity(intent);
    }

    protected void openRTSPIntent(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    protected void openVideoIntent(String url) {
        Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
        mediaIntent.setDataAndType(Uri.parse(url), "video/*");
        startActivity(mediaIntent);
    }

    protected void openHTTPIntent(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    /**
     * Returns null when the URL has no scheme.
     */
    protected String getScheme(String url) {
        Uri uri = Uri.parse(url);
        return uri.getScheme();
    }

    protected boolean isOriginalHost(String url) {
        String original = Uri.parse(mUrl).getHost();
        String host = Uri.parse(url).getHost();
        PMKit.log(TAG, "host: " + host + " original: " + original);
        return host.equals(original);
    }
}
