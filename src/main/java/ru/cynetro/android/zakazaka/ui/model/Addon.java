/*
 * Addon contract with fixed id, cost and name, and a group and choice flag that can be set.
 */
package ru.cynetro.android.zakazaka.ui.model;

public interface Addon {
    long getId();
    int getCost();
    String getName();
    boolean isChoice();
    int getGroup();
    void setGroup(int group);
    void setIsChoice(boolean isChoice);
}
