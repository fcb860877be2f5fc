package zenmevia.life.qrscanner.billing;

/**
 * Stand-in for the app store's billing service, which is not rebuilt here. Asked to buy an item it
 * answers unpaid; only a test's own call to setPaidForTest makes it answer paid.
 */
public final class BillingStandIn {

    public static final String REMOVE_ADS_ITEM = "remove_ads";

    private static boolean paid;

    private BillingStandIn() {
    }

    /**
     * Returns true when the purchase of the item went through.
     */
    public static boolean purchase(String item) {
        return paid && REMOVE_ADS_ITEM.equals(item);
    }

    public static void setPaidForTest(boolean paidForTest) {
        paid = paidForTest;
    }
}
