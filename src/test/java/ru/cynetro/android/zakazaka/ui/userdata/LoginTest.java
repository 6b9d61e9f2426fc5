/*
 * Robolectric tests of logging in by SMS code: the number screen, the code screen and the captcha
 * form that appears after wrong codes. Robolectric only records the activities that the app
 * starts, so each test captures the started intent and builds the next screen from it by hand;
 * results go back with receiveResult, innermost screen first. The test server supplies the last
 * SMS code and the captcha text for a phone, and shows which phone a device was bound to. The
 * static helpers type digits one at a time, read the captcha once its picture has loaded, and
 * check dialogs and visibility.
 */
package ru.cynetro.android.zakazaka.ui.userdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import ru.cynetro.android.zakazaka.AccountTestBase;
import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.MainActivity_;

/** Logging in by SMS code from the drawer. */
public class LoginTest extends AccountTestBase {

    /** Pētr (seed customer 79005000001) logs in from the drawer and sees his name there. */
    @Test
    public void drawerLoginBySmsCodeShowsTheName() {
        // The test starts as a guest, with an address chosen and the main screen open.
        chooseKazanAddress();
        ActivityController<MainActivity_> main = openMainScreen();
        assertFalse(userInfo().isLogin());

        drawer(main.get(), R.id.drawer_login);
        // The drawer's login entry starts the number screen for a result, with the request code
        // that the number screen defines.
        ShadowActivity.IntentForResult phoneStart = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(EnterPhoneNumberActivity.REQ_ENTER_PHONE_NUMBER, phoneStart.requestCode);
        ActivityController<EnterPhoneNumberActivity_> phone = Robolectric.buildActivity(
                EnterPhoneNumberActivity_.class, phoneStart.intent).setup();
        // Main is paused and stopped while the login screens are in front, then restarted after
        // the results arrive, as in a real return.
        main.pause().stop();

        typePhone(phone.get(), "9005000001");
        phone.get().findViewById(R.id.buttonLoginEnterNumberSentSMS).performClick();
        Intent[] codeStart = {started(EnterCodeActivity_.class)};
        assertNotNull(server.lastSmsCode("79005000001"));

        ActivityController<EnterCodeActivity_> code = Robolectric.buildActivity(EnterCodeActivity_.class, codeStart[0]).setup();
        // The expected text is the typed digits in the screen's format, 900 500-00-01, after a
        // double space, exactly as the screen renders it.
        assertEquals("Код отправлен на номер  900 500-00-01",
                ((TextView) code.get().findViewById(R.id.textViewLoginEnterCodeSentOnNumber)).getText().toString());
        typeCode(code.get(), server.lastSmsCode("79005000001"));
        // A successful login finishes the code screen with RESULT_OK; its finishing is the signal
        // the wait watches for.
        waitFor("profile.login", () -> code.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(code.get()).getResultCode());
        assertTrue(userInfo().isLogin());
        assertEquals("Пётр", userInfo().getUserName());
        // The server now binds this device to the seed customer's phone.
        assertEquals("79005000001", server.device(userInfo().getDeviceId()).get("customer_phone"));

        // The code screen's result closes the phone screen, whose result goes to the drawer screen.
        shadowOf(phone.get()).receiveResult(codeStart[0], Activity.RESULT_OK, null);
        assertTrue(phone.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(phone.get()).getResultCode());
        // The phone screen's result is then handed to main using the intent it was started with.
        shadowOf(main.get()).receiveResult(phoneStart.intent, Activity.RESULT_OK, null);
        main.restart().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("Пётр", ((TextView) main.get().findViewById(R.id.textViewDrawerName)).getText().toString());
        // Both the name and the balance come from the server's profile; this seed customer has no
        // points.
        assertEquals("0 Баллов", ((TextView) main.get().findViewById(R.id.textViewDrawerBonus)).getText().toString());
        com.google.android.material.navigation.NavigationView nav = main.get().findViewById(R.id.navigationView);
        // After login the menu offers settings and no longer offers a login entry.
        assertNotNull(nav.getMenu().findItem(R.id.drawer_settings));
        assertNull(nav.getMenu().findItem(R.id.drawer_login));
    }

