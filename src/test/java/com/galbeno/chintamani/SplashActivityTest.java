/*
 * Checks the launch screen. With nobody logged in and a network present, the splash shows its text
 * and starts login only after a delay. With both mobile and wifi reported as disconnected, it
 * starts nothing and shows a dialog whose retry button starts the splash again.
 */
package com.galbeno.chintamani;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.galbeno.chintamani.Activity.LoginActivity;
import com.galbeno.chintamani.Activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherShowsSplashThenLoginWhenNobodyIsLoggedIn() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        // The splash is launched through a launcher intent, as the home screen would start it.
        SplashActivity splash = Parent.launch(SplashActivity.class, launcher);
        assertTrue(Parent.screen(splash).contains("ParentApp."));

        Application app = RuntimeEnvironment.getApplication();
        // After 3000 ms nothing has been started; after 500 ms more, 3500 ms in all, login has
        // started. The delay therefore lies between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Parent.started(LoginActivity.class);
    }

    @Test
    public void withoutAConnectionTheSplashOffersARetry() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both network types are marked disconnected, so neither can report a connection.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(connectivity).setNetworkInfo(type,
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        Parent.launch(SplashActivity.class);
        // 3500 ms is the time after which the first test sees login started, so by now the splash
        // would have moved on had it found a connection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertNull(shadowOf(app).getNextStartedActivity());
        Dialog offline = ShadowDialog.getLatestDialog();
        assertTrue(Parent.screen(offline.getWindow().getDecorView()).contains("No Internet Connection"));

        // Retry must start SplashActivity again.
        offline.findViewById(R.id.tvretry).performClick();
        Parent.started(SplashActivity.class);
    }
}
