package com.ralnelia.translator.l10.main.util;

public interface LanguageChangedListener {
	void onLanguageChanged(boolean successChange, int userLang, int otherLang);
}
