/*
 * Shows a splash page that loads one native ad from the vivo ad SDK, displays it, counts down and
 * then opens MainActivity. On API 23 and up, onCreate first checks two runtime permissions;
 * otherwise it loads at once. The listener either displays the first returned ad through showAD or
 * moves on, after one delayed retry on the first failure. showAD starts timeDown, whose background
 * timer posts UI work through the static instance. The static current_time is shared by the
 * countdown, the close button, onCreate and setMaxTimeDown, and mTimer lets onDestroy cancel the
 * active timer.
 */
package com.raldezo.hxdzz.vivo;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.nativead.VivoNativeAd;
import com.vivo.mobilead.util.VADLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 原生闪屏广告
 */
public class NativeAdActivity extends Activity {

    private static final String TAG = "NativeAdActivity";
    protected AQuery mAQuery;
    private NativeResponse adItem;
    private VivoNativeAd mVivoNativeAd;
    protected Activity mActivity;
    protected Context mContext;
    /**
     * Stays true until the first load failure, so onNoAD allows exactly one retry before leaving
     * the page.
     */
    boolean isFirstEnter = true;
    /**
     * Set in onCreate, so it points at the most recently created page. Timer tasks and SDK
     * callbacks post their UI work through it with runOnUiThread.
     */
    private static NativeAdActivity instance = null;
    private ViewGroup mAppDownloadAdView;
    private ViewGroup mWebSiteAdView;
    private TextView mTimeCount;
    /**
     * Holds the retry timer or the countdown timer, whichever was created last, so onDestroy can
     * cancel it.
     */
    private Timer mTimer;
    /**
     * Seconds the countdown starts from. With 6, the text shows 6s down to 1s before the page
     * leaves.
     */
    private static int maxTimeDown = 6;
    /**
     * This is static, so it is shared by every instance. onCreate resets it to maxTimeDown, and
     * setMaxTimeDown resets it together with maxTimeDown.
     */
    private static volatile int current_time = maxTimeDown;

