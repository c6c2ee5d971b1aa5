package com.vivo.mobilead.nativead;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.ad.nativead.NativeResponse;

import java.util.List;

/**
 * Stand-in for the vivo ad SDK's native ad loader, which is not rebuilt here: it serves the ads that a run
 * hands it in servedAds, or none while that is null, and answers on the main thread.
 */
public class VivoNativeAd {

    public static volatile List<NativeResponse> servedAds;
    private final NativeAdListener listener;

    public VivoNativeAd(Activity activity, String posId, NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final List<NativeResponse> ads = servedAds;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ads == null) {
                    listener.onNoAD(new AdError("no ad served"));
                } else {
                    listener.onADLoaded(ads);
                }
            }
        });
    }
}
