/*
 * Audio setting with two states, OFF and ON, in that order.
 */
package com.lanrovo.camerabase.options;

public enum Audio {
    OFF, ON
}
