// Stand-in for Google Play Billing: the parameters of an acknowledge (16) or consume (18) call.
package unnamed;

public final class PurchaseParams {
    public final byte call;
    public String purchaseToken;

    public PurchaseParams(byte call) {
        this.call = call;
    }
}
