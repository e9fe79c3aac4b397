package com.go.screennotify;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.go.screennotify.message.DisplayHelper;
import com.go.screennotify.message.GlobalConfig;
import com.go.screennotify.view.MessageWindow;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The part of Android that Robolectric leaves to its caller: each service the app started by
 * intent is resolved through the manifest, created once and given the start command, as Android
 * does; then the main looper runs what that posted.
 */
public final class AndroidHost {
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId = 0;

    public AndroidHost runStartedServices() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            String name = info.serviceInfo.name;
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /**
     * The app's singletons and flags live as long as the JVM; a test class with more than one test
     * starts each from a fresh process's state.
     */
    public static void resetAppState() throws ReflectiveOperationException {
        String[] singletons = {"com.go.screennotify.message.PendingMessageCache",
                "com.go.screennotify.message.SpeechManager", "com.go.screennotify.message.BitmapCache",
                "com.go.screennotify.service.BitmapCache", "com.go.screennotify.statistic.StatisticUploader",
                "com.go.screennotify.statistic.DataStatisticScheduler",
                "com.gau.go.gostaticsdk.StatisticsManager"};
        for (String name : singletons) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        GlobalConfig.isLockScreen = false;
        GlobalConfig.isTopLockActivity = false;
        GlobalConfig.isSettingEnable = false;
    }

    /** Runs the main looper until the condition holds, for work the app hands to other threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The banner window the overlay service keeps under this key, or null. */
    public static MessageWindow banner(TopViewSuspendedService service, String key) {
        return service.messageMap.get(key);
    }

    /** Sends a WhatsApp message as a notification would and returns the banner window it made. */
    public static MessageWindow showBanner(TopViewSuspendedService service, String title, PendingIntent contentIntent) {
        DisplayHelper.showMessage("com.whatsapp", title, "hello", 1, true, contentIntent);
        shadowOf(Looper.getMainLooper()).idle();
        return banner(service, "com.whatsapp" + title);
    }

    public <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = services.get(type.getName());
        return controller == null ? null : type.cast(controller.get());
    }
}
