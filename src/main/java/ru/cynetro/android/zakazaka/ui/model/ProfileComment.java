/*
 * Read-only comment: organisation name, cleaned name, id and image, text, author id, rating, reply
 * type and text, both dates, and an editable flag.
 */
package ru.cynetro.android.zakazaka.ui.model;

import java.util.Date;

public interface ProfileComment {
	long getId();
	String getOrgName();
	String getCleanOrgName();
	long getOrgId();
	String getOrgImage();
	String getText();
	long getCustomerId();
	float getRating();
	int getReplyType();
	String getReply();
	Date getDate();
	Date getReplyDate();
	boolean isEditable();
}
