/*
 * Runs the store row for the "tab1" product and a picker dialog that previews its backgrounds.
 * onBindViewHolder labels and colors the row button from the purchase state the billing provider
 * reports. onButtonClicked shows a toast for an owned item and otherwise defers to the parent
 * delegate. onImageClicked builds a new dialog on each call, fills the shared view arrays from
 * resource ids built by name, loads 40 thumbnails, and wires tiles that move a highlight border
 * and update the large preview. The dialog's set button calls onButtonClicked with the row data
 * passed to onImageClicked, so picking a tile affects only the preview.
 */
package tc.engsoft.bibleverses.skulist.row;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import tc.engsoft.bibleverses.R;
import tc.engsoft.bibleverses.billing.BillingProvider;

/**
 * Implements the row that corresponds to the "tab1" in-app product.
 */
public class Tab1Delegate extends UiManagingDelegate {

    public static final String SKU_ID = "tab1";

    /**
     * Reassigned on each onImageClicked call. Listeners reach the dialog through this field, so
     * they always act on the latest one.
     */
    Dialog storelistdialog;
    ImageView negativeButtonimageView;
    ImageView btn_set_backgroundpic;
    ImageView backgroundpic_previewFrontimageView;

    /**
     * Slot k holds the view named with the number k+1, so slot 0 holds background1imageView. The
     * three arrays are indexed the same way and are overwritten whenever the dialog opens.
     */
    ImageView[] backgroundimageView = new ImageView[105];
    ImageView[] backgroundimageViewborder = new ImageView[105];

    FrameLayout[] backgroundframelayout = new FrameLayout[105];

    Context delegatecontext;

    /**
     * Stores the context for later dialog creation and resource-name lookups; the parent receives
     * it too.
     */
    public Tab1Delegate(BillingProvider billingProvider,Context context) {

        super(billingProvider,context);
        delegatecontext=context;
    }

    @Override
    public void onBindViewHolder(final SkuRowData data, RowViewHolder holder) {

        super.onBindViewHolder(data, holder);

        // if the user already owns this item, we'll say so in the button text
        int buttonTextResId = R.string.button_buy;
        // State 1 means owned, 2 means pending, and anything else leaves the buy label. The
        // provider is queried again for each comparison.
        if (mBillingProvider.isTab1Purchased() == 1) {
            buttonTextResId = R.string.button_own;
        } else if (mBillingProvider.isTab1Purchased() == 2) {
            buttonTextResId = R.string.button_pending;
        }
        holder.button.setText(buttonTextResId);
        // Owned or pending rows get a gray button; otherwise the button uses opaque ARGB
        // 0xff4285f4.
        if(mBillingProvider.isTab1Purchased() == 1|| mBillingProvider.isTab1Purchased() == 2){
            holder.button.setBackgroundColor(Color.GRAY);
        }else{
            holder.button.setBackgroundColor(0xff4285f4);
        }
        // The row icon is the background23_s_tab1 thumbnail.
        holder.skuIcon.setImageResource(R.drawable.background23_s_tab1);
    }

    @Override
    public void onButtonClicked(SkuRowData data) {

        // When data is null, the click reaches the parent even for an owned item.
        if (data != null && mBillingProvider.isTab1Purchased() == 1) {
            showAlreadyPurchasedToast();
        } else {
            super.onButtonClicked(data);
        }
    }

