/*
 * Holds an account parsed from the server, with getters only except setErrorCode. The account
 * tasks use setErrorCode to build a local failure user with errorCode 3 when a reply cannot be
 * read or a request fails. Those tasks treat errorCode 0 as success.
 */
package com.ixbezo.sdk.data.model;

/**
 * An account as the server returns it; UserStore keeps a list of them as JSON.
 */
public class User {

    private String userId;
    private String token;
    private String email;
    private String showName;
    // 0 or 1: not yet bound; 2: bound to an email
    private int bindStatus;
    private int tpOpen;
    private String resetPwdToken;
    private int errorCode;
    private String errorMessage;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getEmail() {
        return email;
    }

    public String getShowName() {
        return showName;
    }

    public int getBindStatus() {
        return bindStatus;
    }

    public int getTpOpen() {
        return tpOpen;
    }

    public String getResetPwdToken() {
        return resetPwdToken;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * The only setter; a new User with just this code set has a null id, token and message.
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
