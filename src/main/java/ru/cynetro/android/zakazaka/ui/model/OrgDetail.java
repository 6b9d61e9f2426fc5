/*
 * Extends Org with menu categories, an info text, schedule entries, an address and a coordinate
 * flag.
 */
package ru.cynetro.android.zakazaka.ui.model;

import java.util.List;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrgMenuCategory;

public interface OrgDetail extends Org {
    List<ZakaOrgMenuCategory> getCategories();

    String getInfo();

    List<? extends Schedule> getSchedule();

    String getAddress();

    boolean isCoordNow();
}
