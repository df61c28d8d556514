/*
 * Runs the store row for the "tab2" product and a picker dialog that previews its backgrounds.
 * onBindViewHolder sets the row button's text and color from the billing provider's purchase
 * state. onButtonClicked answers a click on an owned item with a toast and hands other clicks to
 * the parent delegate. onImageClicked creates a new dialog per call, fills the shared view arrays
 * from resource ids built by name, loads 40 thumbnails, and wires tiles that move a highlight
 * border and swap the large preview. The dialog's set button calls onButtonClicked with the row
 * data passed to onImageClicked, so the selected tile only changes what is previewed.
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
 * Implements the row that corresponds to the "tab2" in-app product.
 */
public class Tab2Delegate extends UiManagingDelegate {

    public static final String SKU_ID = "tab2";

    /**
     * Overwritten on every onImageClicked call. The listeners use this field, so they always refer
     * to the most recently built dialog.
     */
    Dialog storelistdialog;
    ImageView negativeButtonimageView;
    ImageView btn_set_backgroundpic;
    ImageView backgroundpic_previewFrontimageView;

    /**
     * Slot k holds the view whose name carries k+1, so slot 0 holds background1imageView. The
     * three arrays line up slot for slot and are refilled on each dialog open.
     */
    ImageView[] backgroundimageView = new ImageView[105];
    ImageView[] backgroundimageViewborder = new ImageView[105];

    FrameLayout[] backgroundframelayout = new FrameLayout[105];

    Context delegatecontext;

    /**
     * Saves the context for building the dialog and resolving resource names later; the same
     * context goes to the parent.
     */
    public Tab2Delegate(BillingProvider billingProvider,Context context) {

        super(billingProvider,context);
        delegatecontext=context;
    }

    @Override
    public void onBindViewHolder(final SkuRowData data, RowViewHolder holder) {

        super.onBindViewHolder(data, holder);

        // if the user already owns this item, we'll say so in the button text
        int buttonTextResId = R.string.button_buy;
        // 1 selects the owned label and 2 the pending label, and other values keep the buy label.
        // Each test asks the provider again.
        if (mBillingProvider.isTab2Purchased() == 1) {
            buttonTextResId = R.string.button_own;
        } else if (mBillingProvider.isTab2Purchased() == 2) {
            buttonTextResId = R.string.button_pending;
        }
        holder.button.setText(buttonTextResId);
        // Owned and pending states gray the button; all other states use opaque ARGB 0xff4285f4.
        if(mBillingProvider.isTab2Purchased() == 1|| mBillingProvider.isTab2Purchased() == 2){
            holder.button.setBackgroundColor(Color.GRAY);
        }else{
            holder.button.setBackgroundColor(0xff4285f4);
        }
        // The row icon is the background11_s_tab2 thumbnail.
        holder.skuIcon.setImageResource(R.drawable.background11_s_tab2);
    }

    @Override
    public void onButtonClicked(SkuRowData data) {

        // A null data is passed to the parent regardless of ownership.
        if (data != null && mBillingProvider.isTab2Purchased() == 1) {
            showAlreadyPurchasedToast();
        } else {
            super.onButtonClicked(data);
        }
    }

