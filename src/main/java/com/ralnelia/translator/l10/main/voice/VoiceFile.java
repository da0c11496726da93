package com.ralnelia.translator.l10.main.voice;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class VoiceFile {
	/** The voice file's path in the folder that FileSystem.renameDirs moves voice files into. */
	public static String getVoiceFilePath(Context context, String name) {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ ".tsApp/.rightnow/.voice" + File.separator + name;
	}
}
