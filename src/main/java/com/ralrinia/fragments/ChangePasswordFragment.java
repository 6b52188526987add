/*
 * Lets the signed-in user change their password. A Done tap validates the three fields, builds a
 * request model from the stored user id, name and mail plus the typed passwords, and posts it as
 * JSON to a per-user URL. The reply counts as success only when it echoes back the stored user id,
 * and then the screen closes itself through back navigation. While shown, the fragment hides the
 * host activity's navigation bar, menu icon and calendar icon, and onDestroyView shows them again,
 * so those two callbacks must stay paired.
 */
package com.ralrinia.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ralrinia.R;
import com.ralrinia.activity.HomeActivity;
import com.ralrinia.servicemodels.ServiceModel;
import com.ralrinia.utils.CommonUtils;
import com.ralrinia.webservices.UrlConstants;

public class ChangePasswordFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = ChangePasswordFragment.class
			.getSimpleName();

	private Context mContext;
	private View view;
	private TextView tv_done, tv_header;
	private EditText et_new_pass, et_confirm_pass, et_old_pass;
	private LinearLayout llFooterTab, ll_navigation;
	private ImageView iv_calander, iv_menu;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_change_password, container,
				false);

		mContext = getActivity();
		findIds();
		registerListeners();

		// Side-drawer swiping is turned off for this screen; nothing in this class turns it back
		// on.
		HomeActivity.menu.setSlidingEnabled(false);

		return view;
	}

	private void registerListeners() {
		tv_done.setOnClickListener(this);
	}

	private void findIds() {
		// Form fields come from this fragment's own view, but the header, menu icon, navigation
		// and footer come from the activity's layout, so this must run after inflate and relies on
		// the activity holding those ids.
		ll_navigation = (LinearLayout) getActivity().findViewById(
				R.id.ll_navigation);
		et_old_pass = (EditText) view.findViewById(R.id.et_old_pass);
		et_new_pass = (EditText) view.findViewById(R.id.et_new_pass);
		et_confirm_pass = (EditText) view.findViewById(R.id.et_confirm_pass);
		tv_done = (TextView) view.findViewById(R.id.tv_done);

		tv_header = (TextView) getActivity().findViewById(R.id.tv_header);
		tv_header.setText("Password");

		iv_menu = (ImageView) getActivity().findViewById(R.id.iv_menu);

		iv_calander = (ImageView) getActivity().findViewById(R.id.iv_calander);

		llFooterTab = (LinearLayout) getActivity().findViewById(
				R.id.llFooterTab);
		// The footer and calendar icon are made visible here, but onResume runs later and hides
		// the calendar icon again, so it ends up hidden while this screen is shown.
		llFooterTab.setVisibility(View.VISIBLE);
		iv_calander = (ImageView) getActivity().findViewById(R.id.iv_calander);
		iv_calander.setVisibility(View.VISIBLE);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Hides the activity-level controls each time the screen resumes; onDestroyView reverses
		// exactly these three calls.
		ll_navigation.setVisibility(View.GONE);
		iv_menu.setVisibility(View.INVISIBLE);
		iv_calander.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ll_navigation.setVisibility(View.VISIBLE);
		iv_menu.setVisibility(View.VISIBLE);
		iv_calander.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_done:

			// Nothing is sent unless all three checks pass, and the online check comes after
			// validation, so an offline user still sees field errors first.
			if (checkValidation()) {
				if (CommonUtils.isOnline(mContext)) {
					ServiceModel model = new ServiceModel();
					model.uid = CommonUtils.getPreferences(mContext, "user_id");
					model.name = CommonUtils.getPreferences(mContext,
							"user_name");
					model.mail = CommonUtils.getPreferences(mContext,
							"user_mail");
					// The model takes the raw field text while checkValidation compared trimmed
					// text, so leading or trailing spaces are sent as typed.
					model.current_pass = et_old_pass.getText().toString();
					model.pass_pass1 = et_new_pass.getText().toString();
					model.pass_pass2 = et_confirm_pass.getText().toString();

					callChangePassApi(model);
				} else {
					CommonUtils
							.showAlert(
									mContext.getResources().getString(
											R.string.pls_check_ur_internet_connection),
									mContext);
				}
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Checks run in order and stop at the first failure, marking and focusing one field: old
	 * password blank after trimming, then new password blank, then confirm not equal to new after
	 * trimming; an old password of only spaces fails the first check.
	 */
	private boolean checkValidation() {
		if (et_old_pass.getText().toString().trim()
				.equalsIgnoreCase("")) {
			et_old_pass.setError("Please enter your old password.");
			et_old_pass.requestFocus();
			return false;
		} else if (et_new_pass.getText().toString().trim().equalsIgnoreCase("")) {
			et_new_pass.setError("Please enter your new password.");
			et_new_pass.requestFocus();
			return false;
		} else if (!et_confirm_pass
				.getText()
				.toString()
				.trim()
				.equals(et_new_pass.getText().toString().trim())) {
			et_new_pass.setError("Password mismatch.");
			et_new_pass.requestFocus();
			return false;
		} else {
			return true;
		}
	}

	private void callChangePassApi(ServiceModel model) {
		final ProgressDialog progressDialog = ProgressDialog.show(mContext, "",
				mContext.getString(R.string.please_wait));
		// For a stored user_id of 42 the URL is REQUEST_NEW_PASSWORD followed by 42.json.
		String url = UrlConstants.REQUEST_NEW_PASSWORD
				+ CommonUtils.getPreferences(mContext, "user_id")
				+ ".json";

		// Gson turns the model's fields into a JSON object for the request body; the cast holds
		// because a plain object serializes to an object tree.
		JsonObject postData = (JsonObject) (new Gson())
				.toJsonTree(model);

		Log.i(TAG, ":::url:::" + url);

		// The stored login_token goes out as the CSRF header alongside the JSON content type, and
		// the reply is parsed back into a ServiceModel.
		Ion.with(mContext)
				.load(url)
				.setTimeout(UrlConstants.CONNECTION_TIME_OUT)
				.addHeader(UrlConstants.CONTENT_TYPE,
						UrlConstants.APPLICATION_JSON)
				.addHeader(
						UrlConstants.X_CSRF_TOKEN,
						CommonUtils.getPreferences(mContext,
								"login_token")).setJsonObjectBody(postData)
				.as(new TypeToken<ServiceModel>() {
				}).setCallback(new FutureCallback<ServiceModel>() {
					@Override
					public void onCompleted(Exception e, ServiceModel response) {
						Log.i(TAG,
								":::response data:::"
										+ new Gson().toJson(response));

						// Dismissed before the branch so the dialog closes on success and failure
						// alike. Nothing else is done once the user has left the screen.
						progressDialog.dismiss();
						if (!isAdded()) return;
						// Success means the reply's uid equals the stored user_id ignoring case; a
						// null reply or a missing uid falls to the else branch, where a toast
						// appears only if Ion passed an exception.
						if (response != null && response.uid != null && response.uid.equalsIgnoreCase(CommonUtils.getPreferences(mContext, "user_id"))) {
							Toast.makeText(getActivity(),
									"Password changed successfully.",
									Toast.LENGTH_SHORT).show();
							getActivity().onBackPressed();
						} else {
							if (e != null) {
								e.printStackTrace();
								Toast.makeText(mContext,
										getString(R.string.server_error),
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});

	}
}
