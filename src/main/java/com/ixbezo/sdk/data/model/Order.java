/*
 * Carries one purchase from the game to the SDK: the game sets serverId, cpOrderId, the two goods
 * ids and extData before calling pay, and the order id, price and price unit are filled in later.
 * All fields are plain strings with no checks, so empty or null values pass through unchanged.
 */
package com.ixbezo.sdk.data.model;

/**
 * A purchase the game asks for; CreateOrderTask fills in the server's order id, price and unit.
 */
public class Order {

    private String serverId;
    private String cpOrderId;
    private String gameGoodsId;
    private String googleGoodsId;
    private String extData;
    /**
     * Filled from the server's reply, not by the game; ExampleGame leaves it unset.
     */
    private String orderId;
    private String goodsPrice;
    private String goodsPriceUnit;

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getGameGoodsId() {
        return gameGoodsId;
    }

    public void setGameGoodsId(String gameGoodsId) {
        this.gameGoodsId = gameGoodsId;
    }

    public String getGoogleGoodsId() {
        return googleGoodsId;
    }

    public void setGoogleGoodsId(String googleGoodsId) {
        this.googleGoodsId = googleGoodsId;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    /**
     * goodsPriceUnit has a setter but no getter in this class.
     */
    public void setGoodsPriceUnit(String goodsPriceUnit) {
        this.goodsPriceUnit = goodsPriceUnit;
    }
}
