/*
 * Shows a list of education entries grouped under day headers, fetched for a window of weeks
 * chosen by swiping. The query depends on two fields, arg and counter. onCreateView seeds them
 * either for a calendar-picked date or for the default view, and each swipe listener rewrites them
 * before calling callAppClinicalCasesApi. That method parses the JSON array into models, marks
 * which rows start a new day, sets the week label, and installs the adapter and row-click handler.
 * A row tap opens DetailsOfPresentationFragment with that row's fields, and pull-to-refresh
 * re-runs the query with the current arg.
 */
package com.ralrinia.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ralrinia.R;
import com.ralrinia.activity.HomeActivity;
import com.ralrinia.adapters.EducationalStickyAdapter;
import com.ralrinia.calander.CalendarAdapter;
import com.ralrinia.constants.AppConstants;
import com.ralrinia.models.AppTodayModel;
import com.ralrinia.sticky.StickyListHeadersListView;
import com.ralrinia.utils.CommonUtils;
import com.ralrinia.utils.OnSwipeTouchListener;
import com.ralrinia.webservices.UrlConstants;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClinicalCasesFragment extends Fragment implements
		View.OnClickListener {

	private String TAG = ClinicalCasesFragment.class.getSimpleName();
	private View view;
	private TextView tv_header;
	private Context mContext;
	private StickyListHeadersListView lv_home;
	private LinearLayout llFooterTab;
	private ImageView iv_calander;
	private EducationalStickyAdapter adapter;
	private TextView tvEmptyView;
	private TextView tvHiddenText;
	private SwipeRefreshLayout swipeRefresh;
	/**
	 * Query text placed before args[1]; empty means the endpoint's default window, otherwise it
	 * names a week range and ends in & so it joins the next parameter.
	 */
	private String arg = "";
	/**
	 * Week offset used by the swipe listeners; in calendar mode it holds the upper bound of the
	 * range last requested.
	 */
	private int counter = 0;
	/**
	 * Replaced on every successful load; the row-click handler reads this field at click time, so
	 * it indexes the same list the adapter was built from.
	 */
	private ArrayList<AppTodayModel> arrayList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_clinic_cases, container,
				false);
		mContext = getActivity();
		findIds();
		// Swaps the sliding menu to the education drawer layout, then turns off swiping for it.
		HomeActivity.menu.setMenu(R.layout.drawer_education);
		CommonUtils.setEducationIDS(getActivity());
		HomeActivity.menu.setSlidingEnabled(false);

		// In calendar mode the first request covers week offsets 0 to 1 from
		// CalendarAdapter.dateNew and counter is left at 1, so a left swipe asks for 1 to 2 next;
		// otherwise arg starts empty.
		if (CommonUtils.getPreferencesBoolean(mContext, AppConstants.PREF_IS_CALENDER)) {
			counter = 0;

			arg = "args[0]=" + CalendarAdapter.dateNew + "+"
					+ String.valueOf(counter) + "week--"
					+ CalendarAdapter.dateNew + "+"
					+ String.valueOf(counter + 1) + "week&";

			counter = counter + 1;
			if (CommonUtils.isOnline(mContext)) {
				callAppClinicalCasesApi();
			} else {
				CommonUtils.showAlert(getResources().getString(
						R.string.pls_check_ur_internet_connection), mContext);
			}
			// Only one of the two swipe listeners is attached, chosen by the same preference, for
			// both the list and its empty view.
			swipeListViewOnCal();
		} else {
			counter = 0;
			arg = "";
			if (CommonUtils.isOnline(mContext)) {
				callAppClinicalCasesApi();
			} else {
				CommonUtils.showAlert(getResources().getString(
						R.string.pls_check_ur_internet_connection), mContext);
			}
			swipeListView();
		}

		return view;
	}

	private void findIds() {

		lv_home = (StickyListHeadersListView) view.findViewById(R.id.lv_home);
		tvEmptyView = (TextView) view.findViewById(R.id.tvEmptyView);

		tv_header = (TextView) getActivity().findViewById(R.id.tv_header);

		llFooterTab = (LinearLayout) getActivity().findViewById(
				R.id.llFooterTab);
		llFooterTab.setVisibility(View.VISIBLE);

		iv_calander = (ImageView) getActivity().findViewById(R.id.iv_calander);
		iv_calander.setVisibility(View.VISIBLE);
		tvHiddenText = (TextView) view.findViewById(R.id.tvHiddenText);

		tv_header.setText("Clinical Cases");

		swipeRefresh = (SwipeRefreshLayout) view
				.findViewById(R.id.swipeRefresh);

		swipeRefresh
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						if (CommonUtils.isOnline(mContext)) {
							callAppClinicalCasesApi();
						} else {
							CommonUtils
									.showAlert(
											getResources()
													.getString(
															R.string.pls_check_ur_internet_connection),
											mContext);
						}

						// The spinner is cleared straight away rather than when the response
						// arrives; the progress dialog covers the wait instead.
						swipeRefresh.setRefreshing(false);
					}
				});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		default:
			break;
		}

	}

	private void swipeListView() {
		lv_home.setOnTouchListener(onSwipeTouchListener);
		tvEmptyView.setOnTouchListener(onSwipeTouchListener);
	}

	private void swipeListViewOnCal() {

		lv_home.setOnTouchListener(onSwipeTouchListenerNew);
		tvEmptyView.setOnTouchListener(onSwipeTouchListenerNew);
	}

	private void callAppClinicalCasesApi() {

		final ProgressDialog progressDialog = ProgressDialog.show(mContext, "",
				mContext.getString(R.string.please_wait));

		// arg already ends in & when set, so a calendar window gives
		// ?args[0]=<date>+0week--<date>+1week&args[1]=167518.
		String url = UrlConstants.APP_EDUCATION + "?" + arg
				+ "args[1]=167518";

		Log.i(TAG, ":::url:::" + url);

		Ion.with(mContext)
				.load(url)
				.setTimeout(UrlConstants.CONNECTION_TIME_OUT)
				.addHeader(UrlConstants.CONTENT_TYPE,
						UrlConstants.APPLICATION_JSON)
				.asString()
				.setCallback(new FutureCallback<String>() {
					@Override
					public void onCompleted(Exception e, String result) {

						progressDialog.dismiss();
						// Results arriving after the fragment is detached are dropped, since later
						// steps use getResources and the activity.
						if (!isAdded()) return;
						if (result != null) {

							try {

								// A body that is not a JSON array, or any element missing a key
								// read with getString, throws JSONException and skips the whole
								// update, leaving the previous list on screen; only location may
								// be absent, and then it becomes empty.
								JSONArray jsonArray = new JSONArray(result);

								arrayList = new ArrayList<AppTodayModel>();

								int temp = -1;
								for (int j = 0; j < jsonArray.length(); j++) {

									JSONObject dataObject = jsonArray
											.getJSONObject(j);

									AppTodayModel model = new AppTodayModel();
									model.staff_pic = dataObject
											.getString("staff_pic");
									model.staff_title = dataObject
											.getString("staff_title");
									model.full_name = dataObject
											.getString("full_name");
									model.name = dataObject.getString("name");
									model.date = dataObject.getString("date");
									model.time = dataObject.getString("time");
									model.details = dataObject
											.getString("details");
									model.status = dataObject
											.getString("status");
									model.type = dataObject.getString("type");
									model.file_attached = dataObject
											.getString("file_attached");
									model.location = dataObject.optString("location");

									// The date may contain HTML, so it is rendered through the
									// hidden TextView to get plain text before the day number is
									// parsed.
									tvHiddenText.setText(Html
											.fromHtml(model.date));
									Log.e(TAG,
											"text from html >>>>>>>>>>>>>> \n\n "
													+ tvHiddenText.getText()
															.toString()
													+ "\n\n");
									// -2 marks a row with no date text; such rows never get a
									// header and leave temp unchanged.
									int current = -2;
									if (tvHiddenText.getText().toString().trim()
											.length() != 0) {
										current = getDateByGivenGate(tvHiddenText
												.getText().toString().trim());
									}

									// clear old date
									tvHiddenText.setText("");
									// show a section header whenever the day changes
									if (current != -2) {
										// temp starts at -1, so the first dated row gets a header
										// unless its day parses as -1; days 5, 5, 6 give
										// isShowHeader 1, 0, 1.
										if (temp != current) {
											temp = current;
											model.isShowHeader = "1";
										} else if (temp == current) {
											model.isShowHeader = "0";
										}
									} else {

										Log.e(TAG, "current day is -2");
										model.isShowHeader = "0";
									}

									arrayList.add(model);

								}

								try {

									// The week label is derived from the first row's plain-text
									// date only; an empty result leaves the previous label
									// unchanged.
									if (arrayList.size() != 0
											&& arrayList.get(0).date != null) {
										String str = String
												.valueOf(Html
														.fromHtml(arrayList
																.get(0).date));
										HomeActivity.tv_week
												.setText("<  Week of "
														+ CommonUtils
																.weekFirstDay(str)
														+ "  >");
										Log.e(TAG, "Week of "
												+ HomeActivity.tv_week.getText()
														.toString());
									}

									adapter = new EducationalStickyAdapter(
											mContext, arrayList);

									lv_home.setAdapter(adapter);
									lv_home.setEmptyView(tvEmptyView);

									lv_home.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> arg0, View view,
												int possision, long id) {

											// The details screen replaces content_frame and is put
											// on the back stack so Back returns to this list;
											// PROGRAM is fixed text rather than a row field.
											FragmentTransaction ft = getActivity()
													.getSupportFragmentManager()
													.beginTransaction();
											Fragment fragment = new DetailsOfPresentationFragment();
											Bundle bundle = new Bundle();

											bundle.putString("NAME",
													arrayList.get(possision).full_name);
											bundle.putString("DATE",
													arrayList.get(possision).date);
											bundle.putString("name",
													arrayList.get(possision).name);
											bundle.putString("TIME",
													arrayList.get(possision).time);
											bundle.putString("TITLE",
													arrayList.get(possision).staff_title);
											bundle.putString("PROGRAM",
													"Educational Program");
											bundle.putString("DETAILS",
													arrayList.get(possision).details);
											bundle.putString("STATUS",
													arrayList.get(possision).status);
											bundle.putString("PICTURE",
													arrayList.get(possision).staff_pic);
											bundle.putString("FILEATTACHED",
													arrayList.get(possision).file_attached);

											fragment.setArguments(bundle);

											ft.replace(R.id.content_frame,
													fragment);
											ft.addToBackStack(null);
											ft.commit();
										}
									});

								} catch (Exception expMessage) {
									expMessage.printStackTrace();
								}

							} catch (JSONException expMessage) {
								expMessage.printStackTrace();
							}

						} else {

							// With a null result the list stays as it was; the server-error toast
							// appears only when Ion passed an exception.
							if (e != null) {
								e.printStackTrace();
								CommonUtils
										.showToast(
												getResources().getString(
														R.string.server_error),
												mContext);
							}
						}
					}
				});
	}

	// Reads the leading number of the part after each comma-separated pair.
	public int getDateByGivenGate(String givenDate) {
		int returnDate = 0;

		// Tokens are taken two at a time and only the second of each pair is inspected: "Tue, 5
		// March" splits into "Tue" and " 5 March", whose first word 5 is returned; with more pairs
		// the last one parsed wins.
		StringTokenizer stx = new StringTokenizer(givenDate, ",");

		while (stx.hasMoreTokens()) {
			stx.nextToken();
			String temp = stx.hasMoreTokens() ? stx.nextToken() : "";

			StringTokenizer dateStx = new StringTokenizer(temp.trim(), " ");
			if (dateStx.hasMoreTokens()) {
				String tempDate = dateStx.nextToken();

				try {
					// A non-numeric first word, such as a month name, sets the result to 0, and
					// input with no second part returns 0.
					returnDate = Integer.parseInt(tempDate);
				} catch (Exception e) {
					returnDate = 0;
					e.printStackTrace();
				}
				Log.e(TAG, "return number : >>>>" + tempDate);
			}
		}

		return returnDate;
	}

	/**
	 * Default-view swipes, where an empty arg stands for the default window and sits between the
	 * ranges -1..0 and 0..1.
	 */
	OnSwipeTouchListener onSwipeTouchListener = new OnSwipeTouchListener(
			mContext) {

		public void onSwipeTop() {
		}

		public void onSwipeRight() {
			// From the empty start a left swipe requests Monday+0..1 with counter 1; a right swipe
			// from that exact range returns to the empty arg with counter 0 instead of stepping to
			// -1..0.
			if (arg
					.equalsIgnoreCase("args[0]=Monday+0week--Monday+1week&")) {
				arg = "";
				counter = 0;
				if (CommonUtils.isOnline(mContext)) {
					callAppClinicalCasesApi();
				} else {
					CommonUtils.showAlert(getResources().getString(
							R.string.pls_check_ur_internet_connection),
							mContext);
				}
			} else {
				// Otherwise the window steps back one week: from Monday+1..2 with counter 2,
				// counter becomes 1 and the request is Monday+0..1; from the empty start it
				// becomes -2..-1 with counter -1.
				counter--;
				arg = "args[0]=Monday+" + String.valueOf(counter - 1)
						+ "week--Monday+" + String.valueOf(counter) + "week&";
				if (CommonUtils.isOnline(mContext)) {
					callAppClinicalCasesApi();
				} else {
					CommonUtils.showAlert(getResources().getString(
							R.string.pls_check_ur_internet_connection),
							mContext);
				}
			}

		}

		public void onSwipeLeft() {

			// The range counter..counter+1 is built first; when it is -1..0 (counter -1) the
			// listener resets to the empty arg instead, so stepping forward from -2..-1 returns to
			// the default window.
			arg = "args[0]=Monday+" + String.valueOf(counter) + "week--Monday+"
					+ String.valueOf(counter + 1) + "week&";
			if (arg
					.equalsIgnoreCase("args[0]=Monday+-1week--Monday+0week&")) {
				arg = "";
				counter = 0;
				if (CommonUtils.isOnline(mContext)) {
					callAppClinicalCasesApi();
				} else {
					CommonUtils.showAlert(getResources().getString(
							R.string.pls_check_ur_internet_connection),
							mContext);
				}
			} else {
				counter = counter + 1;
				if (CommonUtils.isOnline(mContext)) {
					callAppClinicalCasesApi();
				} else {
					CommonUtils.showAlert(getResources().getString(
							R.string.pls_check_ur_internet_connection),
							mContext);
				}
			}

		}

		public void onSwipeBottom() {
		}

	};

	/**
	 * Calendar-mode swipes always request an explicit range relative to CalendarAdapter.dateNew,
	 * read at swipe time, with no empty reset; counter is the upper bound of the current range.
	 */
	OnSwipeTouchListener onSwipeTouchListenerNew = new OnSwipeTouchListener(
			mContext) {

		public void onSwipeTop() {
		}

		public void onSwipeRight() {
			// Right from range 1..2 (counter 2) lowers counter to 1 and requests 0..1.
			counter--;
			arg = "args[0]=" + CalendarAdapter.dateNew + "+"
					+ String.valueOf(counter - 1) + "week--"
					+ CalendarAdapter.dateNew + "+" + String.valueOf(counter)
					+ "week&";
			if (CommonUtils.isOnline(mContext)) {
				callAppClinicalCasesApi();
			} else {
				CommonUtils.showAlert(getResources().getString(
						R.string.pls_check_ur_internet_connection), mContext);
			}

		}

		public void onSwipeLeft() {

			// Left from range 0..1 (counter 1) requests 1..2 and then raises counter to 2.
			arg = "args[0]=" + CalendarAdapter.dateNew + "+"
					+ String.valueOf(counter) + "week--"
					+ CalendarAdapter.dateNew + "+"
					+ String.valueOf(counter + 1) + "week&";
			counter = counter + 1;
			if (CommonUtils.isOnline(mContext)) {
				callAppClinicalCasesApi();
			} else {
				CommonUtils.showAlert(getResources().getString(
						R.string.pls_check_ur_internet_connection), mContext);
			}

		}

		public void onSwipeBottom() {
		}

	};

	@Override
	public void onResume() {

		super.onResume();
	}

}
