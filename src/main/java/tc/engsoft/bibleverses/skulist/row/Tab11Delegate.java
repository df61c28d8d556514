/*
 * Runs the store row for the "tab1" product and a picker dialog that previews its backgrounds.
 * onBindViewHolder sets the row button's label and color from the purchase state the billing
 * provider reports. onButtonClicked turns a click on an owned item into a toast and passes other
 * clicks to the parent delegate. onImageClicked builds a new dialog each time it is called, fills
 * the shared view arrays from resource ids built by name, loads 40 thumbnails, and wires tiles
 * that move a highlight border and swap the large preview. The dialog's set button reuses
 * onButtonClicked with the row data given to onImageClicked, so the chosen tile changes only the
 * preview.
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
 * Implements the row that corresponds to the "tab11" in-app product.
 */
public class Tab11Delegate extends UiManagingDelegate {

    public static final String SKU_ID = "tab11";

    /**
     * Replaced on every onImageClicked call, and the listeners read this field, so they act on
     * whichever dialog was built last.
     */
    Dialog storelistdialog;
    ImageView negativeButtonimageView;
    ImageView btn_set_backgroundpic;
    ImageView backgroundpic_previewFrontimageView;

    /**
     * Slot k holds the view whose id name carries the number k+1, so slot 0 holds
     * background1imageView. All three arrays share this indexing and are refilled each time the
     * dialog opens.
     */
    ImageView[] backgroundimageView = new ImageView[105];
    ImageView[] backgroundimageViewborder = new ImageView[105];

    FrameLayout[] backgroundframelayout = new FrameLayout[105];

    Context delegatecontext;

    /**
     * Keeps the context so that the dialog can be built and resource names resolved later; the
     * parent receives the same context.
     */
    public Tab11Delegate(BillingProvider billingProvider,Context context) {

        super(billingProvider,context);
        delegatecontext=context;
    }

    @Override
    public void onBindViewHolder(final SkuRowData data, RowViewHolder holder) {

        super.onBindViewHolder(data, holder);

        // if the user already owns this item, we'll say so in the button text
        int buttonTextResId = R.string.button_buy;
        // A state of 1 selects the owned label and 2 the pending label, and any other value keeps
        // the buy label. Each comparison queries the provider again.
        if (mBillingProvider.isTab11Purchased() == 1) {
            buttonTextResId = R.string.button_own;
        } else if (mBillingProvider.isTab11Purchased() == 2) {
            buttonTextResId = R.string.button_pending;
        }
        holder.button.setText(buttonTextResId);
        // Owned and pending rows get a gray button, and every other state gets the opaque ARGB
        // color 0xff4285f4.
        if(mBillingProvider.isTab11Purchased() == 1|| mBillingProvider.isTab11Purchased() == 2){
            holder.button.setBackgroundColor(Color.GRAY);
        }else{
            holder.button.setBackgroundColor(0xff4285f4);
        }
        holder.skuIcon.setImageResource(R.drawable.background1_s_tab11);
    }

    @Override
    public void onButtonClicked(SkuRowData data) {

        // A null data always goes to the parent handler, even when the item is owned.
        if (data != null && mBillingProvider.isTab11Purchased() == 1) {
            showAlreadyPurchasedToast();
        } else {
            super.onButtonClicked(data);
        }
    }

