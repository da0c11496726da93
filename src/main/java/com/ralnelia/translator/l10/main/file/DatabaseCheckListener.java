package com.ralnelia.translator.l10.main.file;

import java.util.ArrayList;

public interface DatabaseCheckListener {
	/** 1: the database is in place, 2: it could not be copied. */
	void onDatabaseCheckeFinish(int isFinish);

	void checkNeededFileDownload(boolean success, ArrayList<String> parameter);
}
