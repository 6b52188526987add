package com.ralrinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralrinia.database.DatabaseHandler;
import com.ralrinia.database.LoginCredentials;
import com.ralrinia.models.AppTodayModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The staff store, and the login and week-event store. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    private static AppTodayModel person(String name, String surname, String team) {
        AppTodayModel model = new AppTodayModel();
        model.name = name;
        model.surname = surname;
        model.team = team;
        return model;
    }

    @Test
    public void staffAreStoredOnceAndFoundByFullName() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.addUsers(person("Ana", "Lee", "Blue Team"));
        db.addUsers(person("Ana", "Lee", "Red Team"));

        assertEquals("Blue Team", db.getUser("Ana Lee").team);
        assertNull(db.getUser("Ana"));
    }

    @Test
    public void loginAndWeekEventsAreKept() {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        LoginCredentials login = new LoginCredentials();
        login.username = "jdoe";
        login.password = "secret1";
        login.uid = "12";
        db.insertLoginCredentials(login);
        assertEquals("12", db.getLogin("jdoe", "secret1").uid);
        assertNull(db.getLogin("jdoe", "other"));

        AppTodayModel event = person("Dr", "", null);
        event.date = "Monday, 5 March 2018";
        event.activity = "Ward round";
        db.insertCalenderEvent(Arrays.asList(event));
        List<AppTodayModel> events = db.getAllEvents();
        assertEquals(1, events.size());
        assertEquals("Ward round", events.get(0).activity);
        db.deleteAllEvent();
        assertEquals(0, db.getAllEvents().size());
    }
}
