/*
 * Shared preference key strings plus integer codes for registration outcomes and the app theme.
 * The codes are plain ints in separate groups, so REGISTRATION_COMPLETE and THEME_DARK are both 0.
 */
package com.lib.constants;

public interface Constants
{
	String EMAIL = "pref_lgt_email";
	String LOGIN = "pref_lgt_login";
	String PASSWORD = "pref_lgt_passwd";
	String VALID_IMEI = "imei_valid";
	String REGISTRATION_STATE = "reg_state";
	String IMEI = "pref_imei";
	String PREF_LANG = "pref_language";
	String PREF_COUNTRY = "pref_country";
	String CODE_LIMIT = "code_limit";
	String APP_THEME = "app_theme";
	String APP_VERSION = "app_ver";
	String MONITORING_PLATFORM = "m_platform";


	int REGISTRATION_COMPLETE = 0;
	int REGISTRATION_BACK = 1;
	int REGISTRATION_CONFIRM = 2;
	int REGISTRATION_BACK_CODE = 0x2713;
	int THEME_DARK = 0;
	int THEME_WHITE = 1;
}
