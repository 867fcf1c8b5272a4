package com.meltavel.catchfish;

import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class StringTool {
	/**
	 * The height in pixels of the text drawn in the named font at the given size, wrapped at width.
	 */
	public static int GetInfoHeight(String text, int font_size, String font_name, int width){
		TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		// setTextSize takes pixels, so font_size is in pixels.
		paint.setTextSize(font_size);
		paint.setTypeface(Typeface.create(font_name, Typeface.NORMAL));
		// Spacing 1.0 and extra 0 keep the font's own line height, so the height grows by one line
		// per wrap.
		return new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false).getHeight();
	}
}
