/*
 * Collects and validates a phone number, asks the server to send an SMS code for it, and then
 * either opens the code entry screen or, when the reply carries captcha headers, switches to a
 * captcha panel on this same screen. Requests go through networkService together with a bus owned
 * by this activity, and the two @Subscribe handlers react to the replies posted on it. The send
 * button is disabled while a request is pending and is re-enabled when the SMS reply is handled. A
 * RESULT_OK for request code 711 is passed back to the caller and the screen closes.
 */
package ru.cynetro.android.zakazaka.ui.userdata;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import retrofit.client.Header;

import ru.cynetro.android.zakazaka.MyApplication;
import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.responses.CaptchaResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.ProfileSMSResponse;
import ru.cynetro.android.zakazaka.ui.ParentActivity;
import ru.cynetro.android.zakazaka.utils.Utils;
import ru.cynetro.android.zakazaka.utils.Validator;

@EActivity(R.layout.activity_enter_phone_number)
public class EnterPhoneNumberActivity extends ParentActivity {

    /**
     * Request code passed to startForResult by the overload with no extras and by the overload
     * with all extras.
     */
    public static final int REQ_ENTER_PHONE_NUMBER = 712;
    /**
     * Request code for the overload that carries only isFromOrdering, so that launch can be told
     * apart from the other two.
     */
    public static final int REQ_CHANGE_PHONE_NUMBER_FROM_ORDERIN = 812;

    // Статусы для кнопок
    private static final int BUTTON_DISABLED = 0;
    /**
     * buttonStatus enables the send button only for this value; any other value, BUTTON_DISABLED
     * included, disables it.
     */
    private static final int BUTTON_ENABLED = 1;

    @ViewById
    protected ScrollView layoutEnterPhone;

    @ViewById
    protected AppCompatEditText editTextLoginEnterNumberPhoneNumber;

    @ViewById
    protected AppCompatTextView textViewEnterPhoneNumberMask;

    @ViewById
    protected AppCompatButton buttonLoginEnterNumberSentSMS;

    @ViewById
    protected LinearLayoutCompat layoutCaptcha;

    @ViewById
    protected AppCompatImageView imageViewCaptcha;

    @ViewById
    protected AppCompatButton buttonSentCaptcha;

    @ViewById
    protected AppCompatEditText editTextEnterCaptcha;

    @ViewById
    protected AppCompatTextView textViewCaptchaRepeat;

    @ViewById protected View rootView;

    /**
     * Handed on unchanged to the code entry screen; stays null when an overload without it is
     * used.
     */
    @Extra
    protected String name;

    /**
     * Bound to the "phone" extra; when it is absent, init falls back to the phone number in the
     * stored user info.
     */
    @Extra("phone")
    protected String phoneNumber;

    /**
     * Null when launched through the plain show overload; profileSMS counts null as false.
     */
    @Extra
    protected Boolean isFromOrdering;

    private EventBus eventBus = new EventBus();

    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Starts with no extras, so init reads the stored phone number and isFromOrdering stays null.
     */
    public static void show(Context context) {
        EnterPhoneNumberActivity_
                .intent(context)
                .startForResult(REQ_ENTER_PHONE_NUMBER);
    }

    public static void show(Context context, Boolean isFromOrdering) {
        EnterPhoneNumberActivity_
                .intent(context)
                .isFromOrdering(isFromOrdering)
                .startForResult(REQ_CHANGE_PHONE_NUMBER_FROM_ORDERIN);
    }

    public static void show( Context context, String phoneNumber, String name, Boolean isFromOrdering) {
        EnterPhoneNumberActivity_
                .intent(context)
                .phoneNumber(phoneNumber)
                .name(name)
                .isFromOrdering(isFromOrdering)
                .startForResult(REQ_ENTER_PHONE_NUMBER);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the activity's whole life and unregistered only in onDestroy, so replies
        // that arrive while the screen is paused are still handled.
        eventBus.register(this);
    }

    @AfterViews
    void init() {
        // This local shadows the field, so the extra itself is never changed.
        String phoneNumber;
        if (this.phoneNumber == null) {
            phoneNumber = networkService.getUserInfo().getPhoneNumber();
        } else {
            phoneNumber = this.phoneNumber;
        }
        // A 13-character number gets one leading space, making 14 characters, before it goes into
        // the edit text; numbers of any other length are used as they are.
        if (phoneNumber.length() == 13) {
            phoneNumber = String.format(" %s", phoneNumber);
        }
        Utils.setPhoneEditText(editTextLoginEnterNumberPhoneNumber, phoneNumber);
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.enterPhoneNumberTitle;
    }

