/*
 * A base push message extended with a list of delivery rules.
 */
package com.cydelor.challenge.push.systemPush;

import java.util.List;

public class PushMessageModel extends BaseMessageModel {
    private static final Long serialVersionUID = 1L;

    /**
     * 规则列表
     */
    public List<RulesItem> rules;
}
