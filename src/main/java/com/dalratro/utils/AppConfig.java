package com.dalratro.utils;

import android.net.Uri;

import app.model.AdSettings;
import app.model.UserInfo;

public class AppConfig {

    // The "api.url" system property points the app at another backend (the stand-in in stubs/server).
    public static String baseUrl = System.getProperty("api.url", "https://app-backend.example/api/");

    public static final String  imagesUrl= baseUrl + "images/";

    public static Uri shareUri;
    public static String shareText;

    public static Boolean showInterstitialAds = false;
    // On while a user is signed in: LoginActivity and SplashActivity's saved login set it, signing
    // out clears it. The screens read it as the signed-in state; banners show while it is on.
    public static Boolean showBannerAds = false;
    public static Boolean showNativeAds = false;

    public static Boolean enableAnalytics = true;
    public static Boolean enableCrashReports = true;
    public static Boolean enableRemoteConfig = true;

    public static AdSettings adSettings;

    // userId holds the app details' publisher id and userEmail their native ad unit / placement
    // id (AppDetailsTask.applySettings); no user's data is kept in them.
    public static String userId = "";
    public static String userToken = "";
    public static String userEmail = "";
    public static String userAvatar = "";

    public static String bannerAdNetwork = "admob";
    public static String interstitialAdNetwork = "admob";
    public static String nativeAdNetwork = "admob";
    public static int adRetryLimit = 8;
    public static int adCacheSize = 5;

    public static UserInfo userInfo = new UserInfo("", "", "", "", "", "","normal");

    public static String selectedCategory = "0";
    public static String userName = "";

    public static int selectedTab = 0;
}
