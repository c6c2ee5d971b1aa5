/*
 * These Robolectric tests drive the NativeAdActivity splash screen from its launcher intent
 * through the permission request, the ad load, the ad display and the countdown that hands on to
 * MainActivity. Before each launch a test sets VivoNativeAd.servedAds to fix the loader's answer:
 * null means no ad, an empty list means an empty answer, and a single NativeResponse is the ad to
 * show, which records its exposures and clicks for the assertions. The loader posts its answer to
 * the main looper, so launch idles that looper. Countdown checks poll with waitFor because ticks
 * arrive in real time. The countdown length is static state set through setMaxTimeDown, so
 * resetCount and stopTimers bracket every test.
 */
package com.raldezo.hxdzz.vivo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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

    /**
     * READ then WRITE is also the order in which the activity is expected to list the two
     * permissions it requests.
     */
    private static final String READ = Manifest.permission.READ_PHONE_STATE;
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A small 4x2 bitmap serves as the ad logo; tests only check that the logo view ends up with
     * some drawable.
     */
    private final Bitmap logo = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);

    @Before
    public void resetCount() {
        NativeAdActivity.setMaxTimeDown(3);
        // servedAds is static, so without this reset a list left by an earlier test would be
        // served again; null makes the loader answer with no ad.
        VivoNativeAd.servedAds = null;
    }

    @After
    public void stopTimers() throws InterruptedException {
        // A countdown's timer stops at its first tick that sees no time left.
        NativeAdActivity.setMaxTimeDown(0);
        // The sleep runs just past one second, so each running countdown reaches a tick, sees zero
        // left and stops before the next test starts.
        Thread.sleep(1100);
    }

    /** Starts the splash from the app's launcher intent, as the launcher does. */
    private NativeAdActivity launch(String... granted) {
        // Permissions granted here exist before onCreate asks for them; with none granted the
        // activity requests both.
        shadowOf(app).grantPermissions(granted);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs the whole create-start-resume sequence, so the permission check and any ad
        // load have started once it returns.
        NativeAdActivity activity = Robolectric.buildActivity(NativeAdActivity.class, launcher).setup().get();
        // This runs the loader's posted answer, so an ad served with both permissions granted is
        // already on screen when launch returns.
        idle();
        return activity;
    }

    private NativeAdActivity serve(NativeResponse ad) {
        VivoNativeAd.servedAds = Collections.singletonList(ad);
        return launch(READ, WRITE);
    }

    /**
     * The main looper is paused under Robolectric, and idle() runs only the tasks already due on
     * it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * This polls at most 400 times with 10 ms sleeps, so it waits at least four seconds. It idles
     * after each sleep so that countdown work posted to the main looper runs, then fails the
     * assertion if the condition is still false.
     */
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

    /**
     * peekNextStartedActivity does not consume the intent, so waitFor can call this repeatedly
     * until the activity is finishing and has started the expected class.
     */
    private static boolean leftFor(NativeAdActivity activity, Class<?> next) {
        Intent started = shadowOf(activity).peekNextStartedActivity();
        return activity.isFinishing() && started != null && started.getComponent().getClassName().equals(next.getName());
    }

    @Test
    public void startShowsSplashAndAsksForBothPermissions() {
        NativeAdActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.native_ad_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adwebViewContainer).getVisibility());
        // 1024 is the request code that onRequestPermissionsResult treats as its own; the next
        // test answers with code 7 to take the other branch.
        assertEquals(1024, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{READ, WRITE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void permissionRequestNamesOnlyTheMissingOne() {
        NativeAdActivity activity = launch(READ);
        assertArrayEquals(new String[]{WRITE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void grantedAnswerLoadsAnAd() {
        NativeResponse ad = new NativeResponse(1, "t", "d", null, "http://localhost/big.png", 0, logo);
        VivoNativeAd.servedAds = Collections.singletonList(ad);
        NativeAdActivity activity = launch();
        assertTrue(ad.exposures.isEmpty());
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        activity.onRequestPermissionsResult(1024, new String[]{READ, WRITE}, granted);
        idle();
        assertEquals(1, ad.exposures.size());
    }

    @Test
    public void deniedOrOtherAnswerOpensSettingsAndFinishes() {
        // There are two failing cases: code 1024 with WRITE denied, and unknown code 7 with an
        // empty result array. Both must open the app details settings, show the toast and finish.
        int[][] answers = {{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}, {}};
        int[] codes = {1024, 7};
        for (int i = 0; i < codes.length; i++) {
            NativeAdActivity activity = launch();
            activity.onRequestPermissionsResult(codes[i], new String[]{READ, WRITE}, answers[i]);
            Intent settings = shadowOf(activity).getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
            assertEquals("package:com.raldezo.hxdzz.vivo", settings.getDataString());
            // Only the start of the toast text is fixed, so the rest of the message can vary.
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("应用缺少必要的权限"));
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void pictureAdShowsImageLogoAndTakesClicks() throws InterruptedException {
        NativeResponse ad = new NativeResponse(1, "t", "d", null, "http://localhost/big.png", 0, logo);
        NativeAdActivity activity = serve(ad);
        ViewGroup picture = activity.findViewById(R.id.adwebViewContainer);
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.app_layout).getVisibility());
        ImageView image = (ImageView) picture.getChildAt(0);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, image.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, image.getLayoutParams().height);
        assertEquals(R.drawable.native_bg_splash_feed_ad_container, shadowOf(image.getBackground()).getCreatedFromResId());
        assertEquals("http://localhost/big.png", image.getTag(AQuery.TAG_URL));
        assertEquals(Collections.singletonList(picture), ad.exposures);
        assertNotNull(((ImageView) activity.findViewById(R.id.web_ad_logo)).getDrawable());
        picture.performClick();
        activity.findViewById(R.id.native_ad_container).performClick();
        assertEquals(Arrays.asList(picture, activity.findViewById(R.id.native_ad_container)), ad.clicks);
        // The first tick shows the full length set by resetCount, 3 seconds.
        waitFor(() -> text(activity, R.id.timeTv).equals("3s"));
    }

    @Test
    public void appAdWithoutImageShowsItsOwnIconTitleAndDescription() throws InterruptedException {
        NativeResponse ad = new NativeResponse(2, "Title", "Desc", "http://localhost/icon.png", "", 0, logo);
        NativeAdActivity activity = serve(ad);
        View appLayout = activity.findViewById(R.id.app_layout);
        assertEquals(View.VISIBLE, appLayout.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adwebViewContainer).getVisibility());
        assertEquals("http://localhost/icon.png", activity.findViewById(R.id.app_icon_view).getTag(AQuery.TAG_URL));
        assertEquals("Title", text(activity, R.id.app_title_view));
        assertEquals("Desc", text(activity, R.id.app_desc_view));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.app_desc_view).getVisibility());
        assertEquals(Collections.singletonList(appLayout), ad.exposures);
        assertEquals(R.mipmap.install_bn_normal_bg_img, drawableRes(activity, R.id.install_btn));
        assertNotNull(((ImageView) activity.findViewById(R.id.app_ad_logo)).getDrawable());
        appLayout.performClick();
        activity.findViewById(R.id.native_ad_container).performClick();
        activity.findViewById(R.id.install_btn).performClick();
        assertEquals(3, ad.clicks.size());
        waitFor(() -> text(activity, R.id.timeTv).equals("3s"));
    }

    @Test
    public void appAdWithImageShowsLocalIconFixedTitleAndDetailButton() {
        // The same type with an image URL and app status 3 gets the local icon, a fixed title, a
        // hidden description and the detail button instead.
        NativeResponse ad = new NativeResponse(2, "Title", "Desc", "http://localhost/icon.png", "http://localhost/big.png", 3, logo);
        NativeAdActivity activity = serve(ad);
        assertEquals(R.drawable.app_icon, drawableRes(activity, R.id.app_icon_view));
        assertEquals("火柴人忍者对决", text(activity, R.id.app_title_view));
        assertEquals(View.GONE, activity.findViewById(R.id.app_desc_view).getVisibility());
        assertEquals(R.mipmap.vivo_module_biz_ui_interstitial_detail_bn_normal, drawableRes(activity, R.id.install_btn));
    }

    @Test
    public void backgroundClickReachesTheAd() {
        NativeResponse ad = new NativeResponse(2, "Title", "Desc", "", "", 0, logo);
        // Tapped while the ad is still loading, the background does nothing.
        launch(READ, WRITE).findViewById(R.id.app_bg).performClick();
        // Only this second launch serves the ad, so the recorded clicks hold just the background
        // view from this launch.
        NativeAdActivity activity = serve(ad);
        View background = activity.findViewById(R.id.app_bg);
        background.performClick();
        assertEquals(Collections.singletonList(background), ad.clicks);
    }

    @Test
    public void otherAdTypeShowsNothingAndDoesNotCount() throws InterruptedException {
        // Type 3 matches neither branch: after a second there is still no exposure, no countdown
        // text and no started activity.
        NativeResponse ad = new NativeResponse(3, "Title", "Desc", "", "", 0, logo);
        NativeAdActivity activity = serve(ad);
        Thread.sleep(1100);
        idle();
        assertTrue(ad.exposures.isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.adwebViewContainer).getVisibility());
        assertEquals("", text(activity, R.id.timeTv));
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void countdownShowsEachSecondThenOpensMainActivity() throws InterruptedException {
        NativeAdActivity.setMaxTimeDown(2);
        long start = System.nanoTime();
        NativeAdActivity activity = serve(new NativeResponse(1, "t", "d", null, "", 0, logo));
        waitFor(() -> text(activity, R.id.timeTv).equals("2s"));
        assertFalse(activity.isFinishing());
        waitFor(() -> text(activity, R.id.timeTv).equals("1s"));
        assertFalse(activity.isFinishing());
        waitFor(() -> leftFor(activity, MainActivity.class));
        // With a length of 2, leaving can happen only after both ticks, so at least 1.8 s of the
        // roughly 2 s must have passed.
        assertTrue(System.nanoTime() - start >= 1_800_000_000L);
        // Opened again, it counts from the start; recreated, the old page's timer stops.
        NativeAdActivity again = serve(new NativeResponse(1, "t", "d", null, "", 0, logo));
        waitFor(() -> text(again, R.id.timeTv).equals("2s"));
        again.recreate();
        idle();
        // This reads the old instance's view just after recreation; if its timer still ticked, the
        // text would change over the next second.
        String shown = text(again, R.id.timeTv);
        Thread.sleep(1100);
        idle();
        assertEquals(shown, text(again, R.id.timeTv));
    }

    @Test
    public void closeHidesTheAdAndTheNextTickLeaves() throws InterruptedException {
        // The length is 9, yet closing makes the next tick leave, well inside the roughly four
        // seconds that waitFor allows.
        NativeAdActivity.setMaxTimeDown(9);
        NativeAdActivity activity = serve(new NativeResponse(1, "t", "d", null, "", 0, logo));
        activity.findViewById(R.id.close_iv).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.native_ad_container).getVisibility());
        waitFor(() -> leftFor(activity, MainActivity.class));
    }

    @Test
    public void noAdRetriesOnceThenOpensMainActivity() throws InterruptedException {
        long start = System.nanoTime();
        NativeAdActivity activity = launch(READ, WRITE);
        assertNull(shadowOf(activity).peekNextStartedActivity());
        waitFor(() -> leftFor(activity, MainActivity.class));
        assertTrue(System.nanoTime() - start >= 900_000_000L);
    }

    @Test
    public void emptyAdListOpensMainActivityAtOnce() {
        VivoNativeAd.servedAds = Collections.emptyList();
        NativeAdActivity activity = launch(READ, WRITE);
        assertEquals("没有广告资源返回", ShadowToast.getTextOfLatestToast());
        assertTrue(leftFor(activity, MainActivity.class));
    }
}
