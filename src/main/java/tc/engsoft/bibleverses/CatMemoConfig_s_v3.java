package tc.engsoft.bibleverses;

/** Settings screen of the 2x2, 3x3 and 4x4 widgets (EXTRA_APPWIDGET_SIZE 2, 3 or 4). */
public class CatMemoConfig_s_v3 extends CatMemoConfig_5x2_v3 {
}
