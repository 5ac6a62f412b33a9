/*
 * Calls the game makes into platform code for ads and the remove-ads purchase; setCallListener
 * hands over the object that receives purchase results.
 */
package com.belnenex.factorycontrolinc.handlers;

public interface PlatformCallListener{
    void showAd();

    void loadAd();

    void setup(boolean showAds);

    void setShowAd(boolean showAds);

    void setCallListener(AppCallBackHandler handler);

    void purchaseRemoveAds(boolean restorePurchase);
}
