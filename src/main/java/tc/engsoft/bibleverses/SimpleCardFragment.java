package tc.engsoft.bibleverses;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.arkadygamza.maskingbitmaps.MaskedDrawablePorterDuffSrcIn;

import java.util.Locale;

import tc.engsoft.bibleverses.billing.BillingProvider;

/**
 * One page of SlidingTabActivity: a preview in the widget's shape, a transparency seek bar and a
 * grid whose first cell is a plain colour (ColorPickerActivity) and whose other cells are the
 * page's pictures background<N>_s<suffix>. A tap stores the choice in the PREF_SETTINGS SELECTED*
 * keys, which the activity applies with its set button.
 */
public class SimpleCardFragment extends Fragment {
    private static final int REQUEST_COLOR = 1;
    // Border colour of the selected cell, the same orange as the config screen's margin border.
    private static final int BORDER_COLOR = 0xFFFF9933;

    private String mTitle;
    private String text;
    private float textsize;
    private int textcolor;
    private boolean central;
    private int margin;
    private int widgetsize;
    private int mGotall;
    private boolean choosingColor;

    // "_tab1".."_tab11" or "_bonus", the same form as SELECTEDBACKGROUNDSUFFIX.
    private String mSuffix;
    private String sizestring;
    private int sizewidth;
    private int sizeheight;

    SharedPreferences settings;
    SharedPreferences prefs;
    ImageView previewBackgroundimageView;
    TextView previewTexttextView;
    SeekBar alphaseekBar;
    GridLayout backgroundgridLayout;

    /**
     * Takes the 17 values SlidingTabActivity passes. Only the title, text, text size, text colour,
     * centring, margin, widget size and gotall are used here; the selection itself is read from
     * the SELECTED* keys the activity seeded.
     */
    public static SimpleCardFragment getInstance(String title, String text, float textsize, int textcolor,
                                                 boolean central, int chosen_background, int widgetID,
                                                 int margin, String background, int widgetsize,
                                                 int chosen_backgroundcolor, int fromluckydraw,
                                                 int luckydrawbackgroundid, String luckydrawbackground,
                                                 String luckydrawsuffix, String suffix, int gotall) {
        SimpleCardFragment sf = new SimpleCardFragment();
        sf.mTitle = title;
        sf.text = text;
        sf.textsize = textsize;
        sf.textcolor = textcolor;
        sf.central = central;
        sf.margin = margin;
        sf.widgetsize = widgetsize;
        sf.mGotall = gotall;
        return sf;
    }

    public String getmTitle() {
        return mTitle;
    }

    public int getmGotall() {
        return mGotall;
    }

    public boolean isChoosingColor() {
        return choosingColor;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_simple_card, container, false);
        settings = getActivity().getSharedPreferences("PREF_SETTINGS", Context.MODE_PRIVATE);
        prefs = getActivity().getSharedPreferences("PREF_PREFS", Context.MODE_PRIVATE);
        previewBackgroundimageView = v.findViewById(R.id.previewBackgroundimageView);
        previewTexttextView = v.findViewById(R.id.previewTexttextView);
        alphaseekBar = v.findViewById(R.id.alphaseekBar);
        backgroundgridLayout = v.findViewById(R.id.backgroundgridLayout);

        // The page is told apart by its title, as the activity does for the bonus page.
        int[] tabs = {R.string.tab1, R.string.tab2, R.string.tab3, R.string.tab4, R.string.tab5, R.string.tab6,
                R.string.tab7, R.string.tab8, R.string.tab9, R.string.tab10, R.string.tab11};
        mSuffix = "_bonus";
        for (int k = 0; k < tabs.length; k++) {
            if (mTitle.equals(getString(tabs[k]))) {
                mSuffix = "_tab" + (k + 1);
            }
        }
        int count = Integer.parseInt(mSuffix.equals("_bonus") ? Suffix.BONUSSIZE.getSuffix() : Suffix.TAB1SIZE.getSuffix());

