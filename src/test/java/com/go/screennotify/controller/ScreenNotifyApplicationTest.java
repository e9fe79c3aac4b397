/*
 * Checks what starting the app does before and after its started services run. The application
 * class from the manifest sets DisplayHelper's context and screen width, registers receivers for
 * screen-off and package-added, and enables every message app. Then AndroidHost runs four
 * services, and the analytics init is logged.
 */
package com.go.screennotify.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.go.screennotify.AndroidHost;
import com.go.screennotify.ScreennotifyService;
import com.go.screennotify.TopViewSuspendedService;
import com.go.screennotify.message.DisplayHelper;
import com.go.screennotify.message.GlobalConfig;
import com.go.screennotify.service.NotifyAccessibilityForJBMR2;
import com.go.screennotify.statistic.DataStatisticService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ScreenNotifyApplicationTest {

    @Test
    public void startSetsUpTheAppAndRunsItsServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ScreenNotifyApplication);
        assertSame(app, DisplayHelper.getAppContext());
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, DisplayHelper.screenWidth);
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
        // Package-added intents carry a package: data Uri, so the test sets one for the receiver's
        // filter to match.
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_PACKAGE_ADDED)
                .setData(android.net.Uri.parse("package:com.whatsapp"))));
        // With no stored switches, every package in messageAppPackages is enabled, so the two
        // counts match.
        assertEquals(GlobalConfig.messageAppPackages.length, GlobalConfig.enabledAppPackages.size());

        // The services were only requested while the app started; they exist once AndroidHost runs
        // them.
        AndroidHost host = new AndroidHost().runStartedServices();
        assertNotNull(host.service(TopViewSuspendedService.class));
        assertNotNull(host.service(NotifyAccessibilityForJBMR2.class));
        assertNotNull(host.service(DataStatisticService.class));
        assertNotNull(host.service(ScreennotifyService.class));
        // initModules runs on the service's own thread and starts with the analytics init.
        AndroidHost.waitFor(() -> ShadowLog.getLogsForTag("analytics").stream()
                .anyMatch(log -> log.msg.equals("init: com.go.screennotify")));
    }
}
