package com.pririlix.mobike;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.pririlix.mobike.bean.User;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;
import standin.backend.Store;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: Robolectric hosts the app, the backend stand-in runs in the same JVM on
 * the app's server_url. Each test logs in a phone number of its own, so the backend's state of one
 * test does not reach another.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer server;
    protected App app;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        app = (App) RuntimeEnvironment.getApplication();
        // Robolectric destroys no screen after a test: the receivers that an earlier test's screens
        // registered would stay in the LocalBroadcastManager singleton and take this test's broadcasts.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A user of the backend, logged in there and in the app as a login reply would leave it. */
    protected User login(String mobile) {
        Store.User backendUser;
        synchronized (server) {
            backendUser = server.store.userByMobile(mobile);
            if (backendUser == null) backendUser = server.store.newUser(mobile);
            backendUser.token = "token-" + mobile;
        }
        return relogin(backendUser);
    }

    /** Hands the backend's current record of the user to the app again, as a profile refresh does. */
    protected User relogin(Store.User backendUser) {
        Gson gson = new Gson();
        User user = gson.fromJson(gson.toJson(backendUser), User.class);
        user.setToken(backendUser.token);
        app.setUser(user);
        return app.getCurrentUser();
    }

    protected Store.User backendUser(String mobile) {
        return server.store.userByMobile(mobile);
    }

    /** Runs the main looper, while the backend answers, until the condition holds (10 s at most). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(25);
        }
        fail("timed out");
    }

    /** Runs the main looper until the app starts an activity, and returns its intent. */
    protected Intent waitForStartedActivity() throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(app).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }
}
