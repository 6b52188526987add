/*
 * Shows today's appointments in a plain list, fetched once when the view is created and again on
 * pull-to-refresh. callAppTodayAPI loads a JSON array with Ion, builds AppTodayModel rows, flags
 * the first row of each day through getDateByGivenGate, sets the activity's week label and
 * replaces the adapter. While this view exists, the activity's navigation bar is hidden and the
 * footer tabs are shown, all greyed out.
 */
package com.ralrinia.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ralrinia.R;
import com.ralrinia.activity.HomeActivity;
import com.ralrinia.adapters.HomeAdapter;
import com.ralrinia.models.AppTodayModel;
import com.ralrinia.utils.CommonUtils;
import com.ralrinia.webservices.UrlConstants;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener {

	private String TAG = HomeFragment.class.getSimpleName();

	private View view;
	private ListView lv_home;
	private Context mContext;
	private TextView tv_header, tvHiddenText;
	private SwipeRefreshLayout swipeRefresh;
	private ImageView iv_calander;
	private TextView tvEmptyView;
	private LinearLayout llFooterTab;
	private LinearLayout ll_navigation, ll_week, ll_education, ll_clinics, ll_oncalls, ll_teams;

	/**
	 * Replaced with a new list on each successful response.
	 */
	private ArrayList<AppTodayModel> arrayList = new ArrayList<AppTodayModel>();

	/**
	 * Never set to anything but the empty string here, so the request URL is APP_TODAY alone.
	 */
	private String arg = "";
	private HomeAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_home, container, false);
		
		mContext = getActivity();
		findIds();
		
		// Swaps the shared sliding menu to the home drawer layout and disables sliding while this
		// screen is shown.
		HomeActivity.menu.setMenu(R.layout.menu_drawer_item);
		CommonUtils.setHomeItemsIDS(getActivity());
		HomeActivity.menu.setSlidingEnabled(false);

		arg = "";
		if (CommonUtils.isOnline(mContext)) {
			callAppTodayAPI();
		}else {
			CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
		}

		return view;
	}

	private void findIds() {
		
		/* while home fragment navigation bar should gone below */
		ll_navigation = (LinearLayout) getActivity().findViewById(R.id.ll_navigation);
		
		lv_home = (ListView) view.findViewById(R.id.lv_home);
		tv_header = (TextView) getActivity().findViewById(R.id.tv_header);
		tvHiddenText = (TextView) view.findViewById(R.id.tvHiddenText);
		tvEmptyView = (TextView) view.findViewById(R.id.tvEmptyView);
		
		tv_header.setText("Today");
		
		ll_week = (LinearLayout) getActivity().findViewById(R.id.ll_week);
		ll_education = (LinearLayout) getActivity().findViewById(R.id.ll_education);
		ll_clinics = (LinearLayout) getActivity().findViewById(R.id.ll_clinics);
		ll_oncalls = (LinearLayout) getActivity().findViewById(R.id.ll_oncalls);
		ll_teams = (LinearLayout) getActivity().findViewById(R.id.ll_teams);
		
		// All five tab backgrounds are set to grey, so no tab looks selected on this screen.
		ll_week.setBackgroundColor(getResources().getColor(R.color.grey));
		ll_education.setBackgroundColor(getResources().getColor(R.color.grey));
		ll_clinics.setBackgroundColor(getResources().getColor(R.color.grey));
		ll_oncalls.setBackgroundColor(getResources().getColor(R.color.grey));
		ll_teams.setBackgroundColor(getResources().getColor(R.color.grey));

		llFooterTab = (LinearLayout) getActivity().findViewById(R.id.llFooterTab);
		llFooterTab.setVisibility(View.VISIBLE);

		iv_calander = (ImageView) getActivity().findViewById(R.id.iv_calander);
		// The calendar icon is hidden here; HaweraFragment makes it visible again in its own
		// findIds.
		iv_calander.setVisibility(View.GONE);
		
		swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				if (CommonUtils.isOnline(mContext)) {
					callAppTodayAPI();
				}else {
					CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
				}
				
				// The request is asynchronous, so the spinner stops immediately and the progress
				// dialog covers the wait.
				swipeRefresh.setRefreshing(false);
			} 
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Hidden on every resume and made visible again in onDestroyView, so the bar returns once
		// this view goes away.
		ll_navigation.setVisibility(View.GONE);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ll_navigation.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void callAppTodayAPI() {
		// Shown before the request and dismissed first in the callback, whether the request
		// succeeded or failed.
		final ProgressDialog progressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.please_wait));

		String url = UrlConstants.APP_TODAY + arg;
		Log.i(TAG, ":::url:::" + url);

		Ion.with(mContext).load(url).setTimeout(UrlConstants.CONNECTION_TIME_OUT)
		.addHeader(UrlConstants.CONTENT_TYPE, (UrlConstants.APPLICATION_JSON)).asString()
		.setCallback(new FutureCallback<String>() {
			
			@Override
			public void onCompleted(Exception e, String result) {
				progressDialog.dismiss();
				// A response that arrives after the fragment is detached is ignored once the
				// dialog has been dismissed.
				if (!isAdded()) return;
				if (result != null) {
					try {
						JSONArray jsonArray = new JSONArray(result);
						// The new list is assigned before parsing; if a getString call below
						// throws because a key is missing, the adapter keeps showing the earlier
						// list.
						arrayList = new ArrayList<AppTodayModel>();
						// Day number of the last dated row; a different value marks the start of a
						// new day.
						int currentDate = -1; // -1 nothing, >0 : some numeric
												// value (date)

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject objItem = jsonArray.getJSONObject(i);
							AppTodayModel appTodayModel = new AppTodayModel();
							appTodayModel.staff_pic = objItem.getString("staff_pic");
							appTodayModel.staff_title = objItem.getString("staff_title");
							appTodayModel.full_name = objItem.getString("full_name");
							appTodayModel.date = objItem.getString("date");
							appTodayModel.time = objItem.getString("time");
							appTodayModel.location = objItem.getString("location");
							appTodayModel.activity = objItem.getString("activity");
							
							int thisCurrentItemDate = -2; // -2: makes sure that
															// service has not
															// returned empty
															// values
							tvHiddenText.setText(Html.fromHtml(appTodayModel.date)); // date
																						// in
																						// html
																						// converted to
																						// textview

							Log.e(TAG, "text from html >>>>>>>>>>>>>> \n\n " + tvHiddenText.getText().toString() + "\n\n");
							// The HTML date has just been rendered to plain text in the hidden
							// view. Only non-blank text is parsed, and the view is cleared again
							// right after.
							if (tvHiddenText.getText().toString().trim().length() != 0) {
								thisCurrentItemDate = getDateByGivenGate(tvHiddenText.getText().toString().trim());
							}

							tvHiddenText.setText("");

							/* if date is not empty */
							if (thisCurrentItemDate != -2) {
								// Day numbers 5, 5, 6 give headers "1", "0", "1"; an undated row
								// gets "0" and leaves currentDate unchanged.
								if (currentDate != thisCurrentItemDate) {
									appTodayModel.isShowHeader = "1";
									currentDate = thisCurrentItemDate;
								} else if (currentDate == thisCurrentItemDate) {
									appTodayModel.isShowHeader = "0";
								}

							} else /* if date empty */{
								Log.e(TAG, "current day is -2");
								appTodayModel.isShowHeader = "0";
							}

							 Log.e(TAG, "\n\n   appTodayModel.date "+appTodayModel.date+"\n \n appTodayModel.time "+appTodayModel.time+" "+i+"\n \n" );

							arrayList.add(appTodayModel);
						}

						// The week label comes from the first row's plain date via
						// CommonUtils.weekFirstDay; with no rows it is left unchanged.
						if (arrayList.size() > 0) {
							if (arrayList.get(0).date != null) {
								String text = String.valueOf(Html.fromHtml(arrayList.get(0).date));

								HomeActivity.tv_week.setText("<  Week of "+ (CommonUtils.weekFirstDay(text)) + "  >");
								Log.e(TAG, "Week of " + HomeActivity.tv_week.getText().toString());
							}
						}

						adapter = new HomeAdapter(mContext, R.layout.row_home_list, arrayList);
						lv_home.setAdapter(adapter);
						// The empty view appears when the array had no objects.
						lv_home.setEmptyView(tvEmptyView);
					} catch (JSONException jsonException) {
						jsonException.printStackTrace();
					}
				} else if (e != null) {
					e.printStackTrace();
					CommonUtils.showToast(getResources().getString(R.string.server_error), mContext);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {

		default:
			break;
		}
	}
	
	/* here getDate from currentItem of given Date */
	public int getDateByGivenGate(String date) {
		// Uses the same pairwise parsing as HaweraFragment's getDateByGivenGate: "Monday, 12
		// March, 2018" returns 12. Text with no comma, or a non-numeric first word, gives 0, and a
		// later pair overwrites an earlier day.
		int day = 0;
		StringTokenizer stringTokenizer = new StringTokenizer(date, ",");
		while (stringTokenizer.hasMoreTokens()) {
			stringTokenizer.nextToken();
			// An odd token count ends the loop here, leaving day at its last parsed value.
			if (!stringTokenizer.hasMoreTokens()) break;
			String token = stringTokenizer.nextToken();
			StringTokenizer secondTokenizer = new StringTokenizer(token.trim(), " ");
			if (secondTokenizer.hasMoreTokens()) {
				token = secondTokenizer.nextToken();
				try {
					day = Integer.parseInt(token);
				} catch (Exception exception) {
					day = 0;
					exception.printStackTrace();
				}

				Log.e(TAG, "return number : >>>>" + token);
			}
		}
		return day;
	}
}
