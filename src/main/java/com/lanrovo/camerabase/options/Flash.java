package com.lanrovo.camerabase.options;

import android.hardware.Camera;

/** Flash modes; getStringValue() is the Camera.Parameters flash mode string. */
public enum Flash {
    OFF(Camera.Parameters.FLASH_MODE_OFF),
    ON(Camera.Parameters.FLASH_MODE_ON),
    AUTO(Camera.Parameters.FLASH_MODE_AUTO),
    TORCH(Camera.Parameters.FLASH_MODE_TORCH);

    private final String stringValue;

    Flash(String stringValue) {
        this.stringValue = stringValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    /** The mode named by a Camera.Parameters string; an unknown one means OFF. */
    public static Flash fromStringValue(String value) {
        for (Flash flash : values()) {
            if (flash.stringValue.equals(value)) {
                return flash;
            }
        }
        return OFF;
    }
}
