package com.ralnelia.translator.l10.main;

/** The in-app items whose purchase makes the lite version the full one. */
public class InAppBilingService {
	public static final String[] mSKUID = {
			"com.ralnelia.rightnow.inapp.chi",
			"com.ralnelia.rightnow.inapp.chi30",
			"com.ralnelia.rightnow.inapp.chi20"
	};
}
