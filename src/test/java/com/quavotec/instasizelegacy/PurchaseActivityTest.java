/*
 * Checks that tapping buy and restore on PurchaseActivity leaves the app unpaid: the "full" flag
 * in the "version" preferences and MainActivity.FULL_VERSION both stay false, and the screen stays
 * open until cancel finishes it.
 */
package com.quavotec.instasizelegacy;

import com.quavotec.instasizelegacy.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PurchaseActivityTest extends AppTestCase {

    @Test
    public void buyAndRestoreStayUnpaid() throws Exception {
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        idleFor(100);

        purchase.findViewById(R.id.purchasePurchaseButton).performClick();
        purchase.findViewById(R.id.purchaseRestoreButton).performClick();
        // The idle gives any purchase reply queued by the two taps time to run before the checks.
        idleFor(100);
        assertFalse(purchase.getSharedPreferences("version", 0).getBoolean("full", false));
        assertFalse(MainActivity.FULL_VERSION);
        assertFalse(purchase.isFinishing());

        purchase.findViewById(R.id.purchaseCancelButton).performClick();
        assertTrue(purchase.isFinishing());
    }
}
