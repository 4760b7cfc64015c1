/*
 * Draws the badge only after setCount has been given a positive number; setCount stores the
 * decimal text and asks for a redraw. draw sizes the disc from the current bounds and vertically
 * centres the text on it. The alpha and colour filter are applied to both paints, so disc and
 * number fade together.
 */
package com.tellavel.tools.hidefiles.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * The count of picked files, drawn as a red disc with the number in white at the top right corner
 * of the browser's menu icon (its layer ic_badge). Nothing is drawn for 0.
 */
public class BadgeDrawable extends Drawable {
	private final Paint badgePaint;
	private final Paint textPaint;
	private final Rect textBounds = new Rect();
	private String count = "";
	/**
	 * False until setCount is called, so a new badge draws nothing.
	 */
	private boolean willDraw;

	public BadgeDrawable(Context context) {
		badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		badgePaint.setColor(Color.RED);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		// Sized as 10 scaled pixels, so the text follows screen density and the user's font scale.
		textPaint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setCount(int count) {
		this.count = Integer.toString(count);
		// Zero and negative counts both hide the badge, though the text is still updated.
		willDraw = count > 0;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		if (!willDraw) {
			return;
		}
		Rect bounds = getBounds();
		// A third of the shorter side: for 48x48 bounds the radius is 16 and the centre is (right
		// - 16, top + 16), so the disc touches the top and right edges.
		float radius = Math.min(bounds.width(), bounds.height()) / 3f;
		float centerX = bounds.right - radius;
		float centerY = bounds.top + radius;
		canvas.drawCircle(centerX, centerY, radius, badgePaint);

		textPaint.getTextBounds(count, 0, count.length(), textBounds);
		// drawText takes a baseline y, so adding half the text height drops the glyphs to sit
		// about centred on the disc; for a 10 px high "2" the baseline is centerY + 5. textBounds
		// is a field reused on every draw.
		canvas.drawText(count, centerX, centerY + textBounds.height() / 2f, textPaint);
	}

	@Override
	public void setAlpha(int alpha) {
		badgePaint.setAlpha(alpha);
		textPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		badgePaint.setColorFilter(colorFilter);
		textPaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		// Translucent, because everything outside the disc is left clear and setAlpha can fade the
		// rest.
		return PixelFormat.TRANSLUCENT;
	}
}
