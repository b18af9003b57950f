package com.cydelor.challenge.vote;

/** A sign of the zodiac with its first and last day as "MM.dd"; name is filled from resources. */
public class Horoscope {
    public String start;
    public String end;
    public String name;
}
