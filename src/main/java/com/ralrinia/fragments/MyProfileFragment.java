/*
 * Shows the user's profile read-only, filling name and email from stored preferences and the
 * picture through Picasso, and lets the user swap the on-screen picture for one from the camera or
 * gallery. onCreateView inflates the layout, then findIds binds this fragment's views and several
 * views of the host activity (header, navigation bar, calendar icon, footer), and
 * registerListeners wires the taps. Tapping the picture opens customDialog, whose choices call
 * captureImage to start an activity for a result, and onActivityResult loads the returned image by
 * request code. imageUri is shared state: captureImage sets it on the camera path and
 * onActivityResult reads it back. onResume hides the navigation bar and calendar icon, and
 * onDestroyView shows them again.
 */
package com.ralrinia.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrinia.R;
import com.ralrinia.activity.HomeActivity;
import com.ralrinia.utils.CircleTransformationWithoutBorder;
import com.ralrinia.utils.CommonUtils;
import com.squareup.picasso.Picasso;

public class MyProfileFragment extends Fragment implements OnClickListener{


	private View view;
	private LinearLayout llFooterTab;

	private ImageView iv_propic;
	private EditText et_name;
	private EditText et_email;
	private EditText et_phone;
	private EditText et_age;
	private EditText et_gender;
	private EditText et_address;
	private TextView tv_changepass;
	private TextView tv_save;

	private TextView tv_header;
	private Context mContext;
	private LinearLayout ll_navigation;
	private ImageView iv_calander;
     
	/**
	 * Request codes that let onActivityResult tell a camera launch (1) from a gallery pick (2).
	 */
	private final int PICTURE_RESULT = 1;
	private final int GALLERY_RESULT=2;
	/**
	 * Set only on the camera path, to the media store row the camera app writes the photo into
	 * through EXTRA_OUTPUT.
	 */
	private Uri imageUri;
	private ContentValues values;
	private Bitmap thumbnail;
	private String imageurl;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		view = inflater.inflate(R.layout.fragment_myprofile, container, false);

		// Cached for the preference reads in findIds, so it must be set before findIds runs.
		mContext=getActivity();
		
