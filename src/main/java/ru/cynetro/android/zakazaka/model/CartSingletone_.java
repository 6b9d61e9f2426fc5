/*
 * Subclass of the cart holder with a lazily created, static shared instance. The first
 * getInstance_ call builds it from the application context and runs init_, and every later call
 * returns that same object whatever context is passed.
 */
package ru.cynetro.android.zakazaka.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CartSingletone_
    extends CartSingletone
{


    /**
     * Set once by the first getInstance_ call and then returned on every call.
     */
    private static ru.cynetro.android.zakazaka.model.CartSingletone_ instance_;
    private Context context_;
    private Object rootFragment_;

    private CartSingletone_(Context context) {
        this.context_ = context;
    }

    private CartSingletone_(Context context, Object rootFragment) {
        this.context_ = context;
        this.rootFragment_ = rootFragment;
    }

    public static ru.cynetro.android.zakazaka.model.CartSingletone_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The instance keeps the application context taken from the argument, not the argument
            // itself.
            instance_ = new ru.cynetro.android.zakazaka.model.CartSingletone_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
