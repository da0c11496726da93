package com.ralnelia.translator.l10.main.dialog;

import android.content.Context;

/** The spinning progress dialog shown while the app starts. */
public class ProgressDialog extends android.app.ProgressDialog {
	public ProgressDialog(Context context) {
		super(context);
	}
}
