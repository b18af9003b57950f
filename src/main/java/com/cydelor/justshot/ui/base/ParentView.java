package com.cydelor.justshot.ui.base;

/** A view that is driven by a presenter: the presenter attaches itself, then the view sets up. */
public interface ParentView<P> {
    void attachPresenter(P presenter);

    void initView();
}
