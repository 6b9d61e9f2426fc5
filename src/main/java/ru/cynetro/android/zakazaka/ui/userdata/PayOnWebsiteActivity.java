/*
 * Shows a payment page in a WebView and reports back when navigation reaches the completion link.
 * Every navigation stays inside the WebView, and each URL seen at page start, at page finish or on
 * navigation is checked against the host and path of paymentCompleteLink plus a Success=True query
 * pair. On a match the screen returns RESULT_OK with the orderId extra and closes.
 */
package ru.cynetro.android.zakazaka.ui.userdata;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import ru.cynetro.android.zakazaka.ui.ParentActivity;
import ru.cynetro.android.zakazaka.utils.Log;

@EActivity
public class PayOnWebsiteActivity extends ParentActivity {

    public static final int REQUEST_PAY = 1337;
    /**
     * Compared, ignoring case, with each &-separated query pair, so apart from case the pair must
     * match exactly.
     */
    private final static String QUERY_SUCCESS = "Success=True";

    @Extra protected long orderId;
    @Extra protected String paymentLink;
    @Extra protected String paymentCompleteLink;
    @Extra protected String title;

    @ViewById protected WebView webViewPayment;
    @ViewById protected Toolbar toolbar;
    @ViewById protected View rootView;


    public static void show(Activity activity, long orderId, String paymentLink, String paymentCompleteLink, String title) {
        PayOnWebsiteActivity_
                .intent(activity)
                .orderId(orderId)
                .paymentLink(paymentLink)
                .paymentCompleteLink(paymentCompleteLink)
                .title(title)
                .startForResult(REQUEST_PAY);
    }

    @AfterViews
    protected void init() {
        initToolbar();
        WebSettings settings = webViewPayment.getSettings();
        settings.setJavaScriptEnabled(true);
        // The client is set before loadUrl, so the first page is already checked.
        webViewPayment.setWebViewClient(new MyWebClient(paymentCompleteLink));
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        webViewPayment.loadUrl(paymentLink);
    }

    @Override
    protected int getToolbarTitle() {
        // The title text comes from the title extra in initToolbar, not from a resource.
        return 0;
    }

    @Override
    public void onHomeClick() {
        // finishAfterTransition exists only from Lollipop on; older devices simply finish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
        setTitle(title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    private class MyWebClient extends WebViewClient {
        private String mCompleteLink;
        private String mCompleteHost;
        private String mCompletePath;
        public MyWebClient(String link) {
            // If the link cannot be parsed, all three fields stay null and isSuccessLink returns
            // false for every URL.
            try {
                URL url = new URL(link);
                mCompleteHost = url.getHost();
                mCompletePath = url.getPath();
                mCompleteLink = url.getHost()+url.getPath();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(url);
            // Checking here, at page finish and in urlLoad catches the completion URL whether it
            // is reached by a redirect or by a click.
            if (isSuccessLink(url)) {
                paymentSuccess();
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (isSuccessLink(url)) {
                paymentSuccess();
            }
            super.onPageFinished(view, url);
        }

        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(@NonNull WebView view, @NonNull WebResourceRequest request) {
            return urlLoad(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return urlLoad(view, url);
        }

        private boolean urlLoad(WebView view, String url) {
            // Returns true either way: a success link is not loaded at all, and any other URL is
            // loaded by this WebView itself instead of being handed to another app.
            if (isSuccessLink(url)) {
                paymentSuccess();
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        private boolean isSuccessLink(String url) {
            // No valid completion link could be parsed
            if (mCompleteLink == null || url == null) {
                return false;
            }
            URL parsed;
            try {
                parsed = new URL(url);
            } catch (MalformedURLException e) {
                return false;
            }
            // Example: for a completion link on host h with path /done, a URL on host H with path
            // /done/ok and query a=1&success=true matches, because the host matches ignoring case,
            // the path starts with /done and one query pair equals Success=True ignoring case.
            if (!mCompleteHost.equalsIgnoreCase(parsed.getHost())) {
                return false;
            }
            String path = parsed.getPath() == null ? "" : parsed.getPath();
            // A prefix test, so deeper paths under the completion path also count.
            if (!path.toLowerCase(Locale.ROOT).startsWith(mCompletePath.toLowerCase(Locale.ROOT))) {
                return false;
            }
            String query = parsed.getQuery();
            if (query == null) {
                return false;
            }
            for (String param : query.split("&")) {
                if (param.equalsIgnoreCase(QUERY_SUCCESS)) {
                    return true;
                }
            }
            return false;
        }
    }

    private void paymentSuccess() {
        Intent intent = new Intent();
        // Returned so the caller can tell which order was paid.
        intent.putExtra("orderId", orderId);
        setResult(RESULT_OK, intent);
        onHomeClick();
    }
}
