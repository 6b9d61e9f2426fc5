/*
 * Base fragment that connects each instance to the application-wide event bus, and optionally to a
 * bus of its own, and registers the device with the backend when it is created. On create, if no
 * device id is stored, it sends an install request with the device UUID. The DeviceInstallResponce
 * handler then either retries while online or stores the returned id and logs a session start. If
 * an id already exists, the Firebase token is pushed instead. Subscriptions made in onCreate are
 * removed in onDestroy, and subclasses get keyboard, connectivity and error-snackbar helpers.
 */
package ru.cynetro.android.zakazaka.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;
import java.util.Objects;

import ru.cynetro.android.zakazaka.MyApplication;
import ru.cynetro.android.zakazaka.io.NetworkService;
import ru.cynetro.android.zakazaka.io.rest.responses.BaseResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.DeviceInstallResponce;
import ru.cynetro.android.zakazaka.utils.DeviceUuidFactory;
import ru.cynetro.android.zakazaka.utils.Utils;

public abstract class ParentFragment extends Fragment {
    /**
     * Dereferenced in onCreate and in the DeviceInstallResponce handler, so it must be non-null
     * before onCreate runs.
     */
    protected NetworkService networkService;
    protected EventBus eventBus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Subclasses opt into a private bus by overriding createEventBus; the default null leaves
        // the fragment on the application bus only.
        eventBus = createEventBus();
        if (eventBus != null) {
            eventBus.register(this);
        }
        MyApplication.BUS.register(this);
        // An empty or null stored device id means the device has not been registered, so
        // registration comes before any token update.
        if (TextUtils.isEmpty(networkService.getUserInfo().getDeviceId())) {
            DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory();
            networkService.deviceInstall(deviceUuidFactory.getDeviceUuid().toString());
        } else {
            // The token fetch runs only when at least one FirebaseApp is initialised; the token
            // arrives asynchronously, and an empty one is not sent.
            List<FirebaseApp> apps = FirebaseApp.getApps(requireActivity());
            if (!apps.isEmpty()) {
                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnSuccessListener(instanceIdResult -> {
                            String token = instanceIdResult.getToken();
                            if (!TextUtils.isEmpty(token)) {
                                networkService.deviceUpdate(token);
                            }
                        });
            }
        }
    }

    public EventBus getEventBus() {
        // Lets posting code reach the fragment's private bus when one exists, falling back to the
        // shared application bus.
        return eventBus == null ? MyApplication.BUS : eventBus;
    }

    protected void hideKeyboard(Context appContext, View view) {
        InputMethodManager imm = (InputMethodManager) appContext.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected EventBus createEventBus(){
        return null;
    }

    protected void showKeyboard(AppCompatEditText editText) {
        editText.setFocusableInTouchMode(true);
        // Moves the cursor to the end of the current text, so "abc" gives selection 3;
        // requireNonNull throws if the field has no Editable.
        editText.setSelection(Objects.requireNonNull(editText.getText()).toString().length());
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager)requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        assert imm != null;
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the registration in onCreate so neither bus keeps delivering events to a
        // destroyed fragment.
        if (eventBus != null) {
            eventBus.unregister(this);
        }
        MyApplication.BUS.unregister(this);
    }

    protected boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager)requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;
        if (cm != null) {
            activeNetwork = cm.getActiveNetworkInfo();
        }
        // False when the service is unavailable or there is no active network; a network that is
        // still connecting already counts as online.
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }

    @Subscribe
    public void onEvent(String error){
        //override in child fragment
    }

    @Subscribe
    public void onEvent(DeviceInstallResponce deviceInstallResponce) {
        // Status 1 triggers another install attempt with the device UUID, but only while online,
        // so an offline failure is not retried here. Any other status stores the returned id and
        // records the session start.
        if (deviceInstallResponce.getStatus() == 1) {
            if (isOnline()) {
                DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory();
                networkService.deviceInstall(deviceUuidFactory.getDeviceUuid().toString());
            }
        } else {
            networkService.getUserInfo().saveDeviceId(deviceInstallResponce.getResult().getId());
            networkService.addEvent("start_session");
        }
    }

    protected boolean onErrorHandler(BaseResponse response, View rootView) {
        // A detached fragment reports the response as handled so callers stop touching views. A
        // non-zero status shows its description in a snackbar and also returns true, while status
        // 0 returns false and lets the caller process the data.
        if (getActivity() == null) {
            return true;
        } else if (response.getStatus() != 0) {
            Utils.showShackbar(getActivity(), response.getDescription(), rootView);
            return true;
        }
        return false;
    }
}
