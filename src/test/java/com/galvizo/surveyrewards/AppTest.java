package com.galvizo.surveyrewards;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import com.parse.ParseUser;
import com.parse.http.ParseNetworkInterceptor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the local backend (stubs/parse-server) through its REST API with the
 * master key, a device account for sign-in, and waiting for Parse callbacks on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Address of the local backend. Every test's REST calls and the app's Parse requests go there.
     */
    static final String SERVER = "http://127.0.0.1:1337/parse/";
    static final String PASSWORD = "dummypassword";

    /**
     * Counts backend requests in flight. It is shared by all tests, so each test starts it at 0.
     */
    private static final AtomicInteger pending = new AtomicInteger();

    /** Before a test: closes what earlier tests left open and counts this test's backend requests. */
    @Before
    public void closeScreensAndCountRequests() throws Exception {
        closeWindows();
        pending.set(0);
        // The count rises before the request and falls in finally, so a failed request also leaves
        // it balanced.
        addInterceptor(chain -> {
            pending.incrementAndGet();
            try {
                return chain.proceed(chain.getRequest());
            } finally {
                pending.decrementAndGet();
            }
        });
    }

    /**
     * After a test: lets its screens' backend answers land while its state holds, then closes its
     * windows (Robolectric never does), so nothing of it acts in the next test; the next test's
     * application initialises Parse again, so the last one's plugins are forgotten.
     */
    @After
    public void closeScreens() throws Exception {
        // Waits up to 20 s for five checks in a row with no request in flight, about 100 ms of
        // quiet. Any request in flight starts the run of checks over.
        long end = System.currentTimeMillis() + 20000;
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; quiet = pending.get() == 0 ? quiet + 1 : 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        closeWindows();
        // The core plugins are reset before ParsePlugins itself, by reflection. Otherwise the
        // interceptors added in this test would stay on the next test's client.
        Class<?> core = Class.forName("com.parse.ParseCorePlugins");
        method(core, "reset").invoke(method(core, "getInstance").invoke(null));
        method(Class.forName("com.parse.ParsePlugins"), "reset").invoke(null);
    }

    /**
     * Removes every open window, as leaving the app would, and forgets their snackbars: a lasting one
     * shown on a closed screen (by a late answer) would hold the shared SnackbarManager for good.
     */
    private static void closeWindows() throws Exception {
        // Removes the last window first and fetches the list again on each pass, because removal
        // changes it. The loop stops only when no window is left.
        for (List<View> open; !(open = WindowManagerGlobal.getInstance().getWindowViews()).isEmpty(); ) {
            WindowManagerGlobal.getInstance().removeView(open.get(open.size() - 1), true);
        }
        // Runs the removal callbacks before the snackbar manager is dropped.
        shadowOf(Looper.getMainLooper()).idle();
        Field manager = Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("snackbarManager");
        manager.setAccessible(true);
        // Clearing the static field makes the next snackbar create a new manager.
        manager.set(null, null);
    }

    /**
     * Null whenever no launch is in progress, so requests pass straight through. It is volatile
     * because network threads read it.
     */
    private static volatile CountDownLatch gate;

    /**
     * Starts an activity while the backend's answers wait, so its first frame (which lays out
     * pagers and their fragments) comes before any answer, as on a device.
     */
    static <T extends Activity> T launch(Class<T> activityClass, Intent intent) throws Exception {
        // Each launch adds another interceptor, and it stays until the plugins are reset after the
        // test. Once the gate is null it does nothing.
        addInterceptor(chain -> {
            CountDownLatch g = gate;
            // An interrupt lets the held request go on.
            if (g != null) try { g.await(); } catch (InterruptedException ignored) { }
            return chain.proceed(chain.getRequest());
        });
        // Requests made before this line are not held.
        gate = new CountDownLatch(1);
        try {
            T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
            // Runs 100 ms of the main looper so the first frame happens while answers are still
            // held.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return activity;
        } finally {
            // Opened in finally so a failing setup cannot leave network threads blocked for good.
            // It is then nulled so later requests never wait.
            gate.countDown();
            gate = null;
        }
    }

    private static void addInterceptor(ParseNetworkInterceptor interceptor) throws Exception {
        Class<?> plugins = Class.forName("com.parse.ParsePlugins");
        // Interceptors go on the REST client of the current ParsePlugins. After a reset they are
        // gone, which is why each test adds its own.
        Object client = method(plugins, "restClient").invoke(method(plugins, "get").invoke(null));
        method(Class.forName("com.parse.ParseHttpClient"), "addExternalInterceptor", ParseNetworkInterceptor.class).invoke(client, interceptor);
    }

    private static Method method(Class<?> c, String name, Class<?>... types) throws Exception {
        Method m = c.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m;
    }

    /** A master-key REST call to the backend; returns the JSON answer. */
    static JSONObject rest(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
        c.setRequestMethod(method);
        // Must match the local backend's application id and master key. The master key ignores
        // object ACLs.
        c.setRequestProperty("X-Parse-Application-Id", "surveyrewards");
        c.setRequestProperty("X-Parse-Master-Key", "surveyrewards-master");
        c.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
        }
        // For status 400 and above, getInputStream throws, so the body is read from the error
        // stream.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        // The "\\A" delimiter reads the whole body as one token. An empty body throws
        // NoSuchElementException.
        String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        if (c.getResponseCode() >= 400) throw new IllegalStateException(path + ": " + text);
        return new JSONObject(text);
    }

    static JSONObject json(Object... keysAndValues) throws Exception {
        JSONObject o = new JSONObject();
        // Arguments alternate between key and value: json("a", 1, "b", 2) gives {"a":1,"b":2}.
        // Keys must be Strings, and an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    static String create(String className, JSONObject fields) throws Exception {
        return rest("POST", "classes/" + className, fields).getString("objectId");
    }

    static void update(String className, String id, JSONObject fields) throws Exception {
        rest("PUT", "classes/" + className + "/" + id, fields);
    }

    static JSONObject get(String className, String id) throws Exception {
        return rest("GET", "classes/" + className + "/" + id, null);
    }

    static JSONArray find(String className, String where) throws Exception {
        // The where argument is a JSON query, URL-encoded. At most 1000 results come back.
        return rest("GET", "classes/" + className + "?limit=1000&where=" + java.net.URLEncoder.encode(where, "UTF-8"), null)
                .getJSONArray("results");
    }

    /** Deletes every object of the class. */
    static void clear(String className) throws Exception {
        // Only the first 1000 objects are found, so only those are deleted.
        JSONArray all = find(className, "{}");
        for (int i = 0; i < all.length(); i++) {
            rest("DELETE", "classes/" + className + "/" + all.getJSONObject(i).getString("objectId"), null);
        }
    }

    /** Makes the device account the app signs in with; a fresh e-mail each call. */
    static String addDeviceAccount() {
        // nanoTime keeps the address unique across calls in one run.
        String email = "user" + System.nanoTime() + "@example.com";
        AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
        shadowOf(am).addAccount(new Account(email, "com.google"));
        return email;
    }

    /** Signs up (through the backend) and logs in a fresh user with the given wallet. */
    static ParseUser login(int wallet) throws Exception {
        String email = addDeviceAccount();
        String id = rest("POST", "users", json("username", email, "password", PASSWORD, "email", email)).getString("objectId");
        // Sets the starting balances through the master key, so no app code is involved.
        update("_User", id, json("secureWallet", wallet, "likeQuota", 5, "wallet", "0"));
        // As if this install had signed the user up: the app logs in again with its stored password.
        RuntimeEnvironment.getApplication().getSharedPreferences("BatwaPreferences", Context.MODE_PRIVATE).edit().putString("Password", PASSWORD).commit();
        // Logging in makes this user the current Parse user for the app.
        return ParseUser.logIn(email, PASSWORD);
    }

    /** Replaces the offer wall with n app_download offers, "Offer 1" newest. */
    static void seedOffers(int n) throws Exception {
        clear("Offers");
        // Created from n down to 1, so "Offer 1" is made last and is the newest. The app replaces
        // the [tid] in the link with the transaction id.
        for (int i = n; i >= 1; i--) {
            create("Offers", json("offerId", "offer" + i, "line1", "Offer " + i, "type", "app_download", "payout", 10,
                    "like_payout", 2, "offer_link", "http://offers.example/go?tid=[tid]", "meta", "com.example.app" + i));
        }
    }

    /** The view under root showing exactly this text (views without an id), or null. */
    static TextView findText(View root, String text) {
        // Only an exact, whole-text match counts. The search is depth-first and returns the first
        // match in child order.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static TextView findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    /** Runs the main looper until the condition holds (Parse callbacks land there). */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Gives up after 20 s. Each pass runs 20 ms of the main looper, then really sleeps so
        // background threads can move on.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) return;
            Thread.sleep(20);
        }
        // Throws AssertionError, which ends the test.
        fail("timed out waiting");
    }
}
