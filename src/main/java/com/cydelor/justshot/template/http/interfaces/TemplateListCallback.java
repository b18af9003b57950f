/*
 * Callback pair for an asynchronous list load, carrying either the loaded list or the failure.
 */
package com.cydelor.justshot.template.http.interfaces;

import java.util.List;

public interface TemplateListCallback {
    void onSuccess(List<Object> list);

    void onFailure(Throwable t);
}
