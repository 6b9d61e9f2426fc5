package ru.cynetro.android.zakazaka.utils;

import ru.cynetro.android.zakazaka.ui.order.OrderingActivity;

/**
 * Constants shared between screens.
 */
public class CommonConstants {

    /**
     * Request code the ordering screen is started with; its result comes back under this code.
     */
    public static final int ORDER_ACTIVITY = OrderingActivity.REQ_MAKE_ORDER;
}
