package com.galvizo.surveyrewards;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.parse.ParseConfig;
import com.parse.ParseUser;
import com.parse.http.ParseNetworkInterceptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: the main screen's wallet panel shows secureWallet + likeQuota and refreshes them. */
public class WalletTest extends AppTest {

    @Before
    public void before() throws Exception {
        openScreens();
    }

    @After
    public void after() throws Exception {
        closeScreens();
    }

    @Test
    public void walletPanelRefreshesOnButtonAndNotification() throws Exception {
        ParseUser user = login(12);
        POKKTLaunchActivity main = mainScreen();
        final TextView wallet = (TextView) main.findViewById(R.id.wallet_title);
        assertTrue(wallet.getText().toString().startsWith("12 + "));
        waitUntil(() -> get("_User", user.getObjectId()).optBoolean("install_bonus")); // the start's like bonus is saved

        update("_User", user.getObjectId(), json("secureWallet", 40, "likeQuota", 7));
        withText(main.findViewById(R.id.sliding_layout), "Refresh").performClick();
        waitUntil(() -> wallet.getText().toString().startsWith("40 + 7"));

        update("_User", user.getObjectId(), json("secureWallet", 55, "likeQuota", 8));
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("notification_received"));
        waitUntil(() -> wallet.getText().toString().startsWith("55 + 8"));
    }

    private static final AtomicInteger pending = new AtomicInteger();

    /** Before a test: closes what earlier tests left open and counts this test's backend requests. */
    static void openScreens() throws Exception {
        closeWindows();
        Class<?> plugins = Class.forName("com.parse.ParsePlugins");
        Method get = plugins.getDeclaredMethod("get"), restClient = plugins.getDeclaredMethod("restClient");
        Method add = Class.forName("com.parse.ParseHttpClient").getDeclaredMethod("addExternalInterceptor", ParseNetworkInterceptor.class);
        get.setAccessible(true);
        restClient.setAccessible(true);
        add.setAccessible(true);
        pending.set(0);
        add.invoke(restClient.invoke(get.invoke(null)), (ParseNetworkInterceptor) chain -> {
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
     * windows (Robolectric never does), so nothing of it acts in the next test.
     */
    static void closeScreens() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; quiet = pending.get() == 0 ? quiet + 1 : 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        closeWindows();
    }

    /**
     * Removes every open window, as leaving the app would, and forgets their snackbars: a lasting one
     * shown on a closed screen (by a late answer) would hold the shared SnackbarManager for good.
     */
    private static void closeWindows() throws Exception {
        for (List<View> open; !(open = WindowManagerGlobal.getInstance().getWindowViews()).isEmpty(); ) {
            WindowManagerGlobal.getInstance().removeView(open.get(open.size() - 1), true);
        }
        shadowOf(Looper.getMainLooper()).idle();
        Field manager = Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("snackbarManager");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    /** The main screen as SplashActivity opens it: after the Parse Config (its tabs) is fetched. */
    static POKKTLaunchActivity mainScreen() throws Exception {
        ParseConfig.get();
        return launch(POKKTLaunchActivity.class, new Intent(RuntimeEnvironment.getApplication(), POKKTLaunchActivity.class));
    }

    /** Idles a second of real time, so any backend call the screen made lands. */
    static void settle() throws Exception {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** The view under root showing the text (views without an id). */
    static TextView withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
