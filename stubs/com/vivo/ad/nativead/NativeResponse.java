package com.vivo.ad.nativead;

import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for an ad served by the vivo ad SDK, which is not rebuilt here: it carries what its getters
 * return and records the views of its exposures and clicks instead of reporting them.
 */
public class NativeResponse {

    public final List<View> exposures = new ArrayList<View>();
    public final List<View> clicks = new ArrayList<View>();
    private final int adType;
    private final String title;
    private final String desc;
    private final String iconUrl;
    private final String imgUrl;
    private final int appStatus;
    private final Bitmap adLogo;

    public NativeResponse(int adType, String title, String desc, String iconUrl, String imgUrl, int appStatus,
                          Bitmap adLogo) {
        this.adType = adType;
        this.title = title;
        this.desc = desc;
        this.iconUrl = iconUrl;
        this.imgUrl = imgUrl;
        this.appStatus = appStatus;
        this.adLogo = adLogo;
    }

    public int getAdType() {
        return adType;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getAPPStatus() {
        return appStatus;
    }

    public Bitmap getAdLogo() {
        return adLogo;
    }

    public void onExposured(View view) {
        exposures.add(view);
    }

    public void onClicked(View view) {
        clicks.add(view);
    }
}
