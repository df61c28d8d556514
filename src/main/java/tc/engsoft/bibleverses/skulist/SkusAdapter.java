/*
 * Holds the store rows and passes the creation and binding of each row to the UiManager. It also
 * serves the same list by position as a RowDataProvider, so other code can look up a row's data.
 * setUiManager must be called before RecyclerView asks for view holders, because
 * onCreateViewHolder uses mUiManager without a check.
 */
package tc.engsoft.bibleverses.skulist;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tc.engsoft.bibleverses.skulist.row.RowDataProvider;
import tc.engsoft.bibleverses.skulist.row.RowViewHolder;
import tc.engsoft.bibleverses.skulist.row.SkuRowData;
import tc.engsoft.bibleverses.skulist.row.UiManager;

/**
 * Adapter for the store list. Rows are made and bound by the UiManager.
 */
public class SkusAdapter extends RecyclerView.Adapter<RowViewHolder> implements RowDataProvider {
    private UiManager mUiManager;
    private List<SkuRowData> mListData;

    void setUiManager(UiManager uiManager) {
        mUiManager = uiManager;
    }

    void updateData(List<SkuRowData> data) {
        // The list is kept as given, not copied, and notifyDataSetChanged makes every visible row
        // rebind from it.
        mListData = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return mUiManager.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RowViewHolder holder, int position) {
        mUiManager.onBindViewHolder(getData(position), holder);
    }

    @Override
    public int getItemCount() {
        // Until the first updateData the count is 0, so no row is created or bound.
        return mListData == null ? 0 : mListData.size();
    }

    @Override
    public SkuRowData getData(int position) {
        // A position past the end of the list makes List.get throw.
        return mListData == null ? null : mListData.get(position);
    }
}
