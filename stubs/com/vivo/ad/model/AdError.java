package com.vivo.ad.model;

/**
 * Stand-in for the vivo ad SDK's load error, which is not rebuilt here: it carries the reason why no ad was served.
 */
public class AdError {

    private final String msg;

    public AdError(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return msg;
    }
}
