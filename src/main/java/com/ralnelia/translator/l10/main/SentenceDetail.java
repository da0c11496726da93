package com.ralnelia.translator.l10.main;

import android.content.Context;
import android.graphics.Typeface;

/** The fonts that sentences are shown in: Thai text needs its own. */
public class SentenceDetail {
	public static Typeface thaiFont;
	public static Typeface nomalFont;

	public static void getFont(Context context) {
		thaiFont = Typeface.createFromAsset(context.getAssets(), "fonts/NotoSansThai-Regular.ttf");
		nomalFont = Typeface.DEFAULT;
	}
}
