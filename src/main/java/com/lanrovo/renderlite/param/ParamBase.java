package com.lanrovo.renderlite.param;

/** A parameter block of the engine. isResUpdate tells the engine to reload its resources. */
public class ParamBase {
    public boolean isResUpdate;

    public void reset() {
        isResUpdate = false;
    }
}
