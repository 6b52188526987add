/*
 * Shows the details of one presentation, taken from the fragment's argument bundle, and lets the
 * user open the presentation's attached link in another app. onCreateView inflates the layout,
 * swaps the shared sliding menu to the education drawer with swiping turned off, and looks up both
 * its own views and the host activity's shared header, tabs and footer through findIds. Only then
 * are the arguments written into those views. The activity's navigation bar is hidden in onResume
 * and shown again in onDestroyView.
 */
package com.ralrinia.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.ralrinia.R;
import com.ralrinia.activity.HomeActivity;
import com.ralrinia.listeners.DrawerListener;
import com.ralrinia.utils.CommonUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The framework calls the DrawerListener callback to set which drawer layout the sliding menu
 * uses.
 */
public class DetailsOfPresentationFragment extends Fragment implements View.OnClickListener, DrawerListener {

    private Context mContext;
    private TextView tv_day, tv_time, tv_module, tv_details, tv_header, tv_status, tv_name;
    private ImageView iv_menu;
    private LinearLayout ll_navigation, llFooterTab, ll_oncalls, ll_clinics, ll_teams, ll_week, ll_education;
    /**
     * Raw strings from the argument bundle; a missing value can arrive as the literal text "null"
     * as well as a real null.
     */
    private String name, title, date, time, program, details, status, picture, file_attached;
    private View view;
    private ImageView iv_calander;
    private CircleImageView iv_propic;
    private TextView tv_fileLink;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them, which is
     * why the data comes through the arguments and not through the constructor.
     */
    public DetailsOfPresentationFragment() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // ll_navigation was looked up in onCreateView, so it is set by the time the view is
        // destroyed.
        ll_navigation.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The navigation bar stays hidden only while this fragment is resumed; onDestroyView
        // undoes this.
        ll_navigation.setVisibility(View.GONE);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.detailofpresentation, container, false);
        mContext = getActivity();
        // HomeActivity.menu is a shared static menu, so this change also affects the host
        // activity.
        HomeActivity.menu.setMenu(R.layout.drawer_education);
        HomeActivity.menu.setSlidingEnabled(false);
        // Must run before the arguments are applied, because the text views used below are
        // assigned here.
        findIds();
        CommonUtils.setEducationIDS(getActivity());

        if (getArguments() != null) {
            name = getArguments().getString("NAME");
            title = getArguments().getString("TITLE");
            date = getArguments().getString("DATE");
            time = getArguments().getString("TIME");
            program = getArguments().getString("PROGRAM");
            details = getArguments().getString("DETAILS");
            status = getArguments().getString("STATUS");
            picture = getArguments().getString("PICTURE");
            file_attached = getArguments().getString("FILEATTACHED");

            try {
                // If either part is the text "null", the line is left empty; otherwise the title
                // comes first, so "Dr" and "X" show as "Dr X". A real null in any field throws
                // here, and the catch skips every later setter.
                tv_name.setText(name.equalsIgnoreCase("null") || title.equalsIgnoreCase("null") ? "" : title + " " + name);
                // The date and time go through Html.fromHtml so any markup in them is rendered;
                // they get no "null" check.
                tv_day.setText(Html.fromHtml(date));
                tv_time.setText(Html.fromHtml(time));
                tv_module.setText(program.equalsIgnoreCase("null") ? "" : program);
                tv_details.setText(details.equalsIgnoreCase("null") ? "" : details);
                tv_status.setText(status.equalsIgnoreCase("null") ? "" : status);
                // The pro2 drawable is shown while Picasso loads the picture URL.
                Picasso.with(mContext).load(picture).placeholder(R.drawable.pro2).into(iv_propic);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        tv_fileLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A real null, the text "null" or a blank string all count as having no link.
                    if (file_attached == null || file_attached.equalsIgnoreCase("null") || file_attached.toString().trim().length() <= 0) {
                        Toast.makeText(mContext, "No presentation link to be downloaded", Toast.LENGTH_SHORT).show();
                    } else {
                        // Links without a scheme are opened as plain http
                        if (!file_attached.startsWith("http://") && !file_attached.startsWith("https://"))
                            file_attached = "http://" + file_attached;
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(file_attached));
                        startActivity(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    /**
     * Finds this fragment's views in the inflated view and the shared header, tabs and footer in
     * the activity, so the view must be inflated first.
     */
    private void findIds() {
        tv_module = (TextView) view.findViewById(R.id.tv_module);
        tv_header = (TextView) getActivity().findViewById(R.id.tv_header);
        tv_header.setText("Details Of Presentation");
        ll_week = (LinearLayout) getActivity().findViewById(R.id.ll_week);
        ll_education = (LinearLayout) getActivity().findViewById(R.id.ll_education);
        ll_clinics = (LinearLayout) getActivity().findViewById(R.id.ll_clinics);
        ll_oncalls = (LinearLayout) getActivity().findViewById(R.id.ll_oncalls);
        ll_teams = (LinearLayout) getActivity().findViewById(R.id.ll_teams);
        // All five tabs are set to grey, so no tab looks selected on this screen.
        ll_week.setBackgroundColor(getResources().getColor(R.color.grey));
        ll_education.setBackgroundColor(getResources().getColor(R.color.grey));
        ll_clinics.setBackgroundColor(getResources().getColor(R.color.grey));
        ll_oncalls.setBackgroundColor(getResources().getColor(R.color.grey));
        ll_teams.setBackgroundColor(getResources().getColor(R.color.grey));
        ll_navigation = (LinearLayout) getActivity().findViewById(R.id.ll_navigation);
        llFooterTab = (LinearLayout) getActivity().findViewById(R.id.llFooterTab);
        // The footer and the calendar icon are made visible here, in case an earlier screen hid
        // them.
        llFooterTab.setVisibility(View.VISIBLE);
        iv_calander = (ImageView) getActivity().findViewById(R.id.iv_calander);
        iv_calander.setVisibility(View.VISIBLE);
        tv_status = (TextView) view.findViewById(R.id.tv_status);
        tv_details = (TextView) view.findViewById(R.id.tv_details);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        tv_day = (TextView) view.findViewById(R.id.tv_day);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_module = (TextView) view.findViewById(R.id.tv_module);
        tv_fileLink = (TextView) view.findViewById(R.id.tv_fileLink);
        iv_propic = (CircleImageView) view.findViewById(R.id.iv_propic);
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
     * Sets the education drawer layout as the menu, matching what onCreateView sets.
     */
    @Override
    public void setMenuItem(SlidingMenu menu) {
        menu.setMenu(R.layout.drawer_education);
    }
}
