/*
 * Tests GooglePurchasesSalt first with the unpaid billing helper it creates itself, then with
 * PaidIabHelper swapped in. Each status the listener reports is recorded as text in answers, with
 * " toast" appended when a toast is asked for. The tests then compare the whole sequence after
 * letting the looper run.
 */
package com.taltaria;

import android.app.Activity;

import com.quavotec.instasizelegacy.AppTestCase;
import com.quavotec.instasizelegacy.purchases.GooglePurchasesSalt;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class GooglePurchasesTest extends AppTestCase {

    /**
     * JUnit creates a new test instance for each test, so each test starts with an empty list.
     */
    private final List<String> answers = new ArrayList<String>();

    private GooglePurchasesSalt setUpPurchases(Activity activity) {
        GooglePurchasesSalt purchases = new GooglePurchasesSalt();
        purchases.setCustomObjectListener((status, showToast) -> answers.add(status + (showToast ? " toast" : "")));
        purchases.setup(activity);
        return purchases;
    }

    @Test
    public void unpaidFindsNothingOwnedAndCannotBuyBeforeSetupOrAfterClean() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GooglePurchasesSalt purchases = setUpPurchases(activity);
        purchases.purchase(activity);
        idleFor(100);
        // With the unpaid helper, a purchase gives only a ProcessError with a toast.
        assertEquals(Arrays.asList("ProcessError toast"), answers);

        purchases.clean();
        purchases.purchase(activity);
        idleFor(100);
        // After clean, another purchase adds the same ProcessError again.
        assertEquals(Arrays.asList("ProcessError toast", "ProcessError toast"), answers);
    }

    @Test
    public void paidRestoresAsDuplicateAndBuysWithSuccess() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GooglePurchasesSalt purchases = setUpPurchases(activity);
        // The swap happens after setup. Restoring against an inventory that owns everything
        // reports Duplicate without a toast.
        PaidIabHelper.payFor(purchases, activity);
        idleFor(100);
        assertEquals(Arrays.asList("Duplicate"), answers);

        purchases.purchase(activity);
        idleFor(100);
        // A paid purchase reports PurchaseStart and then Success with a toast.
        assertEquals(Arrays.asList("Duplicate", "PurchaseStart", "Success toast"), answers);
    }
}