    @OnActivityResult(711)
    void onResultEnterCode(int resultCode) {
        // Only RESULT_OK is forwarded to this screen's caller, and then the screen closes through
        // onHomeClick; any other result leaves the user here to try again.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            onHomeClick();
        }
    }

    @Click(R.id.buttonLoginEnterNumberSentSMS)
    void profileSMS() {
        // An invalid number never reaches the network; the user only gets a snackbar.
        if (Validator.isMobileValid(editTextLoginEnterNumberPhoneNumber.getText().toString())) {
            // Disabled before the request so that a second tap cannot send another SMS request
            // until onEvent re-enables the button.
            buttonStatus(BUTTON_DISABLED);
            // The event name depends on isFromOrdering, with null counted as false.
            MyApplication.facebookEvent(isFromOrdering != null && isFromOrdering ? "Phone_verification" : "Phone_login");
            networkService.getProfileSMS(editTextLoginEnterNumberPhoneNumber.getText().toString(), eventBus);
        } else {
            Utils.showShackbar(this, getString(R.string.loginEnterNumberInvalidNubberFormat), rootView);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Focus and keyboard are requested on every resume, so coming back from another screen
        // brings the keyboard up again.
        showKeyboard(editTextLoginEnterNumberPhoneNumber);
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }


    // Отображаем клавиатуру
    private void showKeyboard(AppCompatEditText editText) {
        editText.setFocusableInTouchMode(true);
        // Puts the cursor after any prefilled number so typing continues at the end.
        editText.setSelection(editText.getText().toString().length());
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    // Прячем клавиатуру
    private void hideKeyboard() {
        // Without a focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void buttonStatus(final int status) {
        if (status == BUTTON_ENABLED) {
            buttonLoginEnterNumberSentSMS.setEnabled(true);
            buttonLoginEnterNumberSentSMS.setText(getString(R.string.loginEnterNumberButtonCaptionSentSMS));
        } else {
            buttonLoginEnterNumberSentSMS.setEnabled(false);
            buttonLoginEnterNumberSentSMS.setText(getString(R.string.loginEnterNumberButtonCaptionPleaseWait));
        }
    }

    /**
     * Has no threadMode, so it runs on whichever thread posts the reply. Status 1 with captcha
     * headers shows the captcha; status 1 with other headers shows the server's description;
     * status 1 with no headers only re-enables the button. Any other status moves on to code
     * entry. The button is re-enabled in every branch.
     */
    @Subscribe
    public void onEvent(ProfileSMSResponse response) {
        if (response.getStatus() == 1) {
            if (response.getHeaders() != null && !response.getHeaders().isEmpty()) {
                List<Header> headerList = response.getHeaders();
                String captchaHeader = "";
                String captchaUnblockHeader = "";
                boolean headerExists = false;
                // When a header name appears more than once, the last value wins; either header on
                // its own is enough to switch to the captcha.
                for (Header header : headerList) {
                    if (header.getName().equals("x-captcha-image-url")) {
                        captchaHeader = header.getValue();
                        headerExists = true;
                    }
                    if (header.getName().equals("x-captcha-unblock-url")) {
                        captchaUnblockHeader = header.getValue();
                        headerExists = true;
                    }
                }
                if (headerExists) {
                    // Caching is turned off so that every display, including the one from the
                    // repeat link, fetches the image again instead of reusing the previous one.
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheOnDisk(false)
                            .cacheInMemory(false)
                            .build();
                    layoutEnterPhone.setVisibility(View.GONE);
                    layoutCaptcha.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(captchaHeader, imageViewCaptcha, options);
                    // Formatted once here and captured, so sendCaptcha sends the number as it was
                    // when the captcha appeared.
                    String phoneNumberString = Utils.formatPhone(editTextLoginEnterNumberPhoneNumber.getText().toString());

                    // Copies into effectively final locals are needed because the loop reassigns
                    // the header variables, and a lambda cannot capture those.
                    String unblockUrl = captchaUnblockHeader;
                    buttonSentCaptcha.setOnClickListener(v -> {
                        // An empty entry is rejected locally. The unblock URL is the empty string
                        // when only the image header came back.
                        if (editTextEnterCaptcha.getText() != null && !editTextEnterCaptcha.getText().toString().isEmpty()) {
                            networkService.sendCaptcha(
                                    eventBus,
                                    editTextEnterCaptcha.getText().toString(),
                                    phoneNumberString,
                                    unblockUrl);
                        } else {
                            Utils.showShackbar(this, getString(R.string.empty_captcha), rootView);
                        }
                    });
                    String imageUrl = captchaHeader;
                    textViewCaptchaRepeat.setOnClickListener(v -> {
                        imageLoader.displayImage(imageUrl, imageViewCaptcha, options);
                    });
                } else {
                    Utils.showShackbar(this, response.getDescription(), rootView);
                }
            }
        } else {
            // Passes the raw edit text, not the formatted number that the captcha request uses.
            EnterCodeActivity.show(this, editTextLoginEnterNumberPhoneNumber.getText().toString()
                    , name, isFromOrdering);
        }
        buttonStatus(BUTTON_ENABLED);
    }

    /**
     * Runs on the main thread because it changes views. Status 1 keeps the captcha panel and shows
     * the description; any other status returns to the phone panel, so the user can send the SMS
     * request again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CaptchaResponse response) {
        if (response.getStatus() == 1) {
            Utils.showShackbar(this, response.getDescription(), rootView);
        } else {
            layoutEnterPhone.setVisibility(View.VISIBLE);
            layoutCaptcha.setVisibility(View.GONE);
        }
    }
}
