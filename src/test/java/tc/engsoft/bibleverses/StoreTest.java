/*
 * Each test places a 5x2 widget, taps it to open its settings activity, drains the main looper so
 * billing finishes connecting, then opens the store dialog from the store icon and reads its
 * RecyclerView rows. Purchase states are written to PREF_SETTINGS before the store opens, so the
 * rows pick them up when they are bound. The helpers share the config activity, the settings
 * preferences and the list field. openStore must run before row, because row reads the list that
 * openStore sets.
 */
package tc.engsoft.bibleverses;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tc.engsoft.bibleverses.billing.BillingManager;
import tc.engsoft.bibleverses.skulist.row.RowViewHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The store (AcquireFragment) opened by the store icon of a placed 5x2 widget's settings
 * screen, through the billing stand-in, which lists what the app asks for and answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * Product ids in adapter order: index i is row i, and each tabN sits at position N, so the key
     * isTab2Purchased is shown on row 2.
     */
    private static final String[] SKUS = {"ads", "tab1", "tab2", "tab3", "tab4", "tab5", "tab6", "tab7", "tab8",
            "tab9", "tab10", "tab11"};

    private Activity config;
    private SharedPreferences settings;
    private RecyclerView list;

    @Before
    public void openSettings() throws Exception {
        HomeScreen home = new HomeScreen();
        // place returns the new widget id, and tap opens the settings activity for that widget.
        config = home.tap(home.place("5x2"));
        // the billing stand-in connects and restores purchases (none) first
        idle();
        settings = home.context.getSharedPreferences("PREF_SETTINGS", 0);
    }

    @Test
    public void listsTheTwelveProductsWithTheirPurchaseState() {
        // The test treats this stored text as owned and "pending!" as pending, which gives the
        // Owned and Pending labels checked below.
        own("isTab2Purchased", "You are Tab2!");
        own("isTab3Purchased", "pending!");
        openStore();

        assertEquals(12, list.getAdapter().getItemCount());
        for (int i = 0; i < SKUS.length; i++) {
            assertEquals(SKUS[i], row(i).title.getText().toString());
            // Row 2 (tab2) and row 3 (tab3) were seeded above; every other row stays unpaid and
            // offers Buy.
            String state = i == 2 ? "Owned" : i == 3 ? "Pending" : "Buy";
            assertEquals(SKUS[i], state, row(i).button.getText().toString());
        }
    }

    @Test
    public void aTabsRowOpensThePreviewOfItsBackgrounds() {
        openStore();
        // Row 5 is tab5, so the preview that opens shows tab5's backgrounds, starting with
        // background1_tab5 in the large view.
        row(5).skuLinearLayout.performClick();
        idle();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        ImageView large = preview.findViewById(R.id.backgroundpic_previewFrontimageView);
        assertEquals(drawable("background1_tab5"), shadowOf(large.getDrawable()).getCreatedFromResId());

        // the 7th thumbnail sits in cell 8 (the first cell is left free)
        preview.findViewById(id("background8imageView")).performClick();
        assertEquals(drawable("background7_tab5"), shadowOf(large.getDrawable()).getCreatedFromResId());

        preview.findViewById(R.id.negativeButtonimageView).performClick();
        assertFalse(preview.isShowing());
    }

    @Test
    public void buyStartsThePurchaseFlowAndTheAppStaysUnpaid() {
        openStore();
        // Row 1 is tab1, which has no stored purchase, so its button starts a real purchase flow
        // rather than the already-owned toast.
        row(1).button.performClick();
        // the flow was launched: the stand-in's answer (the user cancels) waits on the main looper
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        idle();

        // The empty default shows that nothing was stored for tab1 after the cancelled flow.
        assertEquals("", settings.getString("isTab1Purchased", ""));
        assertEquals("Buy", row(1).button.getText().toString());
        // A cancelled purchase shows no toast at all.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buyingAnOwnedProductSaysItIsOwned() {
        own("isTab4Purchased", "You are Tab4!");
        openStore();
        row(4).button.performClick();
        idle();
        assertEquals(config.getString(R.string.alert_already_purchased), ShadowToast.getTextOfLatestToast());
    }

    // The store closed before the billing answer comes takes the answer, and opens again.
    @Test
    public void theStoreClosedBeforeTheAnswerOpensAgain() {
        config.findViewById(R.id.storeImageView).performClick();
        FragmentManager fragments = ((FragmentActivity) config).getSupportFragmentManager();
        // Dismissing before the looper drains makes the billing answer arrive after the store
        // fragment is gone.
        fragments.executePendingTransactions(); // the list is up and the query sent
        ((DialogFragment) fragments.findFragmentByTag("dialog")).dismiss();
        fragments.executePendingTransactions();
        // This delivers the late answer; the reopened store must still list all 12 products.
        idle();
        openStore();
        assertEquals(12, list.getAdapter().getItemCount());
    }

    /** Stores a purchase state as the billing code does; only tests may do this. */
    private void own(String key, String state) {
        // Using the same key as the billing code lets the app decode this value as a real purchase
        // state.
        settings.edit().putString(key, BillingManager.encrypt(state, "thisispassword")).commit();
    }

    private void openStore() {
        config.findViewById(R.id.storeImageView).performClick();
        idle();
        // The store is found by the tag it is shown under.
        DialogFragment store = (DialogFragment) ((FragmentActivity) config).getSupportFragmentManager()
                .findFragmentByTag("dialog");
        list = store.getView().findViewById(R.id.list);
    }

    private RowViewHolder row(int position) {
        // RecyclerView only binds rows near the visible area, so each row is scrolled to and the
        // looper drained before its holder is fetched.
        list.scrollToPosition(position);
        idle();
        return (RowViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    private int drawable(String name) {
        // getIdentifier returns 0 for an unknown name, so a misspelt name makes the comparison
        // fail.
        return config.getResources().getIdentifier(name, "drawable", config.getPackageName());
    }

    private int id(String name) {
        return config.getResources().getIdentifier(name, "id", config.getPackageName());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
