// A stand-in for the Pangle ads SDK (not served here): nothing loads, nothing is sent.
package com.bytedance.sdk.openadsdk.api.reward;

public class PAGRewardItem {
    private final int amount;
    private final String name;
    public PAGRewardItem(int amount, String name) { this.amount = amount; this.name = name; }
    public int getRewardAmount() { return amount; }
    public String getRewardName() { return name; }
}
