/*
 * Applies a per-instance typeface named in layout XML: the constructor reads the fontName
 * attribute once and, when present, sets the typeface FontCache returns for it.
 */
package com.normeno.chocolib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.normeno.chocolib.StyleableIds;
import com.normeno.chocolib.font.FontCache;

/**
 * A button that takes its typeface from the fontName attribute, loaded through FontCache.
 */
public class ExButton extends AppCompatButton {

	public ExButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.Styleable.ExButton);
		String fontName = a.getString(StyleableIds.Styleable.ExButton_fontName);
		// recycle hands the TypedArray back for reuse, so fontName is read out first; with no
		// attribute it is null and the inherited typeface stays.
		a.recycle();
		if (fontName != null) {
			setTypeface(FontCache.getInstance().loadTypeface(context, fontName));
		}
	}
}
