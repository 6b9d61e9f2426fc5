/*
 * A ProfileComment that also carries an image and a name.
 */
package ru.cynetro.android.zakazaka.ui.model;

public interface OrgComment extends ProfileComment {
    String getImage();
    String getName();
}
