package com.bravimex.apps.library;

import android.graphics.drawable.Drawable;

/** One row of a NativeListDialog. The tag tells the caller which row was chosen. */
public class NativeListItem {

	final int iconResource;
	final String title;
	final String subtitle;
	final Drawable iconDrawable;
	final String titleColor;
	final String subtitleColor;
	final String iconColor;
	private final String tag;

	/** Null drawable and colours keep the icon resource and the dialog's own colours. */
	public NativeListItem(int iconResource, String title, String subtitle, Drawable iconDrawable,
			String titleColor, String subtitleColor, String iconColor, String tag) {
		this.iconResource = iconResource;
		this.title = title;
		this.subtitle = subtitle;
		this.iconDrawable = iconDrawable;
		this.titleColor = titleColor;
		this.subtitleColor = subtitleColor;
		this.iconColor = iconColor;
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
}
