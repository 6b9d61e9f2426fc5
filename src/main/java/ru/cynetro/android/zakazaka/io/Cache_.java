/*
 * Supplies one process-wide Cache instance, created on first request with the application context
 * and reused afterwards. The view-change notifier is swapped out while the instance is built and
 * restored afterwards. init_ assigns application, which Cache needs before any Realm access
 * because its encryption key comes through NetworkService_.
 */
package ru.cynetro.android.zakazaka.io;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.cynetro.android.zakazaka.MyApplication_;

public final class Cache_
        extends Cache {

    private Context context_;
    private Object rootFragment_;

    private static Cache_ instance_;

    private Cache_(Context context) {
        context_ = context;
    }

    private Cache_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static Cache_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new Cache_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        application = MyApplication_.getInstance();
    }

}
