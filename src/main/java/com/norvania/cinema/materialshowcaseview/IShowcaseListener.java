/*
 * Callbacks that report when a showcase view has been displayed and when it has been dismissed.
 */
package com.norvania.cinema.materialshowcaseview;

/**
 * 回调接口
 */
public interface IShowcaseListener {
    public void onShowcaseDisplayed(MaterialShowcaseView showcaseView);
    public void onShowcaseDismissed(MaterialShowcaseView showcaseView);
}