    @Override
    public void onImageClicked(final SkuRowData ImageClickeddata) {
        storelistdialog = new Dialog(delegatecontext);
        // The title feature has to be requested before setContentView, because Android rejects
        // window features once content has been added.
        storelistdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        storelistdialog.setContentView(R.layout.store_imagelist_background);

        backgroundpic_previewFrontimageView = storelistdialog.findViewById(R.id.backgroundpic_previewFrontimageView);
        btn_set_backgroundpic = storelistdialog.findViewById(R.id.btn_set_backgroundpic);
        negativeButtonimageView = storelistdialog.findViewById(R.id.negativeButtonimageView);
        // The preview starts on background1_tab1, which matches the tile whose border is shown
        // first below.
        backgroundpic_previewFrontimageView.setImageResource(delegatecontext.getResources().getIdentifier("background1_tab11", "drawable", delegatecontext.getPackageName()));

        // i runs from 1 to 105 and fills slots 0 to 104, looking each tile, border and frame up by
        // its built name.
        for(int i=1;i<106;i++){
            backgroundimageView[i-1] = storelistdialog.findViewById(delegatecontext.getResources().getIdentifier("background"+Integer.toString(i)+"imageView", "id", delegatecontext.getPackageName()));
            backgroundimageViewborder[i - 1] = storelistdialog.findViewById(delegatecontext.getResources().getIdentifier("background"+Integer.toString(i)+"imageViewborder", "id", delegatecontext.getPackageName()));
            backgroundframelayout[i - 1] = storelistdialog.findViewById(delegatecontext.getResources().getIdentifier("background"+Integer.toString(i)+"framelayout", "id", delegatecontext.getPackageName()));
        }

        // Thumbnail i goes into slot i, so drawable background1_s_tab1 lands in
        // background2imageView and slot 0 gets no image. Both target sizes come from the slot's
        // max width scaled by density, which gives a square box, and fitCenter keeps the image's
        // aspect inside it.
        for(int i=1;i<41;i++){
            Glide.with(delegatecontext.getApplicationContext())
                    .load(delegatecontext.getResources().getIdentifier("background"+Integer.toString(i)+"_s_tab11", "drawable", delegatecontext.getPackageName()))
                    .apply(new RequestOptions().override(Math.round(convertDpToPixel(backgroundimageView[i].getMaxWidth(),delegatecontext.getApplicationContext())), Math.round(convertDpToPixel(backgroundimageView[i].getMaxWidth(),delegatecontext.getApplicationContext()))).fitCenter())
                    .into(backgroundimageView[i]);
        }

        // Only the border in slot 1 starts visible. It marks background2imageView, which holds the
        // first thumbnail and matches the starting preview.
        backgroundimageViewborder[0].setVisibility(View.INVISIBLE);
        backgroundimageViewborder[1].setVisibility(View.VISIBLE);
        for(int i=3;i<41;i++){
            backgroundimageViewborder[i-1].setVisibility(View.INVISIBLE);
        }
        // Slots 41 to 104 are removed from layout. Slots 41 and 42 are then set back to INVISIBLE,
        // so they keep their space without being drawn.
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

        // Only slots 1 to 40 get listeners, so slot 0, which has no image, does not react to taps.
        for(int i=1;i<41;i++){
            backgroundimageView[i].setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    // Every border in slots 0 to 40 is cleared before the tapped tile's border is
                    // shown.
                    for (int i=0;i<41;i++){
                        backgroundimageViewborder[i].setVisibility(View.INVISIBLE);
                    }
                    // The border id is the tapped view's entry name plus "border", so
                    // background5imageView maps to background5imageViewborder.
                    storelistdialog.findViewById(delegatecontext.getResources().getIdentifier(delegatecontext.getResources().getResourceEntryName(v.getId())+"border", "id", delegatecontext.getPackageName())).setVisibility(View.VISIBLE);
                    String backgroundpic_previewName = delegatecontext.getResources().getResourceEntryName(v.getId());
                    // Reads the number from the entry name. background5imageView splits on
                    // "imageView" into background5, and that splits on "background" into an empty
                    // string and "5". The preview then loads background4_tab1, which undoes the
                    // one-slot shift used when the thumbnails were loaded.
                    String[] previewName = backgroundpic_previewName.split("imageView");
                    String[] previewName_number = previewName[0].split("background");
                    String previewBackgroundName = previewName_number[1];
                    backgroundpic_previewFrontimageView.setImageResource(delegatecontext.getResources().getIdentifier("background"+ Integer.toString(Integer.parseInt(previewBackgroundName)-1)+"_tab11", "drawable", delegatecontext.getPackageName()));
                }
            });
        }

        btn_set_backgroundpic.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Sends the row data that opened the dialog rather than the selected tile, so an
                // owned item shows the toast and other states go to the parent handler. The dialog
                // closes in either case.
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


        // Sets the window to the parent's width with a height that wraps the content. This runs
        // after setContentView and before show.
        storelistdialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        storelistdialog.show();
    }

    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales dp by densityDpi over DENSITY_DEFAULT (160). For example, 100 dp at 480 dpi gives
        // 100 * 3 = 300 pixels.
        float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    /**
     * Reports the product type as "inapp", in line with the in-app product this row stands for.
     */
    @Override
    public String getType() {
        return "inapp";
    }

}
