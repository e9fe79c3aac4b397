/*
 * Shows floating message cards as system-alert overlay windows, keeping one MessageWindow per
 * message key in messageMap. A ScreenEventReceiver, registered in onCreate for hide, show, remove,
 * touch and screen-state actions, is given this service. handleIntent reads a touch type from an
 * intent and moves, opens, dismisses or collapses the matching card, posting its hide and remove
 * tasks on a main-thread handler. trimMessages, rearrangeMessages and isSlotFree read each card's
 * slideCount, animState and blacklistPending to keep active cards in slots 0 to 3. Dismissing
 * cards and blacklist-pending cards are left out of that count. onDestroy removes every overlay
 * and unregisters the receiver.
 */
package com.go.screennotify;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.go.screennotify.controller.SettingActivity;
import com.go.screennotify.message.DebugLog;
import com.go.screennotify.message.DisplayHelper;
import com.go.screennotify.view.MessageSurfaceView;
import com.go.screennotify.view.MessageWindow;
import com.go.screennotify.view.ViewCountComparator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class TopViewSuspendedService extends Service{
    private WindowManager windowManager;
    private Context context;
    /**
     * Maps message key to MessageWindow.
     */
    ConcurrentHashMap<String, MessageWindow> messageMap = new ConcurrentHashMap<String, MessageWindow>(0);
    /**
     * Created in a field initializer, so it binds to the thread that constructs the service, the
     * main thread, and each card's hide and remove tasks run there.
     */
    Handler handler = new Handler();
    private BroadcastReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // DisplayHelper gets the context and screen metrics before any window is sized from its
        // scale and screen fields, so this order must hold.
        DisplayHelper.setAppContext(context);
        DisplayHelper.initScreenMetrics(context);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        ensureInit();
        startForegroundNotice();
        registerMessageReceiver();
    }

    private void ensureInit() {

    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    MessageWindow createMessageWindow(String messageMapKey) {
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        //设置window type
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        //设置图片格式，效果为背景透明
        params.format = PixelFormat.RGBA_8888;
        //设置窗口宽度及高度
        params.width = (int)(350 * DisplayHelper.scale);
        params.height = (int)(130 * DisplayHelper.scale);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        // x starts at the full screen width, so the card begins just past the right edge; y sits
        // 65% down, so a 1280-pixel-tall screen gives 832.
        params.x = DisplayHelper.screenWidth;
        params.y = (int)(DisplayHelper.screenHeight * 0.65f);
        // 不能获得焦点、不模态
        params.flags = android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        MessageSurfaceView surfaceView = new MessageSurfaceView(context, messageMapKey);
        // An addView failure is swallowed, and the window is still created and stored;
        // removeViewSafely later skips views that have no parent.
        try {
            windowManager.addView(surfaceView, params);
        } catch (Exception e) {
            // ignore
        }
        MessageWindow result = new MessageWindow(messageMapKey, surfaceView, params);
        // The view's own position fields start equal to the layout params, and updatePosition
        // moves the window from there.
        result.view.posX = params.x;
        result.view.posY = params.y;
        result.view.blacklistPending = false;
        result.view.flungOut = false;

        // Stored under its key so that handleIntent and the trimming and slot methods can find it.
        messageMap.put(messageMapKey, result);

        return result;
    }

    private void registerMessageReceiver() {
        // The null check prevents a second registration; onDestroy resets the field after
        // unregistering.
        if (receiver == null) {
            receiver = new ScreenEventReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.go.screennotify.TopViewSuspendedService.hideMessage");
            filter.addAction("com.go.screennotify.TopViewSuspendedService.showAndHideMessage");
            filter.addAction("com.go.screennotify.TopViewSuspendedService.removeMessage");
            filter.addAction("com.go.screennotify.touch_message");
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            filter.addAction("com.jiubang.goscreenlock.unlock");

            this.registerReceiver(receiver, filter);
        }
    }

    void handleIntent(Intent intent) {
        // A missing type defaults to -1 and matches no case. A missing key leaves messageKey null,
        // and ConcurrentHashMap.get throws NullPointerException on a null key.
        int type = intent.getIntExtra("com.go.screennotify.touch_message_type", -1);
        String messageKey = intent.getStringExtra("com.go.screennotify.message_map_key");
        float movingX = intent.getFloatExtra("com.go.screennotify.touch_message_moving_x", -1);
        float movingY = intent.getFloatExtra("com.go.screennotify.touch_message_moving_y", -1);
        MessageWindow window = null;
        if (messageMap.get(messageKey) != null) {
            window = messageMap.get(messageKey);
        }
        if (window != null) {
            switch (type) {
                // Type 7 is a drag, which moves the window by the moving x and y carried in the
                // intent.
                case 7:
                    //拖动
                    window.updatePosition(movingX, movingY);
                    break;
                case 2: // 点击
                    DebugLog.log("jdoe", "点击事件触发" + messageKey);
                    window.view.sendContentIntent();
                    // Get it out of screen.
                    handler.postDelayed(window.removeTask, 100);
                    break;

                // Both pending tasks are cancelled before removeTask is reposted at 750 ms, so an
                // earlier hide or remove cannot fire ahead of the dismiss animation.
                case 8:
                    window.view.beginDismiss();
                    window.view.hide();
                    handler.removeCallbacks(window.removeTask);
                    handler.removeCallbacks(window.hideTask);
                    handler.postDelayed(window.removeTask, 750);
                    break;

                case 9: // 检测到为drag out
                    if (!window.view.hidden) {
                        // 隐藏其他处于黑名单待定状态的消息
                        for (Object messageMapKeyObj : messageMap.keySet()) {
                            MessageWindow w = messageMap.get(messageMapKeyObj);
                            if (w != window && w.view.blacklistPending) {
                                broadcastHide(w);
                            }
                        }
                        window.view.blacklistPending = true;
                        window.view.startCollapse();
                        handler.removeCallbacks(window.hideTask);
                        handler.removeCallbacks(window.removeTask);
                    }
                    break;

                case 10: // 回弹
                    if (!window.view.hidden) {
                        window.view.startExpand();
                        // Removal is rescheduled at 750 ms because the drag-out case cancelled
                        // this card's earlier timers.
                        handler.postDelayed(window.removeTask, 750);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    // 是否有消息处于黑名单待定状态
    private boolean hasBlacklistPendingMessage() {
        // True as soon as any card is waiting on a blacklist decision; trimMessages uses this to
        // raise its limit by one.
        for (Object key : messageMap.keySet()) {
            if (messageMap.get(key).view.blacklistPending) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hides through a broadcast rather than directly. The action is one registerMessageReceiver
     * listens for, and it carries the message fields and the map key, so it goes to this app only.
     */
    private void broadcastHide(final MessageWindow w) {
            // beginDismiss runs at once, while the actual hide waits until the broadcast is
            // delivered.
            w.view.beginDismiss();
            Intent message = new Intent("com.go.screennotify.TopViewSuspendedService.hideMessage");
            message.putExtra("com.go.screennotify.key_message_package_name", w.view.packageName);
            message.putExtra("com.go.screennotify.key_message_title", w.view.title);
            message.putExtra("com.go.screennotify.key_message_content", w.view.content);
            message.putExtra("com.go.screennotify.key_message_content_intent", w.view.contentIntent);
            message.putExtra("com.go.screennotify.message_map_key", w.messageKey);
            message.setPackage(getPackageName());
            sendBroadcast(message);
    }

    // 显示中的消息过多时，隐藏已滑到末位的消息
    final void trimMessages() {
        int mapSize = messageMap.size();
        int dismissingCount = countDismissing();
        boolean hasBlacklistPendingMessage = hasBlacklistPendingMessage();
        // Example: with six cards, one dismissing and one blacklist-pending, 6 - 1 = 5 is not
        // above 4 + 1, so nothing is trimmed; with no pending card the limit is 4, and those five
        // active cards trigger trimming.
        if (mapSize - dismissingCount > 4 + (hasBlacklistPendingMessage ? 1 : 0)) {
            for (Object key : messageMap.keySet()) {
                MessageWindow w = messageMap.get(key);
                if (w.view.blacklistPending || w.view.animState == 2) {
                    continue;
                }
                // Cards whose next slot would be 4 or more, that is slideCount 3 and up, are
                // hidden; pending and dismissing cards are skipped.
                if (w.view.slideCount + 1 >= 4) {
                    broadcastHide(w);
                }
            }
        }
    }

    final void rearrangeMessages(MessageWindow except) {
        ViewCountComparator comparator = new ViewCountComparator();
        List<MessageWindow> views = new ArrayList<MessageWindow>(0);
        for (Object key : messageMap.keySet()) {
            MessageWindow w = messageMap.get(key);
            // Collects every active card except the one passed in, which must be non-null since
            // equals is called on it.
            if (w != null && !except.equals(w) && !w.view.blacklistPending && w.view.animState != 2) {
                views.add(w);
            }
        }
        // Slots are checked in the order ViewCountComparator gives, so that order decides which
        // card claims a freed slot first.
        Collections.sort(views, comparator);
        for (MessageWindow w: views) {
            // A card in slot 0 always slides. Other cards slide only when their next slot is below
            // 4 and no active card holds it; for example, a card in slot 1 slides only if
            // isSlotFree(2) is true.
            if (w.view.slideCount == 0) {
                w.view.startSlide();
            } else if (w.view.slideCount + 1 < 4 && isSlotFree(w.view.slideCount + 1)) {
                w.view.startSlide();
            }
        }
    }

    // 检查该位置是否没有被其他消息占用
    private boolean isSlotFree(int n) {
        for (Object key : messageMap.keySet()) {
            MessageWindow w = messageMap.get(key);
            // Blacklist-pending and dismissing cards do not occupy a slot.
            if (!w.view.blacklistPending && w.view.animState != 2
                    && w.view.slideCount == n) {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts windows in animState 2 (dismissing), which trimming and slot checks leave out.
     */
    private int countDismissing() {
        int n = 0;
        for (Object key : messageMap.keySet()) {
            MessageWindow w = messageMap.get(key);
            if (w.view.animState == 2) {
                ++n;
            }
        }
        return n;
    }
    
    private void startForegroundNotice() {
        // The service enters the foreground only on releases before JELLY_BEAN_MR1; from that
        // release on, startForeground is not called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Notification n;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Intent clickintent = new Intent(this, SettingActivity.class);
                PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, clickintent, PendingIntent.FLAG_UPDATE_CURRENT);
                Notification.Builder builder = new Notification.Builder(this)
                        .setContentIntent(pi)
                        .setSmallIcon(R.drawable.icon)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(false)
                        .setContentTitle(getString( R.string.app_name))
                        .setContentText(getString(R.string.app_name));

                n = builder.getNotification();
                try {
                    // The priority field is set by reflection, and any failure is only printed,
                    // leaving the default priority.
                    Field field = n.getClass().getField("priority");
                    field.setInt(n, Notification.PRIORITY_MIN);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                n = new Notification();
            }
            n.flags = Notification.FLAG_FOREGROUND_SERVICE;
            // Notification id 1 ties this notification to the service's foreground state.
            startForeground(1, n);
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes screen metrics after a configuration change such as rotation; windows already
        // shown keep their earlier layout params.
        DisplayHelper.initScreenMetrics(getApplicationContext());
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the start
        // intent itself is not read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Every overlay view is removed before the map is cleared and the receiver unregistered;
        // any Throwable is swallowed, so one failure stops the remaining steps.
        try {
            for (Object key : messageMap.keySet()) {
                MessageWindow w = messageMap.get(key);
                removeViewSafely(w.view);
            }
            messageMap.clear();
            if (receiver  != null) {
                unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    private void removeViewSafely(View v) {
        try {
            // Views with no parent, such as one whose addView failed, are skipped; the
            // WindowManager is fetched again here rather than taken from the field.
            if (v != null && v.getParent() != null) {
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(v);
            }
        } catch (Exception e) {
            // ignore
        }
    }
}
