/*
 * Implements every PlatformCallListener call as a no-op. It can be given to Handler where no ads
 * or purchases exist; no purchase result is then ever reported back.
 */
package com.belnenex.factorycontrolinc.handlers;

public class PlatformCallAdapter implements PlatformCallListener{
    @Override
    public void showAd(){

    }

    @Override
    public void loadAd(){

    }

    @Override
    public void setup(boolean showAds){

    }

    @Override
    public void setShowAd(boolean showAds){

    }

    @Override
    public void setCallListener(AppCallBackHandler handler){

    }

    @Override
    public void purchaseRemoveAds(boolean restorePurchase){

    }
}
