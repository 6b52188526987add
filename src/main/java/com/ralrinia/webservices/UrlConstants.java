/*
 * Central constants for the staff portal client: endpoint addresses, a header name and value for
 * JSON requests, status code strings and the request timeout. Callers such as StaffService read
 * these static fields directly when building Ion requests.
 */
package com.ralrinia.webservices;

public class UrlConstants {

    /**
     * This value ends at the user path and carries no action, unlike NEW_PASSWORD, which names the
     * request_new_password.json endpoint under it.
     */
    public static final String REQUEST_NEW_PASSWORD = "https://www.staffportal.example/portalapp/user/";
    public static final String NEW_PASSWORD = "https://www.staffportal.example/portalapp/user/request_new_password.json";
    public static final String LOGIN = "https://www.staffportal.example/portalapp/user/login";
    public static final String LOGOUT = "https://www.staffportal.example/portalapp/user/logout";
    public static final String BASE_URL = "https://www.staffportal.example/portalapp/";
    public static final String APP_TODAY = "https://www.staffportal.example/portalapp/views/app_today";
    public static final String APP_MY_WEEK = "https://www.staffportal.example/portalapp/views/app_myweek";
    public static final String APP_TEAMS = "https://www.staffportal.example/portalapp/views/app_teams";
    public static final String APP_STAFF = "https://www.staffportal.example/portalapp/views/app_staff";
    /**
     * StaffService loads the staff list from this endpoint and expects a JSON array in the
     * response.
     */
    public static final String APP_STAFF_LIST = "https://www.staffportal.example/portalapp/views/medical_staff";
    public static final String APP_LOCATIONS = "https://www.staffportal.example/portalapp/views/app_locations";
    public static final String APP_ONCALLS = "https://www.staffportal.example/portalapp/views/app_oncalls";
    public static final String APP_EDUCATION = "https://www.staffportal.example/portalapp/views/app_education";
    public static final String APP_DOCTOR = "https://www.staffportal.example/portalapp/views/app_doctor";
    public static final String APP_CLINICS = "https://www.staffportal.example/portalapp/views/app_clinics";
    public static final String APP_COLOR_STATE = "https://www.staffportal.example/portalapp/views/app_activities";
    public static final String APP_TEAM_DOCTOR = "https://www.staffportal.example/portalapp/views/app_teamdoctor";


    /**
     * Header name sent together with APPLICATION_JSON to mark request bodies as JSON.
     */
    public static String CONTENT_TYPE = "Content-Type";
    public static String X_CSRF_TOKEN = "X-CSRF-Token";

    /**
     * Status codes are kept as strings, so any comparison must be against text, not integers.
     */
    public static String SUCCESS_CODE = "200";
    public static String UN_SUCCESS_CODE = "0";

    public static String APPLICATION_JSON = "application/json";

    /**
     * Ion's setTimeout takes milliseconds, so this gives each request 30 seconds.
     */
    public static int CONNECTION_TIME_OUT = 30 * 1000;


}
