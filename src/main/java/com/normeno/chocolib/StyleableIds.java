/*
 * Index tables for view attributes: each int array lists the attribute ids of one view type, and
 * each named int constant gives a position in the matching array.
 */
package com.normeno.chocolib;

import com.talvivan.inbox.sura.R;

@SuppressWarnings("ALL")
public final class StyleableIds {
	public static final class Styleable {
		public static final int RecyclerView_android_orientation = 0;
		public static final int RecyclerView_layoutManager = 2;
		public static final int RecyclerView_reverseLayout = 4;
		public static final int RecyclerView_spanCount = 3;
		public static final int RecyclerView_stackFromEnd = 5;
		public static final int ExButton_fontName = 0;
		public static final int ExLabel_fontName = 0;
		public static final int ExText_fontName = 0;
		public static final int[] ExButton = {R.attr.fontName};
		public static final int[] ExLabel = {R.attr.fontName};
		public static final int[] ExText = {R.attr.fontName};
		/**
		 * The order of entries fixes the constants above: orientation is at 0, layoutManager at 2,
		 * spanCount at 3, reverseLayout at 4 and stackFromEnd at 5, while position 1 has no named
		 * constant.
		 */
		public static final int[] RecyclerView = {
				android.R.attr.orientation,
				android.R.attr.descendantFocusability,
				R.attr.layoutManager,
				R.attr.spanCount,
				R.attr.reverseLayout,
				R.attr.stackFromEnd
		};
	}
}
