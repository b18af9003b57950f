/*
 * White balance choices: automatic, or one of four fixed lighting presets.
 */
package com.lanrovo.camerabase.options;

public enum WhiteBalance {
    AUTO, INCANDESCENT, FLUORESCENT, DAYLIGHT, CLOUDY
}
