package tc.engsoft.bibleverses.skulist.row;

/**
 * Supplies the data for the list row at a given adapter position.
 */
public interface RowDataProvider {
    // Get an SkuRowData object to display the information of
    // that item.
    SkuRowData getData(int position);
}
