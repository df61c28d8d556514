/*
 * Fixed set of background colors, each holding a hex code. parseColor converts the code through
 * Color.parseColor; six-digit codes come out opaque, so BLACK gives 0xFF000000.
 */
package tc.engsoft.bibleverses;

import android.graphics.Color;

// 背景色リスト
public enum Colors {
    LIGHTGREY("#f5f5f5"),
    BLUE("#bbdefb"),
    PURPLE("#e1bee7"),
    GREEN("#c8e6c9"),
    ORANGE("#ffe0b2"),
    RED("#ffcdd2"),
    BLACK("#000000"),
    YELLOW("#fff9c4"),
    GREY("#5C5C5C"),
    LIGHTBLUE("#b3e5fc"),
    PINK("#f8bbd0"),
    DEEPPURPLE("#d1c4e9"),
    INDIGO("#c5cae9"),
    TEAL("#b2dfdb"),
    LIGHTGREEN("#dcedc8");

    private String code;

    private Colors(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }

    public int parseColor() {
        return Color.parseColor(this.code);
    }
}
