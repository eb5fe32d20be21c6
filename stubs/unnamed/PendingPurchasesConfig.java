// Stand-in for Google Play Billing: which products may be bought as pending purchases (2: one-time products).
package unnamed;

public final class PendingPurchasesConfig {
    public final byte products;

    public PendingPurchasesConfig(byte products) {
        this.products = products;
    }
}
