/*
 * Drives the store row for the "tab9" in-app product and a background preview dialog.
 * onBindViewHolder maps the provider's purchase code (1 owned, 2 pending, anything else buyable)
 * to the button label and colour, and onButtonClicked blocks buying an owned item again.
 * onImageClicked builds a fresh dialog on each call and resolves its views by generated resource
 * names into the shared arrays. It then loads 40 thumbnails and wires them to a large preview, and
 * its set button reuses onButtonClicked before closing.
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

import com.android.billingclient.api.BillingClient;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import tc.engsoft.bibleverses.R;
import tc.engsoft.bibleverses.billing.BillingProvider;

public class Tab9Delegate extends UiManagingDelegate {
    /**
     * Key under which UiDelegatesFactory registers this delegate; it must match the SKU id
     * reported by SkuRowData.getSku().
     */
    public static final String SKU_ID = "tab9";

    Context delegatecontext;
    public Tab9Delegate(BillingProvider billingProvider, Context context) {
        super(billingProvider, context);
        delegatecontext=context;

    }

    @Override
    public String getType() {
        return BillingClient.SkuType.INAPP;
    }
    //create dialog for background in tab
    Dialog storelistdialog;
    /**
     * Slot k holds the views whose ids are named "background(k+1)..." in
     * store_imagelist_background; the three arrays are filled together and refilled on every image
     * click.
     */
    ImageView[] backgroundimageView = new ImageView[105];
    ImageView[] backgroundimageViewborder = new ImageView[105];
    FrameLayout[] backgroundframelayout = new FrameLayout[105];
    ImageView backgroundpic_previewFrontimageView;
    ImageView btn_set_backgroundpic;
    ImageView negativeButtonimageView;
    @Override
    public void onBindViewHolder(SkuRowData data, RowViewHolder holder) {
        super.onBindViewHolder(data, holder);
        int textId;
        // Codes: 1 means owned, 2 pending, any other value buyable.
        if (mBillingProvider.isTab9Purchased() == 1) {
            textId = R.string.button_own;
        } else if (mBillingProvider.isTab9Purchased() == 2) {
            textId = R.string.button_pending;
        } else {
            textId = R.string.button_buy;
        }
        holder.button.setText(textId);
        // Owned and pending both grey out the button; only the buyable state gets the blue colour.
        if (mBillingProvider.isTab9Purchased() == 1 ||
                mBillingProvider.isTab9Purchased() == 2) {
            holder.button.setBackgroundColor(Color.GRAY);
        }
        else
        {holder.button.setBackgroundColor(Color.rgb(66,133,244));}
        holder.skuIcon.setImageResource(R.drawable.background19_s_tab9);

    }

    @Override
    public void onButtonClicked(SkuRowData data) {

        // Owned items show a toast instead of starting a purchase; pending or unowned ones fall
        // through to the base class flow.
        if (data != null && mBillingProvider.isTab9Purchased() == 1) {
            showAlreadyPurchasedToast();
        } else {
            super.onButtonClicked(data);
        }
    }
    @Override
    public void onImageClicked(final SkuRowData ImageClickeddata) {

        //initialize the dialog
        storelistdialog = new Dialog(delegatecontext);
        storelistdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        storelistdialog.setContentView(R.layout.store_imagelist_background);
        //find below elements in Dialog
        backgroundpic_previewFrontimageView=storelistdialog.findViewById(R.id.backgroundpic_previewFrontimageView);
        btn_set_backgroundpic=storelistdialog.findViewById(R.id.btn_set_backgroundpic);
        negativeButtonimageView=storelistdialog.findViewById(R.id.negativeButtonimageView);

        // Starts the preview on drawable background1_tab9, matching the border made visible at
        // slot 1 below.
        backgroundpic_previewFrontimageView.setImageResource(delegatecontext.getResources().getIdentifier( "background1_tab9", "drawable", delegatecontext.getPackageName()));
        // Resolves ids background1... through background105... into slots 0 to 104; the layout
        // must define all three ids for each N used later.
        for (int i=1;i < 106; i++)
        {

            backgroundimageView[i-1] = storelistdialog.findViewById(delegatecontext.getResources().getIdentifier("background"+i+"imageView", "id", delegatecontext.getPackageName()));
            backgroundimageViewborder[i-1] = storelistdialog.findViewById(delegatecontext.getResources().getIdentifier("background"+i+"imageViewborder", "id", delegatecontext.getPackageName()));
            backgroundframelayout[i-1] = storelistdialog.findViewById(delegatecontext.getResources().getIdentifier("background"+i+"framelayout", "id", delegatecontext.getPackageName()));

        }


        for (int i=1 ;i < 41;i++)
        {
            // Slot i (views named background(i+1)) gets thumbnail background i_s_tab9, so slots 1
            // to 40 show drawables 1 to 40 and slot 0 stays empty. Both override dimensions come
            // from the view's max width, giving a square request.
            Glide.with(delegatecontext.getApplicationContext()).load(delegatecontext.getResources().getIdentifier( "background"+i+"_s_tab9", "drawable", delegatecontext.getPackageName())).apply(new RequestOptions().override(Math.round(convertDpToPixel(backgroundimageView[i].getMaxWidth(),delegatecontext.getApplicationContext())), Math.round(convertDpToPixel(backgroundimageView[i].getMaxWidth(),delegatecontext.getApplicationContext()))).fitCenter()).into(backgroundimageView[i]);
        }
        // Initial selection: only slot 1's border shows, the tile holding drawable 1 that the
        // preview starts on.
        backgroundimageViewborder[0].setVisibility(View.INVISIBLE);
        backgroundimageViewborder[1].setVisibility(View.VISIBLE);
        for (int i=3 ;i < 41;i++)
        {
            backgroundimageViewborder[i-1].setVisibility(View.INVISIBLE);
        }
        // Unused tiles are removed from layout with GONE, then slots 41 and 42 are switched back
        // to INVISIBLE so they still take up space.
        for (int i=41 ;i < 105;i++)
        {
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




        for (int i=1 ;i < 41;i++)
        {

            backgroundimageView[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears every border in slots 0 to 40 before marking the clicked one, so only
                    // one selection shows.
                    for (int j=0 ;j < 41;j++)
                    {
                        backgroundimageViewborder[j].setVisibility(View.INVISIBLE);
                    }
                    // Finds the border by appending "border" to the clicked view's entry name,
                    // e.g. background5imageView becomes background5imageViewborder.
                    storelistdialog.findViewById(delegatecontext.getResources().getIdentifier(delegatecontext.getResources().getResourceEntryName(view.getId()) + "border", "id", delegatecontext.getPackageName())).setVisibility(View.VISIBLE);
                    // Example: "background5imageView" splits to "background5", then to ["", "5"],
                    // so the preview loads background4_tab9.
                    String bg_click_id = (delegatecontext.getResources().getResourceEntryName(view.getId())).split("imageView")[0];
                    String[] bg_click_name = bg_click_id.split("background");
                    // view "backgroundN" shows drawable "background(N-1)"
                    backgroundpic_previewFrontimageView.setImageResource(delegatecontext.getResources().getIdentifier("background" + Integer.toString(Integer.parseInt(bg_click_name[1])-1) + "_tab9", "drawable", delegatecontext.getPackageName()));
                }
            });
        }

        // Set treats the row like a buy tap with the row data captured when the dialog opened,
        // then closes the dialog whatever onButtonClicked did.
        btn_set_backgroundpic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //handle like the buy button when set button clicked
                onButtonClicked(ImageClickeddata);
                storelistdialog.dismiss();
            }});
        negativeButtonimageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                storelistdialog.dismiss();
            }});
        // Applied after setContentView so the window spans the screen width and wraps its height.
        storelistdialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        storelistdialog.show();
    }
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by densityDpi / DENSITY_DEFAULT (160); e.g. 100 dp at 480 dpi gives 100 × 3 = 300
        // px.
        float px = dp * (((float)metrics.densityDpi) / DisplayMetrics.DENSITY_DEFAULT);

        return px;
    }

}
