/*
 * Holds the server's reply about an order, with getters only, so values come from parsing: a
 * result code and message, the order id, price, unit and czmethod.
 */
package com.ixbezo.sdk.data.model;

/**
 * The server's reply to an order registration or confirmation.
 */
public class ServerOrder {

    private int errorCode;
    private String errorMessage;
    private String orderId;
    private String price;
    private String unit;
    private String czmethod;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPrice() {
        return price;
    }

    public String getUnit() {
        return unit;
    }

    public String getCzmethod() {
        return czmethod;
    }
}
