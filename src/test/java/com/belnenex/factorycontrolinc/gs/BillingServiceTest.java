/*
 * Drives BillingService against a mocked BillingClient and records, in order, every purchaseState
 * call the game handler receives. The setup stubs connection, purchase query, product query,
 * launch and acknowledgement so each answers at once with OK, the owned list or the products list.
 * The launch and acknowledgement codes come from fields that a test can change before it calls the
 * service. Each test calls initiatePurchase with restore true or false and, where Play would
 * answer later, calls onPurchasesUpdated by hand, then compares the whole recorded sequence.
 * failuresAreReported also goes through AndroidCallHandler, which builds its own service without
 * this mock.
 */
package com.belnenex.factorycontrolinc.gs;

import static android.os.Looper.getMainLooper;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.ERROR;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.OK;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.USER_CANCELED;
import static com.android.billingclient.api.Purchase.PurchaseState.PENDING;
import static com.android.billingclient.api.Purchase.PurchaseState.PURCHASED;
import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.RETURNS_SMART_NULLS;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.belnenex.factorycontrolinc.AndroidLauncher;
import com.belnenex.factorycontrolinc.handlers.AppCallBackHandler;

/**
 * Purchase and restore, as far as the game's purchaseState. The Play side is a mock client that
 * connects, knows "ad_free" and answers unpaid; each test sets what differs.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingServiceTest {
	/** Every purchaseState call: success, message, restore. */
	private final List<List<Object>> states = new ArrayList<>();
	/**
	 * Records each result as a three-element list so that assertStates can compare whole sequences
	 * with List.equals.
	 */
	private final AppCallBackHandler game = new AppCallBackHandler(null) {
		@Override
		public void purchaseState(boolean success, String failError, boolean restorePurchase) {
			states.add(Arrays.asList(success, failError, restorePurchase));
		}
	};
	/**
	 * The stubs hand these lists back by reference, so a test that fills or clears them after
	 * setup changes what later queries return; for example, products.clear() makes the next
	 * product query answer OK with no products.
	 */
	private final List<ProductDetails> products = new ArrayList<>();
	private final List<Purchase> owned = new ArrayList<>();
	/**
	 * These are read when the stubbed launch or acknowledgement is answered, so setting, for
	 * example, launch = ITEM_ALREADY_OWNED before initiatePurchase changes what the service sees.
	 */
	private int acknowledgement = OK, launch = OK;
	/**
	 * Calls that are not stubbed below return Mockito's default answers.
	 */
	private final BillingClient play = mock(BillingClient.class);
	private AndroidLauncher launcher;
	private BillingService billing;

	@Before
	public void start() {
		// An in-app product, without offer details, its other text empty.
		ProductDetails adFree = mock(ProductDetails.class, RETURNS_SMART_NULLS);
		when(adFree.getProductId()).thenReturn("ad_free");
		when(adFree.getProductType()).thenReturn(BillingClient.ProductType.INAPP);
		when(adFree.getOneTimePurchaseOfferDetails()).thenReturn(null);
		when(adFree.getSubscriptionOfferDetails()).thenReturn(null);
		products.add(adFree);
		// Every stubbed call invokes its listener before it returns, so the service's callbacks
		// have run by the time initiatePurchase returns and states can be asserted straight after
		// it.
		doAnswer(call -> {
			call.<BillingClientStateListener>getArgument(0).onBillingSetupFinished(result(OK));
			return null;
		}).when(play).startConnection(any());
		doAnswer(call -> {
			// The listener is argument 1, after the query parameters, and it receives the owned
			// list as it stands at call time.
			call.<PurchasesResponseListener>getArgument(1).onQueryPurchasesResponse(result(OK), owned);
			return null;
		}).when(play).queryPurchasesAsync(any(QueryPurchasesParams.class), any());
		doAnswer(call -> {
			call.<ProductDetailsResponseListener>getArgument(1).onProductDetailsResponse(result(OK), products);
			return null;
		}).when(play).queryProductDetailsAsync(any(), any());
		// launchBillingFlow returns its BillingResult directly rather than through a listener, so
		// the answer is result(launch).
		doAnswer(call -> result(launch)).when(play).launchBillingFlow(any(), any());
		doAnswer(call -> {
			call.<AcknowledgePurchaseResponseListener>getArgument(1).onAcknowledgePurchaseResponse(result(acknowledgement));
			return null;
		}).when(play).acknowledgePurchase(any(), any());

		// A real activity, taken through its setup lifecycle by Robolectric, is what
		// BillingService is constructed with.
		launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
		billing = new BillingService(launcher, game);
		// This overwrites the client field after construction, so every call made below reaches
		// the mock.
		billing.billingClient = play;
	}

	/**
	 * Only the response code is set; the other fields keep the builder's defaults.
	 */
	private static BillingResult result(int responseCode) {
		return BillingResult.newBuilder().setResponseCode(responseCode).build();
	}

	/**
	 * Every purchase mock shares one token; only the state and the acknowledged flag vary between
	 * tests.
	 */
	private static Purchase purchase(int state, boolean acknowledged) {
		Purchase purchase = mock(Purchase.class);
		when(purchase.getPurchaseState()).thenReturn(state);
		when(purchase.isAcknowledged()).thenReturn(acknowledged);
		when(purchase.getPurchaseToken()).thenReturn("token");
		return purchase;
	}

	/**
	 * Comparing the full ordered list means that an extra or a missing purchaseState call fails
	 * the test as surely as a wrong one.
	 */
	private void assertStates(List<?>... expected) {
		assertEquals(Arrays.asList(expected), states);
	}

	@Test
	public void theUnpaidAnswerIsAFailure() {
		// With nothing owned, the restore reports failure; the purchase launch answers OK and adds
		// no state, so the second state comes only from the cancelled update.
		billing.initiatePurchase(true);
		billing.initiatePurchase(false);
		// The launched flow ends without a purchase.
		billing.onPurchasesUpdated(result(USER_CANCELED), null);

		assertStates(Arrays.asList(false, "You don not own\nthis item.", true),
				Arrays.asList(false, "[ORANGE]Error:[] User canceled.", false));
	}

	@Test
	public void anOwnedPurchaseSucceedsOnceAcknowledged() {
		// The purchase is owned but unacknowledged, so the restore has to acknowledge it; the
		// later update arrives already acknowledged, and times(1) shows that no second
		// acknowledgement is sent for it.
		owned.add(purchase(PURCHASED, false));
		billing.initiatePurchase(true);
		billing.initiatePurchase(false);
		billing.onPurchasesUpdated(result(OK), List.of(purchase(PURCHASED, true)));

		assertStates(Arrays.asList(true, null, true), Arrays.asList(true, null, false));
		verify(play, times(1)).acknowledgePurchase(any(), any());
	}

	@Test
	public void aPendingPurchaseIsNoSuccess() {
		// This purchase is pending, so it is owned but not yet paid.
		owned.add(purchase(PENDING, false));
		billing.initiatePurchase(true);

		assertStates(Arrays.asList(false, "Transaction is pending.\nPlease retry after some time.", true));
	}

	@Test
	public void anAlreadyOwnedItemCountsAsRestored() {
		// Here both expected states carry restore true, even though initiatePurchase was called
		// with false.
		launch = ITEM_ALREADY_OWNED;
		billing.initiatePurchase(false);
		billing.onPurchasesUpdated(result(ITEM_ALREADY_OWNED), null);

		assertStates(Arrays.asList(true, null, true), Arrays.asList(true, null, true));
	}

	@Test
	public void failuresAreReported() throws InterruptedException {
		// The real Play Billing client finds no Play Store on this host.
		AndroidCallHandler callHandler = new AndroidCallHandler(launcher);
		// The game handler here is the same recording one, so the connection failure lands in
		// states.
		callHandler.setCallListener(game);
		// as the Remove Ads button asks (MainMenuUi, removeAdIndex)
		callHandler.purchaseRemoveAds(false);
		// Polls for up to 500 rounds of 10 ms, about five seconds, and idles the main looper each
		// round so work posted to it runs; the loop stops as soon as the first state arrives.
		for (int i = 0; i < 500 && states.isEmpty(); i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(10);
		}
		// With no products, the product query answers OK but empty, which the test expects to be
		// reported as a product-details failure.
		products.clear();
		billing.initiatePurchase(false);
		// An owned, unacknowledged purchase whose acknowledgement answers ERROR gives a failure
		// that carries restore true.
		owned.add(purchase(PURCHASED, false));
		acknowledgement = ERROR;
		billing.initiatePurchase(true);

		assertStates(Arrays.asList(false, "Failed to connect Billing Services.", false),
				Arrays.asList(false, "Failed to retrieve Product Details.", false),
				Arrays.asList(false, "Failed to acknowledge.\nPlease retry after some time.", true));
	}
}