    /**
     * Wrong codes show the wrong-code dialog; the third locks the phone and the server demands a
     * captcha, which replaces the code form; an empty captcha is refused by the screen, a wrong one
     * by the server (its message shows), the right one brings the code form back and the SMS code
     * then logs in.
     */
    @Test
    public void wrongCodesLeadToCaptchaWhichUnlocksTheLogin() {
        installDevice();
        String phoneNumber = "79005000002";
        ActivityController<EnterPhoneNumberActivity_> phone = Robolectric.buildActivity(EnterPhoneNumberActivity_.class,
                EnterPhoneNumberActivity_.intent(org.robolectric.RuntimeEnvironment.getApplication()).get()).setup();
        typePhone(phone.get(), "9005000002");
        phone.get().findViewById(R.id.buttonLoginEnterNumberSentSMS).performClick();
        Intent[] codeStart = {started(EnterCodeActivity_.class)};
        ActivityController<EnterCodeActivity_> code = Robolectric.buildActivity(EnterCodeActivity_.class, codeStart[0]).setup();
        String sms = server.lastSmsCode(phoneNumber);
        // The wrong code only has to differ from the real one: if the SMS was 111111, 222222 is
        // typed, otherwise 111111.
        String wrong = sms.equals("111111") ? "222222" : "111111";

        for (int attempt = 1; attempt <= 2; attempt++) {
            MaterialDialog before = latestDialog();
            typeCode(code.get(), wrong);
            // Comparing with the dialog captured before typing makes sure each attempt brings a
            // new dialog, not the one from the previous round.
            waitFor("wrong-code dialog " + attempt, () -> latestDialog() != null && latestDialog() != before);
            assertEquals("Неверный код", latestDialog().getTitleView().getText().toString());
            assertEquals("Код не подошёл. Проверьте его и введите ещё раз", latestDialog().getContentView().getText().toString());
            latestDialog().dismiss();
            assertFalse(userInfo().isLogin());
        }

        // The third wrong code locks the phone, and the captcha form takes the place of the code
        // form.
        typeCode(code.get(), wrong);
        waitFor("the captcha form", () -> visible(code.get(), R.id.layoutCaptcha));
        assertFalse(visible(code.get(), R.id.layoutEnterCode));
        String captcha = captchaShown(code.get(), phoneNumber);

        // With the captcha field still empty, the screen itself refuses the captcha.
        code.get().findViewById(R.id.buttonSentCaptcha).performClick();
        waitFor("empty captcha refused", () -> "Введите символы с картинки".equals(snackbar(code.get())));

        ((EditText) code.get().findViewById(R.id.editTextEnterCaptcha)).setText(captcha.equals("0000") ? "1111" : "0000");
        code.get().findViewById(R.id.buttonSentCaptcha).performClick();
        waitFor("wrong captcha refused", () -> "Неверный код с картинки".equals(snackbar(code.get())));
        assertTrue(visible(code.get(), R.id.layoutCaptcha));

        ((EditText) code.get().findViewById(R.id.editTextEnterCaptcha)).setText(captcha);
        code.get().findViewById(R.id.buttonSentCaptcha).performClick();
        // The right captcha restores the code form with an empty field, and the server drops the
        // captcha for this phone.
        waitFor("the code form again", () -> visible(code.get(), R.id.layoutEnterCode));
        assertFalse(visible(code.get(), R.id.layoutCaptcha));
        assertEquals("", ((EditText) code.get().findViewById(R.id.editTextLoginEnterCodeCode)).getText().toString());
        assertNull(server.captchaText(phoneNumber));

        // The SMS code sent before the lock still logs in after the captcha is solved.
        typeCode(code.get(), sms);
        waitFor("profile.login", () -> userInfo().isLogin());
        assertEquals(Activity.RESULT_OK, shadowOf(code.get()).getResultCode());
        assertEquals(phoneNumber, server.device(userInfo().getDeviceId()).get("customer_phone"));
    }

    /**
     * A number shorter than the mask is refused before any request. A phone the server has locked
     * gets the captcha already on the number screen when it asks for a new SMS; the captcha sent
     * there brings the number form back and the SMS then goes out.
     */
    @Test
    public void shortNumberRefusedAndLockedPhoneGetsCaptchaOnTheNumberScreen() {
        installDevice();
        String phoneNumber = "79005000003";
        ActivityController<EnterPhoneNumberActivity_> phone = Robolectric.buildActivity(EnterPhoneNumberActivity_.class,
                EnterPhoneNumberActivity_.intent(org.robolectric.RuntimeEnvironment.getApplication()).get()).setup();
        // Nine digits fall short of the mask, so no screen starts and no SMS goes out; the server
        // key checked is 7 followed by those nine digits.
        typePhone(phone.get(), "900500000");
        phone.get().findViewById(R.id.buttonLoginEnterNumberSentSMS).performClick();
        waitFor("short number refused", () -> "Неверный формат номера телефона".equals(snackbar(phone.get())));
        assertNull(nextStarted());
        assertNull(server.lastSmsCode("7900500000"));

        typePhone(phone.get(), "9005000003");
        phone.get().findViewById(R.id.buttonLoginEnterNumberSentSMS).performClick();
        Intent[] codeStart = {started(EnterCodeActivity_.class)};
        ActivityController<EnterCodeActivity_> code = Robolectric.buildActivity(EnterCodeActivity_.class, codeStart[0]).setup();
        String wrong = server.lastSmsCode(phoneNumber).equals("111111") ? "222222" : "111111";
        for (int attempt = 1; attempt <= 3; attempt++) {
            typeCode(code.get(), wrong);
            // The lambda needs an effectively final copy, because the loop changes attempt.
            int done = attempt;
            // After the first and second wrong codes, the test waits for the code field to be
            // enabled again; after the third, it waits for the captcha form.
            waitFor("wrong code " + attempt, () -> done == 3 ? visible(code.get(), R.id.layoutCaptcha)
                    : code.get().findViewById(R.id.editTextLoginEnterCodeCode).isEnabled());
        }
        captchaShown(code.get(), phoneNumber);
        // The code screen is destroyed, leaving the locked phone back on the number screen.
        code.pause().stop().destroy();

        // Back on the number screen, a new SMS is refused until the captcha is solved.
        phone.get().findViewById(R.id.buttonLoginEnterNumberSentSMS).performClick();
        // There, the request for a new SMS brings up the captcha form instead of the number form.
        waitFor("the captcha form", () -> visible(phone.get(), R.id.layoutCaptcha));
        assertFalse(visible(phone.get(), R.id.layoutEnterPhone));
        ((EditText) phone.get().findViewById(R.id.editTextEnterCaptcha)).setText(captchaShown(phone.get(), phoneNumber));
        phone.get().findViewById(R.id.buttonSentCaptcha).performClick();
        waitFor("the number form again", () -> visible(phone.get(), R.id.layoutEnterPhone));
        assertFalse(visible(phone.get(), R.id.layoutCaptcha));

        // With the captcha solved, the same button now sends the SMS and starts the code screen.
        phone.get().findViewById(R.id.buttonLoginEnterNumberSentSMS).performClick();
        started(EnterCodeActivity_.class);
        assertNotNull(server.lastSmsCode(phoneNumber));
    }

