package com.ralnelia.translator.l10.main.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnelia.rightnow.chi.main.R;
import com.ralnelia.translator.l10.main.file.DecInputStream;
import com.ralnelia.translator.l10.main.file.FileSystem;
import com.ralnelia.translator.l10.main.net.FileDownloadStatusListener;
import com.ralnelia.translator.l10.main.net.FileDownloader;
import com.ralnelia.translator.l10.main.voice.VoiceFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The download dialog: fetches the voice files from the voice server one after another into a file
 * beside each voice file, shows the progress, then unpacks them into the voice folder.
 */
public class FileDownload extends AlertDialog.Builder implements FileDownloadStatusListener {
	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private ProgressBar mBar;
	private TextView mState;
	private String[] mFiles;
	private FileDownloadStatusListener mListener;
	private FileDownloader mDownloader;
	private OutputStream mOut;
	private int mIndex;
	private boolean mStopped;

	public FileDownload(Context context) {
		super(context);
		mContext = context;
	}

	public void makeView(String[] files, FileDownloadStatusListener listener) {
		mFiles = files;
		mListener = listener;
		View view = LayoutInflater.from(mContext).inflate(R.layout.file_download, null);
		mBar = (ProgressBar) view.findViewById(R.id.download_bar);
		mState = (TextView) view.findViewById(R.id.download_state);
		setView(view);

		int needsSize = 0;
		for (String file : files)
			needsSize += FileSystem.getFileSize(file);
		String dir = new File(VoiceFile.getVoiceFilePath(mContext, files[0])).getParent();
		if (FileSystem.isWritable(mContext, dir, needsSize) != FileSystem.ERROR_SUCCESS) {
			listener.onStatusChange(3, 0, files.length);
			return;
		}
		download(0);
	}

	public void stopDownload() {
		mStopped = true;
		if (mDownloader != null)
			mDownloader.stopDownload();
	}

	private String getDownPath(String name) {
		return VoiceFile.getVoiceFilePath(mContext, name) + ".down";
	}

	private void download(final int index) {
		mIndex = index;
		final String name = mFiles[index];
		try {
			mOut = new FileOutputStream(getDownPath(name));
		} catch (IOException e) {
			mListener.onFileDownFinish(false, index);
			return;
		}
		mDownloader = new FileDownloader(mContext.getString(R.string.voice_server_url), mContext.getPackageName());
		mDownloader.setFileDownloadStatusListener(this);
		new Thread() {
			public void run() {
				final int size = mDownloader.getFileSize(null, name);
				mHandler.post(new Runnable() {
					public void run() {
						mBar.setMax(size);
						mState.setText(name);
					}
				});
				mDownloader.downloadFile(mOut, null, name);
			}
		}.start();
	}

	@Override
	public void onStatusChange(int status, final int currentCount, int totalCount) {
		mHandler.post(new Runnable() {
			public void run() {
				mBar.setProgress(currentCount);
				mState.setText(mFiles[mIndex] + "  " + currentCount / 1024 + " / " + mBar.getMax() / 1024 + " KB");
			}
		});
	}

	@Override
	public void onFileDownFinish(boolean isFinish, int size) {
		try {
			mOut.close();
		} catch (IOException e) {
			isFinish = false;
		}
		if (mStopped)
			return;
		if (!isFinish) {
			mListener.onFileDownFinish(false, mIndex);
		} else if (mIndex + 1 < mFiles.length) {
			download(mIndex + 1);
		} else {
			mListener.onFileDownFinish(true, mIndex);
			unpack();
		}
	}

	/** Runs on the download thread: unpacks each downloaded file into its voice file. */
	private void unpack() {
		boolean result = true;
		byte[] buf = new byte[8192];
		for (String name : mFiles) {
			File down = new File(getDownPath(name));
			try {
				InputStream in = new DecInputStream(new FileInputStream(down));
				OutputStream out = new FileOutputStream(VoiceFile.getVoiceFilePath(mContext, name));
				int n;
				while ((n = in.read(buf)) != -1)
					out.write(buf, 0, n);
				in.close();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			}
			down.delete();
		}
		mListener.onDecompressComplete(mFiles.length, result);
	}

	@Override
	public void onDecompressComplete(int type, boolean result) {
	}
}
