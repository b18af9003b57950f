/*
 * Base for one engine effect. The constructor registers an effect for the tag with its priority,
 * keeps the returned handle and fetches that handle's param object; subclasses change the param in
 * place and then commit it with applyParam.
 */
package com.cydelor.stickersdk.helper.snippet;

import com.cydelor.render.param.EffectParam;
import com.cydelor.render.renderview.UFRenderView;
import com.cydelor.stickersdk.helper.EffectPriority;

public abstract class EffectSnippet<T extends EffectParam> {
    protected final UFRenderView view;
    protected final T param;
    protected final int handle;

    public EffectSnippet(UFRenderView view, int tag) {
        this.view = view;
        this.handle = this.createHandle(tag);
        this.param = this.getParam(this.handle);
    }

    protected int createHandle(int tag) {
        return this.view.getEngine().addEffect(tag, EffectPriority.get(tag));
    }

    protected T getParam(int handle) {
        return this.view.getEngine().getParam(handle);
    }

    /**
     * Commits by calling updateParam on the handle and then asking the view to render again.
     */
    protected void applyParam() {
        this.releaseHandle(this.handle);
    }

    protected void releaseHandle(int handle) {
        this.view.getEngine().updateParam(handle);
        this.view.requestRender();
    }

    protected static boolean isNotNull(Object object) {
        return object != null;
    }

}
