package com.vivo.ad.nativead;

import com.vivo.ad.model.AdError;

import java.util.List;

/**
 * Stand-in for the vivo ad SDK's load callback, which is not rebuilt here.
 */
public interface NativeAdListener {

    void onNoAD(AdError adError);

    void onADLoaded(List<NativeResponse> paramList);
}
