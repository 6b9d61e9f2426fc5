package ru.pelraro.notify.core.api;

import android.content.Context;
import android.text.TextUtils;

import ru.pelraro.notify.core.utils.FileLog;
import ru.pelraro.notify.core.utils.Utils;

/**
 * A library's application name, key and server id, read from its string resources, or from the
 * application's manifest meta-data when a resource is empty.
 */
public abstract class ResourceParamsBase {
    protected final Context context;
    protected String name;
    protected String key;
    protected String serverId;

    protected ResourceParamsBase(Context context) {
        this.context = context;
        loadFromResources();
    }

    /**
     * Fills name, key and serverId.
     */
    protected abstract void loadFromResources();

    /**
     * The resource value when it is not empty, else the manifest value; null when neither is set.
     * A missing value that the library needs (required) is logged as an error.
     */
    protected String getFromResources(int resId, String lib, String resName, String manifestKey, boolean required) {
        String value = context.getResources().getString(resId);
        if (TextUtils.isEmpty(value)) {
            value = Utils.getStringFromManifest(context, manifestKey);
        }
        if (TextUtils.isEmpty(value)) {
            if (required) {
                FileLog.e("ResourceParams", "%s: %s must be set in %s.xml or as %s in the manifest", lib, resName, lib, manifestKey);
            } else {
                FileLog.d("ResourceParams", "%s: %s is not set", lib, resName);
            }
            return null;
        }
        return value;
    }

    public String getName() {
        return name;
    }

    public String getServerId() {
        return serverId;
    }
}
