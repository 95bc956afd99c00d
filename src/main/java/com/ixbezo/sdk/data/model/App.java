/*
 * Holds the init reply as fields with getters and no setters, so its values come only from parsing
 * the server's JSON. OpViewActivity reads fuQianList to build one pay button per channel.
 */
package com.ixbezo.sdk.data.model;

/**
 * The server's init reply: how the SDK shows itself for this app and which pay channels it offers.
 */
public class App {

    private int errorCode;
    private String errorMessage;
    // 2 hides the store, the login screen, support and the website
    private int storeStatus;
    // 1 shows the float menu
    private int assativeOpen;
    private String supportMail;
    private String website;
    // pay channels: 18 Google Play, 17 the server order page in the browser, any other the web pay page
    private int[] fuQianList;
    // 1 lets the player choose the channel
    private int tpOpen;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getStoreStatus() {
        return storeStatus;
    }

    public int getAssativeOpen() {
        return assativeOpen;
    }

    public String getSupportMail() {
        return supportMail;
    }

    public String getWebsite() {
        return website;
    }

    /**
     * Returns the stored array itself, so a caller that changes it changes this App's list.
     */
    public int[] getFuQianList() {
        return fuQianList;
    }

    public int getTpOpen() {
        return tpOpen;
    }
}
