/*
 * Shows a themed full-screen dialog that lists the app's in-app products with their store prices.
 * The billing provider and the inflated views arrive independently, through onManagerReady and
 * onCreateView, and whichever comes second starts the query through handleManagerAndUiReady.
 * querySkuDetails builds a fresh adapter and UiManager, and addSkuRows then asks the billing
 * manager asynchronously for the product details. Its callback stores a localized title,
 * description and price for each known product in the PREF_PREFS preferences, fills the row list
 * in a fixed order and swaps the loading view for the list, or shows an error text instead. Other
 * code reads the rows back through getmData and getSkuData.
 */
package tc.engsoft.bibleverses.skulist;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tc.engsoft.bibleverses.R;
import tc.engsoft.bibleverses.billing.BillingProvider;
import tc.engsoft.bibleverses.skulist.row.SkuRowData;
import tc.engsoft.bibleverses.skulist.row.UiManager;
import tc.engsoft.bibleverses.themeUtils;

/**
 * The style is chosen in onCreate, before any view exists. Every view field stays null until
 * onCreateView runs, which is why both onCreateView and onManagerReady check that the other side
 * is ready before starting a query.
 */
public class AcquireFragment extends DialogFragment{
    private static final String TAG = "AcquireFragment";
    private RecyclerView mRecyclerView;
    private SkusAdapter mAdapter;
    private BillingProvider mBillingProvider;
    private View mLoadingView;
    private TextView mErrorTextView;
    private boolean mWasRetryServiceConnection;
    /**
     * Rows handed to the adapter. The field is null until the first query, and querySkuDetails
     * assigns it before the billing answer arrives. The list is filled only when the callback
     * runs, so until then it is empty.
     */
    List<SkuRowData> mData;
    /**
     * Collects every product returned by any query, keyed by product id. Because it is a field,
     * entries survive from one query to the next, and a later answer for the same id replaces the
     * earlier entry. Rows are built by looking ids up here, so an id missing from every answer
     * gives a row with null details.
     */
    private Map<String, SkuDetails> detailsList = new HashMap<String, SkuDetails>();//商品代碼對應商品資訊



    //主題
    public static final int RED = 0;
    /**
     * Theme ids compared with themeUtils.getTheme() in onCreate. RED, 0, has no case of its own
     * and is reached through the default branch.
     */
    public static final int PINK = 1;
    public static final int DEEPPURPLE = 2;
    public static final int INDIGO = 3;
    public static final int BLUE = 4;
    public static final int CYAN = 5;
    public static final int LIME = 6;
    public static final int ORANGE = 7;
    public static final int BROWN = 8;

    //儲存
    private SharedPreferences settings;
    SharedPreferences.Editor PE;
    //語系等偏好
    private SharedPreferences prefs;
    /**
     * Editor for PREF_PREFS. The billing callback writes each known product's title, description
     * and price through it, and then commits.
     */
    SharedPreferences.Editor PEprefs;