    /**
     * 广告加载回调
     */
    protected NativeAdListener mNativeAdListener = new NativeAdListener() {

        @Override
        public void onNoAD(AdError adError) {
            // On the first failure, one reload is scheduled after 1000 ms and isFirstEnter is
            // cleared. Any later failure goes straight to MainActivity.
            if (!isFirstEnter) {
                // 展示失败跳转至下一个loading界面
                instance.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        toNextActivity();
                    }
                });
            } else {
                // 重试获取圆神的广告
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {

                    @Override
                    public void run() {
                        // The single-use timer is cancelled before the reload starts, and the
                        // reload itself runs on the timer thread.
                        timer.cancel();
                        isFirstEnter = false;
                        // 再次调用
                        fetchYuanShengAD(mActivity, "YOUR_VIVO_NATIVE_POS_ID", mNativeAdListener);
                    }
                };
                // Stored so that onDestroy can stop a retry that is still pending when the page is
                // closed.
                mTimer = timer;
                timer.schedule(task, 1000);
            }
            // 打印失败的原因
            Log.i(TAG, "onNoAD:" + adError);
        }

        @Override
        public void onADLoaded(List<NativeResponse> paramList) {
            // Only the first response is shown. A null or empty list is handled like a missing ad:
            // a toast, then MainActivity.
            if (paramList != null && paramList.size() > 0) {
                adItem = paramList.get(0);
                showAD();
            } else {
                Log.i(TAG, "NOADReturn");
                Toast.makeText(mContext, "没有广告资源返回", Toast.LENGTH_LONG).show();
                instance.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        toNextActivity();
                    }
                });
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取上下文
        this.mContext = this;
        mActivity = this;
        instance = this;
        // Resets the shared counter, which a previous page or the close button may have left at 0.
        // At 0 the next countdown would leave on its first tick.
        current_time = maxTimeDown;
        // 设置布局
        setContentView(R.layout.activity_native_splash);

        // 将容器初始化
        this.mAppDownloadAdView = findViewById(R.id.app_layout);
        this.mWebSiteAdView = findViewById(R.id.adwebViewContainer);
        // Hidden until showAD chooses the image layout.
        mWebSiteAdView.setVisibility(View.GONE);
        mTimeCount = findViewById(R.id.timeTv);
        mAQuery = new AQuery(this);

        // 初始化广告
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermission();
        } else {
            fetchYuanShengAD(mActivity, "YOUR_VIVO_NATIVE_POS_ID", mNativeAdListener);
        }

    }


    /**
     * 请求圆神广告api
     *
     * @param activity
     * @param yuanshengId
     * @param listener
     */
    private void fetchYuanShengAD(Activity activity, String yuanshengId, NativeAdListener listener) {
        // 使用圆神方式拉取广告
        loadAD(listener);
    }

    /**
     * 请求广告
     */
    public void loadAD(NativeAdListener listener) {
        // 根据广告位ID，实例化广告条对象
        mVivoNativeAd = new VivoNativeAd(mActivity, "YOUR_VIVO_NATIVE_POS_ID", listener);
        // 加载广告
        mVivoNativeAd.loadAd();

    }


    /**
     * 显示AD
     */
    private void showAD() {

        // Called only from onADLoaded after adItem is set. An ad type other than 0x01 or 0x02 sets
        // up neither layout and starts no countdown, but the close button is still wired.
        if (adItem != null) {

            VADLog.d("NativeADActivity", "showAD:" + adItem.getAdType() + " " + adItem.getDesc());
            // 根据广告的类型进行展示 ，这里接入的是图文广告或者应用，可能是网页
            if (adItem.getAdType() == 0x01) {
                // For type 0x01, a full-size ImageView is added to the image container and filled
                // from getImgUrl.
                mWebSiteAdView.setVisibility(View.VISIBLE);
                mAppDownloadAdView.setVisibility(View.GONE);
                ImageView largeImage = new ImageView(NativeAdActivity.this);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                largeImage.setLayoutParams(layoutParams);
                largeImage.setBackgroundResource(R.drawable.native_bg_splash_feed_ad_container);
                largeImage.setScaleType(ScaleType.FIT_XY);
                // The view is added each time showAD runs, so the container holds one image per
                // call.
                mWebSiteAdView.addView(largeImage);

                // AQuery loads the URL into the view asynchronously, with its memory cache off and
                // its file cache on.
                mAQuery.id(largeImage).image(adItem.getImgUrl(), false, true);
                // 执行展示
                adItem.onExposured(mWebSiteAdView);
                // 执行点击
                mAQuery.id(R.id.adwebViewContainer).clicked(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        adItem.onClicked(v);
                    }
                });
                // 显示广告的logo
                mAQuery.id(R.id.web_ad_logo).image(adItem.getAdLogo());

                // 下面的父容器也可以点击进行跳转
                mAQuery.id(R.id.native_ad_container).clicked(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        adItem.onClicked(v);
                    }
                });
                //进行时间倒计时
                timeDown(mTimeCount);

            } else if (adItem.getAdType() == 0x02) {
                // 显示应用控件,图文广告隐藏
                mAppDownloadAdView.setVisibility(View.VISIBLE);
                // 图文广告隐藏
                mWebSiteAdView.setVisibility(View.GONE);
                // With no image URL, the ad's own icon, title and description are shown. With an
                // image URL, a bundled icon and a fixed title are used and the description is
                // hidden.
                if (TextUtils.isEmpty(adItem.getImgUrl())) {
                    mAQuery.id(R.id.app_icon_view).image(adItem.getIconUrl(), false, true).getView()
                            .setVisibility(View.VISIBLE);
                    mAQuery.id(R.id.app_title_view).text(adItem.getTitle()).getView().setVisibility(View.VISIBLE);
                    mAQuery.id(R.id.app_desc_view).text(adItem.getDesc()).getView().setVisibility(View.VISIBLE);

                } else {
                    // 图片url不为空时，采用本地的图标
                    mAQuery.id(R.id.app_icon_view).image(R.drawable.app_icon);
                    // 显示广告的标题文字
                    mAQuery.id(R.id.app_title_view).text("火柴人忍者对决");
                    // 隐藏文字描述
                    mAQuery.id(R.id.app_desc_view).getView().setVisibility(View.GONE);
                }
                // 执行展示
                adItem.onExposured(mAppDownloadAdView);

                // 这里根据adItem.getAPPStatus() 可以对需要的状态进行定制化
                switch (adItem.getAPPStatus()) {
                    // Status 0 gets the install button image. Status 1 and any other value share
                    // the other image.
                    case 0x0:
                        mAQuery.id(R.id.install_btn).image(R.mipmap.install_bn_normal_bg_img);
                        break;
                    case 0x01:
                        mAQuery.id(R.id.install_btn).image(R.mipmap.vivo_module_biz_ui_interstitial_detail_bn_normal);
                        break;
                    default:
                        mAQuery.id(R.id.install_btn).image(R.mipmap.vivo_module_biz_ui_interstitial_detail_bn_normal);
                        break;
                }

                // 显示广告的logo
                mAQuery.id(R.id.app_ad_logo).image(adItem.getAdLogo());
                // 设置点击事件
                mAppDownloadAdView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        adItem.onClicked(v);
                    }
                });
                // 下面的父容器也可以点击进行跳转
                mAQuery.id(R.id.native_ad_container).clicked(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        adItem.onClicked(v);
                    }
                });
                // The image container, the app layout, the parent container and the install button
                // all forward clicks to adItem.onClicked with the clicked view.
                mAQuery.id(R.id.install_btn).clicked(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        adItem.onClicked(v);
                    }
                });

                //进行时间倒计时
                timeDown(mTimeCount);
            }

            // 关闭按钮：隐藏广告并结束倒计时
            mAQuery.id(R.id.close_iv).clicked(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Sets current_time to 0, so the countdown's next tick, within about a second,
                    // calls toNextActivity instead of waiting out the remaining seconds. If no
                    // countdown is running, the ad is only hidden.
                    instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.native_ad_container).setVisibility(View.GONE);
                            current_time = 0;
                        }
                    });
                }
            });


        }
    }

    /**
     * Its public signature with a single View argument fits an android:onClick attribute in the
     * layout. It forwards the click only once an ad has loaded.
     */
    public void onClickBg(View v) {
        if (adItem != null) {
            adItem.onClicked(v);
        }
    }

    /**
     * Finishing after starting MainActivity removes the splash page from the back stack, so Back
     * from the main page does not return here.
     */
    private void toNextActivity() {
        // 跳转到首页
        startActivity(new Intent(NativeAdActivity.this, MainActivity.class));

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A destroyed page stops its retry or countdown, so it neither leaves later nor counts
        // alongside a recreated page.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * 设置启动页停留时长
     * @param MAX_TIME_DOWN
     */
    public static void setMaxTimeDown(int MAX_TIME_DOWN) {
        // Changes the start value for later pages and, since current_time is shared, also the
        // count of a countdown already running.
        maxTimeDown = MAX_TIME_DOWN;
        current_time = maxTimeDown;
    }

    /**
     * 计时模块 UI 的展示
     *
     * @param textView
     */
    private void timeDown(final TextView textView) {

        // A new Timer is created on each call. Its reference replaces mTimer, so onDestroy cancels
        // only the latest timer.
        final Timer timer = new Timer();
        mTimer = timer;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The check runs on the timer thread, while the decrement runs on the UI thread.
                // With 6, ticks at 0 to 5 s show 6s to 1s and bring the count to 0. The tick near
                // 6 s posts toNextActivity and cancels the timer, so no further ticks run.
                if (current_time <= 0) {
                    instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //跳转到首页
                            instance.toNextActivity();
                        }
                    });
                    timer.cancel();
                } else {
                    instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The text shows the value before it is decremented, so the number
                            // includes the current second.
                            textView.setText(current_time + "s");
                            current_time--;
                        }
                    });

                }
            }

        };
        // The first tick runs immediately, then one every 1000 ms.
        timer.schedule(task, 0, 1000);
    }


    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<String>();
        // Collects only the permissions not yet granted. When none are missing, the ad loads
        // without a dialog.
        if (!(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // 全部已授权
        if (lackedPermission.size() == 0) {
            fetchYuanShengAD(mActivity, "YOUR_VIVO_NATIVE_POS_ID", mNativeAdListener);
        } else {
            // 请求权限方法
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions); // 将List转为数组
            // Request code 1024 is matched in onRequestPermissionsResult to recognise this
            // request.
            requestPermissions(requestPermissions, 1024);
        }
    }

    /**
     * 响应授权
     * 未全部授权时提示用户，打开应用设置页并结束当前页面
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults array passes hasAllPermissionsGranted, so it also loads the ad.
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            fetchYuanShengAD(mActivity, "YOUR_VIVO_NATIVE_POS_ID", mNativeAdListener);
        } else {
            Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
            // Any denial, or any other request code, shows a toast, opens this app's system
            // settings page and finishes. No ad loads and MainActivity is not started.
            Intent intent = new Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            finish();
        }
    }

    /**
     * 校验是否全部授权
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        // Returns false at the first denied entry. Otherwise it returns true, including for an
        // empty array.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

}
