package com.easy.dashboard;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import stubserver.StubServer;

/**
 * What the tests share: a stand-in server on this machine that the app's server setting points at,
 * and waiting for the main looper to deliver the answers.
 */
final class Harness {

    private Harness() {
    }

    /** Starts a server on the files under root and points the app at it; call before the app starts. */
    static StubServer serve(Path root) throws IOException {
        StubServer server = new StubServer(root);
        System.setProperty("dashboard.server", server.baseUrl());
        return server;
    }

    static void write(Path root, String path, String content) throws IOException {
        Path file = root.resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, content);
    }

    /** Runs the main looper, its frames included, for a tenth of a second of its clock. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("condition not met within ten seconds");
    }

    /** Waits until the server has had no new request for a fifth of a second and runs the answers. */
    static void settle(StubServer server) throws InterruptedException {
        int seen;
        do {
            seen = server.requests.size();
            Thread.sleep(200);
            idle();
        } while (seen != server.requests.size());
    }

    static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }
}
