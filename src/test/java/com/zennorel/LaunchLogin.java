package com.zennorel;

import android.view.Menu;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

/**
 * The README's start command: launches Login as the launcher would and prints its screen. Not a
 * test; the suite does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchLogin {
    @Test
    public void launch() {
        // setup() runs the activity through create, start and resume, so title and list are
        // filled.
        ActivityController<Login> controller = Robolectric.buildActivity(Login.class).setup();
        Login login = controller.get();
        System.out.println("== " + login.getTitle() + " ==");
        ListView list = login.getListView();
        System.out.println("Saved profiles: " + list.getCount());
        for (int i = 0; i < list.getCount(); i++)
            System.out.println("  " + list.getItemAtPosition(i));
        // The menu is built here and handed to Login, which adds its own items to it.
        Menu menu = new RoboMenu(login);
        login.onCreateOptionsMenu(menu);
        // Printed on one line, each item title in brackets.
        System.out.print("Menu:");
        for (int i = 0; i < menu.size(); i++)
            System.out.print(" [" + menu.getItem(i).getTitle() + "]");
        System.out.println();
    }
}
