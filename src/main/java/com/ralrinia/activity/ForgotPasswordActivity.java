/*
 * Lets a user request a password reset by email. Tapping send validates the field, checks
 * connectivity, then posts the email as JSON to the reset endpoint through Ion. The asynchronous
 * callback reads the plain-text response. It then shows a confirmation dialog that leads back to
 * login, a toast with the server's message, or a generic error.
 */
package com.ralrinia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ralrinia.R;
import com.ralrinia.servicemodels.ServiceModel;
import com.ralrinia.utils.CommonUtils;
import com.ralrinia.webservices.UrlConstants;

public class ForgotPasswordActivity extends Activity implements View.OnClickListener {

    private Context mContext;
    private TextView tv_header,tv_send,tv_email_valid;
    private EditText et_email;
    private String TAG = ForgotPasswordActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        mContext = this;

        findIds();
        registerListener();

    }

    /**
     * The error label starts INVISIBLE rather than GONE, so it keeps its space and the layout does
     * not shift when validation shows it.
     */
    private void findIds(){
        tv_header = (TextView) findViewById(R.id.tv_header);
        tv_header.setText("Forgot Password");

        et_email = (EditText) findViewById(R.id.et_email);
        tv_send = (TextView) findViewById(R.id.tv_send);

        tv_email_valid = (TextView) findViewById(R.id.tv_email_valid);
        tv_email_valid.setVisibility(View.INVISIBLE);
    }

    private void registerListener(){
        tv_send.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_send){
            if(checkValidation()){

                // The connectivity check runs before any progress dialog appears, so an offline
                // tap only shows an alert.
                if (CommonUtils.isOnline(mContext)) {

                    ServiceModel model = new ServiceModel();
                    // The email travels in the model's name field and is sent as typed, without
                    // the trim applied during validation.
                    model.name = et_email.getText().toString();
                    callNewPasswordAPI(model);

                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
                }


            }
        }
    }

    /**
     * Empty or whitespace-only input and malformed addresses each show their own message and
     * return false. A valid address hides the label again, so an earlier message does not linger.
     */
    private boolean checkValidation() {

        // email
        if (et_email.getText().toString().trim().equalsIgnoreCase("")) {
            tv_email_valid.setVisibility(View.VISIBLE);
            tv_email_valid.setText("*Please enter your email");
            return false;
        } else if (!CommonUtils.isValidEmail(et_email.getText().toString().trim())) {
            tv_email_valid.setVisibility(View.VISIBLE);
            tv_email_valid.setText("*Please enter valid email");
            return false;

        }else {
            tv_email_valid.setVisibility(View.INVISIBLE);
        }
        return true;
    }

    private void callNewPasswordAPI(ServiceModel model){

        String url = UrlConstants.NEW_PASSWORD;

        final ProgressDialog progressDialog = ProgressDialog.show(mContext,
                "", mContext.getString(R.string.please_wait));

        // The model is converted to a JSON tree so it can be logged and passed as the request
        // body.
        JsonObject requestObject = (JsonObject) new Gson().toJsonTree(model);
        Log.i(TAG, ":::request data:::" + new Gson().toJson(requestObject));
        Log.i(TAG, ":::url:::" + url);

        Ion.with(mContext)
                .load(url)
                .setTimeout(UrlConstants.CONNECTION_TIME_OUT)
                .addHeader(UrlConstants.CONTENT_TYPE,
                        UrlConstants.APPLICATION_JSON)
                .setJsonObjectBody(requestObject)
                .asString().setCallback(new FutureCallback<String>() {

            @Override
            public void onCompleted(Exception error, String response) {
                Log.i(TAG, ":::response data:::" + response);

                // The dialog is dismissed before the response is inspected, so the spinner closes
                // on success, on a server message and on failure alike.
                progressDialog.dismiss();
                if (response != null) {
                    Log.d(TAG, response);

                    // A body containing "[true]" counts as success.
                    if (response.contains("[true]")) {
                        customDialog();
                    }else if(response.contains("<em class=\\\"placeholder\\\">") &&
                            response.contains("</em>") ){
                        // the server message sits between quotes once the placeholder tag is stripped
                        String str = response.replace("<em class=\\\"placeholder\\\">","");
                        String[] toastMsg = str.split("\"");
                        if(toastMsg.length > 1){
                            Toast.makeText(mContext,toastMsg[1].replace("</em>",""),Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // A null response with no error shows nothing.
                    if(error != null) {
                        error.printStackTrace();
                        Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

    }

    /**
     * Uses a translucent, untitled theme and dims the activity behind it by 0.7, so the dialog
     * floats over the form.
     */
    public void customDialog() {
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        final Dialog dialog = new Dialog(mContext,
                android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().getAttributes().dimAmount = 0.7f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setContentView(inflater.inflate(R.layout.dialog_forgotpass,null));

        TextView tv_ok = (TextView) dialog.findViewById(R.id.tv_ok);

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,  LoginActivity.class);
                // If a LoginActivity is already in the task, CLEAR_TOP brings it to the top and
                // finishes the activities above it, including this one; otherwise a new
                // LoginActivity starts on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        if (!dialog.isShowing()) {
            dialog.show();
        }

    }
}
