package com.ralnelia.translator.l10.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.ralnelia.translator.l10.main.file.FileSystem;

/** The activity's dialog ids, which are also its handler's messages, and its plain message dialog. */
public class TSDialogManager {
	public static final int PROGRESS_DIALOG = 101;
	public static final int NO_SDCARD_DIALOG = 102;
	public static final int MSG_SHOW_NETWORK_HELP_DLG = 103;
	public static final int DOWNLOAD_CONFIRM_DIALOG = 104;
	public static final int DOWNLOAD_PROGRESS_DIALOG = 105;
	public static final int DOWNLOAD_FAIL = 106;

	/** The texts that NormalDialog shows, in Korean for a Korean user and in English otherwise. */
	public static class DialogStringManager {
		private static DialogStringManager instance;

		String noSdcard, downloadFail, downloadConfirm, ok, cancel;

		public static DialogStringManager getInstance(Context context) {
			if (instance == null)
				instance = new DialogStringManager();
			boolean korean = DTO.getUser_lang() == 1;
			instance.noSdcard = korean ? "음성 파일을 저장할 수 없습니다. 저장 공간을 확인하세요."
					: "The voice files can't be saved. Check the storage.";
			instance.downloadFail = korean ? "음성 파일을 내려받지 못했습니다." : "The voice files could not be downloaded.";
			instance.downloadConfirm = korean ? "다음 음성 파일을 내려받습니다." : "These voice files will be downloaded.";
			instance.ok = korean ? "확인" : "OK";
			instance.cancel = korean ? "취소" : "Cancel";
			return instance;
		}
	}

	/** A message for one of the dialog ids, with the buttons that were set. */
	public static class NormalDialog {
		private final Context mContext;
		private final DialogStringManager mStrings;
		private final String[] mFiles;
		private int mFlag;
		private String mMessage;
		private View.OnClickListener mPositive, mNegative;

		public NormalDialog(Context context) {
			this(context, null);
		}

		public NormalDialog(Context context, String[] files) {
			mContext = context;
			mStrings = DialogStringManager.getInstance(context);
			mFiles = files;
		}

		public NormalDialog setFlag(int flag) {
			mFlag = flag;
			return this;
		}

		public NormalDialog setMessage() {
			if (mFlag == NO_SDCARD_DIALOG) {
				mMessage = mStrings.noSdcard;
			} else if (mFlag == DOWNLOAD_FAIL) {
				mMessage = mStrings.downloadFail;
			} else if (mFlag == DOWNLOAD_CONFIRM_DIALOG) {
				StringBuilder sb = new StringBuilder(mStrings.downloadConfirm);
				for (String file : mFiles)
					if (file != null)
						sb.append('\n').append(file).append(" (").append(FileSystem.getFileSize(file) / 1024).append(" KB)");
				mMessage = sb.toString();
			}
			return this;
		}

		public NormalDialog setPositiveButton(View.OnClickListener listener) {
			mPositive = listener;
			return this;
		}

		public NormalDialog setNegativeButton(View.OnClickListener listener) {
			mNegative = listener;
			return this;
		}

		public Dialog create() {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setMessage(mMessage).setCancelable(false);
			if (mPositive != null)
				builder.setPositiveButton(mStrings.ok, onClick(mPositive));
			if (mNegative != null)
				builder.setNegativeButton(mStrings.cancel, onClick(mNegative));
			return builder.create();
		}

		private static DialogInterface.OnClickListener onClick(final View.OnClickListener listener) {
			return new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					listener.onClick(((AlertDialog) dialog).getButton(which));
				}
			};
		}
	}
}