    @Override
    public void onImageClicked(final SkuRowData ImageClickeddata) {
        storelistdialog = new Dialog(delegatecontext);
        // Requesting the no-title feature must come before setContentView, because Android refuses
        // window features after content exists.
        storelistdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        storelistdialog.setContentView(R.layout.store_imagelist_background);

        backgroundpic_previewFrontimageView = storelistdialog.findViewById(R.id.backgroundpic_previewFrontimageView);
        btn_set_backgroundpic = storelistdialog.findViewById(R.id.btn_set_backgroundpic);
        negativeButtonimageView = storelistdialog.findViewById(R.id.negativeButtonimageView);
        // The initial preview is background1_tab1, which pairs with the border that starts visible
        // below.
        backgroundpic_previewFrontimageView.setImageResource(delegatecontext.getResources().getIdentifier("background1_tab1", "drawable", delegatecontext.getPackageName()));

        // For i from 1 to 105, slot i-1 receives the tile, border and frame named with i.
        for(int i=1;i<106;i++){
            backgroundimageView[i-1] = storelistdialog.findViewById(delegatecontext.getResources().getIdentifier("background"+Integer.toString(i)+"imageView", "id", delegatecontext.getPackageName()));
            backgroundimageViewborder[i - 1] = storelistdialog.findViewById(delegatecontext.getResources().getIdentifier("background"+Integer.toString(i)+"imageViewborder", "id", delegatecontext.getPackageName()));
            backgroundframelayout[i - 1] = storelistdialog.findViewById(delegatecontext.getResources().getIdentifier("background"+Integer.toString(i)+"framelayout", "id", delegatecontext.getPackageName()));
        }

        // Thumbnail i is loaded into slot i, so background1_s_tab1 appears in background2imageView
        // and slot 0 stays empty. Width and height are both the slot's max width times the density
        // factor, giving a square target, and fitCenter fits the image inside it.
        for(int i=1;i<41;i++){
            Glide.with(delegatecontext.getApplicationContext())
                    .load(delegatecontext.getResources().getIdentifier("background"+Integer.toString(i)+"_s_tab1", "drawable", delegatecontext.getPackageName()))
                    .apply(new RequestOptions().override(Math.round(convertDpToPixel(backgroundimageView[i].getMaxWidth(),delegatecontext.getApplicationContext())), Math.round(convertDpToPixel(backgroundimageView[i].getMaxWidth(),delegatecontext.getApplicationContext()))).fitCenter())
                    .into(backgroundimageView[i]);
        }

        // Only slot 1's border starts visible. That slot shows the first thumbnail, which agrees
        // with the starting preview.
        backgroundimageViewborder[0].setVisibility(View.INVISIBLE);
        backgroundimageViewborder[1].setVisibility(View.VISIBLE);
        for(int i=3;i<41;i++){
            backgroundimageViewborder[i-1].setVisibility(View.INVISIBLE);
        }
        // Slots 41 to 104 are set GONE. Slots 41 and 42 then become INVISIBLE, so they take up
        // layout space but draw nothing.
        for(int i=41;i<105;i++){
            backgroundimageView[i].setVisibility(View.GONE);
            backgroundimageViewborder[i].setVisibility(View.GONE);
            backgroundframelayout[i].setVisibility(View.GONE);
        }
        backgroundimageView[41].setVisibility(View.INVISIBLE);
        backgroundimageViewborder[41].setVisibility(View.INVISIBLE);
        backgroundframelayout[41].setVisibility(View.INVISIBLE);
        backgroundimageView[42].setVisibility(View.INVISIBLE);
        backgroundimageViewborder[42].setVisibility(View.INVISIBLE);
        backgroundframelayout[42].setVisibility(View.INVISIBLE);

        // Listeners go on slots 1 to 40 only, so the empty slot 0 ignores taps.
        for(int i=1;i<41;i++){
            backgroundimageView[i].setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    // Borders in slots 0 to 40 are hidden first, so only the tapped tile's border
                    // ends up shown.
                    for (int i=0;i<41;i++){
                        backgroundimageViewborder[i].setVisibility(View.INVISIBLE);
                    }
                    // Appends "border" to the tapped view's entry name to find its border, so
                    // background7imageView maps to background7imageViewborder.
                    storelistdialog.findViewById(delegatecontext.getResources().getIdentifier(delegatecontext.getResources().getResourceEntryName(v.getId())+"border", "id", delegatecontext.getPackageName())).setVisibility(View.VISIBLE);
                    String backgroundpic_previewName = delegatecontext.getResources().getResourceEntryName(v.getId());
                    // Extracts the number: background7imageView split on "imageView" gives
                    // background7, and split on "background" gives an empty string and "7". The
                    // preview then shows background6_tab1, which reverses the one-slot offset of
                    // the thumbnails.
                    String[] previewName = backgroundpic_previewName.split("imageView");
                    String[] previewName_number = previewName[0].split("background");
                    String previewBackgroundName = previewName_number[1];
                    backgroundpic_previewFrontimageView.setImageResource(delegatecontext.getResources().getIdentifier("background"+ Integer.toString(Integer.parseInt(previewBackgroundName)-1)+"_tab1", "drawable", delegatecontext.getPackageName()));
                }
            });
        }

        btn_set_backgroundpic.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Uses the data that opened the dialog, not the selected tile, so an owned item
                // gets the toast and other states reach the parent handler. The dialog is
                // dismissed afterward.
                onButtonClicked(ImageClickeddata);
                storelistdialog.dismiss();
            }
        });

        negativeButtonimageView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                storelistdialog.dismiss();
            }
        });


        // Sets the window to the parent's width and a wrap-content height once the content is set
        // and before it is shown.
        storelistdialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        storelistdialog.show();
    }

    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Multiplies dp by densityDpi / 160. For example, 20 dp at 320 dpi becomes 20 * 2 = 40
        // pixels.
        float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    /**
     * Returns "inapp" as the product type for this in-app product row.
     */
    @Override
    public String getType() {
        return "inapp";
    }

}
