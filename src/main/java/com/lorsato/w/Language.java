/*
 * Maps between the two supported languages and applies the saved choice: the ISO string stored
 * under "current_language" in LorsatoApp.currentActivity's shared preferences picks a Code, and
 * changeAppLanguage pushes the matching Locale into that activity's Resources, so currentActivity
 * must be set.
 */
package com.lorsato.w;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.lorsato.w.utils.SharedPreferencesUtil;

import java.util.Locale;

public class Language {

	public enum Code{

		CN(1, "cn", "CN", "简体中文", "zh_CN" ),
		EN(0, "en", "EN", "English", "en");

		public final int ID;
		public final String LC;
		public final String UC;
		public final String NAME;
		public final String ISO;
		Code(int _id, String _lc, String _uc, String _NAME, String _ISO){

			this.ID = _id;
			this.LC = _lc;
			this.UC = _uc;
			this.NAME = _NAME;
			this.ISO = _ISO;
		}
	}

	/**
	 * Only the exact string "zh" gives CN; anything else, e.g. "fr", gives EN, and null throws.
	 */
	public static Code getAndroidLanguageCode(String strLanguage){

		Code languageType = Code.EN;
		if( strLanguage.equals("zh") ){
			languageType = Code.CN;
		}

		return languageType;
	}

	/**
	 * The opposite default: anything but "en", null included, maps to CN.
	 */
	public static Code getLanguageCodeByISO(String strISO){

		Code languageType = Code.CN;
		if( Code.EN.ISO.equals(strISO) ){
			languageType = Code.EN;
		}

		return languageType;
	}

    public static void changeAppLanguage() {

    	String currentLanISO = getLocalLanguageConfig();
    	if(TextUtils.isEmpty(currentLanISO)){

    		currentLanISO = Code.CN.ISO;
    	}

        Resources resources = LorsatoApp.currentActivity.getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		// A saved ISO matching neither code leaves the locale as it was, though the configuration
		// is still reapplied.
		if (Code.CN.ISO.equals(currentLanISO)) {
			config.locale = Locale.SIMPLIFIED_CHINESE;
		} else if (Code.EN.ISO.equals(currentLanISO)) {
			config.locale = Locale.ENGLISH;
		}
		resources.updateConfiguration(config, dm);
    }

	private static String getLocalLanguageConfig(){

		return SharedPreferencesUtil.readValueByKey(LorsatoApp.currentActivity, "current_language");
	}

	public static String getLanguageLC(){

		String currentLanISO = getLocalLanguageConfig();
		String ret;
		if(TextUtils.isEmpty(currentLanISO)){
			ret = Code.CN.LC;
		}
        else{
			ret = getLanguageCodeByISO(currentLanISO).LC;
		}
		return ret;
	}
}
