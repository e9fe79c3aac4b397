/*
 * Checks that a boot-completed broadcast sent through the app reaches its receiver and sets the
 * boot flag in StatPrefs.
 */
package com.go.screennotify;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.go.screennotify.stats.StatPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootBroadCastReceiverTest {

    @Test
    public void bootBroadcastIsRecorded() {
        Application app = RuntimeEnvironment.getApplication();
        // The flag must start false so that the later assertion proves the broadcast set it.
        assertFalse(new StatPrefs(app).getBoolean("message_statistics_is_boot", false));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered on the main looper, so the looper is idled before the flag is
        // read again.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new StatPrefs(app).getBoolean("message_statistics_is_boot", false));
    }
}
