/*
 * Handles the SMS code step of signing in. It shows which number the code went to, runs a
 * 40-second countdown before a new SMS may be requested, and sends the code to the server once the
 * code field's watcher reports it complete. Requests go through networkService, and their replies
 * come back as events on the shared SMS_CODE_BUS, which the activity joins in onCreate and leaves
 * in onDestroy. A failed login shows either a wrong-code dialog or, when the reply carries captcha
 * headers, a captcha form in place of the code layout. A successful login stores the user data,
 * returns RESULT_OK and closes the screen, while views and extras are assigned from outside and
 * must be set before init runs.
 */
package ru.cynetro.android.zakazaka.ui.userdata;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amplitude.api.Amplitude;
import com.my.tracker.MyTracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit.client.Header;

import ru.cynetro.android.zakazaka.MyApplication;
import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.NetworkService;
import ru.cynetro.android.zakazaka.io.rest.responses.CaptchaResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.ProfileLoginResponse;
import ru.cynetro.android.zakazaka.utils.CodeTextWatcher;
import ru.cynetro.android.zakazaka.utils.Utils;

public class EnterCodeActivity extends AppCompatActivity implements CodeTextWatcher.OnLoginListener {
    //region Fields
    //region Constants
    public static final int REQ_ENTER_CODE = 711;
    /**
     * A bus instance separate from the default one; this screen's network replies are posted here,
     * and because it is static every registered instance of the activity receives them.
     */
    public static final EventBus SMS_CODE_BUS = new EventBus();
    //endregion

    //region Statics
    private static final int EDIT_TEXT_DISABLED = 0;
    private static final int EDIT_TEXT_ENABLED = 1;

    private static final int DP_PADDING_BOTTOM_FOR_MASK_EDIT_TEXT_FOR_LOLLIPOP = 13;
    public static final int LENGTH_CODE_FROM_SMS = 6;
    /**
     * Countdown length in milliseconds (40 seconds) before the repeat-SMS link is enabled again.
     */
    private static final int TIMER_FIRES = 40000;

    /**
     * Opens the screen through the subclass's intent builder, putting the phone, name and ordering
     * flag in the extras and starting it for a result with REQ_ENTER_CODE.
     */
    public static void show(Context context, String phone, String name, Boolean is_ordering_source) {
        EnterCodeActivity_
                .intent(context)
                .extraPhoneNumber(phone)
                .name(name)
                .isFromOrdering(is_ordering_source)
                .startForResult(REQ_ENTER_CODE);
    }
    //endregion

    //region Views
    protected View rootView;
    protected ScrollView layoutEnterCode;
    protected Toolbar toolbar;
    protected AppCompatTextView textViewLoginEnterCodeSentOnNumber;
    protected AppCompatTextView textViewLoginEnterCodeRepeatSMS;
    protected AppCompatImageView imageViewLoginEnterCodeTimer;
    protected AppCompatTextView textViewLoginEnterCodeTimer;
    protected AppCompatEditText editTextLoginEnterCodeCode;
    protected AppCompatTextView textViewEnterCodeMask;
    protected LinearLayoutCompat layoutCaptcha;
    protected AppCompatImageView imageViewCaptcha;
    protected AppCompatButton buttonSentCaptcha;
    protected AppCompatEditText editTextEnterCaptcha;
    protected AppCompatTextView textViewCaptchaRepeat;
    //endregion

    //region Fields
    protected String extraPhoneNumber;

    /**
     * Null when the extra was absent; the analytics step at the end of the login handler treats
     * null like false.
     */
    protected Boolean isFromOrdering;
    protected String name;

    private InputMethodManager inputMethodManager;

    private CountDownTimer timer;

    protected NetworkService networkService;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    //endregion
    //endregion

