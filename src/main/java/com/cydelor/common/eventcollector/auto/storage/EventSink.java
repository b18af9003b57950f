package com.cydelor.common.eventcollector.auto.storage;

/**
 * 保存事件的接口
 *
 */
public interface EventSink {

}
