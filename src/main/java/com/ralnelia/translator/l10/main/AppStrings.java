package com.ralnelia.translator.l10.main;

import android.content.Context;

/** Texts of the activity's own alerts, in Korean for a Korean user and in English otherwise. */
public class AppStrings {
	public static String NETWORK_FAIL;
	public static String OK_STRING;

	private static AppStrings instance;

	public static AppStrings getInstance(Context context) {
		if (instance == null)
			instance = new AppStrings();
		boolean korean = DTO.getUser_lang() == 1;
		NETWORK_FAIL = korean ? "네트워크에 연결되어 있지 않습니다. Wi-Fi 또는 모바일 데이터를 켠 뒤 다시 시도하세요."
				: "No network connection. Turn on Wi-Fi or mobile data and try again.";
		OK_STRING = korean ? "확인" : "OK";
		return instance;
	}
}
