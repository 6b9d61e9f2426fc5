/*
 * Screen shown after an order succeeds; newInstance returns the annotation-built subclass, which
 * wires up its layout and network service.
 */
package ru.cynetro.android.zakazaka.ui.order;

import ru.cynetro.android.zakazaka.ui.ParentFragment;

public class SuccessfulOrderingFragment extends ParentFragment {
    public static final String TAG = "SuccessfulOrderingFragment";

    public static SuccessfulOrderingFragment newInstance() {
        return SuccessfulOrderingFragment_.builder().build();
    }
}
