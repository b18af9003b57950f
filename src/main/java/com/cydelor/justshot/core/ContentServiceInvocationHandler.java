package com.cydelor.justshot.core;

import com.cydelor.justshot.hook.ServiceInvocationHandler;

/**
 * The handler this copy of ContentServiceHook names: the same as hook.ServiceInvocationHandler.
 */
public class ContentServiceInvocationHandler extends ServiceInvocationHandler {

    public ContentServiceInvocationHandler(Object service) {
        super(service);
    }
}
