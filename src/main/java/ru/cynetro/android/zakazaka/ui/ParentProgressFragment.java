/*
 * Fragment base whose root view is a ViewFlipper with progress, data and error children, where the
 * data area is a stub replaced by the subclass layout. onCreate caches getLayoutId, onCreateView
 * inflates the flipper and fills the stub, and the set*View methods switch which child is shown.
 * Two onErrorHandler overloads turn a non-zero response status into the error child, a toast or a
 * snackbar.
 */
package ru.cynetro.android.zakazaka.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ViewFlipper;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.responses.BaseResponse;
import ru.cynetro.android.zakazaka.utils.Utils;

public abstract class ParentProgressFragment extends ParentFragment {

    protected int layoutId;
    protected ViewFlipper viewFlipper;

    /**
     * Indices into the flipper's children, which must be ordered progress, data, error in
     * R.layout.fragment_progress.
     */
    public static final int VIEW_PROGRESS = 0;
    public static final int VIEW_DATA = 1;
    public static final int VIEW_ERROR = 2;

    public abstract int getLayoutId();

    protected abstract void onButtonRetryClick();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read after super.onCreate so the value is ready when onCreateView inflates the stub.
        layoutId = getLayoutId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewFlipper rootView =
                (ViewFlipper) inflater.inflate(R.layout.fragment_progress, container, false);
        // Kept so the set*View methods can switch it later, which requires onCreateView to have
        // run first.
        viewFlipper = rootView;
        ViewStub viewStubParent = rootView.findViewById(R.id.viewStubParent);
        viewStubParent.setLayoutResource(layoutId);
        viewStubParent.inflate();
        return rootView;
    }

    protected void setDataView() {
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

    protected boolean onErrorHandler(BaseResponse response, boolean isBottomError) {
        if (getActivity() == null){
            return true;
        } else if (response.getStatus() != 0) {
            // With status 3, isBottomError false and description "null", no toast is shown, but
            // the method still returns true, so the caller treats the response as failed.
            if(isBottomError){
                setErrorView();
            } else if (!TextUtils.isEmpty(response.getDescription()) &&
                    !response.getDescription().equals("null")) {
                Utils.showToast(getActivity(), response.getDescription());
            }
            return true;
        }
        return false;
    }

    protected boolean onErrorHandler(BaseResponse response, boolean isBottomError, View anchorView) {
        if (getActivity() == null){
            return true;
        } else if (response.getStatus() != 0) {
            if(isBottomError){
                setErrorView();
            } else  {
                // Unlike the toast overload, this passes the description to the snackbar without
                // checking for an empty or "null" value.
                Utils.showShackbar(getActivity(), response.getDescription(), anchorView);
            }
            return true;
        }
        return false;
    }
}
