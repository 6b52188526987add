/*
 * Shows a read-only staff profile. On view creation it binds views from its own layout and from
 * the host activity, disables and greys the fields, and shows a cached picture. When online, it
 * fetches the staff list as JSON with Ion and fills the fields from the first record. A click on
 * the picture opens a camera or gallery chooser, and onActivityResult loads the chosen image into
 * the circular view. The host's navigation bar and calendar icon are hidden in onResume and shown
 * again in onDestroyView.
 */
package com.ralrinia.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ralrinia.R;
import com.ralrinia.activity.HomeActivity;
import com.ralrinia.models.AppTodayModel;
import com.ralrinia.utils.CircleTransformationWithoutBorder;
import com.ralrinia.utils.CommonUtils;
import com.ralrinia.webservices.UrlConstants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener. onClick dispatches by view id, so each view registered in
 * registerListeners needs a matching case there.
 */
public class StaffMemberFragment extends Fragment implements View.OnClickListener {


    private View view;
    private ImageView iv_calander, iv_propic;
    private TextView tv_changepass, tv_save, tv_header;
    private EditText et_phone, etPositionType, etTeam, etSpeciality;
    private EditText et_email, et_address;
    private Bitmap thumbnail;
    private ContentValues values;
    /**
     * Set only on the camera path of captureImage. onActivityResult reads it back for
     * PICTURE_RESULT, both to load the photo and to delete its row on cancel.
     */
    private Uri imageUri;
    private Context mContext;
    /**
     * These request codes go to startActivityForResult and are matched in onActivityResult to tell
     * a camera result from a gallery result.
     */
    private final int PICTURE_RESULT = 1;
    private final int GALLERY_RESULT = 2;
    private ArrayList<AppTodayModel> arrayList = new ArrayList<>();
    AppTodayModel appTodayModel;
    /**
     * Holds the filesystem path of the captured photo, as resolved by getRealPathFromURI.
     */
    private String imageurl;
    private LinearLayout ll_navigation, llFooterTab;
    /**
     * Created by callStaffListAPI and dismissed by the response callback or by onDestroyView,
     * whichever runs first.
     */
    private ProgressDialog progressDialog;
    private String TAG = StaffMemberFragment.class.getSimpleName();

    public StaffMemberFragment() {
        //Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Inflate the Layout for this fragment
        view = inflater.inflate(R.layout.fragment_staff_member, container, false);
        // mContext must be set before findIds and callStaffListAPI, because both read preferences
        // or build dialogs through it.
        mContext = getActivity();
        findIds();
        // Must follow findIds, since it calls methods on the fields that findIds binds.
        registerListeners();
        appTodayModel = new AppTodayModel();
        // With no connection only an alert is shown. The fields stay empty, and the picture stays
        // whatever findIds loaded from preferences.
        if (CommonUtils.isOnline(mContext)) {
            callStaffListAPI();
        } else {
            CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
        }
        HomeActivity.menu.setSlidingEnabled(false);
        return view;
    }

    private void registerListeners() {
        tv_changepass.setOnClickListener(this);
        iv_propic.setOnClickListener(this);
    }


