package com.ralnelia.translator.l10.main.net;

public interface FileDownloadStatusListener {
	void onStatusChange(int status, int currentCount, int totalCount);

	void onDecompressComplete(int type, boolean result);

	void onFileDownFinish(boolean isFinish, int urlFilesArrayIndex);
}
