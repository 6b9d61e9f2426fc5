/*
 * One preorder window, given as begin and end Date values.
 */
package ru.cynetro.android.zakazaka.ui.model;

import java.util.Date;

public interface PreorderSchedule {
	Date getBeginTime();
	Date getEndTime();
}
