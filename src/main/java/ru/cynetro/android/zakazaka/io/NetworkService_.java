/*
 * Supplies one process-wide NetworkService, built on first request with the application context.
 * init_ wires the application, user info, cache and cart before calling init(). Because instance_
 * is assigned before init_ runs, and userInfo before cache, a re-entrant call during setup, such
 * as Cache.getKey, gets this instance with userInfo already set.
 */
package ru.cynetro.android.zakazaka.io;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.cynetro.android.zakazaka.MyApplication_;
import ru.cynetro.android.zakazaka.model.CartSingletone_;

public final class NetworkService_
        extends NetworkService {


    private Context context_;
    private Object rootFragment_;
    private static NetworkService_ instance_;

    private NetworkService_(Context context) {
        context_ = context;
    }

    private NetworkService_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static NetworkService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new NetworkService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        application = MyApplication_.getInstance();
        userInfo = UserInfo_.getInstance_(context_);
        cache = Cache_.getInstance_(context_);
        cartSingletone = CartSingletone_.getInstance_(context_);
        // Runs last, so init can rely on all four dependencies being assigned.
        init();
    }

}
