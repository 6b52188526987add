/*
 * Shared string constants: mostly key names for stored preferences and for values passed between
 * screens, plus two service ids. The fragment below reads PREF_IS_CALENDER as a boolean
 * preference.
 */
package com.ralrinia.constants;

public class AppConstants {

	public static final String PREF_IS_CALENDER= "is_calender";
	public static final String IS_FROM_LOGIN= "is_from_login";
	public static final String LOGIN_TOKEN = "login_token";

	public static final String USER_NAME = "user_name";
	public static final String PASSWORD = "password";
	public static final String USER_PIC = "user_pic";
	public static final String STAFF_NID = "staff_nid";
	public static final String USER_USER_NAME = "user_user_name";
	public static final String USER_MAIL = "user_mail";
	public static final String EMAIL = "email";
	public static final String USER_ID = "user_id";
	public static final String SAVE_VIEW_REQ= "saveview_req";
	public static final String SEARCH_VIEW_REQ= "search_view_req";
	public static final String IS_SEARCH="isSearch";
	public static final String SERVICE_ID_CONSULTANT_ONCALL="94337";  /// Oncall service id
	public static final String SERVICE_NAME_SEARCH="service_name_search";
	/**
	 * The stored key text is spelled "serach". Readers and writers must share this constant,
	 * because retyping the correct spelling would address a different key.
	 */
	public static final String DOCTOR_NAME_SEARCH="doctor_name_serach";
	/**
	 * Like SERVICE_ID_CONSULTANT_ONCALL, this holds an id value as a digit string rather than a
	 * key name.
	 */
	public static final String SERVICE_ID_REGISTRAR_ONCALL ="251804";
	public static final String INSTRUCTIONS_MESSAGE ="instructions_message";
	public static final String LOCATION_CHOSEN ="chosenLocation";
	public static final String SERVICES_CHOSEN ="chosenService";
	public static final String DOCTOR_NAME ="doctor_name";
	public static final String IS_ROASTER_SETTING ="isRoasterSetting";
	public static final String USER_PASS ="user_pass";
	public static final String NO_OF_WEEKS ="noOfWeek";
	/**
	 * The value is upper case and differs from PREF_IS_CALENDER's "is_calender", so the two
	 * constants name separate keys.
	 */
	public static final String IS_FROM_CALENDER ="IS_FROM_CALENDER";

}
