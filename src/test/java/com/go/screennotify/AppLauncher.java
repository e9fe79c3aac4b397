package com.go.screennotify;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.go.screennotify.controller.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric the way Android does: the application from the manifest, the
 * launcher SettingActivity created and resumed, each service the app started by intent resolved
 * through the manifest and run. Then it prints what the main screen shows.
 * Run with: mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, launch).setup().get();
        new AndroidHost().runStartedServices();
        System.out.println("== main screen (" + activity.getClass().getSimpleName() + ") ==");
        print(activity.findViewById(android.R.id.content), "");
    }

    /** Each shown view with an id, and its text; hidden views and what they hold are left out. */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() != View.NO_ID) {
            String line = indent + view.getResources().getResourceEntryName(view.getId());
            if (view instanceof TextView) {
                line += ": \"" + ((TextView) view).getText() + "\"";
            }
            System.out.println(line);
            indent += "  ";
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
