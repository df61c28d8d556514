/*
 * Row model for the SKU list, built either from Play billing SkuDetails or from a bare title. The
 * getters expose the values captured at construction.
 */
package tc.engsoft.bibleverses.skulist.row;

import com.android.billingclient.api.SkuDetails;

public class SkuRowData {
    private String title;
    private String description;
    private String price;
    private String sku;
    private int type;
    private String billingType;
    private SkuDetails skudetails;

    public SkuRowData(SkuDetails skudetails, int type, String billingType) {

        this.skudetails = skudetails;
        this.sku = skudetails.getSku();
        // The title is cut at the last "(". For example, "Gold Pack (My App)" becomes "Gold Pack
        // ", and the trailing space is kept.
        if (skudetails.getTitle().contains("("))
            this.title = skudetails.getTitle().substring(0, skudetails.getTitle().lastIndexOf("("));
        else
            this.title = skudetails.getTitle();
        this.price = skudetails.getPrice();
        this.description = skudetails.getDescription();
        this.type = type;
        this.billingType = billingType;
    }

    /**
     * Title-only row: the SKU, price, description, billing type and details all stay null, and the
     * row type is 0.
     */
    public SkuRowData(String rawTitle) {
        if (rawTitle.contains("("))
            this.title = rawTitle.substring(0, rawTitle.lastIndexOf("("));
        else
            this.title = rawTitle;

        this.type = 0;
    }
    public SkuDetails getSkuDetails() { return skudetails;}
    public String getSku() { return sku; }
    public String getTitle() { return title; }
    public String getPrice() { return price; }
    public String getDescription() { return description; }
    public int getRowType() { return type; }
    public String getSkuType() { return billingType; }
}
