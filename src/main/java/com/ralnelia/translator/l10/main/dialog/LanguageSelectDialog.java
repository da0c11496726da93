package com.ralnelia.translator.l10.main.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.ralnelia.rightnow.chi.main.R;
import com.ralnelia.translator.l10.main.DTO;
import com.ralnelia.translator.l10.main.SettingConfigue;
import com.ralnelia.translator.l10.main.util.LanguageChangedListener;

/** Asks for the user's language and the other language, each one of the ten, preset from DTO. */
public class LanguageSelectDialog {
	private final Context mContext;
	private LanguageChangedListener mListener;
	private Spinner mUser, mOther;

	public LanguageSelectDialog(Context context) {
		mContext = context;
	}

	public void setOnLanguageChangedListener(LanguageChangedListener listener) {
		mListener = listener;
	}

	public Dialog onCreateShowDialog() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.language_select, null);
		mUser = makeSpinner(view, R.id.user_lang, DTO.getUser_lang());
		mOther = makeSpinner(view, R.id.other_lang, DTO.getOther_lang());
		return new AlertDialog.Builder(mContext)
				.setTitle(R.string.language_select_title)
				.setView(view)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SettingConfigue.setFirstStart(mContext);
						notifyChanged(true);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						notifyChanged(false);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						notifyChanged(false);
					}
				})
				.create();
	}

	private Spinner makeSpinner(View view, int id, int lang) {
		Spinner spinner = (Spinner) view.findViewById(id);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mContext,
				R.array.language_names, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		if (lang >= 1 && lang <= 10)
			spinner.setSelection(lang - 1);
		return spinner;
	}

	private void notifyChanged(boolean success) {
		mListener.onLanguageChanged(success, mUser.getSelectedItemPosition() + 1, mOther.getSelectedItemPosition() + 1);
	}
}
