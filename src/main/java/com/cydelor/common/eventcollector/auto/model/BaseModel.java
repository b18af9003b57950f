/*
 * Common Serializable parent for the collector's model classes, such as EventInfo and
 * LogInfoModel.
 */
package com.cydelor.common.eventcollector.auto.model;

import java.io.Serializable;

public class BaseModel implements Serializable {
    protected static final Long SERIAL_VERSION_UID = 1l;
}
