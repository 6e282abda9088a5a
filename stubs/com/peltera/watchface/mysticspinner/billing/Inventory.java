// Stand-in for Google Play's billing service, which is not here: the owned purchases the stand-in
// IabHelper reports, by sku (none unless a test added one), written for this app's calls.
package com.peltera.watchface.mysticspinner.billing;

import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases;

    Inventory(Map<String, Purchase> purchases) {
        this.purchases = purchases;
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
