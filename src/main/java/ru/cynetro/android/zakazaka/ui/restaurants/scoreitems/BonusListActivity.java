/*
 * Screen listing one organisation's bonus items. It titles the toolbar from the org extra and
 * hosts a BonusListFragment in the container.
 */
package ru.cynetro.android.zakazaka.ui.restaurants.scoreitems;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Extra;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrg;
import ru.cynetro.android.zakazaka.ui.ParentCartActivity;

@SuppressLint("Registered")
public class BonusListActivity extends ParentCartActivity {
    /**
     * Must be supplied, since init calls getName on it without a null check.
     */
    @Extra("org")
    protected ZakaOrg zakaOrg;

    public static void show(Activity activity, ZakaOrg zakaOrg) {
        showWithAnimation(activity, BonusListActivity_.intent(activity).zakaOrg(zakaOrg).get());
    }

    @AfterViews
    protected void init() {
        setSupportActionBar(toolbar);
        // When a name is present, it becomes the title and the fixed bonus text becomes the
        // subtitle. Otherwise that text becomes the title.
        if (!TextUtils.isEmpty(zakaOrg.getName())) {
            toolbar.setTitle(zakaOrg.getName());
            if (getSupportActionBar() != null) {
                getSupportActionBar().setSubtitle(getResources().getString(R.string.bonus_list_activity_subtitle));
            }
        } else {
            toolbar.setTitle(getResources().getString(R.string.bonus_list_activity_subtitle));
        }
        // Adds the fragment only when none is attached yet, so a recreated activity keeps its
        // restored fragment instead of stacking a second one.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, BonusListFragment.newInstance(zakaOrg))
                    .commit();
        }
    }
}