        // The same size mapping as the activity's onPageSelected.
        if (widgetsize == 6) {
            sizestring = "";
            sizewidth = 600;
            sizeheight = 150;
        } else if (widgetsize == 5) {
            sizestring = "_5x2";
            sizewidth = 320;
            sizeheight = 128;
        } else {
            sizestring = "_s";
            sizewidth = 320;
            sizeheight = 320;
        }

        previewTexttextView.setText(text);
        previewTexttextView.setTextColor(textcolor);
        if (textsize > 0) {
            previewTexttextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);
        }
        if (central) {
            previewTexttextView.setGravity(Gravity.CENTER);
        }

        // Cell 0 is the plain colour, cells 1..count the pictures, five to a row.
        int cellsize = getResources().getDisplayMetrics().widthPixels / 5;
        int padding = cellsize / 12;
        for (int i = 0; i <= count; i++) {
            ImageView cell = new ImageView(getActivity());
            cell.setLayoutParams(new ViewGroup.LayoutParams(cellsize, cellsize));
            cell.setPadding(padding, padding, padding, padding);
            cell.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (i == 0) {
                cell.setImageDrawable(new ColorDrawable(settings.getInt("SELECTEDBACKGROUNDCOLOR", -12480)));
            } else {
                cell.setImageResource(getResources().getIdentifier("background" + i + "_s" + mSuffix, "drawable", getActivity().getPackageName()));
            }
            backgroundgridLayout.addView(cell);
        }

        // A locked bonus page (gotall 2 or 4) only shows its pictures; the set button explains why.
        if (mGotall == 2 || mGotall == 4) {
            backgroundgridLayout.setAlpha(0.3f);
            alphaseekBar.setEnabled(false);
            return v;
        }

        for (int i = 0; i <= count; i++) {
            final int n = i;
            backgroundgridLayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (n == 0) {
                        // onPause of the activity keeps the picker open while this is true.
                        choosingColor = true;
                        Intent intent = new Intent(getActivity(), ColorPickerActivity.class);
                        intent.putExtra("EXTRA_SUFFIX", mSuffix);
                        startActivityForResult(intent, REQUEST_COLOR);
                    } else {
                        settings.edit().putInt("SELECTEDBACKGROUND", n).putString("SELECTEDBACKGROUNDSUFFIX", mSuffix).apply();
                        setPreviewBackground(n, mSuffix, settings.getInt("SELECTEDBACKGROUNDCOLOR", -12480),
                                sizestring, sizewidth, sizeheight);
                        setBackgroundImageViewborder(n);
                    }
                }
            });
        }

        alphaseekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // SELECTEDALPHA is transparency, 0 (opaque) to 255, like ALPHA.
                settings.edit().putInt("SELECTEDALPHA", progress).apply();
                previewBackgroundimageView.setAlpha((255 - progress) / 255.0f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The first page shown gets no onPageSelected, so each page draws the stored selection
        // itself, as onPageSelected does.
        String selectsuffix = settings.getString("SELECTEDBACKGROUNDSUFFIX", "_tab1");
        setPreviewBackground(settings.getInt("SELECTEDBACKGROUND", 1), selectsuffix,
                settings.getInt("SELECTEDBACKGROUNDCOLOR", -12480), sizestring, sizewidth, sizeheight);
        setBackgroundImageViewborder(mSuffix.equals(selectsuffix) ? settings.getInt("SELECTEDBACKGROUND", 1) : -1);
        setAlphaSeekBar();
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_COLOR) {
            return;
        }
        choosingColor = false;
        if (resultCode == Activity.RESULT_OK && data != null) {
            int color = data.getIntExtra("EXTRA_BACKGROUNDCOLOR", -12480);
            // Background 0 is the colour path of the activity's set button.
            settings.edit().putInt("SELECTEDBACKGROUND", 0).putString("SELECTEDBACKGROUNDSUFFIX", mSuffix)
                    .putInt("SELECTEDBACKGROUNDCOLOR", color).apply();
            ((ImageView) backgroundgridLayout.getChildAt(0)).setImageDrawable(new ColorDrawable(color));
            setPreviewBackground(0, mSuffix, color, sizestring, sizewidth, sizeheight);
            setBackgroundImageViewborder(0);
        }
    }

    /**
     * Draws the preview as the widget draws itself: background 0 is the plain colour; any other
     * number is background<N><sizeString><suffix> cut by the margin mask mask_p<M><sizeString>
     * (M 1 to 3, anything else 4), with the widget's text over it.
     */
    public void setPreviewBackground(int background, String suffix, int color, String sizeString, int width, int height) {
        Bitmap bitmap;
        if (background == 0) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
        } else {
            String pkg = getActivity().getPackageName();
            bitmap = CatMemoAppWidgetProvider_5x2_v3.decodeSampledBitmapFromResource(getResources(),
                    getResources().getIdentifier("background" + background + sizeString + suffix, "drawable", pkg),
                    width, height);
            int maskid = (margin >= 1 && margin <= 3) ? margin : 4;
            Bitmap mask = CatMemoAppWidgetProvider_5x2_v3.decodeSampledBitmapFromResource(getResources(),
                    getResources().getIdentifier("mask_p" + maskid + sizeString, "drawable", pkg),
                    width, height);
            // A size without mask pictures shows the picture unmasked.
            if (mask != null && bitmap != null) {
                MaskedDrawablePorterDuffSrcIn maskimg = new MaskedDrawablePorterDuffSrcIn();
                maskimg.setPictureBitmap(bitmap);
                maskimg.setMaskBitmap(mask);
                bitmap = CatMemoAppWidgetProvider_5x2_v3.drawableToBitmap(maskimg);
            }
        }
        previewBackgroundimageView.setImageBitmap(bitmap);
    }

    /**
     * Frames cell n (0 the colour, 1.. the pictures); -1 frames none.
     */
    public void setBackgroundImageViewborder(int n) {
        for (int i = 0; i < backgroundgridLayout.getChildCount(); i++) {
            backgroundgridLayout.getChildAt(i).setBackgroundColor(i == n ? BORDER_COLOR : Color.TRANSPARENT);
        }
    }

    public void setAlphaSeekBar() {
        int alpha = settings.getInt("SELECTEDALPHA", settings.getInt("ALPHA", 0));
        alphaseekBar.setProgress(alpha);
        previewBackgroundimageView.setAlpha((255 - alpha) / 255.0f);
    }

    /**
     * True when the stored selection is a picture the widget would not draw: its PREF_PREFS
     * BACKGROUNDNUM_<TAB>_<N> flag is not set and its tab is not purchased, the rule of the widget
     * providers. A colour is never locked.
     */
    public boolean isLocked() {
        int background = settings.getInt("SELECTEDBACKGROUND", 1);
        if (background == 0) {
            return false;
        }
        // "_tab3" gives "TAB3" and "_bonus" gives "BONUS", the Suffix names used in the keys.
        String tab = settings.getString("SELECTEDBACKGROUNDSUFFIX", "_tab1").substring(1).toUpperCase(Locale.ROOT);
        if (prefs.getBoolean("BACKGROUNDNUM_" + tab + "_" + background, false)) {
            return false;
        }
        BillingProvider bp = (BillingProvider) getActivity();
        int purchased;
        switch (tab) {
            case "TAB1": purchased = bp.isTab1Purchased(); break;
            case "TAB2": purchased = bp.isTab2Purchased(); break;
            case "TAB3": purchased = bp.isTab3Purchased(); break;
            case "TAB4": purchased = bp.isTab4Purchased(); break;
            case "TAB5": purchased = bp.isTab5Purchased(); break;
            case "TAB6": purchased = bp.isTab6Purchased(); break;
            case "TAB7": purchased = bp.isTab7Purchased(); break;
            case "TAB8": purchased = bp.isTab8Purchased(); break;
            case "TAB9": purchased = bp.isTab9Purchased(); break;
            case "TAB10": purchased = bp.isTab10Purchased(); break;
            case "TAB11": purchased = bp.isTab11Purchased(); break;
            default: purchased = 0;
        }
        return purchased != 1;
    }
}