    /**
     * Binds views from two places: the inflated fragment view, and the host activity's layout for
     * the header, navigation bar, footer and calendar icon. It then puts every field in a
     * disabled, grey, display-only state.
     */
    private void findIds() {

        iv_propic = (ImageView) view.findViewById(R.id.iv_propic);
        et_email = (EditText) view.findViewById(R.id.et_email);
        et_phone = (EditText) view.findViewById(R.id.et_phone);
        etPositionType = (EditText) view.findViewById(R.id.etPositionType);
        etTeam = (EditText) view.findViewById(R.id.etTeam);
        etSpeciality = (EditText) view.findViewById(R.id.etSpeciality);
        et_address = (EditText) view.findViewById(R.id.et_address);
        tv_changepass = (TextView) view.findViewById(R.id.tv_changepass);
        tv_save = (TextView) view.findViewById(R.id.tv_save);
        // Save stays hidden because nothing on this screen is editable.
        tv_save.setVisibility(View.GONE);
        tv_header = (TextView) getActivity().findViewById(R.id.tv_header);
        tv_header.setText("My Profile");
        ll_navigation = (LinearLayout) getActivity().findViewById(R.id.ll_navigation);
        et_email.setEnabled(false);
        et_phone.setEnabled(false);
        etSpeciality.setEnabled(false);
        etTeam.setEnabled(false);
        etPositionType.setEnabled(false);
        et_address.setEnabled(false);

        et_email.setTextColor(getResources().getColor(R.color.grey));
        et_phone.setTextColor(getResources().getColor(R.color.grey));
        etPositionType.setTextColor(getResources().getColor(R.color.grey));
        etTeam.setTextColor(getResources().getColor(R.color.grey));
        etSpeciality.setTextColor(getResources().getColor(R.color.grey));
        et_address.setTextColor(getResources().getColor(R.color.grey));

        iv_calander = (ImageView) getActivity().findViewById(R.id.iv_calander);
        iv_propic.setEnabled(false);
        llFooterTab = (LinearLayout) getActivity().findViewById(R.id.llFooterTab);
        llFooterTab.setVisibility(View.VISIBLE);
        iv_calander = (ImageView) getActivity().findViewById(R.id.iv_calander);
        iv_calander.setVisibility(View.VISIBLE);

        // Shows the cached picture from preferences right away so an image is present before the
        // network reply arrives. A missing or empty preference leaves the layout's default image.
        if (CommonUtils.getPreferences(mContext, "user_pic") != null &&
                !CommonUtils.getPreferences(mContext, "user_pic").equalsIgnoreCase("")) {
            Picasso.with(getActivity()).load(CommonUtils.getPreferences(mContext, "user_pic"))
                    .transform(new CircleTransformationWithoutBorder()).resize(200, 200).placeholder(R.drawable.pro1).into(iv_propic);
        }
    }


