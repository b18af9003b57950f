package com.cydelor.challenge.server.model;

/** One choice of a coin menu: its icon and its price in coins (0 for a choice that costs none). */
public class GoldCoinMenu {
    public final int iconRes;
    public final int coins;

    public GoldCoinMenu(int iconRes, int coins) {
        this.iconRes = iconRes;
        this.coins = coins;
    }
}
