/*
 * Starts a local API server on a free port, points the SDK at it through the ixbezo.server system
 * property, then builds and resumes ExampleGame under Robolectric. The test pumps the main looper
 * until a pay line or a failure line appears, checks that the purchase closed without paying, then
 * calls quit and clicks the dialog's positive button. The server is stopped in finally, so it
 * shuts down even when an assertion fails.
 */
package com.ixbezo.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import apiserver.ApiServer;

/**
 * Runs ExampleGame on Android as Robolectric hosts it, against the stand-in API server, and plays
 * the player's part: it waits for the pay result, then leaves the game and confirms. It fails
 * unless the game printed its pay line and then its exit.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void play() throws Exception {
        // Port 0 lets the server choose a free port, which port() then reports.
        ApiServer server = ApiServer.start(0, "stubs/apiserver/config.json");
        // Set before the activity is built, so it is in place when the game's onCreate calls init.
        System.setProperty("ixbezo.server", "http://127.0.0.1:" + server.port());
        try {
            ActivityController<ExampleGame> controller = Robolectric.buildActivity(ExampleGame.class).setup();
            ExampleGame game = controller.get();
            // At most 2000 rounds of 10 ms looper time plus 5 ms real sleep, about 10 s of wall
            // time. The loop also stops on any line containing "fail", so a failed init or login
            // ends it early and the assert below shows that line.
            for (int i = 0; i < 2000 && !game.lastLine.startsWith("pay:") && !game.lastLine.contains("fail"); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(5);
            }
            // The billing stand-in answers unpaid.
            assertEquals("pay: closed without paying", game.lastLine);
            game.quit();
            // quit is expected to have shown an AlertDialog; clicking its positive button plays
            // the player confirming.
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling runs the work posted by the click, so lastLine is updated before the assert.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("exit: confirmed", game.lastLine);
            // Drives the rest of the lifecycle so the game's onPause and onDestroy forward to the
            // SDK.
            controller.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }
}
