/*
 * Robolectric tests for the push MessagingService and MessagingTaskService. A local HttpServer
 * records each request as one line in reports (path, Accept header and URL-decoded body) and
 * answers with the current status. setBackground and reportToServer set up the background state
 * and report URL that the reporting tests need. deliver then waits for the expected report count
 * and NOT_SEND_PUSH value. The remaining tests check the local broadcasts for messages and tokens,
 * the fallback when a foreground start is refused, and the headless JS task config.
 */
package com.ellafen.myapp.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ellafen.myapp.JsHost;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import app.push.net.PushConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Synchronized because the server's handler thread appends while the test thread reads size()
     * and get().
     */
    private final List<String> reports = Collections.synchronizedList(new ArrayList<>());
    /**
     * Volatile because the handler thread reads it; a test sets 500 to make one report fail.
     */
    private volatile int status = 200;
    private HttpServer server;
    private Application application;
    private PushConfig config;
    private MessagingService service;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the OS pick a free port, which reportToServer reads back through
        // getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // For example "/report/device1 application/json pkgName=…&messageId=[\"m1\"]", the
            // shape reportPrefix builds.
            reports.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("Accept")
                    + " " + URLDecoder.decode(body, "UTF-8"));
            byte[] reply = "[]".getBytes(StandardCharsets.UTF_8);
            // Whatever the status, the reply body is the two bytes "[]".
            exchange.sendResponseHeaders(status, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();

        application = RuntimeEnvironment.getApplication();
        // Fixing ANDROID_ID to device1 is what makes device1 appear in both the path and the body
        // that reportPrefix expects.
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
        config = new PushConfig(application);
        service = Robolectric.buildService(MessagingService.class).create().get();
        // Building the service may start services, so the list is cleared and
        // getNextStartedService sees only those the test's messages start.
        shadowOf(application).clearStartedServices();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void setBackground() {
        // With an empty process list no running process of the app is reported, which is how these
        // tests put the app in the background.
        shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.emptyList());
    }

    private void reportToServer() {
        // {deviceUuid} stays literal here; the reports expect it replaced by device1.
        config.setValue("PUSH_REACH", "http://127.0.0.1:" + server.getAddress().getPort() + "/report/{deviceUuid}");
    }

    private static RemoteMessage message(String messageId) {
        Bundle bundle = new Bundle();
        // Always set, giving "fcm-null" when messageId is null; only the message_id data key is
        // left out, which is what decides whether a report is sent.
        bundle.putString("google.message_id", "fcm-" + messageId);
        if (messageId != null) {
            bundle.putString("message_id", messageId);
        }
        return new RemoteMessage(bundle);
    }

    /** Delivers the message and waits until the server has count reports and the reply is handled. */
    private void deliver(RemoteMessage message, int count, String keptAfter) throws InterruptedException {
        service.onMessageReceived(message);
        // Polls at most 200 rounds of 25 ms, about 5 s. String.valueOf turns null into "null" on
        // both sides, so a null keptAfter matches an absent NOT_SEND_PUSH.
        for (int i = 0; i < 200 && (reports.size() < count
                || !String.valueOf(keptAfter).equals(String.valueOf(config.getValue("NOT_SEND_PUSH")))); i++) {
            Thread.sleep(25);
            // Runs whatever has been posted to the main looper so far; without it such work would
            // never run under Robolectric.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Asserted after the loop so that a timeout fails with the actual count and value.
        assertEquals(count, reports.size());
        assertEquals(keptAfter, config.getValue("NOT_SEND_PUSH"));
    }

    private String reportPrefix() {
        return "/report/device1 application/json pkgName=" + application.getPackageName()
                + "&deviceUuid=device1&devicePlatform=android&messageId=";
    }

    @Test
    public void backgroundMessageIsReportedAndFailedReportGoesWithTheNext() throws Exception {
        setBackground();
        reportToServer();

        // The 500 makes the m1 report fail. The test expects "m1," to be kept in NOT_SEND_PUSH,
        // then resent with m2 as ["m2","m1"], after which the key is cleared to null.
        status = 500;
        deliver(message("m1"), 1, "m1,");
        status = 200;
        deliver(message("m2"), 2, null);

        assertEquals(reportPrefix() + "[\"m1\"]", reports.get(0));
        assertEquals(reportPrefix() + "[\"m2\",\"m1\"]", reports.get(1));
        // Only the first started service is checked; it must carry the m1 message.
        Intent started = shadowOf(application).getNextStartedService();
        assertEquals(MessagingTaskService.class.getName(), started.getComponent().getClassName());
        assertEquals("m1", ((RemoteMessage) started.getParcelableExtra("message")).getData().get("message_id"));
    }

    @Test
    public void noReportWithoutMessageIdOrReportUrlButMessageIsHandedOn() throws Exception {
        setBackground();
        // No report URL is configured yet, so zero reports are expected even though m1 has an ID.
        deliver(message("m1"), 0, null);
        reportToServer();
        // Not awaited through deliver; the single report expected below shows that this ID-less
        // message added none.
        service.onMessageReceived(message(null));
        deliver(message("m3"), 1, null);

        assertEquals(reportPrefix() + "[\"m3\"]", reports.get(0));
        // Three starts are expected, one per message, including the two that sent no report.
        for (int i = 0; i < 3; i++) {
            assertEquals(MessagingTaskService.class.getName(),
                    shadowOf(application).getNextStartedService().getComponent().getClassName());
        }
    }

    private List<Intent> receiveLocalBroadcasts() {
        List<Intent> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        };
        IntentFilter filter = new IntentFilter("messaging-message");
        filter.addAction("messaging-token-refresh");
        LocalBroadcastManager.getInstance(application).registerReceiver(receiver, filter);
        return received;
    }

    @Test
    public void backgroundMessageIsBroadcastLocallyWhenTheTaskServiceIsRefused() throws Exception {
        setBackground();
        List<Intent> received = receiveLocalBroadcasts();
        // attachBaseContext is protected, so it is called by reflection. This gives a new
        // MessagingService a context whose startForegroundService always throws.
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(service = new MessagingService(), new ContextWrapper(application) {
            @Override
            public ComponentName startForegroundService(Intent intent) {
                throw new ForegroundServiceStartNotAllowedException("app is in background");
            }
        });

        RemoteMessage message = message(null);
        service.onMessageReceived(message);
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one broadcast, carrying the same message object, is expected as the fallback.
        assertEquals(1, received.size());
        assertEquals(message, received.get(0).getParcelableExtra("message"));
    }

    @Test
    public void foregroundMessageAndNewTokenAreBroadcastLocally() {
        // No setBackground here, and the test expects broadcasts instead of a started service.
        List<Intent> received = receiveLocalBroadcasts();

        RemoteMessage message = message(null);
        service.onMessageReceived(message);
        service.onNewToken("token");
        shadowOf(Looper.getMainLooper()).idle();

        // Order matters: the message broadcast comes before the token refresh.
        assertEquals(2, received.size());
        assertEquals(message, received.get(0).getParcelableExtra("message"));
        assertEquals("messaging-token-refresh", received.get(1).getAction());
        assertNull(shadowOf(application).getNextStartedService());
    }

    @Test
    public void taskServiceGoesForegroundAndGivesTheHeadlessTask() throws Exception {
        // create() runs onCreate, and the test expects the foreground notification and its channel
        // to exist right after.
        MessagingTaskService taskService = Robolectric.buildService(MessagingTaskService.class).create().get();
        Notification notification = shadowOf(taskService).getLastForegroundNotification();
        NotificationManager notificationManager =
                (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("mapp_test_channel", notification.getChannelId());
        assertEquals("MyApp", notificationManager.getNotificationChannel("mapp_test_channel").getName());

        // Closed in finally so that a failed assertion still releases it.
        JsHost host = new JsHost();
        try {
            Intent intent = new Intent().putExtra("message", message("m1"));
            HeadlessJsTaskConfig taskConfig = taskService.getTaskConfig(intent);
            List<Object> values = new ArrayList<>();
            // Looked up with getDeclaredMethod and setAccessible, so the getters are reached
            // whatever their visibility.
            for (String getter : new String[] {"getTaskKey", "getTimeout", "isAllowedInForeground", "getData"}) {
                Method method = HeadlessJsTaskConfig.class.getDeclaredMethod(getter);
                method.setAccessible(true);
                values.add(method.invoke(taskConfig));
            }
            // The timeout is compared as a boxed long, 5000L; false means the task is not allowed
            // in the foreground.
            assertEquals(Arrays.asList("RNFirebaseBackgroundMessage", 5000L, false), values.subList(0, 3));
            ReadableMap data = (ReadableMap) values.get(3);
            // messageId comes from google.message_id ("fcm-m1"), while the data map holds the
            // plain message_id key.
            assertEquals("fcm-m1", data.getString("messageId"));
            assertEquals("m1", data.getMap("data").getString("message_id"));

            // An intent without a message extra is expected to give no task config.
            assertNull(taskService.getTaskConfig(new Intent()));
        } finally {
            host.close();
        }
    }
}