    //region Life Cycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; without it the ProfileLoginResponse and
        // CaptchaResponse replies would reach no handler here.
        SMS_CODE_BUS.register(this);
    }

    /**
     * Sets up the toolbar, timer and code field; it dereferences the view fields, so it must run
     * only after they are bound.
     */
    void init() {
        setSupportActionBar(toolbar);
        setTitle(R.string.loginEnterCodeTitle);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // On Lollipop and later the mask label gets 13 dp of bottom padding, converted to pixels
        // by Utils.dpToPix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textViewEnterCodeMask.setPadding(0, 0, 0, Utils.dpToPix(DP_PADDING_BOTTOM_FOR_MASK_EDIT_TEXT_FOR_LOLLIPOP));
        }

        // Kept for showKeyboard and hideKeyboard, which run later from onResume and onPause.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Starting here disables the repeat-SMS link for the first 40 seconds on screen.
        startTimer();

        textViewLoginEnterCodeSentOnNumber.setText(String.format("%s%s", getResources().getString(R.string.loginEnterCodeCodeSentOnNumber), extraPhoneNumber));

        // The watcher calls onLogin on this activity once it judges the entered code complete.
        editTextLoginEnterCodeCode.addTextChangedListener(new CodeTextWatcher(editTextLoginEnterCodeCode, this));
        // Consuming every long press stops the field from starting its own long-click selection
        // handling.
        editTextLoginEnterCodeCode.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Each key event first moves the cursor to the end of the text, so typing and deleting act
        // on the tail; returning false lets the field still process the key.
        editTextLoginEnterCodeCode.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                editTextLoginEnterCodeCode.setSelection(editTextLoginEnterCodeCode.getText().toString().length());
                return false;
            }
        });
        // A tap also snaps the cursor back to the end, undoing any caret placement in the middle
        // of the code.
        editTextLoginEnterCodeCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextLoginEnterCodeCode.setSelection(editTextLoginEnterCodeCode.getText().toString().length());
            }
        });
        // Returning true from onActionItemClicked marks every menu item as handled, so the field's
        // own cut, copy and paste actions are not run.
        editTextLoginEnterCodeCode.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
    }

    /**
     * Bound to the toolbar's home button by the subclass; on Lollipop and later the exit reverses
     * the activity's enter transition.
     */
    public void onHomeClick() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    /**
     * Asks the server for a new SMS, with the reply arriving on SMS_CODE_BUS, and restarts the
     * countdown so the link is disabled again for 40 seconds.
     */
    void repeatSMS() {
        MyApplication.facebookEvent("Sms_repeat");
        networkService.getProfileSMS(extraPhoneNumber, EnterCodeActivity.SMS_CODE_BUS);
        startTimer();
    }

    /**
     * Reached from the timer label, which is enabled only after the countdown ends and then shows
     * the wrong-number text; going back lets the user change the phone.
     */
    void wrongPhoneNumber() {
        onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // inputMethodManager is already set here, because init runs during onCreate.
        showKeyboard(editTextLoginEnterCodeCode);
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering and cancelling the timer stop replies and ticks from reaching the views of
        // a destroyed screen.
        SMS_CODE_BUS.unregister(this);
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * старт диалога для не правильного кода
     */
    private void startDialogWrongCode() {
        // Not cancelable, so only the positive button dismisses it.
        new MaterialDialog.Builder(this)
                .title(getString(R.string.loginEnterCodeDialogWrongCodeTitle))
                .content(getString(R.string.loginEnterCodeDialogWrongCodeMessage))
                .positiveText(getString(R.string.loginEnterCodeDialogWrongCodeOK))
                .cancelable(false)
                .show();
    }

    /**
     * Any running countdown is cancelled first so two timers never write the same label, e.g. when
     * repeatSMS is tapped again.
     */
    private void startTimer() {
        if (timer != null) {
            timer.cancel();
        }
        // Ticks once per second; the label shows the remaining whole seconds with a plural form,
        // e.g. 12345 ms left gives (int) 12345 / 1000 = 12.
        timer = new CountDownTimer(TIMER_FIRES, 1000) {
            public void onTick(long millisUntilFinished) {
                textViewLoginEnterCodeTimer.setText(String.format("%s%s", textViewLoginEnterCodeTimer.getResources().getString(R.string.loginEnterCodeAfter),
                        textViewLoginEnterCodeTimer.getResources().getQuantityString(R.plurals.secondCounter, (int) millisUntilFinished / 1000, (int) millisUntilFinished / 1000)));
            }

            // When time runs out, the repeat link and timer label become clickable and the label
            // switches to the wrong-number text.
            public void onFinish() {
                textViewLoginEnterCodeRepeatSMS.setEnabled(true);
                imageViewLoginEnterCodeTimer.setVisibility(View.INVISIBLE);
                textViewLoginEnterCodeTimer.setEnabled(true);
                textViewLoginEnterCodeTimer.setText(textViewLoginEnterCodeTimer.getResources().getString(R.string.loginEnterCodeWrongNumber));
            }
        };

        timer.start();

        // These put the controls into their waiting state right after start, until onFinish
        // reverses them.
        textViewLoginEnterCodeRepeatSMS.setEnabled(false);
        imageViewLoginEnterCodeTimer.setVisibility(View.VISIBLE);
        textViewLoginEnterCodeTimer.setEnabled(false);
    }

    /**
     * The view is made focusable in touch mode so requestFocus can take effect, and the cursor is
     * put at the end before the keyboard is requested.
     */
    private void showKeyboard(AppCompatEditText editText) {
        editText.setFocusableInTouchMode(true);
        editText.setSelection(editText.getText().toString().length());
        editText.requestFocus();
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Needs a focused view for its window token; with nothing focused the keyboard is left as it
     * is.
     */
    private void hideKeyboard() {
        if (getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void editTextStatus(int status) {
        if (status == EDIT_TEXT_ENABLED) {
            editTextLoginEnterCodeCode.setEnabled(true);
        } else {
            editTextLoginEnterCodeCode.setEnabled(false);
        }
    }
    //endregion

    //region Methods of interface CodeTextWatcher.OnLoginListener

    @Override
    public void onLogin() {
        // Locking the field stops edits while the request is pending; the ProfileLoginResponse
        // handler unlocks it.
        editTextStatus(EDIT_TEXT_DISABLED);
        // The name is optional; only a non-null value is trimmed.
        if (name != null) {
            name = name.trim();
        }
        // Tab characters are stripped from the entered code before it is sent with the phone, name
        // and the app's notification instance id; the reply comes back as a ProfileLoginResponse
        // on SMS_CODE_BUS.
        networkService.profileLogin(editTextLoginEnterCodeCode.getText().toString().replaceAll("[\t]", ""), extraPhoneNumber, name, MyApplication.get(this).getNotifyInstanceId(), SMS_CODE_BUS);
    }
    //endregion

    //region EventBus subscribers
    @Subscribe
    public void onEvent(ProfileLoginResponse event) {
        // Re-enables the field on either outcome so a wrong code can be retyped.
        editTextStatus(EDIT_TEXT_ENABLED);
        Map<String, String> data = null;
        // Status 1 is the failure branch; data then carries the error text for the analytics event
        // at the end.
        if (event.getStatus() == 1) {
            data = new HashMap<>();
            data.put("error", getString(R.string.loginEnterCodeDialogWrongCodeMessage));
            if (event.getHeaders() != null && !event.getHeaders().isEmpty()) {
                String imageUrl = "";
                String unblockUrl = "";
                boolean resultCaptcha = false;
                // Either captcha header alone is enough to switch to the captcha form; if a header
                // name repeats, its last value wins.
                for (Header header : event.getHeaders()) {
                    if (header.getName().equals("x-captcha-image-url")) {
                        imageUrl = header.getValue();
                        resultCaptcha = true;
                    }
                    if (header.getName().equals("x-captcha-unblock-url")) {
                        unblockUrl = header.getValue();
                        resultCaptcha = true;
                    }
                }
                if (resultCaptcha) {
                    // Disk and memory caching are off, so each display call, including the one
                    // behind the repeat link, loads the image from the URL again instead of using
                    // a stored copy.
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheOnDisk(false)
                            .cacheInMemory(false)
                            .build();
                    layoutEnterCode.setVisibility(View.GONE);
                    layoutCaptcha.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(imageUrl, imageViewCaptcha, options);
                    // The formatted phone and the unblock URL are captured as finals for the click
                    // handler below.
                    final String phone = Utils.formatPhone(extraPhoneNumber);
                    final String unblock = unblockUrl;
                    buttonSentCaptcha.setOnClickListener(view -> {
                        // An empty or null captcha entry only shows a snackbar; otherwise the
                        // answer, formatted phone and unblock URL are sent, and the reply arrives
                        // as a CaptchaResponse.
                        if (editTextEnterCaptcha.getText() == null || editTextEnterCaptcha.getText().toString().isEmpty()) {
                            Utils.showShackbar(EnterCodeActivity.this, getString(R.string.empty_captcha), rootView);
                        } else {
                            networkService.sendCaptcha(SMS_CODE_BUS, editTextEnterCaptcha.getText().toString(), phone, unblock);
                        }
                    });
                    final String imgUrl = imageUrl;
                    textViewCaptchaRepeat.setOnClickListener(view -> imageLoader.displayImage(imgUrl, imageViewCaptcha, options));
                } else {
                    // With no captcha header among the headers, the failure is treated as a wrong
                    // code.
                    startDialogWrongCode();
                }
            }
        } else {
            // On success, the result's email and phone go to the login tracker, then all user data
            // from the result is saved through the network service's user info.
            Map<String, String> d = new HashMap<>();
            d.put("email", event.getResult().getEmail());
            d.put("phone", event.getResult().getPhone());
            MyTracker.trackLoginEvent(d);
            networkService.getUserInfo().saveAllUserData(event.getResult());
            Amplitude.getInstance().logEvent("verification");
            // RESULT_OK tells the caller that started the screen through show that verification
            // passed.
            setResult(RESULT_OK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAfterTransition();
            } else {
                finish();
            }
        }
        // The event name depends on whether the screen was opened from ordering; data is null on
        // success, so only failures carry the error text.
        if (isFromOrdering != null && isFromOrdering)
            MyApplication.facebookEvent("Sms_verification", data);
        else
            MyApplication.facebookEvent("Sms_login", data);

    }

    /**
     * Delivered on the main thread, so views can be changed here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CaptchaResponse response) {
        // Status 1 keeps the captcha form open and shows the server's description; any other
        // status returns to the code form with an emptied field for the next attempt.
        if (response.getStatus() == 1) {
            Utils.showShackbar(this, response.getDescription(), rootView);
        } else {
            layoutEnterCode.setVisibility(View.VISIBLE);
            layoutCaptcha.setVisibility(View.GONE);
            editTextLoginEnterCodeCode.setText("");
        }
    }
    //endregion
}
