package com.ralrinia.webservices;

public class UrlConstants {

    public static final String REQUEST_NEW_PASSWORD = "http://www.staffportal.example/portalapp/user/";
    public static final String NEW_PASSWORD = "http://www.staffportal.example/portalapp/user/request_new_password.json";
    public static final String LOGIN = "http://www.staffportal.example/portalapp/user/login";
    public static final String LOGOUT = "http://www.staffportal.example/portalapp/user/logout";
    public static final String BASE_URL = "http://www.staffportal.example/portalapp/";
    public static final String APP_TODAY = "http://www.staffportal.example/portalapp/views/app_today";
    public static final String APP_MY_WEEK = "http://www.staffportal.example/portalapp/views/app_myweek";
    public static final String APP_TEAMS = "http://www.staffportal.example/portalapp/views/app_teams";
    public static final String APP_STAFF = "http://www.staffportal.example/portalapp/views/app_staff";
    public static final String APP_STAFF_LIST = "http://www.staffportal.example/portalapp/views/medical_staff";
    public static final String APP_LOCATIONS = "http://www.staffportal.example/portalapp/views/app_locations";
    public static final String APP_ONCALLS = "http://www.staffportal.example/portalapp/views/app_oncalls";
    public static final String APP_EDUCATION = "http://www.staffportal.example/portalapp/views/app_education";
    public static final String APP_DOCTOR = "http://www.staffportal.example/portalapp/views/app_doctor";
    public static final String APP_CLINICS = "http://www.staffportal.example/portalapp/views/app_clinics";
    public static final String APP_COLOR_STATE = "http://www.staffportal.example/portalapp/views/app_activities";
    public static final String APP_TEAM_DOCTOR = "http://www.staffportal.example/portalapp/views/app_teamdoctor";


    public static String CONTENT_TYPE = "Content-Type";
    public static String X_CSRF_TOKEN = "X-CSRF-Token";

    public static String SUCCESS_CODE = "200";
    public static String UN_SUCCESS_CODE = "0";

    public static String APPLICATION_JSON = "application/json";

    public static int CONNECTION_TIME_OUT = 30 * 1000;


}
