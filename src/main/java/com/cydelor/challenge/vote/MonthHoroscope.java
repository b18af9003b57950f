package com.cydelor.challenge.vote;

/**
 * The two signs of a month: left until the day before `day`, right from `day` on.
 */
public class MonthHoroscope {
    public int month;
    public int day;
    public String left;
    public String right;

    public String getHoroscope(int dayOfMonth) {
        return dayOfMonth < day ? left : right;
    }
}
