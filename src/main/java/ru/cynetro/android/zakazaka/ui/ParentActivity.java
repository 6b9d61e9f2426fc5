package ru.cynetro.android.zakazaka.ui;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;

import org.greenrobot.eventbus.EventBusException;

import ru.cynetro.android.zakazaka.MyApplication;
import ru.cynetro.android.zakazaka.io.NetworkService;
import ru.cynetro.android.zakazaka.model.CartSingletone;

/**
 * Base activity of the app's screens. The generated subclass injects networkService and
 * cartSingletone, binds toolbar, then calls initActionBar before init. The screen stays registered
 * on the application bus from onCreate to onDestroy, so the responses to its own requests reach
 * its @Subscribe methods even while a dialog or another screen is on top.
 */
public abstract class ParentActivity extends AppCompatActivity implements GetCartSingletone {

    protected NetworkService networkService;
    protected CartSingletone cartSingletone;
    protected Toolbar toolbar;

    private MaterialDialog progressDialog;

    /**
     * Starts the screen with a scene transition from Lollipop on; older releases get a plain start.
     */
    public static void showWithAnimation(Activity activity, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle());
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Only an Activity can run a transition; any other context starts the screen in a new task.
     */
    public static void showWithAnimation(Context context, Intent intent) {
        if (context instanceof Activity) {
            showWithAnimation((Activity) context, intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            MyApplication.BUS.register(this);
        } catch (EventBusException e) {
            // EventBus refuses a class without @Subscribe methods; such a screen receives nothing.
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (MyApplication.BUS.isRegistered(this)) {
            MyApplication.BUS.unregister(this);
        }
    }

    /**
     * Makes the bound toolbar the action bar with the up arrow and, unless getToolbarTitle returns
     * 0, its title.
     */
    protected void initActionBar() {
        if (toolbar == null) {
            return;
        }
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        if (getToolbarTitle() != 0) {
            setTitle(getToolbarTitle());
        }
    }

    /**
     * String resource of the toolbar title; 0 leaves the title to the subclass.
     */
    protected int getToolbarTitle() {
        return 0;
    }

    /**
     * The generated subclass routes the toolbar's up arrow here.
     */
    protected void onHomeClick() {
        finish();
    }

    @Override
    public CartSingletone getCartSingletone() {
        return cartSingletone;
    }

    public NetworkService getNetworkService() {
        return networkService;
    }

    /**
     * Any open dialog is cancelled first, so at most one progress dialog exists at a time.
     */
    protected void showProgressDialog(int msgRes) {
        hideProgressDialog();
        progressDialog = new MaterialDialog.Builder(this)
                .content(msgRes)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    protected void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;
        if (cm != null) {
            activeNetwork = cm.getActiveNetworkInfo();
        }
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    protected void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
