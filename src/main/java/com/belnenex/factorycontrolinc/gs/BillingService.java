/*
 * Runs the purchase and the restore of the one-time "ad_free" in-app product, reporting each
 * outcome through purchaseState(success, message, restore). initiatePurchase connects the billing
 * client if needed and enters startProcess. For a restore, startProcess queries owned purchases.
 * For a purchase, it first fetches product details and then re-enters itself to launch the
 * purchase flow. Purchases from the restore query and from onPurchasesUpdated go through
 * acknowledgePurchase, and response codes become user messages through a static lookup table.
 */
package com.belnenex.factorycontrolinc.gs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.badlogic.gdx.utils.ArrayMap;
import com.belnenex.factorycontrolinc.AndroidLauncher;
import com.belnenex.factorycontrolinc.handlers.AppCallBackHandler;
import com.belnenex.factorycontrolinc.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class BillingService implements PurchasesUpdatedListener {
    /**
     * Every lookup passes "Unknown Error." as the default, so codes missing here still yield a
     * message.
     */
    private static final ArrayMap<Integer, String> errorMsgMap = new ArrayMap<>();
    private static final String productId = "ad_free";

    static {
        errorMsgMap.put(BillingClient.BillingResponseCode.NETWORK_ERROR, "Network error.");
        errorMsgMap.put(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature not supported.");
        errorMsgMap.put(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "Service Disconnected.");
        errorMsgMap.put(BillingClient.BillingResponseCode.OK, "ok.");
        errorMsgMap.put(BillingClient.BillingResponseCode.USER_CANCELED, "User canceled.");
        errorMsgMap.put(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, "Service Unavailable.");
        errorMsgMap.put(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, "Billing Unavailable.");
        errorMsgMap.put(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "Item Unavailable.");
        errorMsgMap.put(BillingClient.BillingResponseCode.DEVELOPER_ERROR, "Developer Error.");
        errorMsgMap.put(BillingClient.BillingResponseCode.ERROR, "Unknown Error.");
        errorMsgMap.put(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, "Item Already Owned.");
        errorMsgMap.put(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, "Item Not Owned.");
    }

    private final AndroidLauncher androidLauncher;
    private final AppCallBackHandler callBackHandler;
    /**
     * Created on the first initiatePurchase and reused by later calls on the same instance.
     */
    BillingClient billingClient;
    private ProductDetails productDetails;
    /**
     * Kept in a field because the asynchronous callbacks report back with the mode the request
     * started in.
     */
    private boolean restore = false;

    public BillingService(AndroidLauncher androidLauncher, AppCallBackHandler appCallBackHandler) {
        this.androidLauncher = androidLauncher;
        this.callBackHandler = appCallBackHandler;
    }

    public void initiatePurchase(boolean restore) {
        this.restore = restore;

        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(androidLauncher).setListener(this).enablePendingPurchases().build();
        }

        Log.log("check billing...");

        // When already connected, the process starts at once; otherwise it starts only after setup
        // reports OK, and any other setup result ends the attempt with a failure callback.
        if (billingClient.isReady()) {
            startProcess();
        } else {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.log("Billing started...");

                        startProcess();
                    } else {
                        Log.log("failed to connect");
                        callBackHandler.purchaseState(false, "Failed to connect Billing Services.", restore);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {

                }
            });
        }
    }

    private void startProcess() {
        Log.log("starting proces..");

        // A restore needs no product details: it only lists the in-app purchases the account owns.
        if (restore) {
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), (billingResult, list) -> {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // Each purchase found is acknowledged and reported on its own, so several
                    // purchases give several callbacks; an empty list means there is nothing to
                    // restore.
                    if (list.size() > 0) {
                        for (Purchase purchase : list) {
                            acknowledgePurchase(purchase);
                        }
                    } else callBackHandler.purchaseState(false, "You don not own\nthis item.", restore);
                } else {
                    // For example, NETWORK_ERROR gives "Failed to retrieve." and, on the next
                    // line, "Error:Network error.".
                    callBackHandler.purchaseState(false, "Failed to retrieve.\nError:"
                            + errorMsgMap.get(responseCode, "Unknown Error."), restore);
                }
            });
        } else if (productDetails == null) {
            // On the first purchase attempt getProductDetails runs and calls startProcess again
            // once details arrive, which then takes the branch below.
            getProductDetails();
        } else {
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>(1);
            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                            .setProductDetails(productDetails)
                            .build()
            );

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

            // Launch the billing flow
            BillingResult billingResult = billingClient.launchBillingFlow(androidLauncher, billingFlowParams);
            int responseCode = billingResult.getResponseCode();
            if (responseCode != BillingClient.BillingResponseCode.OK) {
                // Already owning the item counts as success and is reported with restore set to
                // true, as if it were restored.
                if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    callBackHandler.purchaseState(true, null, true);
                } else {
                    callBackHandler.purchaseState(false, "Failed to retrieve.\nError:"
                            + errorMsgMap.get(responseCode, "Unknown Error."), false);
                }
            }
        }
    }

    private void getProductDetails() {
        Log.log("get product");

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>(1);
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build());

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, list) -> {
            Log.log("received...");

            // The query names only productId, so the first entry is taken as its details; an empty
            // list fails whatever the response code was.
            if (list.size() > 0) {
                productDetails = list.get(0);
                startProcess();
            } else {
                Log.log("failed to retrive..");
                callBackHandler.purchaseState(false, "Failed to retrieve Product Details.", false);
            }
        });

    }

    private void acknowledgePurchase(Purchase purchase) {
        // Only PURCHASED goes on; any other state gets the pending message.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // A purchase that is already acknowledged reports success at once; a new one reports
            // success only after the acknowledgement returns OK.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

                billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        callBackHandler.purchaseState(true, null, restore);
                    } else {
                        callBackHandler.purchaseState(false, "Failed to acknowledge.\nPlease retry after some time.", restore);
                    }
                });
            } else {
                callBackHandler.purchaseState(true, null, restore);
            }
        } else callBackHandler.purchaseState(false,
                "Transaction is pending.\nPlease retry after some time.", restore);
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        int responseCode = billingResult.getResponseCode();
        // Anything other than an OK result with a list, or an already-owned item, reports the
        // mapped text with libGDX color markup. For example, USER_CANCELED shows as
        // "[ORANGE]Error:[] User canceled.".
        if (responseCode == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                acknowledgePurchase(purchase);
            }
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            callBackHandler.purchaseState(true, null, true);
        } else {
            callBackHandler.purchaseState(false, "[ORANGE]Error:[] " + errorMsgMap.get(responseCode,
                    "Unknown Error."), restore);
        }

    }
}
