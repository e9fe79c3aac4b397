/*
 * Checks the order of the analytics calls a MoreSettingActivity makes, as logged under the
 * analytics tag: resume with the class name as the page, then the speech click's event, then
 * pause.
 */
package com.go.screennotify.controller;

import static org.junit.Assert.assertEquals;

import com.go.screennotify.R;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void pagesAndEventsReachTheAnalyticsLibrary() {
        ActivityController<MoreSettingActivity> screen = Robolectric.buildActivity(MoreSettingActivity.class).setup();
        screen.get().findViewById(R.id.speech_open_layout).performClick();
        screen.pause();

        List<String> calls = ShadowLog.getLogsForTag("analytics").stream().map(log -> log.msg)
                .collect(Collectors.toList());
        String page = MoreSettingActivity.class.getName();
        // The speech row click logs speech_open_num with type 0, between the resume and the pause
        // of the same page.
        assertEquals(List.of("resume: " + page, "event: speech_open_num {type=0}", "pause: " + page), calls);
    }
}
