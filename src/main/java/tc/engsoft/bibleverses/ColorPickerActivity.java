/*
 * Lets the user pick a color and returns it to the caller. The picker starts from the stored
 * "BACKGROUNDCOLOR", or the opaque default 0xFFFFCF40 if none is stored. An "old" panel keeps that
 * starting color while a "new" panel follows the picker. OK returns the chosen color together with
 * the "EXTRA_SUFFIX" it was given; Cancel and Back return RESULT_CANCELED. Nothing is written to
 * preferences here.
 */
package tc.engsoft.bibleverses;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.jaredrummler.android.colorpicker.ColorPickerView;

public class ColorPickerActivity extends AppCompatActivity implements ColorPickerView.OnColorChangedListener, View.OnClickListener {

    private ColorPickerView colorPickerView;
    private ColorPanelView newColorPanelView;
    SharedPreferences.Editor PE;
    SharedPreferences settings;
    /**
     * Taken from the launching intent and passed back unchanged on OK, so the caller can tell
     * which setting the color is for.
     */
    String suffix;
    Vibrator vibrator;
    int widgetId;
    public static LocaleManager localeManager;

    @Override
    protected void attachBaseContext(Context newBase) {
        localeManager = new LocaleManager(newBase);
        super.attachBaseContext(localeManager.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        getWindow().setFormat(android.graphics.PixelFormat.RGBA_8888);

        setContentView(R.layout.activity_color_picker);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            widgetId = extras.getInt("EXTRA_APPWIDGET_ID");
            suffix = extras.getString("EXTRA_SUFFIX");
        }
        vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
        settings = getSharedPreferences("PREF_SETTINGS", Context.MODE_PRIVATE);
        int originalColor = settings.getInt("BACKGROUNDCOLOR", 0xFFFFCF40);

        colorPickerView = (ColorPickerView) findViewById(R.id.cpv_color_picker_view);
        ColorPanelView oldColorPanelView = (ColorPanelView) findViewById(R.id.cpv_color_panel_old);
        newColorPanelView = (ColorPanelView) findViewById(R.id.cpv_color_panel_new);
        Button mBtnOk = (Button) findViewById(R.id.okButton);
        Button mBtnCancel = (Button) findViewById(R.id.cancelButton);
        ((LinearLayout) oldColorPanelView.getParent()).setPadding(colorPickerView.getPaddingLeft(), 0,
                colorPickerView.getPaddingRight(), 0);

        colorPickerView.setOnColorChangedListener(this);
        // The second argument, true, makes the picker call onColorChanged, so the new panel starts
        // out showing the original color.
        colorPickerView.setColor(originalColor, true);
        oldColorPanelView.setColor(originalColor);

        mBtnOk.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }

    @Override
    public void onColorChanged(int newColor) {
        // Reads the color back from the picker rather than using newColor. At this point both hold
        // the same value.
        newColorPanelView.setColor(colorPickerView.getColor());
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View v) {
        Bundle extras = getIntent().getExtras();
        Intent returnIntent = new Intent();
        switch (v.getId()) {
            case R.id.cancelButton:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.okButton:
                // The color is sent as an ARGB int that includes the alpha the picker reports.
                returnIntent.putExtra("EXTRA_BACKGROUNDCOLOR", colorPickerView.getColor());
                returnIntent.putExtra("EXTRA_SUFFIX", suffix);
                setResult(RESULT_OK, returnIntent);
                finish();
                break;
        }
    }
}
