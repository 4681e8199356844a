package com.easy.dashboard;

import com.onesignal.OneSignal;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the tests that run the app: Paper's book and OneSignal's tags outlive one test in the
 * same sandbox, so each test leaves them empty.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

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
