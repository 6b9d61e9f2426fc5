package ru.cynetro.android.zakazaka;

import ru.cynetro.android.zakazaka.io.NetworkService_;

/**
 * The application class named in the manifest. It keeps the running instance for getInstance()
 * and injects the beans before MyApplication.onCreate runs.
 */
public final class MyApplication_
        extends MyApplication {

    private static MyApplication INSTANCE_;

    public static MyApplication getInstance() {
        return INSTANCE_;
    }

    /**
     * The instance is set first: building the beans reads it back through getInstance().
     */
    @Override
    public void onCreate() {
        INSTANCE_ = this;
        init_();
        super.onCreate();
    }

    private void init_() {
        networkService = NetworkService_.getInstance_(this);
    }

}
