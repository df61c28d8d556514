package tc.engsoft.bibleverses;

/** Settings screen of the 4x1 widget (EXTRA_APPWIDGET_SIZE 6). */
public class CatMemoConfig_v3 extends CatMemoConfig_5x2_v3 {
}
