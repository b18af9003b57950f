/*
 * Serializable base that subclasses extend with launch arguments sent under the Activity_Info
 * extra.
 */
package com.cydelor.challenge.base;

import java.io.Serializable;

public class BaseActivityInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public BaseActivityInfo(){
    }
}