		// findIds runs first because registerListeners uses the fields it binds.
		findIds();
		registerListeners();
		HomeActivity.menu.setSlidingEnabled(false); //disable sliding menu in this fragment
		return view;
	}
	private void registerListeners() {
		tv_changepass.setOnClickListener(this);
		iv_propic.setOnClickListener(this);
	}

	private void findIds() {

		iv_propic=(ImageView)view.findViewById(R.id.iv_propic);

		et_name=(EditText)view.findViewById(R.id.et_name);
		et_email=(EditText)view.findViewById(R.id.et_email);
		et_phone=(EditText)view.findViewById(R.id.et_phone);
		et_age=(EditText)view.findViewById(R.id.et_age);
		et_gender=(EditText)view.findViewById(R.id.et_gender);
		et_address=(EditText)view.findViewById(R.id.et_address);
     
		tv_changepass=(TextView)(view.findViewById(R.id.tv_changepass));
		tv_save=(TextView)(view.findViewById(R.id.tv_save));
		
		// With the save button hidden and every field disabled and greyed below, the profile reads
		// as view-only.
		tv_save.setVisibility(View.GONE); //hide save button
		
		// These views belong to the host activity's layout, so they are looked up through
		// getActivity() rather than the inflated view.
		tv_header=(TextView)getActivity().findViewById(R.id.tv_header);
		tv_header.setText("My Profile");

		ll_navigation=(LinearLayout)getActivity().findViewById(R.id.ll_navigation);

		et_name.setEnabled(false);
		et_email.setEnabled(false);
		et_phone.setEnabled(false);
		et_age.setEnabled(false);
		et_gender.setEnabled(false);
		et_address.setEnabled(false);
		
		et_name.setTextColor(getResources().getColor(R.color.grey));
		et_email.setTextColor(getResources().getColor(R.color.grey));
		et_phone.setTextColor(getResources().getColor(R.color.grey));
		et_age.setTextColor(getResources().getColor(R.color.grey));
		et_gender.setTextColor(getResources().getColor(R.color.grey));
		et_address.setTextColor(getResources().getColor(R.color.grey));

		iv_calander=(ImageView)getActivity().findViewById(R.id.iv_calander);


		
		// The footer is shown each time this screen is built.
		llFooterTab = (LinearLayout) getActivity().findViewById(R.id.llFooterTab);
		llFooterTab.setVisibility(View.VISIBLE);
		
		iv_calander = (ImageView) getActivity().findViewById(R.id.iv_calander);
		iv_calander.setVisibility(View.VISIBLE);
		
		et_name.setText(CommonUtils.getPreferences(mContext, "user_name")); //set username to edittext
		et_email.setText(CommonUtils.getPreferences(mContext, "user_mail"));// set user email to edittext
		
		// The picture loads only when the stored value is non-null and non-empty; otherwise the
		// layout's default image stays. Picasso shows pro1 while loading, then crops the image to
		// a circle at 200 by 200 pixels.
		if(CommonUtils.getPreferences(mContext, "user_pic")!=null && !CommonUtils.getPreferences(mContext, "user_pic").equalsIgnoreCase("")){
			Picasso.with(getActivity()).load(CommonUtils.getPreferences(mContext, "user_pic"))
			.transform(new CircleTransformationWithoutBorder()).resize(200, 200).placeholder(R.drawable.pro1).into(iv_propic);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}


	@Override
	public void onResume() {
		super.onResume();
		// onResume runs after onCreateView, so the calendar icon that findIds made visible ends up
		// hidden whenever this fragment resumes.
		iv_calander.setVisibility(View.GONE);
		ll_navigation.setVisibility(View.GONE);
	}


	
	 /**
     * Called when the view previously created by {@link #onCreateView} has
     * been detached from the fragment
     */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Restores the host activity's bars so the next screen finds them visible.
		ll_navigation.setVisibility(View.VISIBLE);
		iv_calander.setVisibility(View.VISIBLE);
	}

	
	/**
     * Called immediately prior to the fragment no longer being associated with its activity
     */
	
	@Override
	public void onDetach() {
		super.onDetach();

	}

	@Override
	public void onClick(View v) {
		// Dispatches on the tapped view's id; a picture tap opens the camera or gallery chooser.
		switch(v.getId())
		{
			case R.id.tv_changepass:
				// Swaps this screen for the change-password screen through the shared loader.
				CommonUtils.loadFragment(new ChangePasswordFragment(), getActivity());
				break;
			case R.id.iv_propic:
				customDialog(getActivity());
				break;
			case R.id.tv_save:
				et_name.setEnabled(false);
				et_email.setEnabled(false);
				et_phone.setEnabled(false);
				et_age.setEnabled(false);
				et_gender.setEnabled(false);
				et_address.setEnabled(false);
				
				et_name.setTextColor(getResources().getColor(R.color.grey));
				et_email.setTextColor(getResources().getColor(R.color.grey));
				et_phone.setTextColor(getResources().getColor(R.color.grey));
				et_age.setTextColor(getResources().getColor(R.color.grey));
				et_gender.setTextColor(getResources().getColor(R.color.grey));
				et_address.setTextColor(getResources().getColor(R.color.grey));
				
				iv_propic.setEnabled(false);
				
				break;
		}
	}
	
	/**
	 * A camType of "camera", in any letter case, takes the camera path; any other string opens the
	 * gallery. The camera path first inserts an empty image row titled from values, so the camera
	 * app has a URI to save into.
	 */
	private void captureImage(String camType) {
		values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, "New Picture");
		values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
		if (camType.equalsIgnoreCase("camera")) {
			imageUri =getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, PICTURE_RESULT);
		}else{
			Intent pictureActionIntent = null;
			pictureActionIntent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(pictureActionIntent,GALLERY_RESULT);
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("", "<<<<<ONACTIVITY RESULT OF FRAGMENT");
		// Request codes other than 1 and 2 fall through and are ignored.
		switch (requestCode) {

		case PICTURE_RESULT:
			if (requestCode == PICTURE_RESULT) {
				Log.e("", "<<<<<ONACTIVITY RESULT OF FRAGMENT INSIDE IF");
			}

			// The photo is read from imageUri rather than from data, because the camera was told
			// to write to that URI. Any failure while decoding or looking up the path is printed,
			// and the old picture stays.
			if (resultCode == Activity.RESULT_OK) {
				try {
					Log.e("", "<<<<<ONACTIVITY RESULT OF FRAGMENT INSIDE TRY");
					thumbnail = MediaStore.Images.Media.getBitmap(getActivity().getApplicationContext()
							.getContentResolver(), imageUri);

					imageurl = getRealPathFromURI(imageUri);
					// Clears the current image so the old picture doesn't linger while Picasso
					// loads the new one.
					iv_propic.setImageResource(0);
					Picasso.with(getActivity()).load(imageUri)
					.transform(new CircleTransformationWithoutBorder()).resize(200, 200).into(iv_propic);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (imageUri != null) {
				// No photo was taken, so its row goes from the media store.
				getActivity().getContentResolver().delete(imageUri, null, null);
			}
			break;

		case GALLERY_RESULT:
			// the gallery returns no data when the user cancels the pick
			if (resultCode != Activity.RESULT_OK || data == null) {
				break;
			}

			// The picked image's content URI, used both for the path lookup and for display.
			Uri selectedImageUri = data.getData();
			String[] projection = { MediaStore.Images.Media.DATA };
			// The picked URI is queried for the DATA column, and only the first row is read. A
			// provider may give no cursor, no row or no such column.
			Cursor cursor = getActivity().getContentResolver().query(selectedImageUri, projection, null, null,	null);
			// The cursor is closed right after its single read.
			if (cursor != null) {
				int columnIndex = cursor.getColumnIndex(projection[0]);
				String picturePath = cursor.moveToFirst() && columnIndex != -1 ? cursor.getString(columnIndex) : null;
				cursor.close();
			}
			
			// The picture is shown from the URI itself, whether or not the path lookup found a
			// row.
			iv_propic.setImageResource(0);
			Picasso.with(getActivity()).load(selectedImageUri)
			.transform(new CircleTransformationWithoutBorder()).resize(200, 200).into(iv_propic);
			
			break;
		}
	}
	
	
	/**
	  * helper to retrieve the path of an image URI
	  */
	public String getRealPathFromURI(Uri uri) {
			// Asks the provider for the DATA column of the URI's first row. getColumnIndexOrThrow
			// throws when the column is absent; the only caller catches that in its try block.
			// managedQuery leaves the cursor's lifecycle to the activity, so it isn't closed here.
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
			int column_index = cursor
			.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
			
	}
	
	public void customDialog(Context mContext) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// The translucent no-title theme lets the chooser float over the screen, and with
		// FLAG_DIM_BEHIND a dimAmount of 0.7 darkens what lies behind it by 70 percent.
		final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow().getAttributes().dimAmount = 0.7f;

		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		View layout = inflater.inflate(R.layout.dialog_camera, null);

		dialog.setContentView(layout);
		
		// Each of the three views comes from the dialog_camera layout set just above.
		LinearLayout ll_camera=(LinearLayout)dialog.findViewById(R.id.ll_camera);
		
		LinearLayout ll_gallery=(LinearLayout)dialog.findViewById(R.id.ll_gallery);
		
		TextView tv_cancel=(TextView)dialog.findViewById(R.id.tv_cancel);
		
		ll_camera.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each choice starts its activity and then dismisses the chooser, so the chooser
				// is gone when the result comes back.
				captureImage("camera");
				dialog.dismiss();
			}
		});
		
		
		ll_gallery.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				captureImage("gallery");
				dialog.dismiss();
			}
		});
		
		tv_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		
		// Shows the dialog only if it isn't already showing.
		if (!dialog.isShowing())
			dialog.show();

	}

}
