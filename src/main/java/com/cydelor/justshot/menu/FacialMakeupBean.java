package com.cydelor.justshot.menu;

/** The facial makeup config read from the bundled asset fcmakeup/config.json. */
public class FacialMakeupBean {
}
