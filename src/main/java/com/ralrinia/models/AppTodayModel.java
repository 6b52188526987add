/*
 * Serializable holder of one row's data; all fields are public Strings, even date, week_nr and
 * isShowHeader, and any may be null.
 */
package com.ralrinia.models;

import java.io.Serializable;

public class AppTodayModel implements Serializable {
    public String activity, color, date, date_of_employment, description, details, file_attached,
            full_name, isShowHeader, location, mobile_number, name, nid, position, position_type,
            shift, speciality, staff_information, staff_pic, staff_picture, staff_title, status,
            surname, team, time, title, type, week_nr, work_email;
}