    @Override
    public void onImageClicked(final SkuRowData ImageClickeddata) {
        storelistdialog = new Dialog(delegatecontext);
        // The no-title request has to precede setContentView, because Android does not accept
        // window features after content is added.
        storelistdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        storelistdialog.setContentView(R.layout.store_imagelist_background);

        backgroundpic_previewFrontimageView = storelistdialog.findViewById(R.id.backgroundpic_previewFrontimageView);
        btn_set_backgroundpic = storelistdialog.findViewById(R.id.btn_set_backgroundpic);
        negativeButtonimageView = storelistdialog.findViewById(R.id.negativeButtonimageView);
        // The preview opens on background1_tab2, which matches the tile highlighted at the start.
        backgroundpic_previewFrontimageView.setImageResource(delegatecontext.getResources().getIdentifier("background1_tab2", "drawable", delegatecontext.getPackageName()));

        // For i from 1 to 105, slot i-1 gets the tile, border and frame looked up by names built
        // with i.
        for(int i=1;i<106;i++){
            backgroundimageView[i-1] = storelistdialog.findViewById(delegatecontext.getResources().getIdentifier("background"+Integer.toString(i)+"imageView", "id", delegatecontext.getPackageName()));
            backgroundimageViewborder[i - 1] = storelistdialog.findViewById(delegatecontext.getResources().getIdentifier("background"+Integer.toString(i)+"imageViewborder", "id", delegatecontext.getPackageName()));
            backgroundframelayout[i - 1] = storelistdialog.findViewById(delegatecontext.getResources().getIdentifier("background"+Integer.toString(i)+"framelayout", "id", delegatecontext.getPackageName()));
        }

        // Slot i receives thumbnail i, so background1_s_tab2 shows in background2imageView and
        // slot 0 has no image. The square target comes from the slot's max width scaled by density
        // on both sides, and fitCenter keeps the image's aspect within it.
        for(int i=1;i<41;i++){
            Glide.with(delegatecontext.getApplicationContext())
                    .load(delegatecontext.getResources().getIdentifier("background"+Integer.toString(i)+"_s_tab2", "drawable", delegatecontext.getPackageName()))
                    .apply(new RequestOptions().override(Math.round(convertDpToPixel(backgroundimageView[i].getMaxWidth(),delegatecontext.getApplicationContext())), Math.round(convertDpToPixel(backgroundimageView[i].getMaxWidth(),delegatecontext.getApplicationContext()))).fitCenter())
                    .into(backgroundimageView[i]);
        }

        // Slot 1's border is the only one shown at first. That slot holds the first thumbnail,
        // which matches the opening preview.
        backgroundimageViewborder[0].setVisibility(View.INVISIBLE);
        backgroundimageViewborder[1].setVisibility(View.VISIBLE);
        for(int i=3;i<41;i++){
            backgroundimageViewborder[i-1].setVisibility(View.INVISIBLE);
        }
        // Hides slots 41 to 104 as GONE, then sets slots 41 and 42 to INVISIBLE so they still
        // reserve layout space.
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

        // Only slots 1 to 40 are clickable, so slot 0, which holds no image, gets no listener.
        for(int i=1;i<41;i++){
            backgroundimageView[i].setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    // All borders in slots 0 to 40 are hidden, leaving only the tapped tile's
                    // border visible after the next line.
                    for (int i=0;i<41;i++){
                        backgroundimageViewborder[i].setVisibility(View.INVISIBLE);
                    }
                    // The border's id name is the tile's entry name plus "border", so
                    // background12imageView maps to background12imageViewborder.
                    storelistdialog.findViewById(delegatecontext.getResources().getIdentifier(delegatecontext.getResources().getResourceEntryName(v.getId())+"border", "id", delegatecontext.getPackageName())).setVisibility(View.VISIBLE);
                    String backgroundpic_previewName = delegatecontext.getResources().getResourceEntryName(v.getId());
                    // Gets the tile number: background12imageView split on "imageView" gives
                    // background12, and split on "background" gives an empty string and "12". The
                    // preview then loads background11_tab2, which undoes the one-slot thumbnail
                    // shift.
                    String[] previewName = backgroundpic_previewName.split("imageView");
                    String[] previewName_number = previewName[0].split("background");
                    String previewBackgroundName = previewName_number[1];
                    backgroundpic_previewFrontimageView.setImageResource(delegatecontext.getResources().getIdentifier("background"+ Integer.toString(Integer.parseInt(previewBackgroundName)-1)+"_tab2", "drawable", delegatecontext.getPackageName()));
                }
            });
        }

        btn_set_backgroundpic.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Passes the row data the dialog was opened with, not the tapped tile, so an owned
                // item shows the toast and other states go to the parent. The dialog then closes.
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


        // Gives the window the parent's width and a content-wrapping height, after setContentView
        // and before show.
        storelistdialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        storelistdialog.show();
    }

    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The density factor is densityDpi / 160. For example, 50 dp at 240 dpi gives 50 * 1.5 =
        // 75 pixels.
        float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    /**
     * Returns "inapp" as the type of this in-app product row.
     */
    @Override
    public String getType() {
        return "inapp";
    }

}
