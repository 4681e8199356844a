package com.easy.dashboard;

import com.onesignal.OneSignal;

import io.paperdb.Paper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Base of the tests that run the app. Each test class gets a stand-in server on a folder of its
 * own, which the app's server setting points at; a class writes its files there in a
 * {@code @BeforeClass} of its own. Paper's book and OneSignal's tags outlive one test in the same
 * sandbox, so each test leaves them empty.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static Path root;
    static StubServer server;

    @BeforeClass
    public static void serve() throws IOException {
        root = Files.createTempDirectory("server");
        server = Harness.serve(root);
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    static AppApplication app() {
        return AppApplication.getInstance();
    }

    @After
    public void forgetStoredState() {
        Paper.book().destroy();
        OneSignal.getTags(new OneSignal.GetTagsHandler() {
            @Override
            public void tagsAvailable(JSONObject tags) {
                List<String> keys = new ArrayList<>();
                for (Iterator<String> it = tags.keys(); it.hasNext(); ) {
                    keys.add(it.next());
                }
                OneSignal.deleteTags(keys);
            }
        });
    }
}
