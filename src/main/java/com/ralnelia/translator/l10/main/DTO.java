package com.ralnelia.translator.l10.main;

import android.content.Context;

import com.ralnelia.updateapi.VersionInfo;

/**
 * The app's shared state: the chosen languages (1 Korean ... 10 Indonesian, 0 not set), play and
 * list modes, the lite flag and the installed and latest versions.
 */
public class DTO {
	public static final int LANGUAGE_SELECT = 100;

	private static int user_lang = 0;
	private static int other_lang = 0;
	private static boolean IsEventPlay = false;
	private static boolean IsADPlay = false;
	private static boolean Enable_mode_list = true;
	private static boolean Mode_List = true;
	// This build is the lite one until the purchase check says otherwise.
	private static boolean IS_LITE_VERSION = true;
	private static VersionInfo CurVer;
	private static VersionInfo LatestVer;

	public static int getUser_lang() {
		return user_lang;
	}

	public static void setUser_lang(int lang) {
		user_lang = lang;
	}

	public static int getOther_lang() {
		return other_lang;
	}

	public static void setOther_lang(int lang) {
		other_lang = lang;
	}

	public static void setIsEventPlay(boolean play) {
		IsEventPlay = play;
	}

	public static void setIsADPlay(boolean play) {
		IsADPlay = play;
	}

	public static void setEnable_mode_list(boolean enable) {
		Enable_mode_list = enable;
	}

	public static void setMode_List(boolean list) {
		Mode_List = list;
	}

	public static boolean isIS_LITE_VERSION() {
		return IS_LITE_VERSION;
	}

	public static void setIS_LITE_VERSION(boolean lite) {
		IS_LITE_VERSION = lite;
	}

	public static void setCurVer(VersionInfo ver) {
		CurVer = ver;
	}

	public static void setLatestVer(VersionInfo ver) {
		LatestVer = ver;
	}

	/** The language code in the package name: "chi" for com.ralnelia.rightnow.chi.main. */
	public static String getRightNowPackageName(Context context) {
		String[] parts = context.getPackageName().split("\\.");
		return parts[parts.length - 2];
	}
}
