/*
 * Contract the SKU list rows use to reach the shared billing manager and to read an int purchase
 * state for premium and for each of eleven tabs.
 */
package tc.engsoft.bibleverses.billing;

public interface BillingProvider {
    BillingManager getBillingManager();

    int isPremiumPurchased();

    int isTab1Purchased();
    int isTab2Purchased();
    int isTab3Purchased();
    int isTab4Purchased();
    int isTab5Purchased();
    int isTab6Purchased();
    int isTab7Purchased();
    int isTab8Purchased();
    int isTab9Purchased();
        int isTab10Purchased();
        int isTab11Purchased();

}
