/*
 * Activity counterpart of ParentProgressFragment: a subclass assigns viewFlipper and switches it
 * between the progress, data and error children by index. onErrorHandler turns a non-zero response
 * status into either the error screen or a snackbar.
 */
package ru.cynetro.android.zakazaka.ui;

import android.view.View;
import android.widget.ViewFlipper;

import ru.cynetro.android.zakazaka.io.rest.responses.BaseResponse;
import ru.cynetro.android.zakazaka.utils.Utils;

public abstract class ParentProgressActivity extends ParentActivity {

    /**
     * Child indices of the flipper, so its children must be ordered progress, data, error.
     */
    private static final int VIEW_PROGRESS = 0;
    private static final int VIEW_DATA = 1;
    private static final int VIEW_ERROR = 2;

    protected ViewFlipper viewFlipper;

    protected void setDataView() {
        // Changes the shown child only when a different one is currently displayed.
        if (viewFlipper.getDisplayedChild() != VIEW_DATA) {
            viewFlipper.setDisplayedChild(VIEW_DATA);
        }
    }

    protected void setProgressView() {
        if (viewFlipper.getDisplayedChild() != VIEW_PROGRESS) {
            viewFlipper.setDisplayedChild(VIEW_PROGRESS);
        }
    }

    protected void setErrorView() {
        if (viewFlipper.getDisplayedChild() != VIEW_ERROR) {
            viewFlipper.setDisplayedChild(VIEW_ERROR);
        }
    }

    protected boolean onErrorHandler(BaseResponse response,
                                     boolean isBottomError, View rootView) {
        // Any non-zero status returns true, after showing the error child when isBottomError is
        // set or a snackbar with the description otherwise; status 0 returns false.
        if (response.getStatus() != 0) {
            if(isBottomError){
                setErrorView();
            } else {
                Utils.showShackbar(this, response.getDescription(), rootView);
            }
            return true;
        }
        return false;
    }

    protected abstract void onRetryClick();
}
