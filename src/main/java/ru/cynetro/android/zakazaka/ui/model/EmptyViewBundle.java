/*
 * Holds Android resource ids for an empty-state view (title, message and icon) plus an optional
 * button label and click listener; values are set only through the constructors, since there are
 * no setters.
 */
package ru.cynetro.android.zakazaka.ui.model;

import android.view.View;

public class EmptyViewBundle {
	private int titleResId;
	private int messageResId;
	private int iconResId;
	private int buttonMessage;
	private View.OnClickListener buttonClickListener;

	/**
	 * Builds a bundle with no button, so buttonMessage stays 0 and the listener stays null.
	 */
	public EmptyViewBundle(int titleResId, int messageResId, int iconResId) {
		this.titleResId = titleResId;
		this.messageResId = messageResId;
		this.iconResId = iconResId;
	}

	/**
	 * Builds a bundle with a button; buttonMessage is an int, like the other resource ids.
	 */
	public EmptyViewBundle(int titleResId, int messageResId, int iconResId,
						   int buttonMessage, View.OnClickListener buttonClickListener) {
		this.titleResId = titleResId;
		this.messageResId = messageResId;
		this.iconResId = iconResId;
		this.buttonMessage = buttonMessage;
		this.buttonClickListener = buttonClickListener;
	}

	public int getTitleResId() {
		return titleResId;
	}

	public int getMessageResId() {
		return messageResId;
	}

	public int getIconResId() {
		return iconResId;
	}

	public int getButtonMessage() {
		return buttonMessage;
	}

	public View.OnClickListener getButtonClickListener() {
		return buttonClickListener;
	}
}
