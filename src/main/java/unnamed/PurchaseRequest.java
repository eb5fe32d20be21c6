package unnamed;

/**
 * A purchase the page asked for, kept until the store answers: its product and whether it is
 * consumed (so it can be bought again) rather than acknowledged.
 */
public final class PurchaseRequest {
    public final String sku;
    public final boolean consumable;

    public PurchaseRequest(String sku, boolean consumable) {
        this.sku = sku;
        this.consumable = consumable;
    }
}