    /**
     * Picks the dialog style from the stored theme id. setStyle has to run here, before the dialog
     * and its views are created, for the theme to take effect. Example: getTheme() returning 4
     * selects BlueTheme, while 0, 9 or any other id outside 1 to 8 falls through to RedTheme.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        switch (themeUtils.getTheme()){
            case PINK:
                setStyle(DialogFragment.STYLE_NORMAL, R.style.PinkTheme);
                break;
            case DEEPPURPLE:
                setStyle(DialogFragment.STYLE_NORMAL, R.style.DeeppurpleTheme);
                break;
            case INDIGO:
                setStyle(DialogFragment.STYLE_NORMAL, R.style.IndigoTheme);
                break;
            case BLUE:
                setStyle(DialogFragment.STYLE_NORMAL, R.style.BlueTheme);
                break;
            case CYAN:
                setStyle(DialogFragment.STYLE_NORMAL, R.style.CyanTheme);
                break;
            case LIME:
                setStyle(DialogFragment.STYLE_NORMAL, R.style.LimeTheme);
                break;
            case ORANGE:
                setStyle(DialogFragment.STYLE_NORMAL, R.style.OrangeTheme);
                break;
            case BROWN:
                setStyle(DialogFragment.STYLE_NORMAL, R.style.BrownTheme);
                break;
            default:
                setStyle(DialogFragment.STYLE_NORMAL, R.style.RedTheme);
                break;
        }
    }

    /**
     * Inflates the list layout, opens both preference files and keeps the error, list and loading
     * views. It starts the product query only if the billing provider arrived first. The
     * preferences must be open before any query, since the billing callback reads prefs and writes
     * through PEprefs.
     */
    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.acquire_fragment, container, false);

        // Both preference files are opened in private mode. settings and its editor are opened
        // here; prefs supplies language_key and receives the product strings.
        settings = getContext().getSharedPreferences("PREF_SETTINGS", Context.MODE_PRIVATE); //取得偏好資料
        PE  = settings.edit();

        prefs = getContext().getSharedPreferences("PREF_PREFS", Context.MODE_PRIVATE); //取得語系等偏好資料
        PEprefs = prefs.edit();

        // setWaitScreen and displayAnErrorIfNeeded use these views, so neither may run before this
        // point.
        mErrorTextView = (TextView) v.findViewById(R.id.error_textview);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.list);
        mLoadingView = v.findViewById(R.id.screen_wait);//生成loading資訊

        // If the provider is not set yet, onManagerReady starts the query later, once it sees
        // mRecyclerView, which was assigned just above.
        if (mBillingProvider != null) {
            handleManagerAndUiReady();//查詢商品資訊
        }

        // The toolbar's back arrow closes the dialog instead of navigating, and the title is the
        // purchase button's string.
        Toolbar myToolbar = (Toolbar) v.findViewById(R.id.toolbar);
        myToolbar.setNavigationIcon(R.drawable.arrow_back_white);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        myToolbar.setTitle(R.string.button_purchase);
        return v;
    }

    /**
     * Asks the adapter to rebind every row. It does nothing before the first query has created an
     * adapter.
     */
    public void refreshUI() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Receives the billing provider. The query runs here only if the views already exist;
     * otherwise onCreateView starts it after inflating, so the order of the two calls does not
     * matter. Calling this again after the views exist runs a fresh query with a new adapter.
     */
    public void onManagerReady(BillingProvider billingProvider) {
        mBillingProvider = billingProvider;
        if (mRecyclerView != null) {
            handleManagerAndUiReady();
        }
    }

    /**
     * Returns null until onManagerReady has been called.
     */
    public BillingProvider getBillingProvider(){
        return mBillingProvider;
    }

    /**
     * Returns the same list object that the adapter receives, so rows appear in it only after the
     * billing callback has filled it.
     */
    public List<SkuRowData> getmData(){
        return mData;
    }

    //抓取SKU項目
    public SkuRowData getSkuData(String sku){
        // Linear search for the first row whose id equals the argument. It returns null when no
        // row matches, including while the list is still empty and waiting for the billing answer.
        for(SkuRowData row:mData){
            if(row.getSku().equals(sku))
                return row;
        }
        return null;
    }

    /**
     * Shows exactly one of the two views: true hides the list and shows the loading view, false
     * does the reverse. The error text is not touched here.
     */
    private void setWaitScreen(boolean set) {
        mRecyclerView.setVisibility(set ? View.GONE : View.VISIBLE);
        mLoadingView.setVisibility(set ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs only once both the provider and the views exist. The loading view is shown first, so
     * the list stays hidden until the asynchronous answer replaces it.
     */
    private void handleManagerAndUiReady() {
        setWaitScreen(true);
        querySkuDetails();
    }

    /**
     * Replaces the loading view with an error text chosen from the billing client's response code.
     * The list stays hidden because the wait screen hid it before the query. It returns early when
     * the activity is gone or finishing, since the answer can arrive after the screen has closed.
     */
    private void displayAnErrorIfNeeded() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        mLoadingView.setVisibility(View.GONE);
        mErrorTextView.setVisibility(View.VISIBLE);

        int response = mBillingProvider.getBillingManager().getBillingClientResponseCode();//確認是否有無連上
        // OK means the connection works but no products came back, so the no-products message
        // fits. BILLING_UNAVAILABLE gets its own text, and any other code gets a generic one.
        switch (response) {
            case BillingClient.BillingResponseCode.OK:
                mErrorTextView.setText(getText(R.string.error_no_skus));
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                mErrorTextView.setText(getText(R.string.error_billing_unavailable));
                break;
            default:
                mErrorTextView.setText(getText(R.string.error_billing_default));
                break;
        }
    }

    //抓取目前商品清單
    private void querySkuDetails() {
        long time = System.currentTimeMillis();//現在時間

        // Skips the query when there is no activity, or when it is finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Each query starts with a new row list and a new adapter. The UiManager is built from the
        // adapter and the provider, and the adapter is then given the UiManager, so both links are
        // set before any rows arrive.
        final List<SkuRowData> inList = new ArrayList<SkuRowData>();
        mAdapter = new SkusAdapter();
        UiManager uiManager = createUiManager(mAdapter, mBillingProvider);
        mAdapter.setUiManager(uiManager);//將UiManager交給Adapter
        // The ids to ask for come from the UiManager's delegates factory for in-app products. No
        // follow-up task is passed.
        addSkuRows(inList, uiManager.getDelegatesFactory().getSkuList(BillingClient.SkuType.INAPP), BillingClient.SkuType.INAPP,
                null);
        // mData points at the list now, while addSkuRows fills it asynchronously, so callers of
        // getmData see it empty until the answer arrives.
        mData = inList;
    }

    //增加商品列表
    private void addSkuRows(final List<SkuRowData> inList, List<String> skusList, final String billingType,
                            final Runnable executeWhenFinished) {
        // Asks the billing manager for the details of skusList and handles the answer in the
        // listener. A non-OK code leaves the loading view up, an empty answer shows an error, and
        // any other answer builds and shows the rows. The listener uses mRecyclerView, mAdapter
        // and the preference fields of this fragment, all of which onCreateView sets before any
        // query starts.
        mBillingProvider.getBillingManager().querySkuDetailsAsync(billingType, skusList,
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            // Query failed: the screen is left as it is
                        } else if (skuDetailsList == null || skuDetailsList.size() <= 0) {
                            // A successful call with no products is reported through the billing
                            // client's response code, which displayAnErrorIfNeeded maps to a
                            // message.
                            displayAnErrorIfNeeded();
                        } else {
                            // Every returned product goes into detailsList. Only the twelve known
                            // ids, ads and tab1 to tab11, also get localized texts stored.
                            for (SkuDetails details : skuDetailsList) {

                                // Ids outside this set are still put into detailsList below, but
                                // they never become rows, because rows are looked up by these same
                                // twelve ids.
                                if (details.getSku().equals("ads") || details.getSku().equals("tab1") || details.getSku().equals("tab2") || details.getSku().equals("tab3")
                                        || details.getSku().equals("tab4") || details.getSku().equals("tab5") || details.getSku().equals("tab6")
                                        || details.getSku().equals("tab7") || details.getSku().equals("tab8") || details.getSku().equals("tab9")
                                        || details.getSku().equals("tab10") || details.getSku().equals("tab11")
                                        ) {
                                    //依據languageKey判斷 來增加項目的description
                                    String languageKey = prefs.getString("language_key", "en_kjv");//預設值為英文KJV:en_kjv
                                    // language_key selects one of six text sets: zh, zh_CN, ja,
                                    // ko, fr, and English for any other value, including the
                                    // default en_kjv.
                                    String description;
                                    String title;

                                    //title,description,price
                                    if (languageKey.equals("zh")) {
                                        // In each language block, ads and tab1 to tab10 each have
                                        // their own branch, and the final else takes the remaining
                                        // id.
                                        if (details.getSku().equals("ads")) {
                                            title = "移除廣告";
                                            description = "移除所有廣告!";
                                        } else if (details.getSku().equals("tab1")) {
                                            title = "海洋1背景圖片套餐 (點擊查看)";
                                            description = "解鎖所有海洋1背景圖片！ (點擊查看)";
                                        } else if (details.getSku().equals("tab2")) {
                                            title = "海洋2背景圖片套餐 (點擊查看)";
                                            description = "解鎖所有海洋2背景圖片！ (點擊查看)";
                                        } else if (details.getSku().equals("tab3")) {
                                            title = "水彩背景圖片套餐 (點擊查看)";
                                            description = "解鎖所有水彩背景圖片！ (點擊查看)";
                                        } else if (details.getSku().equals("tab4")) {
                                            title = "圖案背景圖片套餐 (點擊查看)";
                                            description = "解鎖所有圖案背景圖片！ (點擊查看)";
                                        } else if (details.getSku().equals("tab5")) {
                                            title = "花1背景圖片套餐 (點擊查看)";
                                            description = "解鎖所有花1背景圖片！ (點擊查看)";
                                        } else if (details.getSku().equals("tab6")) {
                                            title = "花2背景圖片套餐 (點擊查看)";
                                            description = "解鎖所有花2背景圖片！ (點擊查看)";
                                        } else if (details.getSku().equals("tab7")) {
                                            title = "水彩花背景圖片套餐 (點擊查看)";
                                            description = "解鎖所有水彩花背景圖片！ (點擊查看)";
                                        } else if (details.getSku().equals("tab8")) {
                                            title = "玫瑰 牡丹背景圖片套餐 (點擊查看)";
                                            description = "解鎖所有玫瑰 牡丹背景圖片！ (點擊查看)";
                                        } else if (details.getSku().equals("tab9")) {
                                            title = "色彩繽紛背景圖片套餐 (點擊查看)";
                                            description = "解鎖所有色彩繽紛背景圖片！ (點擊查看)";
                                        } else if (details.getSku().equals("tab10")) {
                                            title = "自然清新背景圖片套餐 (點擊查看)";
                                            description = "解鎖所有自然清新背景圖片！ (點擊查看)";
                                        } else {
                                            // Reached only for tab11, because the outer check
                                            // admits twelve ids and the other eleven match a
                                            // branch above.
                                            title = "自然簡約背景圖片套餐 (點擊查看)";
                                            description = "解鎖所有自然簡約背景圖片！ (點擊查看)";
                                        }
                                    } else if (languageKey.equals("zh_CN")) {
                                        if (details.getSku().equals("ads")) {
                                            title = "移除广告";
                                            description = "移除所有广告!";
                                        } else if (details.getSku().equals("tab1")) {
                                            title = "海洋1背景图片套餐 (点击查看)";
                                            description = "解锁所有海洋1背景图片！ (点击查看)";
                                        } else if (details.getSku().equals("tab2")) {
                                            title = "海洋2背景图片套餐 (点击查看)";
                                            description = "解锁所有海洋2背景图片！ (点击查看)";
                                        } else if (details.getSku().equals("tab3")) {
                                            title = "水彩背景图片套餐 (点击查看)";
                                            description = "解锁所有水彩背景图片！ (点击查看)";
                                        } else if (details.getSku().equals("tab4")) {
                                            title = "图案背景图片套餐 (点击查看)";
                                            description = "解锁所有图案背景图片！ (点击查看)";
                                        } else if (details.getSku().equals("tab5")) {
                                            title = "花1背景图片套餐 (点击查看)";
                                            description = "解锁所有花1背景图片！ (点击查看)";
                                        } else if (details.getSku().equals("tab6")) {
                                            title = "花2背景图片套餐 (点击查看)";
                                            description = "解锁所有花2背景图片！ (点击查看)";
                                        } else if (details.getSku().equals("tab7")) {
                                            title = "水彩花背景图片套餐 (点击查看)";
                                            description = "解锁所有水彩花背景图片！ (点击查看)";
                                        } else if (details.getSku().equals("tab8")) {
                                            title = "玫瑰 牡丹背景图片套餐 (点击查看)";
                                            description = "解锁所有玫瑰 牡丹背景图片！ (点击查看)";
                                        } else if (details.getSku().equals("tab9")) {
                                            title = "色彩缤纷背景图片套餐 (点击查看)";
                                            description = "解锁所有色彩缤纷背景图片！ (点击查看)";
                                        } else if (details.getSku().equals("tab10")) {
                                            title = "自然清新背景图片套餐 (点击查看)";
                                            description = "解锁所有自然清新背景图片！ (点击查看)";
                                        } else {
                                            title = "自然简约背景图片套餐 (点击查看)";
                                            description = "解锁所有自然简约背景图片！ (点击查看)";
                                        }
                                    } else if (languageKey.equals("ja")) {
                                        if (details.getSku().equals("ads")) {
                                            title = "広告を削除";
                                            description = "広告をすべて削除！";
                                        } else if (details.getSku().equals("tab1")) {
                                            title = "マリン１パッケージ(詳細を見る)";
                                            description = "すべてのウィジェットの背景デザイン（マリン１）のロックを解除する！(詳細を見る)";
                                        } else if (details.getSku().equals("tab2")) {
                                            title = "マリン2パッケージ(詳細を見る)";
                                            description = "すべてのウィジェットの背景デザイン（マリン2）のロックを解除する！(詳細を見る)";
                                        } else if (details.getSku().equals("tab3")) {
                                            title = "水彩パッケージ(詳細を見る)";
                                            description = "すべてのウィジェットの背景デザイン（水彩）のロックを解除する！(詳細を見る)";
                                        } else if (details.getSku().equals("tab4")) {
                                            title = "パターンパッケージ(詳細を見る)";
                                            description = "すべてのウィジェットの背景デザイン（パターン）のロックを解除する！(詳細を見る)";
                                        } else if (details.getSku().equals("tab5")) {
                                            title = "花1パッケージ(詳細を見る)";
                                            description = "すべてのウィジェットの背景デザイン（花1）のロックを解除する！(詳細を見る)";
                                        } else if (details.getSku().equals("tab6")) {
                                            title = "花2パッケージ(詳細を見る)";
                                            description = "すべてのウィジェットの背景デザイン（花2）のロックを解除する！(詳細を見る)";
                                        } else if (details.getSku().equals("tab7")) {
                                            title = "水彩花パッケージ(詳細を見る)";
                                            description = "すべてのウィジェットの背景デザイン（水彩花）のロックを解除する！(詳細を見る)";
                                        } else if (details.getSku().equals("tab8")) {
                                            title = "ローズとボタンパッケージ(詳細を見る)";
                                            description = "すべてのウィジェットの背景デザイン（ローズとボタン）のロックを解除する！(詳細を見る)";
                                        } else if (details.getSku().equals("tab9")) {
                                            title = "カラフルパッケージ(詳細を見る)";
                                            description = "すべてのウィジェットの背景デザイン（カラフル）のロックを解除する！(詳細を見る)";
                                        } else if (details.getSku().equals("tab10")) {
                                            title = "フレッシュナチュラルパッケージ(詳細を見る)";
                                            description = "すべてのウィジェットの背景デザイン（フレッシュナチュラル）のロックを解除する！(詳細を見る)";
                                        } else {
                                            title = "シンプルネーチャーパッケージ(詳細を見る)";
                                            description = "すべてのウィジェットの背景デザイン（シンプルネーチャー）のロックを解除する！(詳細を見る)";
                                        }
                                    } else if (languageKey.equals("ko")) {
                                        if (details.getSku().equals("ads")) {
                                            title = "광고 제거";
                                            description = "광고 제거";
                                        } else if (details.getSku().equals("tab1")) {
                                            title = "MARINE1 패키지(보려면 탭하세요)";
                                            description = "배경 이미지(MARINE1) 전부 구매！(보려면 탭하세요)";
                                        } else if (details.getSku().equals("tab2")) {
                                            title = "MARINE2 패키지(보려면 탭하세요)";
                                            description = "배경 이미지(MARINE2) 전부 구매！(보려면 탭하세요)";
                                        } else if (details.getSku().equals("tab3")) {
                                            title = "WATERCOLOR 패키지(보려면 탭하세요)";
                                            description = "배경 이미지(WATERCOLOR) 전부 구매！(보려면 탭하세요)";
                                        } else if (details.getSku().equals("tab4")) {
                                            title = "PATTERNS 패키지(보려면 탭하세요)";
                                            description = "배경 이미지(PATTERNS) 전부 구매！(보려면 탭하세요)";
                                        } else if (details.getSku().equals("tab5")) {
                                            title = "FLOWERS1 패키지(보려면 탭하세요)";
                                            description = "배경 이미지(FLOWERS1) 전부 구매！(보려면 탭하세요)";
                                        } else if (details.getSku().equals("tab6")) {
                                            title = "FLOWERS2 패키지(보려면 탭하세요)";
                                            description = "배경 이미지(FLOWERS2) 전부 구매！(보려면 탭하세요)";
                                        } else if (details.getSku().equals("tab7")) {
                                            title = "WATERCOLOR FLOWERS 패키지(보려면 탭하세요)";
                                            description = "배경 이미지(WATERCOLOR FLOWERS) 전부 구매！(보려면 탭하세요)";
                                        } else if (details.getSku().equals("tab8")) {
                                            title = "ROSE & PEONY 패키지(보려면 탭하세요)";
                                            description = "배경 이미지(ROSE & PEONY) 전부 구매！(보려면 탭하세요)";
                                        } else if (details.getSku().equals("tab9")) {
                                            title = "COLORFUL 패키지(보려면 탭하세요)";
                                            description = "배경 이미지(COLORFUL) 전부 구매！(보려면 탭하세요)";
                                        } else if (details.getSku().equals("tab10")) {
                                            title = "FRESH & NATURAL 패키지(보려면 탭하세요)";
                                            description = "배경 이미지(FRESH & NATURAL) 전부 구매！(보려면 탭하세요)";
                                        } else {
                                            title = "SIMPLE NATURE 패키지(보려면 탭하세요)";
                                            description = "배경 이미지(SIMPLE NATURE) 전부 구매！(보려면 탭하세요)";
                                        }
                                    } else if (languageKey.equals("fr")) {
                                        if (details.getSku().equals("ads")) {
                                            title = "Supprimer la publicité";
                                            description = "Supprimer totalement les publicités";
                                        } else if (details.getSku().equals("tab1")) {
                                            title = "LA MER1 package(Cliquez ici pour voir)";
                                            description = "Acheter des arrière-plans (LA MER1)!(Cliquez ici pour voir)";
                                        } else if (details.getSku().equals("tab2")) {
                                            title = "LA MER2 package(Cliquez ici pour voir)";
                                            description = "Acheter des arrière-plans (LA MER2)!(Cliquez ici pour voir)";
                                        } else if (details.getSku().equals("tab3")) {
                                            title = "L'AQUARELLE package(Cliquez ici pour voir)";
                                            description = "Acheter des arrière-plans (L'AQUARELLE)!(Cliquez ici pour voir)";
                                        } else if (details.getSku().equals("tab4")) {
                                            title = "LES MOTIFS package(Cliquez ici pour voir)";
                                            description = "Acheter des arrière-plans (LES MOTIFS)!(Cliquez ici pour voir)";
                                        } else if (details.getSku().equals("tab5")) {
                                            title = "LES FLEURS1 package(Cliquez ici pour voir)";
                                            description = "Acheter des arrière-plans (LES FLEURS1)!(Cliquez ici pour voir)";
                                        } else if (details.getSku().equals("tab6")) {
                                            title = "LES FLEURS2 package(Cliquez ici pour voir)";
                                            description = "Acheter des arrière-plans (LES FLEURS2)!(Cliquez ici pour voir)";
                                        } else if (details.getSku().equals("tab7")) {
                                            title = "LES FLEURS D'AQUARELLE package(Cliquez ici pour voir)";
                                            description = "Acheter des arrière-plans (LES FLEURS D'AQUARELLE)!(Cliquez ici pour voir)";
                                        } else if (details.getSku().equals("tab8")) {
                                            title = "LES ROSES & LES PIVOINES package(Cliquez ici pour voir)";
                                            description = "Acheter des arrière-plans (LES ROSES & LES PIVOINES)!(Cliquez ici pour voir)";
                                        } else if (details.getSku().equals("tab9")) {
                                            title = "COLORÉ package(Cliquez ici pour voir)";
                                            description = "Acheter des arrière-plans (COLORÉ)!(Cliquez ici pour voir)";
                                        } else if (details.getSku().equals("tab10")) {
                                            title = "FRAIS ET NATUREL package(Cliquez ici pour voir)";
                                            description = "Acheter des arrière-plans (FRAIS ET NATUREL)!(Cliquez ici pour voir)";
                                        } else {
                                            title = "LA NATURE SIMPLE package(Cliquez ici pour voir)";
                                            description = "Acheter des arrière-plans (LA NATURE SIMPLE)!(Cliquez ici pour voir)";
                                        }
                                    } else {
                                        // title and description are assigned on every path through
                                        // these branches, which Java's definite-assignment check
                                        // requires before the writes below.
                                        if (details.getSku().equals("ads")) {
                                            title = "Remove Ads";
                                            description = "Remove all the ads in this app!";
                                        } else if (details.getSku().equals("tab1")) {
                                            title = "Marine 1 Image Package(Tap to view)";
                                            description = "Unlock all the background images under Marine 1 Category!(Tap to view)";
                                        } else if (details.getSku().equals("tab2")) {
                                            title = "Marine 2 Image Package(Tap to view)";
                                            description = "Unlock all the background images under Marine 2 Category!(Tap to view)";
                                        } else if (details.getSku().equals("tab3")) {
                                            title = "Watercolor Image Package(Tap to view)";
                                            description = "Unlock all the background images under Watercolor Category!(Tap to view)";
                                        } else if (details.getSku().equals("tab4")) {
                                            title = "Patterns Image Package(Tap to view)";
                                            description = "Unlock all the background images under Patterns Category!(Tap to view)";
                                        } else if (details.getSku().equals("tab5")) {
                                            title = "Flowers 1 Image Package(Tap to view)";
                                            description = "Unlock all the background images under Flowers 1 Category!(Tap to view)";
                                        } else if (details.getSku().equals("tab6")) {
                                            title = "Flowers 2 Image Package(Tap to view)";
                                            description = "Unlock all the background images under Flowers 2 Category!(Tap to view)";
                                        } else if (details.getSku().equals("tab7")) {
                                            title = "Watercolor Flowers Image Package(Tap to view)";
                                            description = "Unlock all the background images under Watercolor Flowers Category!(Tap to view)";
                                        } else if (details.getSku().equals("tab8")) {
                                            title = "Rose & Peony Image Package(Tap to view)";
                                            description = "Unlock all the background images under Rose & Peony Category!(Tap to view)";
                                        } else if (details.getSku().equals("tab9")) {
                                            title = "Colorful Image Package(Tap to view)";
                                            description = "Unlock all the background images under Colorful Category!(Tap to view)";
                                        } else if (details.getSku().equals("tab10")) {
                                            title = "Fresh & Natural Image Package(Tap to view)";
                                            description = "Unlock all the background images under Fresh & Natural Category!(Tap to view)";
                                        } else {
                                            title = "Simple Nature Image Package(Tap to view)";
                                            description = "Unlock all the background images under Simple Nature Category!(Tap to view)";
                                        }
                                    }
                                    // Keys are the product id plus a suffix, so tab3 is stored as
                                    // tab3title, tab3description and tab3price. The price is the
                                    // store's formatted price string and is not translated. Each
                                    // later answer overwrites these keys.
                                    PEprefs.putString(details.getSku() + "title", title);
                                    PEprefs.putString(details.getSku() + "description", description);//儲存 詳細內容
                                    PEprefs.putString(details.getSku() + "price", details.getPrice());
                                }
                                // commit writes synchronously and runs once per returned product,
                                // including unknown ones that queued nothing, so each product's
                                // strings are saved before the next product is handled.
                                PEprefs.commit();

                                detailsList.put(details.getSku(), details);//將商品放入Map
                            }

                            //將資料帶入商品清單
                            inList.add(new SkuRowData(detailsList.get("ads"), 1, billingType));
                            //Wallpaper
                            inList.add(new SkuRowData(detailsList.get("tab1"), 1, billingType));
                            // The order of these adds, not the order the store returned, decides
                            // the order shown: ads first, then tab1 to tab11. Twelve rows are
                            // added even for ids missing from the answer, and those rows get null
                            // details. Every row gets the same value 1 and the queried billing
                            // type.
                            inList.add(new SkuRowData(detailsList.get("tab2"), 1, billingType));
                            inList.add(new SkuRowData(detailsList.get("tab3"), 1, billingType));
                            inList.add(new SkuRowData(detailsList.get("tab4"), 1, billingType));
                            inList.add(new SkuRowData(detailsList.get("tab5"), 1, billingType));
                            inList.add(new SkuRowData(detailsList.get("tab6"), 1, billingType));
                            inList.add(new SkuRowData(detailsList.get("tab7"), 1, billingType));
                            inList.add(new SkuRowData(detailsList.get("tab8"), 1, billingType));
                            inList.add(new SkuRowData(detailsList.get("tab9"), 1, billingType));
                            inList.add(new SkuRowData(detailsList.get("tab10"), 1, billingType));
                            inList.add(new SkuRowData(detailsList.get("tab11"), 1, billingType));

                            if (inList.size() == 0) {
                                // Still nothing found
                                displayAnErrorIfNeeded();
                            } else {
                                // We have something to display
                                if (mRecyclerView.getAdapter() == null) {
                                    // Item decoration and layout manager are attached only on the
                                    // first successful load, so repeated queries do not stack
                                    // decorations.
                                    // The list's own context: the user may have closed the
                                    // dialog, detaching this fragment, before the answer came.
                                    Resources resources = mRecyclerView.getResources();

                                    // The decoration takes the adapter and two gaps read from
                                    // dimension resources, which the int cast truncates to whole
                                    // pixels.
                                    mRecyclerView.addItemDecoration(new CardsWithHeadersDecoration(
                                            mAdapter,
                                            (int) resources.getDimension(R.dimen.header_gap),
                                            (int) resources.getDimension(R.dimen.row_gap)));
                                    // A plain LinearLayoutManager stacks the rows in a single
                                    // scrolling column, built from the list's own context.
                                    mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
                                }
                                // Each query makes a new adapter, which replaces the shown one.
                                mRecyclerView.setAdapter(mAdapter);
                                //連接資料到RecyclerView
                                mAdapter.updateData(inList);

                                // The loading view is hidden and the list shown only here, after
                                // the rows are bound. On the failure paths the list stays hidden.
                                setWaitScreen(false);
                            }
                        }

                        // The optional follow-up runs after every outcome, a failed query
                        // included. querySkuDetails passes null, so on that path nothing runs
                        // here.
                        if (executeWhenFinished != null) {
                            executeWhenFinished.run();
                        }
                    }
                });
    }

    /** Creates the UiManager for SkusAdapter */
    protected UiManager createUiManager(@NonNull SkusAdapter adapter,
                                        @NonNull BillingProvider billingProvider) {
        // Protected so that a subclass can return its own UiManager. The one built here receives
        // the adapter, the provider and this fragment's context, and querySkuDetails reads the
        // product ids to query from it.
        return new UiManager(adapter, billingProvider, getContext());
    }
}
