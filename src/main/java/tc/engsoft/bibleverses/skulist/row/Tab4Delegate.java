/*
 * Drives one in-app purchase row for the "tab4" background pack. onBindViewHolder sets the row
 * button's label and color from the state code the BillingProvider reports, and onButtonClicked
 * sends purchases to the base delegate unless the pack is already owned. onImageClicked builds a
 * full-width picker dialog. Its views are looked up by generated names into three 105-slot arrays,
 * 40 thumbnails are loaded with Glide, and tapping one moves the highlight border and changes the
 * large preview. The confirm button reuses onButtonClicked, and each tap on the row image creates
 * a new dialog and repoints the stored views at it.
 */
package tc.engsoft.bibleverses.skulist.row;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import tc.engsoft.bibleverses.R;
import tc.engsoft.bibleverses.billing.BillingProvider;

/**
 * This delegate manages the InApp payment UI
 */
public class Tab4Delegate extends UiManagingDelegate {
    public static final String SKU_ID = "tab4";
    ImageView backgroundpic_previewFrontimageView, negativeButtonimageView, btn_set_backgroundpic;
    /**
     * Index i stores the view named "background(i+1)imageView"; the border and frame arrays share
     * this numbering across names 1 to 105.
     */
    ImageView[] backgroundimageView = new ImageView[105];
    ImageView[] backgroundimageViewborder = new ImageView[105];
    FrameLayout[] backgroundframelayout = new FrameLayout[105];
    /**
     * Click listeners read this field at click time, so they dismiss the dialog built by the most
     * recent onImageClicked call.
     */
    Dialog storelistdialog;
    Context delegatecontext;

    public Tab4Delegate(BillingProvider billingProvider, Context tempcontext) {
        super(billingProvider,tempcontext);
        delegatecontext=tempcontext;

    }

    @Override
    public String getType() {
        return "inapp";
    }

    @Override
    public void onBindViewHolder(SkuRowData data, RowViewHolder holder) {
        super.onBindViewHolder(data, holder);

        /**button 開關*/
        int statusTextId = R.string.button_buy;
        // Code 1 selects the owned label, 2 selects the pending label, and any other code leaves
        // the buy label.
        if (mBillingProvider.isTab4Purchased()==1) {
            statusTextId = R.string.button_own;
        }else if(mBillingProvider.isTab4Purchased()==2) {
            statusTextId = R.string.button_pending;
        }
        holder.button.setText(statusTextId);//***holder,不是button***
        /**button顏色*/
        if(mBillingProvider.isTab4Purchased()==1||mBillingProvider.isTab4Purchased()==2) {
            // Both owned and pending give a gray button; all other states get blue.
            holder.button.setBackgroundColor(Color.GRAY);
        }else{
            holder.button.setBackgroundColor(0xff4285f4); // blue

        }
        holder.skuIcon.setImageResource(R.drawable.background4_s_tab4);


    }
    @Override
    public void onButtonClicked(SkuRowData data) {
        // The early return needs both non-null data and the owned code; pending, unowned or null
        // data continue to the base purchase flow.
        if (data!=null && mBillingProvider.isTab4Purchased()==1) {// already owned: only show a toast
            showAlreadyPurchasedToast();
            return;
        }
        super.onButtonClicked(data);
    }

