/*
 * Robolectric tests of paying for an order by card on the payment page. The ordering form is
 * filled and submitted, and the payment activity it opens is followed. Its web view's client is
 * then driven by navigate, because the host web view records loaded URLs but neither fetches nor
 * renders them. The test reads the form's HTML and the bank's redirect from the test server
 * itself, and feeds the links back to the client. The activity result goes back to the ordering
 * screen through returnResult, and the server's stored order is checked last.
 */
package ru.cynetro.android.zakazaka.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.cart.CartTestBase;
import ru.cynetro.android.zakazaka.ui.userdata.PayOnWebsiteActivity_;

/** Paying online in the payment page's web view. */
public class PayOnWebsiteTest extends CartTestBase {

    /**
     * What a web view does when its page navigates to the URL (a tapped link or a redirect): it
     * asks the app's client first. The host has no web engine, so the test plays that part.
     */
    private static boolean navigate(WebView web, String url) {
        // The request looks like a link the user tapped in the top page: a main-frame GET with a
        // gesture, not a redirect, and no headers.
        WebResourceRequest request = new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        // The result is the client's own answer. True means the app took the URL over and the web
        // view must not load it; false lets the load go ahead.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request);
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the test can read the 302 and its Location header rather
        // than land on the target page.
        c.setInstanceFollowRedirects(false);
        return c;
    }

    @Test
    public void thePaymentPageReturnsToTheAppAndTheOrderIsPaid() throws IOException {
        loginAs("9004000003");
        chooseKazanAddress();
        OrderingActivity_ ordering = testoOrderForm();
        ((EditText) ordering.findViewById(R.id.editTextOrderingName)).setText("Ольга");
        // Choosing card payment changes the submit button's label, which the next line checks.
        tap(ordering.findViewById(R.id.radioButtonOrderingPayCard));
        assertEquals("Оформить и оплатить онлайн", ((TextView) ordering.findViewById(R.id.buttomOrderingMakeOrder)).getText().toString());
        tap(ordering.findViewById(R.id.buttomOrderingMakeOrder));
        // peekNextStartedActivity leaves the intent queued, so follow below can still take it.
        waitFor("the payment page", () -> shadowOf(ordering).peekNextStartedActivity() != null);
        // The order id is read once the payment page has started, so the server already holds the
        // order that the tap created.
        long orderId = server.lastOrderId();
        PayOnWebsiteActivity_ pay = follow(ordering, PayOnWebsiteActivity_.class).get();
        WebView web = pay.findViewById(R.id.webViewPayment);
        String form = shadowOf(web).getLastLoadedUrl();
        assertEquals(server.getBaseUrl() + "/pay/form?order=" + orderId, form);

        // The page's "pay" link: the web view asks the app, which lets it load.
        String html;
        // The test fetches the form over HTTP itself, because the shadow web view never requests
        // the page it "loads".
        try (InputStream in = open(form).getInputStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The pattern captures the href of the anchor labelled with the pay text. The HTML is the
        // assertion message, so a missing link shows the whole page.
        Matcher link = Pattern.compile("<a href=\"([^\"]+)\">Оплатить</a>").matcher(html);
        assertTrue(html, link.find());
        // The returned value is not used here; the next assert shows that the client let the web
        // view load the pay link itself.
        navigate(web, link.group(1));
        assertEquals(link.group(1), shadowOf(web).getLastLoadedUrl());
        // Requesting the pay link returns the 302 that the bank would send. The activity must
        // still be open, since loading the pay link alone does not complete payment.
        HttpURLConnection paid = open(link.group(1));
        assertEquals(302, paid.getResponseCode());
        assertEquals(false, pay.isFinishing());

        // The bank sends the browser to the completion link: the app takes it as paid and closes.
        assertTrue(navigate(web, paid.getHeaderField("Location")));
        assertTrue(pay.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(pay).getResultCode());
        // Default 0, so a missing extra fails against the real order id.
        assertEquals(orderId, shadowOf(pay).getResultIntent().getLongExtra("orderId", 0));
        // Hands the payment page's result to the ordering screen, as the system would when the
        // page closes.
        returnResult(pay, ordering);

        assertTrue(ordering.isFinishing());
        assertEquals(ThankYouPageActivity_.class.getName(), shadowOf(ordering).getNextStartedActivity().getComponent().getClassName());
        // On success the ordering screen finishes and opens the thank-you page, the server's order
        // has payment type 3 and is paid, and the server-side cart is empty.
        Map<String, Object> order = server.order(orderId);
        assertEquals(3, order.get("payment_type"));
        assertEquals(true, order.get("paid"));
        assertTrue(serverItems().isEmpty());
    }

    @Test
    public void leavingThePaymentPageUnpaidKeepsTheFormOpenAndTheOrderUnpaid() {
        loginAs("9004000009");
        chooseKazanAddress();
        OrderingActivity_ ordering = testoOrderForm();
        ((EditText) ordering.findViewById(R.id.editTextOrderingName)).setText("Олег");
        tap(ordering.findViewById(R.id.radioButtonOrderingPayCard));
        tap(ordering.findViewById(R.id.buttomOrderingMakeOrder));
        waitFor("the payment page", () -> shadowOf(ordering).peekNextStartedActivity() != null);
        long orderId = server.lastOrderId();
        PayOnWebsiteActivity_ pay = follow(ordering, PayOnWebsiteActivity_.class).get();

        // The toolbar's up arrow leaves the page without the completion link.
        shadowOf(pay).clickMenuItem(android.R.id.home);
        assertTrue(pay.isFinishing());
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
        // A cancelled result keeps the ordering form open, starts no other screen and leaves the
        // order unpaid on the server.
        returnResult(pay, ordering);
        assertEquals(false, ordering.isFinishing());
        assertEquals(null, shadowOf(ordering).getNextStartedActivity());
        assertEquals(false, server.order(orderId).get("paid"));
    }
}
