// Stand-in for Branch's deep-link SDK: its links are resolved by Branch's servers, which can't be reached
// here. A link that is not a Branch link comes back as "+non_branch_link", as the real session reports it.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {

    private static Branch instance;

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public static synchronized Branch getInstance() {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    public static Branch getInstance(Context context) {
        return getInstance();
    }

    /**
     * Answers on the main thread, after the caller returns, as the real session does once its request is back.
     */
    public boolean initSession(BranchReferralInitListener callback, Uri data, Activity activity) {
        JSONObject params = new JSONObject();
        try {
            params.put("+clicked_branch_link", false);
            params.put("+is_first_session", false);
            if (data != null) {
                params.put("+non_branch_link", data.toString());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onInitFinished(params, null));
        return true;
    }

    /**
     * Branch's analytics can't be reached, and nothing reads the actions back.
     */
    public void userCompletedAction(String action) {
    }
}
