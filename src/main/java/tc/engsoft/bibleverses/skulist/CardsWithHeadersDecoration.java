/*
 * Gives each store row its top gap while RecyclerView lays out the list. The gap is chosen from
 * the row data that the RowDataProvider returns for the view's adapter position.
 */
package tc.engsoft.bibleverses.skulist;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import tc.engsoft.bibleverses.skulist.row.RowDataProvider;
import tc.engsoft.bibleverses.skulist.row.SkuRowData;

/**
 * Spaces the store rows: headerGap above the first row and above any header row (row type 0),
 * rowGap above every other row.
 */
public class CardsWithHeadersDecoration extends RecyclerView.ItemDecoration {
    private final RowDataProvider mRowDataProvider;
    private final int mHeaderGap;
    private final int mRowGap;

    public CardsWithHeadersDecoration(RowDataProvider rowDataProvider, int headerGap, int rowGap) {
        mRowDataProvider = rowDataProvider;
        mHeaderGap = headerGap;
        mRowGap = rowGap;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // A view that has no adapter position, such as one being removed, leaves outRect as
        // RecyclerView passed it.
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        SkuRowData data = mRowDataProvider.getData(position);
        // A null row counts as a non-header row, so it gets rowGap unless it is at position 0.
        boolean isHeader = data != null && data.getRowType() == 0;
        // With headerGap 24 and rowGap 8, the rows header, sku, sku, header, sku get tops of 24,
        // 8, 8, 24, 8.
        outRect.top = (position == 0 || isHeader) ? mHeaderGap : mRowGap;
    }
}
