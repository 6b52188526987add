/*
 * Signs a user in, either by matching a hash of the last successful online login kept in
 * preferences or through a login web request. onCreate wires the views, restores a remembered
 * email and password, and turns the tail of the privacy text into a link to PrivacyPolicyActivity.
 * A login tap runs checkValidation, then checkInDB, which picks the offline comparison when the
 * four stored login values exist and otherwise calls callLoginAPI. A successful online login
 * stores the token and user details, then callStaffListAPI loads the staff list into the
 * application object before HomeActivity opens and this activity finishes.
 */
package com.ralrinia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ralrinia.DBHelper;
import com.ralrinia.R;
import com.ralrinia.RalriNiaApplication;
import com.ralrinia.calander.CalenderUtil;
import com.ralrinia.database.DatabaseHandler;
import com.ralrinia.database.LoginCredentials;
import com.ralrinia.models.AppTodayModel;
import com.ralrinia.servicemodels.ServiceModel;
import com.ralrinia.utils.CommonUtils;
import com.ralrinia.utils.StaffService;
import com.ralrinia.webservices.UrlConstants;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
    private Context mContext;
    private Intent intent;
    private TextView tv_forgotpassword, tv_login, tv_email_valid,
            tv_password_valid, tv_header, tvPrivacyPolicy;
    private EditText et_email, et_pass;
    private View v_email, v_pass;
    private CheckBox cb_rememberme;
    private String TAG = LoginActivity.class.getSimpleName();

    /**
     * Staff list parsed by callStaffListAPI; it is replaced by a new list on every successful
     * response and then shared through the application instance.
     */
    private ArrayList<AppTodayModel> arrayList = new ArrayList<>();
    AppTodayModel appTodayModel;
    /**
     * Set true when an online login request starts and false on an offline match; being static,
     * the value outlives this activity instance.
     */
    public static Boolean isOfflineSave = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mContext = this;
        CalenderUtil.getAccounts(this);
        findIds();
        registerListener();
        // A non-empty saved email means remember-me was checked at the last login, since onClick
        // overwrites both values with empty strings otherwise.
        if (CommonUtils.getPreferences(this, "email").length() > 0) {
            cb_rememberme.setChecked(true);
            et_email.setText(CommonUtils.getPreferences(this, "email"));
            et_pass.setText(CommonUtils.getPreferences(this, "password"));
        }

        SpannableString ss = new SpannableString(mContext.getString(R.string.make_sure_you_read_our_privacy_policy));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(mContext, PrivacyPolicyActivity.class));
            }
        };
        // The clickable and blue spans run from offset 16 to the end and the underline from offset
        // 20, so they depend on the wording of the string resource; a text shorter than 20
        // characters makes setSpan throw.
        ss.setSpan(clickableSpan, 16, ss.length(), 0);
        ss.setSpan(new UnderlineSpan(), 20, ss.length(), 0);
        ss.setSpan(new ForegroundColorSpan(
                CommonUtils.getColor(mContext, R.color.blue)), 16,
                ss.length(), 0);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        tvPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        tvPrivacyPolicy.setText(ss, TextView.BufferType.SPANNABLE);
        tvPrivacyPolicy.setSelected(true);

    }

    private void findIds() {
        et_email = (EditText) findViewById(R.id.et_email);
        et_pass = (EditText) findViewById(R.id.et_pass);
        v_email = findViewById(R.id.v_email);
        v_pass = findViewById(R.id.v_pass);
        cb_rememberme = (CheckBox) findViewById(R.id.cb_rememberme);
        tv_forgotpassword = (TextView) findViewById(R.id.tv_forgotpassword);
        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_email_valid = (TextView) findViewById(R.id.tv_email_valid);
        tv_password_valid = (TextView) findViewById(R.id.tv_password_valid);
        tv_header = (TextView) findViewById(R.id.tv_header);
        tvPrivacyPolicy = (TextView) findViewById(R.id.tv_privacy_policy);
        // Validation messages start INVISIBLE rather than GONE, so the layout keeps their space
        // and does not shift when checkValidation shows them.
        tv_password_valid.setVisibility(View.INVISIBLE);
        tv_email_valid.setVisibility(View.INVISIBLE);
    }

    private void registerListener() {
        tv_login.setOnClickListener(this);
        tv_forgotpassword.setOnClickListener(this);
        tv_header.setText("Login");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_login:
                if (checkValidation()) {
                    // Remember-me saves the trimmed input for onCreate to restore; unchecking
                    // overwrites both with empty strings, so the length test in onCreate fails
                    // next time.
                    if (cb_rememberme.isChecked()) {
                        CommonUtils.savePreferences(getApplicationContext(), "email", et_email.getText().toString().trim());
                        CommonUtils.savePreferences(getApplicationContext(), "password", et_pass.getText().toString().trim());
                    } else {
                        CommonUtils.savePreferences(getApplicationContext(), "email", "");
                        CommonUtils.savePreferences(getApplicationContext(), "password", "");
                    }
                    ServiceModel serviceModel = new ServiceModel();
                    serviceModel.username = et_email.getText().toString();
                    serviceModel.password = et_pass.getText().toString();

                    checkInDB();
                }
                break;
            case R.id.tv_forgotpassword:
                intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(intent);
                break;
        }
    }

    // Uses the stored login for an offline check, otherwise logs in online
    private void checkInDB() {

        // All four values are written together by callLoginAPI after a successful server login, so
        // their presence means this device has logged in online before; from then on this screen
        // does not contact the server.
        if (!TextUtils.isEmpty(CommonUtils.getPreferences(mContext, "user_id")) && !TextUtils.isEmpty(CommonUtils.getPreferences(mContext, "login_token")) && !TextUtils.isEmpty(CommonUtils.getPreferences(mContext, "user_user_name")) && !TextUtils.isEmpty(CommonUtils.getPreferences(mContext, "user_pass"))) {
            // The username compares ignoring case, but the hash is recomputed with the stored
            // username, so typing the stored name in upper case with the right password still
            // matches.
            if (et_email.getText().toString().trim().equalsIgnoreCase(CommonUtils.getPreferences(mContext, "user_user_name")) && CommonUtils.hashPassword(CommonUtils.getPreferences(mContext, "user_user_name"), et_pass.getText().toString().trim()).equals(CommonUtils.getPreferences(mContext, "user_pass"))) {
                isOfflineSave = false;
                // StaffService is started before HomeActivity opens, and is_from_login is set just
                // as after an online login.
                startService(new Intent(this, StaffService.class));
                CommonUtils.savePreferencesBoolean(mContext, "is_from_login", true);
                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }else {
                // A mismatch ends here with a toast; no online attempt is made while the stored
                // values exist.
                CommonUtils.showToast("Invalid Credentials", mContext);
            }
        } else {

            if (CommonUtils.isOnline(mContext)) {
                ServiceModel serviceModel = new ServiceModel();
                serviceModel.username = et_email.getText().toString();
                serviceModel.password = et_pass.getText().toString();
                callLoginAPI(serviceModel);
            } else {
                CommonUtils.showAlert(getString(R.string.pls_check_ur_internet_connection), mContext);
            }
        }
    }


    /**
     * Checks in order: empty username, empty password, then a trimmed password shorter than 3
     * characters ("ab" fails, "abc" passes). The first failure shows its message, turns that
     * underline red and returns false; on success both messages are hidden and both underlines go
     * back to blue.
     */
    private boolean checkValidation() {
        if (et_email.getText().toString().trim().equalsIgnoreCase("")) {
            tv_email_valid.setVisibility(View.VISIBLE);
            tv_email_valid.setText("*Please enter your username");
            v_email.setBackgroundColor(getResources().getColor(R.color.red));
            return false;
        } else if (et_pass.getText().toString().trim().equalsIgnoreCase("")) {
            tv_email_valid.setVisibility(View.INVISIBLE);
            tv_password_valid.setVisibility(View.VISIBLE);
            tv_password_valid.setText("*Please enter your password");
            v_email.setBackgroundColor(getResources().getColor(R.color.blue));
            v_pass.setBackgroundColor(getResources().getColor(R.color.red));
            return false;
        } else if (et_pass.getText().toString().trim().length() < 3) {
            tv_email_valid.setVisibility(View.INVISIBLE);
            tv_password_valid.setVisibility(View.VISIBLE);
            tv_password_valid.setText("*Password should be of minimum 3 characters");
            v_email.setBackgroundColor(getResources().getColor(R.color.blue));
            v_pass.setBackgroundColor(getResources().getColor(R.color.red));
            return false;
        }
        tv_email_valid.setVisibility(View.INVISIBLE);
        tv_password_valid.setVisibility(View.INVISIBLE);

        v_email.setBackgroundColor(getResources().getColor(R.color.blue));
        v_pass.setBackgroundColor(getResources().getColor(R.color.blue));
        return true;
    }


    private void callStaffListAPI() {
        final ProgressDialog progressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.please_wait));
        Log.i("LoginActivity", ":::url:::" + UrlConstants.APP_STAFF_LIST);
        Ion.with(this)
                .load(UrlConstants.APP_STAFF_LIST)
                .setTimeout(UrlConstants.CONNECTION_TIME_OUT)
                .addHeader(UrlConstants.CONTENT_TYPE, UrlConstants.APPLICATION_JSON)
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // Any exception from dismissing the dialog is caught and logged, so the response
                // is still handled.
                try {
                    progressDialog.dismiss();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // A null result with a null exception matches neither branch and leaves the user
                // on this screen without a message.
                if (result != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        arrayList = new ArrayList<>();
                        Log.e("tag", jsonArray.toString());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            AppTodayModel appTodayModel = new AppTodayModel();
                            // Response keys contain spaces; optString returns an empty string for
                            // a missing key, so absent fields never fail the parse.
                            appTodayModel.position = object.optString("position");
                            appTodayModel.title = object.optString("title");
                            appTodayModel.date_of_employment = object.optString("date of employment");
                            appTodayModel.nid = object.optString("nid");
                            appTodayModel.name = object.optString("name");
                            appTodayModel.surname = object.optString("surname");
                            appTodayModel.position_type = object.optString("position type");
                            appTodayModel.staff_information = object.optString("staff information");
                            appTodayModel.staff_picture = object.optString("staff picture");
                            appTodayModel.speciality = object.optString("speciality");
                            appTodayModel.team = object.optString("team");
                            appTodayModel.work_email = object.optString("work email");
                            appTodayModel.mobile_number = object.optString("mobile number");
                            // The entry named Department of Medicine also supplies the
                            // instructions_message preference; getString throws if that entry
                            // lacks staff information, which leads to the server-error alert.
                            if (object.optString("name").trim().equalsIgnoreCase("Department of Medicine")) {
                                CommonUtils.savePreferences(mContext, "instructions_message", object.getString("staff information"));
                            }
                            arrayList.add(appTodayModel);
                        }
                        // HomeActivity is started only after the shared list has been assigned to
                        // the application instance.
                        RalriNiaApplication.getInstance().arrayList = arrayList;
                        CommonUtils.savePreferencesBoolean(mContext, "is_from_login", true);
                        intent = new Intent(LoginActivity.this, HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        CommonUtils.showAlert(getString(R.string.server_error), mContext);
                    }

                } else if (e != null) {
                    e.printStackTrace();
                    CommonUtils.showAlert(getString(R.string.server_error), mContext);
                }
            }
        });
    }


    /**
     * Shows a progress dialog, runs insertDataIntoDB off the main thread with the first list
     * passed to execute, then opens HomeActivity and finishes this activity.
     */
    private class DBAsync extends AsyncTask<List<AppTodayModel>, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.please_wait));

        }

        @SafeVarargs
        @Override
        protected final Void doInBackground(List<AppTodayModel>... params) {
            // Only params[0] is used; any further lists passed to execute are ignored.
            insertDataIntoDB(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            intent = new Intent(LoginActivity.this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }



    }

    // Drops entries with the same name and surname before storing them
    private void insertDataIntoDB(List<AppTodayModel> arrayList) {
        // The comparator reports equal when the joined name and surname match ignoring case, and
        // TreeSet keeps only the first of entries it finds equal.
        Set<AppTodayModel> hs = new TreeSet(new Comparator<AppTodayModel>() {
            @Override
            public int compare(AppTodayModel obj1, AppTodayModel obj2) {

                if ((obj1.name + obj1.surname).equalsIgnoreCase(obj2.name + obj2.surname)) {
                    return 0;
                }
                return 1;
            }
        });
        hs.addAll(arrayList);
        // The parameter is reassigned to the filtered copy; the caller's list is left unchanged.
        arrayList = new ArrayList<>(hs);

        DBHelper dbHelper = new DBHelper(mContext);
        // Each remaining entry goes to DBHelper.addUsers one at a time on the calling thread.
        for (AppTodayModel staffListModel : arrayList) {
            dbHelper.addUsers(staffListModel);
        }
    }

    private void callLoginAPI(ServiceModel serviceModel) {
        // Clears stored cookies so no session from an earlier login is sent with this request.
        Ion.getDefault(mContext).getCookieMiddleware().clear();
        final ProgressDialog progressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.please_wait));
        // Gson turns the model's fields into the JSON request body.
        JsonObject requestObject = (JsonObject) new Gson().toJsonTree(serviceModel);
        Log.i(TAG, ":::request data:::" + serviceModel.username);
        Log.i(TAG, ":::url:::" + UrlConstants.LOGIN);
        isOfflineSave = true;
        Log.i(TAG,"Login Offline"+isOfflineSave);
        // Attaching a JSON body sends the request as a POST, and the reply is parsed directly into
        // a ServiceModel.
        Ion.with(mContext)
                .load(UrlConstants.LOGIN)
                .setTimeout(UrlConstants.CONNECTION_TIME_OUT)
                .addHeader(UrlConstants.CONTENT_TYPE, UrlConstants.APPLICATION_JSON)
                .setJsonObjectBody(requestObject)
                .as(new TypeToken<ServiceModel>() {
                })
                .setCallback(new FutureCallback<ServiceModel>() {
                    @Override
                    public void onCompleted(Exception e, ServiceModel result) {
                        Log.i(TAG, ":::response data:::" + (result != null));
                        progressDialog.dismiss();
                        if (result != null) {
                            // Saves the trimmed credentials together with the server's uid in the
                            // local database.
                            LoginCredentials loginCredentials = new LoginCredentials();
                            loginCredentials.username = et_email.getText().toString().trim();
                            loginCredentials.password = et_pass.getText().toString().trim();
                            loginCredentials.uid = result.user.uid;

                            DatabaseHandler db = new DatabaseHandler(LoginActivity.this);
                            db.insertLoginCredentials(loginCredentials);

                            // These writes set user_pass, user_user_name, login_token and user_id,
                            // the four values checkInDB tests, so the next login is checked
                            // offline. The hash is keyed with the trimmed username, as checkInDB
                            // recomputes it.
                            CommonUtils.savePreferences(mContext, "user_pass", CommonUtils.hashPassword(et_email.getText().toString().trim(), et_pass.getText().toString().trim()));
                            CommonUtils.savePreferences(mContext, "user_user_name", et_email.getText().toString().trim());
                            CommonUtils.savePreferences(mContext, "login_token", result.token);
                            // Reads the first entry of field_full_name.und, so the response must
                            // carry at least one.
                            CommonUtils.savePreferences(mContext, "doctor_name", result.user.field_full_name.und.get(0).value);
                            // staff_nid is reset to empty on every online login.
                            CommonUtils.savePreferences(mContext, "staff_nid", "");
                            CommonUtils.savePreferences(mContext, "user_id", result.user.uid);
                            CommonUtils.savePreferences(mContext, "user_name", result.user.name);
                            CommonUtils.savePreferences(mContext, "user_mail", result.user.mail);
                            // The staff list is fetched only when still online; otherwise the
                            // stored login stays in place and the user remains on this screen.
                            if (CommonUtils.isOnline(mContext)) {
                                callStaffListAPI();
                            } else
                                CommonUtils.showAlert(getString(R.string.pls_check_ur_internet_connection), mContext);
                        } else if (e != null) {
                            e.printStackTrace();
                            CommonUtils.showAlert("Wrong username or password.", mContext);
                        }

                    }
                });
    }
}
