/*
 * Shows a week of cardiology clinic entries in a sticky-header list, fetched with Ion from
 * UrlConstants.APP_CLINICS. onCreateView chooses one of two swipe listeners from the
 * PREF_IS_CALENDER preference: calendar mode counts weeks from CalendarAdapter.dateNew, and the
 * other mode counts from Monday. Both listeners share the arg and counter fields, rewrite arg to a
 * week range and call callAppCardiologyApi. That method appends arg to the url, parses the JSON
 * array into AppTodayModel rows, marks the first row of each day as a header and installs a new
 * adapter. An offline device gets an alert instead of a request.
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
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ralrinia.R;
import com.ralrinia.activity.HomeActivity;
import com.ralrinia.adapters.SubClinicStickyAdapter;
import com.ralrinia.calander.CalendarAdapter;
import com.ralrinia.constants.AppConstants;
import com.ralrinia.listeners.DrawerListener;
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

public class CardiologySuiteFragment extends Fragment implements View.OnClickListener,DrawerListener,StickyListHeadersListView.OnHeaderClickListener,StickyListHeadersListView.OnStickyHeaderOffsetChangedListener,StickyListHeadersListView.OnStickyHeaderChangedListener {
	private StickyListHeadersListView lv_home;
	private View view;  
	private Context mContext;
	private TextView tv_header,tvEmptyView,tvHiddenText;
	private ImageView iv_calander;
	/**
	 * Query prefix placed before args[1]. When set it always ends with &, and an empty string
	 * makes the request carry args[1] alone.
	 */
	private String arg;
	private LinearLayout llFooterTab;
	private SubClinicStickyAdapter adapter;
	private ArrayList<AppTodayModel> arrayList;
	private String TAG =  CardiologySuiteFragment.class.getSimpleName();
	private SwipeRefreshLayout swipeRefresh;
	/**
	 * Week offset shared by both swipe listeners. In calendar mode it always equals the second
	 * offset written into arg, and Monday mode resets it to 0 whenever arg returns to empty.
	 */
	private int counter=0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_education_sticky, container, false);
		mContext=getActivity();
		findIds();
		// HomeActivity.menu is static and shared with the host, so this fragment swaps its drawer
		// layout and turns sliding off for the whole activity.
		HomeActivity.menu.setMenu(R.layout.drawer_clinic);
		HomeActivity.menu.setSlidingEnabled(false);
		CommonUtils.setClinicIDS(getActivity());
		// The stored preference picks the mode. Calendar weeks count from CalendarAdapter.dateNew;
		// otherwise the first load uses the server's default week and later swipes count from
		// Monday.
		if (CommonUtils.getPreferencesBoolean(mContext, AppConstants.PREF_IS_CALENDER))
		{
			counter=0;
			arg="args[0]="+ CalendarAdapter.dateNew +"+"+String.valueOf(counter)+"week--"+ CalendarAdapter.dateNew +"+"+String.valueOf(counter+1)+"week&";  // args[0]=Monday+0week--Monday+1week&   weeknumber
			// counter becomes 1, the end offset of the range just built, so the first left swipe
			// asks for weeks 1 to 2.
			counter++;
			if (CommonUtils.isOnline(mContext)) {
				callAppCardiologyApi();
			} else {
				CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
			}
			swipeListViewOnCal();
		}
		else {
			counter=0;
			// An empty arg leaves the choice of week to the server default.
			arg="";
			if (CommonUtils.isOnline(mContext)) {
				callAppCardiologyApi();
			} else {
				CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
			}
			swipeListView();
		}
		return view;
	}

	private void findIds() {
		lv_home=(StickyListHeadersListView) view.findViewById(R.id.lv_home);
		tvEmptyView = (TextView)view.findViewById(R.id.tvEmptyView);
		// tv_header, llFooterTab and iv_calander come from the host activity's layout, not this
		// fragment's view, so the activity must contain them or the following setter calls throw.
		tv_header=(TextView) getActivity().findViewById(R.id.tv_header);
		llFooterTab=(LinearLayout)getActivity().findViewById(R.id.llFooterTab);
		llFooterTab.setVisibility(View.VISIBLE);
		iv_calander=(ImageView)getActivity().findViewById(R.id.iv_calander);
		tvHiddenText=(TextView)view.findViewById(R.id.tvHiddenText);
		iv_calander.setVisibility(View.VISIBLE);
		tv_header.setText("Cardiology Suite");
		swipeRefresh=(SwipeRefreshLayout)view.findViewById(R.id.swipeRefresh);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(){
				// A refresh reuses the current arg and counter, so it reloads the week already on
				// screen.
				if (CommonUtils.isOnline(mContext)) {
					callAppCardiologyApi();
				} else {
					CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
				}
				// Stops the swipe spinner at once, without waiting for the asynchronous response;
				// the progress dialog covers the load instead.
				swipeRefresh.setRefreshing(false);
			}});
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
		v.getId();
	}

	/**
	 * Calendar-mode listener, with no bound on counter in either direction. A left swipe with
	 * counter 1 builds dateNew+1week--dateNew+2week and leaves counter at 2.
	 */
	OnSwipeTouchListener onSwipeTouchListenerNew = new OnSwipeTouchListener(mContext) {
		@Override
		public void onSwipeLeft() {
			arg="args[0]="+CalendarAdapter.dateNew +"+"+String.valueOf(counter)+"week--"+CalendarAdapter.dateNew +"+"+String.valueOf(counter+1)+"week&";
			counter++;
			if (CommonUtils.isOnline(mContext)) {
				callAppCardiologyApi();
			} else {
				CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
			}
		}

		@Override
		public void onSwipeRight() {
			// Decrementing first keeps counter equal to the range end. With counter 3 (weeks 2 to
			// 3 shown), it becomes 2 and arg asks for weeks 1 to 2.
			counter--;
			arg="args[0]="+CalendarAdapter.dateNew +"+"+String.valueOf(counter-1)+"week--"+CalendarAdapter.dateNew +"+"+String.valueOf(counter)+"week&";
			if (CommonUtils.isOnline(mContext)) {
				callAppCardiologyApi();
			} else {
				CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
			}


		}

		@Override
		public void onSwipeTop() {
		}

		@Override
		public void onSwipeBottom() {
		}
	};

	/**
	 * Monday-mode listener. The default week (empty arg) acts as offset 0, and the range -1 to 0
	 * is never requested because the default takes its place.
	 */
	OnSwipeTouchListener onSwipeTouchListener = new OnSwipeTouchListener(mContext) {
		@Override
		public void onSwipeLeft() {
			// From the default, a left swipe builds weeks 0 to 1 and counter becomes 1. From
			// counter -1 (weeks -2 to -1 shown), it builds -1 to 0, which matches the check and
			// resets to the default instead.
			arg="args[0]=Monday+"+String.valueOf(counter)+"week--Monday+"+String.valueOf(counter+1)+"week&";
			if(!arg.equalsIgnoreCase("args[0]=Monday+-1week--Monday+0week&")){
				counter++;
				if (CommonUtils.isOnline(mContext)) {
					callAppCardiologyApi();
				} else {
					CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
				}
			}
			else{
				arg="";       						// Default if move back.
				counter=0;
				if (CommonUtils.isOnline(mContext)) {
					callAppCardiologyApi();
				} else {
					CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
				}
			}
		}

		@Override
		public void onSwipeRight() {
			// A right swipe from weeks 0 to 1 returns to the default. From the default (empty arg,
			// counter 0) it sets counter to -1 and asks for -2 to -1. From weeks 1 to 2 (counter
			// 2) it asks for 0 to 1.
			if(!arg.equalsIgnoreCase("args[0]=Monday+0week--Monday+1week&")){
				counter--;
				arg="args[0]=Monday+"+String.valueOf(counter-1)+"week--Monday+"+String.valueOf(counter)+"week&";
				if (CommonUtils.isOnline(mContext)){
					callAppCardiologyApi();
				} else {
					CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
				}
			}else{
				arg="";       						// Default if move back.
				counter=0;
				if (CommonUtils.isOnline(mContext)) {
					callAppCardiologyApi();
				} else {
					CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
				}
			}
		}

		@Override
		public void onSwipeTop() {
		}

		@Override
		public void onSwipeBottom() {
		}
	};

	/**
	 * Also attached to the empty view, so swipes still change the week when a range has no
	 * entries.
	 */
	private void swipeListView() {
		lv_home.setOnTouchListener(onSwipeTouchListener);
		tvEmptyView.setOnTouchListener(onSwipeTouchListener);
	}

	private void swipeListViewOnCal() {
		lv_home.setOnTouchListener(onSwipeTouchListenerNew);
		tvEmptyView.setOnTouchListener(onSwipeTouchListenerNew);
	}

	@Override
	public void setMenuItem(SlidingMenu menu) {
		// Sets drawer_education, a different layout from the drawer_clinic that onCreateView puts
		// on the same static menu.
		menu.setMenu(R.layout.drawer_education);		
	}
	private void callAppCardiologyApi() {
		// Each call opens its own dialog and its callback dismisses that one, so overlapping
		// swipes each show and close one dialog.
		final ProgressDialog progressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.please_wait));
		// Because arg ends with &, args[1] appends cleanly. With an empty arg the query is just
		// args[1]=203675.
		final String url = UrlConstants.APP_CLINICS + "?"+arg+
				"args[1]=203675";
		Log.i(TAG, ":::url:::" + url);

		Ion.with(mContext)
				.load(url)
				.setTimeout(UrlConstants.CONNECTION_TIME_OUT)
				.addHeader(UrlConstants.CONTENT_TYPE, UrlConstants.APPLICATION_JSON)

				.asString()
				.setCallback(new FutureCallback<String>() {
					@Override
					public void onCompleted(Exception exception, String response) {
						// The dialog is dismissed before the isAdded check so it closes even after
						// the fragment has left its activity. No views are touched in that case.
						progressDialog.dismiss();
						if (!isAdded()) return;
						if(response != null){
							try {
								// The body must be a top-level JSON array, and getString throws on
								// any missing key, so one bad entry drops the whole response and
								// the previous list stays on screen.
								JSONArray jArrData = new JSONArray(response);
								arrayList =new ArrayList<AppTodayModel>();
								// -1 matches no parsed day, so the first row with a readable date
								// always gets a header.
								int previousDate=-1;
								int currentDate=-1;
								for(int i=0;i<jArrData.length();i++) {
									JSONObject jobj = jArrData.getJSONObject(i);

									AppTodayModel appTodayModel=new AppTodayModel();
									appTodayModel.staff_pic=jobj.getString("staff_pic");
									appTodayModel.staff_title=jobj.getString("staff_title");
									appTodayModel.full_name=jobj.getString("full_name");
									appTodayModel.date=jobj.getString("date");
									appTodayModel.time=jobj.getString("time");
									appTodayModel.activity=jobj.getString("activity");
									appTodayModel.name=jobj.getString("name");
									appTodayModel.status=jobj.getString("status");


									// Strip HTML from the date to read its day number
									tvHiddenText.setText(Html.fromHtml(appTodayModel.date));
									// A date that is empty once HTML is stripped becomes -2. Such
									// a row gets no header and does not update previousDate.
									if(tvHiddenText.getText().toString().trim().length()!=0){
										currentDate=getDateByGivenGate(tvHiddenText.getText().toString().trim());
									}else{
										currentDate=-2;
									}
									tvHiddenText.setText("");
									// Example: rows with days 12, 12, 13 get isShowHeader "1",
									// "0", "1". Only the day number is compared between
									// neighbouring rows.
									if(currentDate!=-2){
										if(previousDate!=currentDate){
											previousDate=currentDate;
											appTodayModel.isShowHeader="1";
										}else if(previousDate==currentDate){
											appTodayModel.isShowHeader="0";
										}
									}else{
										Log.e(TAG,"current day is -2" );
										appTodayModel.isShowHeader="0";
									}

									arrayList.add(appTodayModel);
								}
								try {

									// The week label is built from the first row only, after
									// stripping HTML. An empty response leaves the label unchanged
									// but still installs an empty adapter.
									if(arrayList.size()!=0 && arrayList.get(0).date!=null){
										String text= String.valueOf(Html.fromHtml(arrayList.get(0).date));

										HomeActivity.tv_week.setText("<  Week of "+ CommonUtils.weekFirstDay(text)+"  >");

										Log.e(TAG,"Week of "+HomeActivity.tv_week.getText().toString());
									}

									// Every successful response builds a new adapter, replacing
									// the previous list entirely.
									adapter=new SubClinicStickyAdapter(mContext, arrayList);
									lv_home.setAdapter(adapter);

									lv_home.setEmptyView(tvEmptyView);

								} catch (Exception e) {
									e.printStackTrace();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							// A null response without an exception shows nothing.
							if(exception!=null){
								exception.printStackTrace();
								CommonUtils.showToast(getResources().getString(R.string.server_error), mContext);
							}
						}
					}
				});
	}

	/**
	 * Splits the text on commas and, for each pair of tokens, parses the first space-separated
	 * word of the second token as an int. For "Monday, 12 March" it returns 12. For "Monday, 12
	 * March, 2018" the second pass skips " 2018" and finds no partner, so the result stays 12.
	 * Text without a comma gives 0, a non-numeric word sets 0, and a later pair overwrites an
	 * earlier one.
	 */
	public int getDateByGivenGate(String dateS) {
		int day = 0;

		StringTokenizer str = new StringTokenizer(dateS, ",");
		while (str.hasMoreTokens()) {
			str.nextToken(); // skip the weekday name
			String number = str.hasMoreTokens() ? str.nextToken() : "";
			StringTokenizer str_num = new StringTokenizer(number.trim()," ");
			if (str_num.hasMoreTokens()) {
				String dayToken = str_num.nextToken();
				try{
					day = Integer.parseInt(dayToken);
				}catch (Exception e){
					e.printStackTrace();
					day=0;
				}
				Log.e(TAG, "return number : >>>>" + dayToken);
			}

		}

		return day;
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Callbacks required by the implemented sticky-list interfaces; their bodies take no action.
	 */
	@Override
	public void onHeaderClick(
			StickyListHeadersListView stickyListHeadersListView, View view,
			int i, long l, boolean b){

	}

	@Override
	public void onStickyHeaderOffsetChanged(
			StickyListHeadersListView stickyListHeadersListView, View view,
			int i) {

	}

	@Override
	public void onStickyHeaderChanged(
			StickyListHeadersListView stickyListHeadersListView, View view,
			int i, long l) {

	}
}
