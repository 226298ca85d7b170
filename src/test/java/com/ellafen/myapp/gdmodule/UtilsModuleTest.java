/*
 * Tests the GDUtils module through JsHost under Robolectric, covering stored values, cookies, the
 * signing certificate digest, cache cleanup, image caching, root detection, app exit, notification
 * state and opening store or settings pages. Promise results are read from host.resolved in call
 * order; each test gets a fresh JsHost, closed in tearDown. The two network cases use a loopback
 * HTTP server on a system-chosen port.
 */
package com.ellafen.myapp.gdmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.WebView;

import com.ellafen.myapp.JsHost;
import com.ellafen.myapp.gdmodule.utils.UtilsModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowProcess;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class UtilsModuleTest {
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms; being long keeps 31 * DAY, 2,678,400,000, from
     * overflowing int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private JsHost host;
    private UtilsModule module;
    private Application application;

    @Before
    public void setUp() throws Exception {
        host = new JsHost();
        module = host.module("GDUtils");
        application = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Creates an empty cache file dated age ms back, or ahead when age is negative; fails if the
     * file already exists.
     */
    private File cacheFile(String name, long age) throws Exception {
        File file = new File(application.getCacheDir(), name);
        assertTrue(file.createNewFile());
        assertTrue(file.setLastModified(System.currentTimeMillis() - age));
        return file;
    }

    @Test
    public void valuesRoundTripAndMissingKeyIsNull() {
        module.setVal("PUSH_REACH", "http://example");
        module.getVal("PUSH_REACH", host.promise());
        module.getVal("missing", host.promise());

        // A key never set yields null in host.resolved.
        assertEquals(Arrays.asList("http://example", null), host.resolved);
    }

    @Test
    public void cookiesAreReadBackAndRemoved() throws Exception {
        String url = "https://example.com/";
        module.setCookie(url, "session=1");
        assertEquals("session=1", module.getCookie(url));

        // session=1 has no expiry, so it counts as a session cookie and goes.
        module.removeSessionCookie();
        assertNull(module.getCookie(url));

        // An Expires date makes the cookie persistent: removeSessionCookie keeps it, getCookie
        // returns just name=value, and only removeAllCookie clears it.
        module.setCookie(url, "kept=1; Expires=Fri, 01 Jan 2100 00:00:00 GMT");
        module.removeSessionCookie();
        assertEquals("kept=1", module.getCookie(url));
        module.removeAllCookie();
        assertNull(module.getCookie(url));

        // React Native hands a method's return value to JS only when the method is blocking synchronous.
        assertTrue(UtilsModule.class.getMethod("getCookie", String.class).getAnnotation(ReactMethod.class)
                .isBlockingSynchronousMethod());
    }

    @Test
    public void signaturesGiveTheSigningCertificateSha1() throws Exception {
        // Before any signature is installed, this first call yields null.
        module.getSignatures(host.promise());

        PackageManager packageManager = application.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageInfo(application.getPackageName(), 0);
        packageInfo.signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        // One four-byte certificate; the expected value is its SHA-1 as uppercase hex without
        // separators.
        shadowOf(packageInfo.signingInfo).setSignatures(new Signature[] {new Signature(new byte[] {1, 2, 3, 4})});
        shadowOf(packageManager).installPackage(packageInfo);
        module.getSignatures(host.promise());

        assertEquals(Arrays.asList(null, "12DADA1FFF4D4787ADE3333147202C3B443E376F"), host.resolved);
    }

    @Test
    public void oldCacheFilesGoAndNewOnesStay() throws Exception {
        // Ages: 31 days old, one day old, and dated one day in the future.
        File monthOld = cacheFile("month.png", 31 * DAY);
        File dayOld = cacheFile("day.png", DAY);
        File future = cacheFile("future.png", -DAY);

        // Called only for its side effect here: it is expected to delete the month-old file and
        // keep the rest.
        module.getSignatures(host.promise());
        assertEquals(Arrays.asList(false, true, true),
                Arrays.asList(monthOld.exists(), dayOld.exists(), future.exists()));

        // resetCacheFile must still keep the day-old and the future-dated file.
        module.resetCacheFile();
        assertEquals(Arrays.asList(false, true), Arrays.asList(dayOld.exists(), future.exists()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageIsDownloadedOnceThenFoundInTheCache() throws Exception {
        // A 4×4 RGB image as PNG bytes, sent for every request.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        // Atomic because the server handles requests on its own thread.
        AtomicInteger downloads = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            downloads.incrementAndGet();
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            // The cached name is the last path segment without the query: cacheDir/logo.png.
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/img/logo.png?v=2";
            module.getImagePath(url, host.promise());
            // Same URL again: it must come from the cache, so downloads stays 1.
            module.getImagePath(url, host.promise());
            // A null URL yields null in host.resolved.
            module.getImagePath(null, host.promise());
        } finally {
            server.stop(0);
        }

        String path = new File(application.getCacheDir(), "logo.png").getPath();
        assertEquals(Arrays.asList(path, path, null), host.resolved);
        assertTrue(new File(path).length() > 0);
        assertEquals(1, downloads.get());
    }

    @Test
    public void isRootingTellsWhetherSuStarts() {
        boolean suOnPath = false;
        // Looks for an executable su in each PATH directory, the answer isRooting should match.
        for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
            suOnPath |= new File(dir, "su").canExecute();
        }
        module.isRooting(host.promise());

        assertEquals(Arrays.asList(suOnPath), host.resolved);
    }

    @Test
    public void exitAppFinishesDestroysWebViewsAndKills() {
        // Taken from GDPackage, so the created WebView goes into the static list exitApp is
        // expected to destroy.
        ViewManager<?, ?> manager = new GDPackage().createViewManagers(host.context).get(0);
        WebView webView = (WebView) manager.createView(1,
                new ThemedReactContext(host.context, host.activity), null, null, null);

        module.exitApp();

        assertTrue(host.activity.isFinishing());
        assertTrue(shadowOf(webView).wasDestroyCalled());
        // ShadowProcess records the kill rather than ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void notificationColorAndSetting() {
        module.getNotificationColor(host.promise());
        module.isUsingNotification(host.promise());
        shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        module.isUsingNotification(host.promise());

        // #3366CC is the expected colour; the enabled flag is true by default and false once
        // turned off.
        assertEquals(Arrays.asList("#3366CC", true, false), host.resolved);
    }

    @Test
    public void storeUpdateAndSystemSettingsStartTheirPages() {
        // A null URL starts no activity.
        module.storeUpdate(null);
        assertNull(shadowOf(application).getNextStartedActivity());

        // A store URL opens as ACTION_VIEW and also finishes the current activity.
        module.storeUpdate("market://details?id=app");
        Intent store = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=app"), store.getData());
        assertTrue(host.activity.isFinishing());

        module.showSystemSettings();
        Intent settings = shadowOf(application).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + application.getPackageName()), settings.getData());
        // The settings page is this package's details screen, started in a new task.
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
