package com.elravo.sdk.service;

import com.elravo.api.ISdkWebOverlayService;

/** A web page laid over an ad (the slot's "noah_atmosphere_url"), with the ad's values it is opened with. */
public class WebOverlayService implements ISdkWebOverlayService {
    private final String url;
    private String bizScenId;
    private String bizSubScenId;
    private String creativeId;
    private int overlayType;
    private int adnId;
    private String mediaKey;
    private String slotKey;
    private String strategyId;
    private int packageType;
    private int adType;
    private int renderType;
    private String placementId;
    private String sessionId;
    private String transparentData;
    private int apiCategory;
    private String extraInfo;

    public WebOverlayService(String url) {
        this.url = url;
    }

    public void setBizScenId(String bizScenId) {
        this.bizScenId = bizScenId;
    }

    public void setBizSubScenId(String bizSubScenId) {
        this.bizSubScenId = bizSubScenId;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public void setOverlayType(int overlayType) {
        this.overlayType = overlayType;
    }

    public void setAdnId(int adnId) {
        this.adnId = adnId;
    }

    public void setMediaKey(String mediaKey) {
        this.mediaKey = mediaKey;
    }

    public void setSlotKey(String slotKey) {
        this.slotKey = slotKey;
    }

    public void setStrategyId(String strategyId) {
        this.strategyId = strategyId;
    }

    public void setPackageType(int packageType) {
        this.packageType = packageType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setRenderType(int renderType) {
        this.renderType = renderType;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setTransparentData(String transparentData) {
        this.transparentData = transparentData;
    }

    public void setApiCategory(int apiCategory) {
        this.apiCategory = apiCategory;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}
