package com.dalratro.utils;

import android.net.Uri;

import app.model.AdSettings;
import app.model.UserInfo;

/**
 * Process-wide mutable settings held in statics; they return to these defaults whenever the
 * process restarts.
 */
public class AppConfig {

    // The "api.url" system property points the app at another backend (the stand-in in stubs/server).
    public static String baseUrl = System.getProperty("api.url", "https://app-backend.example/api/");

    /**
     * Built once when the class loads, so a later change to baseUrl does not reach it. baseUrl
     * needs its trailing slash for this join.
     */
    public static final String  imagesUrl= baseUrl + "images/";

    public static Uri shareUri;
    public static String shareText;

    public static Boolean showInterstitialAds = false;
    // On while a user is signed in: LoginActivity and SplashActivity's saved login set it, signing
    // out clears it. Banners show while it is on.
    public static Boolean isLoggedIn = false;
    public static Boolean fromPushNotification = false;

    public static Boolean enableAnalytics = true;
    public static Boolean enableCrashReports = true;
    public static Boolean enableNativeAds = true;

    public static AdSettings adSettings;

    // The app details' consent publisher id and native ad unit / placement id
    // (AppDetailsTask.applySettings).
    public static String publisherId = "";
    public static String userToken = "";
    public static String nativeAdId = "";
    public static String userAvatar = "";

    public static String bannerAdNetwork = "admob";
    public static String interstitialAdNetwork = "admob";
    public static String nativeAdNetwork = "admob";
    public static int nativeAdInterval = 8;
    public static int adCacheSize = 5;

    public static UserInfo userInfo = new UserInfo("", "", "", "", "", "","normal");

    public static String selectedCategory = "0";
    public static String selectedCategoryName = "";

    public static int selectedTab = 0;
}
