package com.altenor.sydEnterprise.entity;

import java.util.List;

/**
 * The home data: banner image addresses, the ad board text and news titles.
 */
public class MainFrameInfo {

    private final List<String> bannersList;
    private final String adboard;
    private final List<String> newsList;

    /**
     * The lists are stored as given, not copied, and nothing here checks for null. A caller
     * changing a list later changes this object too.
     */
    public MainFrameInfo(List<String> bannersList, String adboard, List<String> newsList) {
        this.bannersList = bannersList;
        this.adboard = adboard;
        this.newsList = newsList;
    }

    public List<String> getBannersList() {
        return bannersList;
    }

    public String getAdboard() {
        return adboard;
    }

    public List<String> getNewsList() {
        return newsList;
    }
}