    /**
     * The link for a new SMS is enabled only when the 40-second countdown has run out; the new
     * code replaces the old one, which no longer logs in.
     */
    @Test
    public void newSmsOnlyAfterCountdownAndItReplacesTheOldCode() {
        installDevice();
        String phoneNumber = "79005000004";
        ActivityController<EnterPhoneNumberActivity_> phone = Robolectric.buildActivity(EnterPhoneNumberActivity_.class,
                EnterPhoneNumberActivity_.intent(org.robolectric.RuntimeEnvironment.getApplication()).get()).setup();
        typePhone(phone.get(), "9005000004");
        phone.get().findViewById(R.id.buttonLoginEnterNumberSentSMS).performClick();
        ActivityController<EnterCodeActivity_> code = Robolectric.buildActivity(EnterCodeActivity_.class,
                started(EnterCodeActivity_.class)).setup();
        String first = server.lastSmsCode(phoneNumber);
        View repeat = code.get().findViewById(R.id.textViewLoginEnterCodeRepeatSMS);
        // The link for a new SMS starts disabled while the countdown runs.
        assertFalse(repeat.isEnabled());

        // Moving the main looper 41 seconds ahead takes it just past the 40-second countdown,
        // which enables the link and changes the timer text.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(41));
        assertTrue(repeat.isEnabled());
        assertEquals("Неверный номер?", ((TextView) code.get().findViewById(R.id.textViewLoginEnterCodeTimer)).getText().toString());
        repeat.performClick();
        // Requesting a new SMS disables the link again, and the wait ends only when the server
        // holds a code different from the first.
        assertFalse(repeat.isEnabled());
        waitFor("profile.sms again", () -> !first.equals(server.lastSmsCode(phoneNumber)));
        String second = server.lastSmsCode(phoneNumber);

        MaterialDialog before = latestDialog();
        // The replaced code is now refused with a new dialog, and the second code then logs in.
        typeCode(code.get(), first);
        waitFor("the old code refused", () -> latestDialog() != null && latestDialog() != before);
        latestDialog().dismiss();
        typeCode(code.get(), second);
        waitFor("profile.login", () -> userInfo().isLogin());
    }

    /**
     * The field is cleared first, so a second call replaces the number; appending one digit at a
     * time passes each one through the field's text watchers, as typing would.
     */
    static void typePhone(Activity phone, String digits) {
        EditText number = phone.findViewById(R.id.editTextLoginEnterNumberPhoneNumber);
        number.setText("");
        for (char digit : digits.toCharArray()) {
            number.append(String.valueOf(digit));
        }
    }

    /**
     * The code is typed the same way, so each call replaces whatever the field held before.
     */
    static void typeCode(Activity code, String digits) {
        EditText field = code.findViewById(R.id.editTextLoginEnterCodeCode);
        field.setText("");
        for (char digit : digits.toCharArray()) {
            field.append(String.valueOf(digit));
        }
    }

    /** The captcha text of the picture the screen shows, once it has loaded. */
    static String captchaShown(Activity screen, String phoneNumber) {
        // The server's text is read only after the picture has loaded, since the screen requests
        // the captcha itself.
        waitFor("the captcha picture", () -> ((ImageView) screen.findViewById(R.id.imageViewCaptcha)).getDrawable() != null);
        return server.captchaText(phoneNumber);
    }

    static MaterialDialog latestDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
