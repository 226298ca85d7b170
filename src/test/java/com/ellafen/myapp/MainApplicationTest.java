/*
 * Checks that application start launches ForecdTerminationService and that the service stops
 * itself once the app's task is removed.
 */
package com.ellafen.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ellafen.myapp.gdmodule.utils.ForecdTerminationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    @Test
    public void startRunsTheTerminationServiceWhichStopsWithTheTask() {
        // Robolectric has already created MainApplication, so the start made in onCreate is on
        // record.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ForecdTerminationService.class.getName(), started.getComponent().getClassName());

        ForecdTerminationService service = Robolectric.buildService(ForecdTerminationService.class, started)
                .create().startCommand(0, 1).get();
        service.onTaskRemoved(new Intent());

        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
