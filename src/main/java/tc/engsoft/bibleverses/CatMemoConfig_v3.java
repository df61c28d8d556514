package tc.engsoft.bibleverses;

public class CatMemoConfig_v3 extends CatMemoConfig_5x2_v3 {
}
