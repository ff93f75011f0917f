/*
 * Purchase details set once through the constructor and only read back afterwards;
 * ElbeLorListener.onRequestedPurchase receives one. Here quantity is a whole number, unlike the
 * string quantity that trackPurchaseEvent sends.
 */
package com.elbelor.sdk;

public class VPPurchase {
    private final String name;
    private final String productId;
    private final int quantity;
    private final String campaignId;
    private final String contentId;

    public VPPurchase(String name, String productId, int quantity, String campaignId, String contentId) {
        this.name = name;
        this.productId = productId;
        this.quantity = quantity;
        this.campaignId = campaignId;
        this.contentId = contentId;
    }

    public String getName() {
        return name;
    }

    public String getProductId() {
        return productId;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getContentId() {
        return contentId;
    }
}
