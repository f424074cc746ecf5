/*
 * Tests the purchase helper with a plain Application and no Play Store. setUp initialises the
 * helper with one product, "lifetime", a purchase listener that does nothing, and an event
 * callback that records each event as "name:sku". The test buys the product and waits for three
 * things: the failure event, the purchase event at the game server stub, and an empty table of
 * records not yet uploaded. It then checks that there is no success event and no purchase.
 */
package com.minovex.purchase;

import static com.minovex.sandbox.Driver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.minovex.purchase.model.IPurchasesUpdated;
import com.minovex.purchase_v3.db.PurchaseDataBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import gameserver.GameServerStub;

/** Buying with no Play Store answers unpaid, and the failure is recorded and sent to the game server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PurchaseHelperTest {

    private final GameServerStub server = new GameServerStub();
    /**
     * Synchronised, because the event callback may add entries from a thread other than the
     * test's.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server.start();
        // The arguments are the product id "pixel", the store "google", the single sku "lifetime",
        // an empty list and false; the last lambda records each event name with its sku.
        PurchaseHelper.getInstance().init(context, "pixel", "google", Collections.singletonList("lifetime"),
                Collections.emptyList(), false, new IPurchasesUpdated() {
                    @Override
                    public void onPurchasesUpdated(int status, List<Purchase> purchases) {
                    }

                    @Override
                    public void onConsumeFinished(BillingResult billingResult, String purchaseToken) {
                    }
                }, (name, bundle) -> events.add(name + ":" + bundle.getString("sku")));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void buyingAnswersUnpaidAndUploadsTheFailure() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PurchaseHelper.getInstance().buy(activity, "lifetime");
        // All three parts are polled together, because each of them happens on a different path
        // after the buy call returns.
        waitFor("the purchase's events", () -> events.contains("iap_purchase_fail:lifetime") && !server.purchaseEvents().isEmpty()
                && PurchaseDataBase.init(context).getDao().queryUnUploadData().isEmpty());

        assertTrue(events.toString(), events.contains("iap_purchase_fail:lifetime"));
        assertFalse(events.contains("iap_purchase_success:lifetime"));
        // A failed buy adds nothing to the helper's purchase list.
        assertTrue(PurchaseHelper.getInstance().getPurchaseList().isEmpty());
        assertFalse(server.purchaseEvents().isEmpty());
        // an uploaded event leaves the table
        assertEquals(0, PurchaseDataBase.init(context).getDao().queryUnUploadData().size());
    }
}
