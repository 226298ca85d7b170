/*
 * Drives three flows in one test and prints their results instead of asserting them: a time picker
 * opened, changed and submitted, a value stored and read back, and an FCM message handled while a
 * loopback HTTP server captures the push report. JsHost must exist before any module call, and its
 * close, which releases a static mock, must come last.
 */
package com.ellafen.myapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.ellafen.myapp.gdmodule.timepicker.TimePickerModule;
import com.ellafen.myapp.gdmodule.utils.UtilsModule;
import com.ellafen.myapp.push.MessagingService;
import com.facebook.react.bridge.JavaOnlyMap;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import d.h.a.g.e.c_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The README's start: Android runs under Robolectric, which creates MainApplication from the
 * manifest; JsHost plays React Native's JS side, and this class plays Firebase Cloud Messaging and
 * the push report server (on loopback). Run with: mvn -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        JsHost host = new JsHost();

        // JS: TimePicker.show(option), then the user turns the minute and presses OK.
        TimePickerModule timePicker = host.module("TimePicker");
        // amPm 1 with hour 3 and is24Hour false asks for 3 PM in 12-hour form; the type value is
        // read from the module's own constants, as JS reads them.
        timePicker.show(JavaOnlyMap.of(
                "initTime", JavaOnlyMap.of("amPm", 1, "hour", 3, "minute", 15, "second", 30),
                "timePickerType", timePicker.getConstants().get("hourAndMinute"), "is24Hour", false));
        c_2 dialog = (c_2) ShadowDialog.getLatestDialog();
        dialog.e.setValue(16);
        // setValue does not notify the change listener, so it is fired by hand with old 15 and new
        // 16, as a user turn would.
        shadowOf(dialog.e).getOnValueChangeListener().onValueChange(dialog.e, 15, 16);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs work queued on the main looper, such as the dismissal after OK, so its event is
        // recorded before printing.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < host.eventNames.size(); i++) {
            System.out.println("JS event " + host.eventNames.get(i) + " " + host.eventData.get(i));
        }

        // JS: GDUtils.setVal, getVal and getNotificationColor.
        UtilsModule utils = host.module("GDUtils");
        utils.setVal("greeting", "hello");
        // Each promise adds one value to host.resolved in call order: index 0 is getVal's, 1 is
        // getNotificationColor's.
        utils.getVal("greeting", host.promise());
        utils.getNotificationColor(host.promise());
        System.out.println("GDUtils.getVal(\"greeting\") resolved " + host.resolved.get(0));
        System.out.println("GDUtils.getNotificationColor() resolved " + host.resolved.get(1));

        // FCM: a message arrives while the app is in the background; JS has set PUSH_REACH.
        BlockingQueue<String> reports = new ArrayBlockingQueue<>(1);
        // Port 0 lets the system pick a free loopback port, read back below for PUSH_REACH.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reports.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + URLDecoder.decode(body, "UTF-8"));
            // Length 2 is the byte count of "[]", an empty JSON array, the reply type
            // PushSuccessListener takes.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("[]".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
        // Stored through GDUtils.setVal, so it lands in the preferences file PushConfig reads.
        utils.setVal("PUSH_REACH", "http://127.0.0.1:" + server.getAddress().getPort() + "/report/{deviceUuid}");
        // An empty process list leaves no process of the app shown as running, which puts the app
        // in the background.
        shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.emptyList());
        Bundle bundle = new Bundle();
        bundle.putString("google.message_id", "0:1");
        bundle.putString("message_id", "m1");
        bundle.putString("title", "Hello");
        Robolectric.buildService(MessagingService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
        // Waits up to ten seconds for the one report and prints null if none arrived.
        System.out.println("Report server received " + reports.poll(10, TimeUnit.SECONDS));
        server.stop(0);

        // Drains every recorded service start, including the one MainApplication.onCreate made,
        // printing any message extra's data.
        for (Intent started = shadowOf(application).getNextStartedService(); started != null;
                started = shadowOf(application).getNextStartedService()) {
            RemoteMessage message = started.getParcelableExtra("message");
            System.out.println("Started service " + started.getComponent().getShortClassName()
                    + (message == null ? "" : " with message " + message.getData()));
        }
        // Releases JsHost's static Arguments mock; left open, a later mockStatic of it on this
        // thread would fail.
        host.close();
    }
}