    /**
     * Shows a progress dialog, then requests the staff list without blocking. The callback below
     * fills the views.
     */
    private void callStaffListAPI() {
        progressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.please_wait));
        String url = UrlConstants.APP_STAFF_LIST;
        Log.i(TAG, ":::url:::" + url);
        // The body is read as a plain string and parsed in the callback as a JSON array. A reply
        // that is a JSON object rather than an array throws JSONException there and leaves the
        // fields unchanged.
        Ion.with(mContext).
                load(url).
                setTimeout(UrlConstants.CONNECTION_TIME_OUT).
                addHeader(UrlConstants.CONTENT_TYPE, UrlConstants.APPLICATION_JSON).
                asString().
                setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Dismissed first on every completion, success or failure, so the dialog
                        // never stays up. Nothing else is done once the user has left.
                        progressDialog.dismiss();
                        if (!isAdded()) return;
                        // A null result with a null exception falls through both branches and
                        // shows nothing.
                        if (result != null) {
                            try {
                                JSONArray jsonArray = new JSONArray(result);
                                arrayList = new ArrayList<AppTodayModel>();
                                Log.e(TAG, jsonArray.toString());
                                // A fresh model is made for each reply. With an empty array it
                                // keeps whatever AppTodayModel sets its fields to, and those
                                // values are written into the views below.
                                appTodayModel = new AppTodayModel();
                                // Only the first staff record is shown
                                if (jsonArray.length() > 0) {
                                    JSONObject json = jsonArray.getJSONObject(0);
                                    // optString returns an empty string for a missing key, not
                                    // null. Keys such as "position type" must match the reply
                                    // exactly, spaces included.
                                    String name = json.optString("name");
                                    boolean isCurrentUserProfile = name.equalsIgnoreCase(CommonUtils.getPreferences(mContext, "user_name"));
                                    appTodayModel.position = json.optString("position");
                                    appTodayModel.title = json.optString("title");
                                    appTodayModel.date_of_employment = json.optString("date of employment");
                                    appTodayModel.nid = json.optString("nid");
                                    appTodayModel.name = json.optString("name");
                                    appTodayModel.surname = json.optString("surname");
                                    appTodayModel.position_type = json.optString("position type");
                                    appTodayModel.staff_information = json.optString("staff information");
                                    appTodayModel.staff_picture = json.optString("staff picture");
                                    appTodayModel.speciality = json.optString("speciality");
                                    appTodayModel.team = json.optString("team");
                                    appTodayModel.work_email = json.optString("work email");
                                    appTodayModel.mobile_number = json.optString("mobile number");
                                }

                                etPositionType.setText(appTodayModel.position_type);
                                etTeam.setText(appTodayModel.team);
                                etSpeciality.setText(appTodayModel.speciality);
                                et_phone.setText(appTodayModel.mobile_number);
                                et_address.setText(appTodayModel.staff_information);
                                // The work email is parsed as HTML, so entities and tags are
                                // rendered rather than shown as typed. For example, an escaped
                                // ampersand appears as &.
                                et_email.setText(Html.fromHtml(appTodayModel.work_email));
                                et_address.setText(appTodayModel.staff_information);
                                // The reply's picture replaces the cached one from preferences.
                                // When the record has no picture, the fixed pro2 drawable is shown
                                // instead.
                                if (appTodayModel.staff_picture != null &&
                                        !appTodayModel.staff_picture.equalsIgnoreCase("")) {
                                    Picasso.with(mContext).load(appTodayModel.staff_picture)
                                            .transform(new CircleTransformationWithoutBorder())
                                            .resize(150, 150)
                                            .placeholder(R.drawable.pro2)
                                            .into(iv_propic);
                                } else {
                                    iv_propic.setImageResource(R.drawable.pro2);
                                }

                            } catch (JSONException ex) {
                                // A malformed reply is only logged, and the views keep their
                                // previous content.
                                ex.printStackTrace();
                            }
                        } else {
                            if (e != null) {
                                e.printStackTrace();
                                // Only a failure carrying an exception shows the server-error
                                // toast. getResources can be called here because isAdded was
                                // checked above.
                                CommonUtils.showToast(getResources().getString(R.string.server_error), mContext);
                            }
                        }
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
        // Runs on every resume, so the calendar icon that findIds made visible is hidden again
        // whenever this screen returns to the front.
        iv_calander.setVisibility(View.GONE);
        ll_navigation.setVisibility(View.GONE);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A request still running leaves no dialog on the activity's window.
        if (progressDialog != null) progressDialog.dismiss();
        // Restores the host's navigation bar and calendar icon so the next screen finds them
        // shown.
        ll_navigation.setVisibility(View.VISIBLE);
        iv_calander.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.tv_changepass:
                // Replaces this screen with the password screen through CommonUtils.loadFragment.
                CommonUtils.loadFragment(new ChangePasswordFragment(), getActivity());
                break;
            case R.id.tv_save:
                // Returns every field to the same disabled, grey state that findIds sets up.
                et_email.setEnabled(false);
                et_phone.setEnabled(false);
                etSpeciality.setEnabled(false);
                etTeam.setEnabled(false);
                etPositionType.setEnabled(false);
                et_address.setEnabled(false);

                et_email.setTextColor(getResources().getColor(R.color.grey));
                et_phone.setTextColor(getResources().getColor(R.color.grey));
                etSpeciality.setTextColor(getResources().getColor(R.color.grey));
                etTeam.setTextColor(getResources().getColor(R.color.grey));
                etPositionType.setTextColor(getResources().getColor(R.color.grey));
                et_address.setTextColor(getResources().getColor(R.color.grey));

                iv_propic.setEnabled(false);
                break;
            case R.id.iv_propic:
                // Opens the chooser. The picked image arrives later in onActivityResult.
                customDialog(getActivity());
                break;


        }

    }

    /**
     * Any value other than "camera" (compared case-insensitively) opens the gallery picker.
     * customDialog only ever passes "camera" or "gallery".
     */
    private void captureImage(String camType) {
        // The title and description are stored on the MediaStore row that the camera path creates.
        values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "New Picture");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
        // For the camera a MediaStore row is created. Its Uri is kept in the field imageUri
        // because the camera writes to EXTRA_OUTPUT, and the result for PICTURE_RESULT is read
        // back from this field, not from the returned intent.
        if (camType.equalsIgnoreCase("camera")) {
            imageUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, PICTURE_RESULT);
        } else {
            // ACTION_PICK on the external images collection returns the chosen image's content Uri
            // as the result intent's data.
            Intent intent = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, GALLERY_RESULT);
        }

    }


    /**
     * Called on this fragment because startActivityForResult was called on the fragment rather
     * than on the activity, so the request codes arrive as given.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                Log.e("", "<<<<<ONACTIVITY RESULT OF FRAGMENT");
                switch (requestCode) {
                    case PICTURE_RESULT:
                        if (requestCode == PICTURE_RESULT) {
                            Log.e("", "<<<<<ONACTIVITY RESULT OF FRAGMENT INSIDE IF");
                        }
                        // A cancelled capture leaves the picture as it was and removes its row.
                        if (resultCode == Activity.RESULT_OK) {

                            try {
                                Log.e("", "<<<<<ONACTIVITY RESULT OF FRAGMENT INSIDE TRY");
                                // Any failure while decoding or resolving the captured image is
                                // caught and only logged, which leaves the previous picture in
                                // place.
                                thumbnail = MediaStore.Images.Media.getBitmap(getActivity().getApplicationContext()
                                        .getContentResolver(), imageUri);

                                // Resolves the capture Uri to a filesystem path and keeps it in
                                // imageurl.
                                imageurl = getRealPathFromURI(imageUri);
                                // Clears the old picture first, so it does not stay visible while
                                // Picasso loads the new one, since no placeholder is set here.
                                iv_propic.setImageResource(0);
                                Picasso.with(getActivity()).load(imageUri).transform(new CircleTransformationWithoutBorder()).resize(200, 200).into(iv_propic);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (imageUri != null) {
                            getActivity().getContentResolver().delete(imageUri, null, null);
                        }
                        break;

                    case GALLERY_RESULT:
                        // The picker returns no data when cancelled
                        if (resultCode != Activity.RESULT_OK || data == null) {
                            break;
                        }

                        Uri selectedImage = data.getData();
                        String[] filePath = {MediaStore.Images.Media.DATA};
                        // Resolves the DATA column of the picked image, where the provider has one.
                        // The displayed image itself is loaded from selectedImage, not from this path.
                        Cursor c = getActivity().getContentResolver().query(selectedImage, filePath, null, null, null);
                        if (c != null) {
                            int columnIndex = c.getColumnIndex(filePath[0]);
                            // moveToFirst is false on an empty cursor, and columnIndex is -1 when
                            // the provider has no DATA column. Either case gives null instead of
                            // throwing.
                            String picturePath = c.moveToFirst() && columnIndex != -1 ? c.getString(columnIndex) : null;
                            // The cursor is closed right after its single read.
                            c.close();
                        }

                        iv_propic.setImageResource(0);
                        // The image is loaded straight from the content Uri, so this works even
                        // when no path was found.
                        Picasso.with(getActivity()).load(selectedImage).transform(new CircleTransformationWithoutBorder()).resize(200, 200).into(iv_propic);
                        break;
                }
            }

    /**
     * Returns the DATA column of the first row for the Uri. getColumnIndexOrThrow throws when the
     * column is absent, and an empty cursor makes getString throw. For the camera path, the
     * caller's catch absorbs both. The cursor is managed by the activity, so it is not closed
     * here.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);

    }


    /**
     * Builds a new translucent, untitled dialog on each call. It offers camera, gallery or cancel,
     * and each choice dismisses it.
     */
    public void customDialog(Context context) {

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // This dim amount only takes effect with FLAG_DIM_BEHIND, which the next line adds.
        dialog.getWindow().getAttributes().dimAmount = 0.7f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The layout is inflated with no parent, so the dialog window supplies its layout
        // parameters when it is set as content.
        View view = layoutInflater.inflate(R.layout.dialog_camera, null);
        dialog.setContentView(view);
        LinearLayout ll_camera, ll_gallery;
        TextView tv_cancel;
        ll_camera = (LinearLayout) dialog.findViewById(R.id.ll_camera);
        ll_gallery = (LinearLayout) dialog.findViewById(R.id.ll_gallery);
        tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);

        ll_camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The camera or picker activity starts before the dialog is dismissed. Its result
                // returns to this fragment's onActivityResult.
                captureImage("camera");
                dialog.dismiss();
            }
        });

        ll_gallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                captureImage("gallery");
                dialog.dismiss();
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog and starts no activity, so onActivityResult is not
                // called.
                dialog.dismiss();
            }
        });

        if (! dialog.isShowing()) {
            dialog.show();
        }
    }


}
