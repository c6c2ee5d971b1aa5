package com.raldezo.hxdzz.vivo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.nativead.VivoNativeAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NativeAdActivityTest {

    private static final String READ = Manifest.permission.READ_PHONE_STATE;
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();
    private final Bitmap logo = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);

    @Before
    public void resetCount() {
        NativeAdActivity.setMaxTimeDown(3);
        VivoNativeAd.servedAds = null;
    }

    @After
    public void stopTimers() throws InterruptedException {
        // A countdown's timer stops at its first tick that sees no time left.
        NativeAdActivity.setMaxTimeDown(0);
        Thread.sleep(1100);
    }

    /** Starts the splash from the app's launcher intent, as the launcher does. */
    private NativeAdActivity launch(String... granted) {
        shadowOf(app).grantPermissions(granted);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        NativeAdActivity activity = Robolectric.buildActivity(NativeAdActivity.class, launcher).setup().get();
        idle();
        return activity;
    }

    private NativeAdActivity serve(NativeResponse ad) {
        VivoNativeAd.servedAds = Collections.singletonList(ad);
        return launch(READ, WRITE);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String text(NativeAdActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int drawableRes(NativeAdActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static boolean leftFor(NativeAdActivity activity, Class<?> next) {
        Intent started = shadowOf(activity).peekNextStartedActivity();
        return activity.isFinishing() && started != null && started.getComponent().getClassName().equals(next.getName());
    }

    @Test
    public void startShowsSplashAndAsksForBothPermissions() {
        NativeAdActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.native_ad_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adwebViewContainer).getVisibility());
        assertEquals(1024, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{READ, WRITE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
