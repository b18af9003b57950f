/*
 * Push settings from the server: an area id and age ranges like "18-25" for the topic.
 */
package com.cydelor.challenge.push.systemPush;

import java.io.Serializable;
import java.util.List;

public class PushConfigModel implements Serializable {
    private static final Long serialVersionUID = 1L;

    /**
     * 地区ID
     */
    public String areaId;
    /**
     * 年龄段
     */
    public List<String> ageRange;
}
