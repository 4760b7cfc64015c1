/*
 * Sets the number on the ic_badge layer of a layered icon, reusing the BadgeDrawable already in
 * that layer or creating a new one. mutate() keeps the change from reaching other users of the
 * same drawable resource.
 */
package com.tellavel.tools.hidefiles.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.tellavel.tools.hidefiles.R;

public class Utils {
	public static void setBadgeCount(Context context, LayerDrawable icon, int count) {
		BadgeDrawable badge;
		
		// Reuse drawable if possible
		Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
		if (reuse != null && reuse instanceof BadgeDrawable) {
			badge = (BadgeDrawable) reuse;
		} else {
			badge = new BadgeDrawable(context);
		}
		
		badge.setCount(count);
		icon.mutate();
		icon.setDrawableByLayerId(R.id.ic_badge, badge);
	}
}
