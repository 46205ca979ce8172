/*
 * Gives the overlay service setters for an ad's identifiers, its render, package and ad types, and
 * its extra data. Every body, the constructor's included, is empty and keeps nothing. Calls in any
 * order or number therefore change no state.
 */
package com.elravo.sdk.service;

import com.elravo.api.ISdkWebOverlayService;

/** A web page laid over an ad (the slot's "noah_atmosphere_url"); nothing here opens it or reads its values. */
public class WebOverlayService implements ISdkWebOverlayService {
    /**
     * The URL is taken but kept in no field.
     */
    public WebOverlayService(String url) {
    }

    public void setBizScenId(String bizScenId) {
    }

    public void setBizSubScenId(String bizSubScenId) {
    }

    public void setCreativeId(String creativeId) {
    }

    public void setOverlayType(int overlayType) {
    }

    public void setAdnId(int adnId) {
    }

    public void setMediaKey(String mediaKey) {
    }

    public void setSlotKey(String slotKey) {
    }

    public void setStrategyId(String strategyId) {
    }

    public void setPackageType(int packageType) {
    }

    public void setAdType(int adType) {
    }

    public void setRenderType(int renderType) {
    }

    public void setPlacementId(String placementId) {
    }

    public void setSessionId(String sessionId) {
    }

    public void setTransparentData(String transparentData) {
    }

    public void setApiCategory(int apiCategory) {
    }

    public void setExtraInfo(String extraInfo) {
    }
}
