/*
 * A reward's name, quantity and campaign id, fixed at construction; onRequestedReward receives a
 * list of them.
 */
package com.elbelor.sdk;

public class VPReward {
    private final String name;
    private final int quantity;
    private final String campaignId;

    public VPReward(String name, int quantity, String campaignId) {
        this.name = name;
        this.quantity = quantity;
        this.campaignId = campaignId;
    }

    public String getName() {
        return name;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getCampaignId() {
        return campaignId;
    }
}