    @Override
    public void onImageClicked(final SkuRowData ImageClickeddata) {
        storelistdialog = new Dialog(delegatecontext);
        storelistdialog.requestWindowFeature(Window.FEATURE_NO_TITLE) ;// must call requestWindowFeature(Window.FEATURE_NO_TITLE); before setContentView().
        storelistdialog.setContentView(R.layout.store_imagelist_background);//create dialog with XML
        backgroundpic_previewFrontimageView = storelistdialog.findViewById(R.id.backgroundpic_previewFrontimageView);//connect front-background_pic
        btn_set_backgroundpic = storelistdialog.findViewById(R.id.btn_set_backgroundpic);//connect storelist_dialog_OK_button
        negativeButtonimageView = storelistdialog.findViewById(R.id.negativeButtonimageView);

        backgroundpic_previewFrontimageView.setImageResource(delegatecontext.getResources().getIdentifier("background1_tab4", "drawable",delegatecontext.getPackageName()));

        // Each id comes from a built name: temp 5 looks up "background5imageView",
        // "background5imageViewborder" and "background5framelayout" and stores them at index 4.
        for (int temp=1; temp< 106; temp++)
        {
            backgroundimageView[temp-1] = storelistdialog.findViewById(delegatecontext.getResources().getIdentifier("background" + temp + "imageView", "id", delegatecontext.getPackageName()));
            backgroundimageViewborder[temp-1] = storelistdialog.findViewById(delegatecontext.getResources().getIdentifier("background" + temp + "imageViewborder", "id", delegatecontext.getPackageName()));
            backgroundframelayout[temp-1] = storelistdialog.findViewById(delegatecontext.getResources().getIdentifier("background" + temp + "framelayout", "id", delegatecontext.getPackageName()));
        }
        // Start and Load a image from resource.
        for (int temp=1; temp < 41; temp++)
        {
            // Picture temp goes into slot temp, so "background2imageView" shows
            // "background1_s_tab4". Slots 1 to 40 receive images and slot 0 does not. The
            // converted max width becomes both sides of a square decode size.
            Glide.with(delegatecontext.getApplicationContext())
                    .load(delegatecontext.getResources().getIdentifier("background"+temp+"_s_tab4", "drawable", delegatecontext.getPackageName()))
                    .apply(new RequestOptions()
                            .override(Math.round(convertDpToPixel(backgroundimageView[temp].getMaxWidth(), delegatecontext.getApplicationContext())), Math.round(convertDpToPixel(backgroundimageView[temp].getMaxWidth(), delegatecontext.getApplicationContext())))
                            .fitCenter()).into(backgroundimageView[temp]);
        }

        // Set the 1st imageView's "border" visible and select 1st background pic when store_imagelist_background_dialog_activity on start
        backgroundimageViewborder[0].setVisibility(View.INVISIBLE);
        // Slot 1 shows picture 1, which is the picture the preview opens with.
        backgroundimageViewborder[1].setVisibility(View.VISIBLE);

        // Set the imageViews leftover "border" invisible
        for (int temp=3;temp<41;temp++)
            backgroundimageViewborder[temp-1].setVisibility(View.INVISIBLE);
        // Hide the unused imageViews(41~104)
        for (int temp=41; temp<105;temp++)
        {
            // Slots 41 to 104 are collapsed so they occupy no space.
            backgroundimageView[temp].setVisibility(View.GONE);
            backgroundimageViewborder[temp].setVisibility(View.GONE);
            backgroundframelayout[temp].setVisibility(View.GONE);
        }
        // Keep the space of entries 41 and 42 as invisible placeholders
        backgroundimageView[41].setVisibility(View.INVISIBLE);
        backgroundimageViewborder[41].setVisibility(View.INVISIBLE);
        backgroundframelayout[41].setVisibility(View.INVISIBLE);

        // As with slot 41, slot 42 is moved from GONE to INVISIBLE, so it holds its layout space
        // while staying blank.
        backgroundimageView[42].setVisibility(View.INVISIBLE);
        backgroundimageViewborder[42].setVisibility(View.INVISIBLE);
        backgroundframelayout[42].setVisibility(View.INVISIBLE);

        // Dynamically set onClick listener for the applicable imageViews(1~40)
        for (int temp=1; temp< 41; temp++)
        {
            backgroundimageView[temp].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    for (int temp=0; temp< 41;temp++) {// clear all borders before marking the picked one
                        backgroundimageViewborder[temp].setVisibility(View.INVISIBLE);
                    }

                    // The border's id name is the clicked view's name plus "border", e.g.
                    // "background5imageViewborder", which is the border in the same slot.
                    storelistdialog.findViewById(delegatecontext.getResources().getIdentifier(delegatecontext.getResources().getResourceEntryName(v.getId()) + "border", "id", delegatecontext.getPackageName())).setVisibility(View.VISIBLE);//set visibility of specified imageView
                    // e.g. "background12imageView" -> "12"
                    String[] separated = delegatecontext.getResources().getResourceEntryName(v.getId()).split("imageView");
                    // "background5imageView" split on "imageView" leaves "background5"; that split
                    // on "background" gives an empty first element and "5" second.
                    String backgroundNumber = separated [0];
                    separated = backgroundNumber.split("background");
                    backgroundNumber = separated [1];

                    // A view's number is one more than its picture's number, so view 5 previews
                    // "background4_tab4", which matches its thumbnail.
                    backgroundpic_previewFrontimageView.setImageResource(delegatecontext.getResources().getIdentifier("background" + Integer.toString(Integer.parseInt(backgroundNumber) - 1) + "_tab4", "drawable", delegatecontext.getPackageName()));
                }
            });
        }
        btn_set_backgroundpic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // For an owned pack this only shows the toast; other states reach the base
                // purchase flow, and the dialog is dismissed either way.
                onButtonClicked(ImageClickeddata);
                storelistdialog.dismiss();
            }
        });
        negativeButtonimageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                storelistdialog.dismiss();
            }
        });

        // Width fills the screen and height wraps the content; this is applied after
        // setContentView and before show.
        storelistdialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);//this make store_imagelist_background_dialog_activity 滿版
        storelistdialog.show();

    }
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // With DENSITY_DEFAULT at 160, a 320 dpi screen gives a factor of 2, so 40 dp becomes 80
        // px; callers round the result.
        return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
