/*
 * Configures a 4x4 home-screen widget and, the first time a language is used, records a text size
 * for every verse so the widget can use it later. attachBaseContext picks and stores the language
 * before anything else runs. onCreate loads the verse database from raw SQL files when the stored
 * data version is older, then sets RESULT_CANCELED as the default result. onStart fills a hidden
 * preview TextView with one verse at a time. A global layout listener then reads each laid-out
 * size in sp, stores it under a per-language key, shows the next verse and asks for another
 * layout. After the last verse it returns RESULT_OK with the widget id and size 4.
 */
package tc.engsoft.bibleverses;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppWidgetConfigure_4x4 extends AppCompatActivity {
	
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	/**
	 * Opened in attachBaseContext from PREF_PREFS; holds only "language_key", which every language
	 * branch in this class reads.
	 */
	private SharedPreferences prefs;
	SharedPreferences.Editor prefsPE;
	
	/**
	 * Opened in onCreate from PREF_SETTINGS; holds DATA_LATEST_VER and the per-verse
	 * TEXTSIZE_4x4_* values written by the layout listener.
	 */
	SharedPreferences settings;

    public static LocaleManager localeManager;

	Item item;
	ItemDAO itemDAO;

	List<Item> itemList;

	TextView backgroundpic_previewTexttextView;
	ImageView backgroundpic_previewBackgroundimageView;

	ProgressBar progressbar;
	Dialog processingDialog;
	/**
	 * Kept in a field so onStop can remove the same listener instance that onStart registered.
	 */
	ViewTreeObserver.OnGlobalLayoutListener layoutListener;

	int index;
	
	@Override
	protected void attachBaseContext(Context newBase) {
			// attachBaseContext runs before onCreate, so preferences must come from newBase; the
			// activity's own context is not attached yet.
			prefs = newBase.getSharedPreferences("PREF_PREFS", MODE_PRIVATE);
			prefsPE = prefs.edit();
			String storedLanguage = prefs.getString("language_key", "none");
			// For example, "zh_CN" splits into "zh" and "CN". "en" has no country, so country stays
			// empty.
			String localeParts[] = Locale.getDefault().toString().split("_");
			String lang = localeParts[0];
			String country = "";
			if (localeParts.length > 1) {
				country = localeParts[1];
			}
			// A language is chosen only when none is stored yet. For example, "zh_TW" stores "zh",
			// "zh_CN" stores "zh_CN" and "de_DE" falls through to "en_kjv". commit() writes
			// synchronously, so the value is saved before the locale is set below.
			if (storedLanguage.equals("none")) {
				if (lang.equals("ja")) {
					prefs.edit().putString("language_key", "ja").commit();
				} else if (lang.equals("zh")) {
					if (country.equals("CN")) {
						prefs.edit().putString("language_key", "zh_CN").commit();
					} else {
						prefs.edit().putString("language_key", "zh").commit();
					}
				} else if (lang.equals("ko")) {
					prefs.edit().putString("language_key", "ko").commit();
				} else if (lang.equals("fr")) {
					prefs.edit().putString("language_key", "fr").commit();
				} else {
					prefs.edit().putString("language_key", "en_kjv").commit();
				}
			}
		localeManager = new LocaleManager(newBase);
		// The context returned by localeManager.setLocale, not newBase itself, becomes the
		// activity's base context.
		super.attachBaseContext(localeManager.setLocale(newBase));
	}

	@Override
	protected void onDestroy() {
		// The dialog is null when sizes were already stored, because onStart creates it only in
		// the measuring branch.
		if(processingDialog != null) {
			processingDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// onStart measures again from the first verse, with a new dialog and listener, so the
		// old ones must not stay.
		if (processingDialog != null)
			processingDialog.dismiss();
		backgroundpic_previewTexttextView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The layout is inflated in onStart rather than onCreate, so each restart rebuilds the
		// views and measuring starts over.
		setContentView(R.layout.appwidget_config_4x4);

		item = new Item();
		backgroundpic_previewTexttextView = (TextView)findViewById(R.id.backgroundpic_previewTexttextView);
		backgroundpic_previewBackgroundimageView = (ImageView)findViewById(R.id.backgroundpic_previewBackgroundimageView);
		// INVISIBLE, unlike GONE, still lets the preview views take part in layout, so the
		// listener fires while the user sees only the dialog.
		backgroundpic_previewTexttextView.setVisibility(View.INVISIBLE);
		backgroundpic_previewBackgroundimageView.setVisibility(View.INVISIBLE);

		// index is the position of the verse in the preview, and it restarts at 0 on every onStart.
		index = 0;
		boolean textsizeset;
		// A nonzero size under index 401 is taken to mean that this language was already measured.
		// That key is only written once index reaches 401.
		if (prefs.getString("language_key", "en_kjv").equals("ja")) {
			// The key is the prefix followed by the number, for example "TEXTSIZE_4x4_JA401".
			textsizeset = (settings.getFloat("TEXTSIZE_4x4_JA" + 401, 0f) != 0f);
		} else if (prefs.getString("language_key", "en_kjv").equals("zh_CN")) {
			textsizeset = (settings.getFloat("TEXTSIZE_4x4_CN" + 401, 0f) != 0f);
		} else if (prefs.getString("language_key", "en_kjv").equals("zh")) {
			textsizeset = (settings.getFloat("TEXTSIZE_4x4_ZH" + 401, 0f) != 0f);
		} else if (prefs.getString("language_key", "en_kjv").equals("ko")) {
			textsizeset = (settings.getFloat("TEXTSIZE_4x4_KO" + 401, 0f) != 0f);
		} else if (prefs.getString("language_key", "en_kjv").equals("fr")) {
			textsizeset = (settings.getFloat("TEXTSIZE_4x4_FR" + 401, 0f) != 0f);
		} else if (prefs.getString("language_key", "en_kjv").equals("en_niv")) {
			textsizeset = (settings.getFloat("TEXTSIZE_4x4_EN_NIV" + 401, 0f) != 0f);
		} else {
			textsizeset = (settings.getFloat("TEXTSIZE_4x4_EN_KJV" + 401, 0f) != 0f);
		}
		if (!textsizeset) {
			// The dialog shows a progress bar while the verses are laid out one by one.
			processingDialog = new Dialog(AppWidgetConfigure_4x4.this);
			processingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			processingDialog.setContentView(R.layout.processing_dialog);
			processingDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			processingDialog.show();
			TextView onebuttonmsgtextView = (TextView)processingDialog.findViewById(R.id.onebuttonmsgtextView);
			onebuttonmsgtextView.setText(getResources().getString(R.string.processing));
			progressbar = (ProgressBar)processingDialog.findViewById(R.id.progressbar);

			itemList = new ArrayList<Item>();
			// The verse for index 0 is read right below, so this list needs at least one item.
			itemList = itemDAO.getAll("data");

			// For example, index = 50 of 200 items gives 25.
			progressbar.setProgress(Math.round((float)index / itemList.size() * 100));

			if (prefs.getString("language_key", "en_kjv").equals("ja")) {
				backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_jp() + "\n" + itemList.get(index).getSource_jp());
			} else if (prefs.getString("language_key", "en_kjv").equals("zh_CN")) {
				backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_cn() + "\n" + itemList.get(index).getSource_cn());
			} else if (prefs.getString("language_key", "en_kjv").equals("zh")) {
				backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_zh() + "\n" + itemList.get(index).getSource_zh());
			} else if (prefs.getString("language_key", "en_kjv").equals("ko")) {
				backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_ko() + "\n" + itemList.get(index).getSource_ko());
			} else if (prefs.getString("language_key", "en_kjv").equals("fr")) {
				backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_fr() + "\n" + itemList.get(index).getSource_fr());
			} else if (prefs.getString("language_key", "en_kjv").equals("en_niv")) {
				backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_en_niv() + "\n" + itemList.get(index).getSource_en());
			} else {
				backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_en_kjv() + "\n" + itemList.get(index).getSource_en());
			}
			// Requesting layout causes a global layout pass, which fires the listener registered
			// below and starts the measuring chain.
			backgroundpic_previewTexttextView.requestLayout();

		} else {
			// Sizes already exist for this language, so the configuration succeeds without
			// measuring.
			final int appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			Intent resultValue = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			resultValue.putExtra("EXTRA_APPWIDGET_SIZE", 4);
			setResult(RESULT_OK, resultValue);
			finish();
		}

		// Measure the fitted text size of each verse in turn and store it per language
		backgroundpic_previewTexttextView.getViewTreeObserver().addOnGlobalLayoutListener(
				layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// getTextSize is in pixels; dividing by scaledDensity gives sp. For
						// example, 42 px at a scaledDensity of 2.625 gives 16 sp.
						float textsize = backgroundpic_previewTexttextView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
						// index is advanced before the write, so the size measured for itemList.get(index
						// - 1) goes under key index. Keys therefore run from 1 to itemList.size().
						index++;
						// When index reaches itemList.size(), this gives 100.
						progressbar.setProgress(Math.round((float)index / itemList.size() * 100));
						if (prefs.getString("language_key", "en_kjv").equals("ja")) {
							settings.edit().putFloat("TEXTSIZE_4x4_JA" + index, textsize).apply();
						} else if (prefs.getString("language_key", "en_kjv").equals("zh_CN")) {
							settings.edit().putFloat("TEXTSIZE_4x4_CN" + index, textsize).apply();
						} else if (prefs.getString("language_key", "en_kjv").equals("zh")) {
							settings.edit().putFloat("TEXTSIZE_4x4_ZH" + index, textsize).apply();
						} else if (prefs.getString("language_key", "en_kjv").equals("ko")) {
							settings.edit().putFloat("TEXTSIZE_4x4_KO" + index, textsize).apply();
						} else if (prefs.getString("language_key", "en_kjv").equals("fr")) {
							settings.edit().putFloat("TEXTSIZE_4x4_FR" + index, textsize).apply();
						} else if (prefs.getString("language_key", "en_kjv").equals("en_niv")) {
							settings.edit().putFloat("TEXTSIZE_4x4_EN_NIV" + index, textsize).apply();
						} else {
							settings.edit().putFloat("TEXTSIZE_4x4_EN_KJV" + index, textsize).apply();
						}
						// While verses remain, the next one is shown and a new layout is
						// requested. Each layout pass therefore measures exactly one verse and
						// triggers the pass for the next.
						if (index < itemList.size()) {
							if (prefs.getString("language_key", "en_kjv").equals("ja")) {
								backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_jp() + "\n" + itemList.get(index).getSource_jp());
							} else if (prefs.getString("language_key", "en_kjv").equals("zh_CN")) {
								backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_cn() + "\n" + itemList.get(index).getSource_cn());
							} else if (prefs.getString("language_key", "en_kjv").equals("zh")) {
								backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_zh() + "\n" + itemList.get(index).getSource_zh());
							} else if (prefs.getString("language_key", "en_kjv").equals("ko")) {
								backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_ko() + "\n" + itemList.get(index).getSource_ko());
							} else if (prefs.getString("language_key", "en_kjv").equals("fr")) {
								backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_fr() + "\n" + itemList.get(index).getSource_fr());
							} else if (prefs.getString("language_key", "en_kjv").equals("en_niv")) {
								backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_en_niv() + "\n" + itemList.get(index).getSource_en());
							} else {
								backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_en_kjv() + "\n" + itemList.get(index).getSource_en());
							}
							backgroundpic_previewTexttextView.requestLayout();
						} else {
							// removeOnGlobalLayoutListener exists from API 16 (JELLY_BEAN); older
							// devices use the deprecated removeGlobalOnLayoutListener.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								// The listener must be removed at the end, or later layout passes
								// would keep incrementing index past the end of the list.
								backgroundpic_previewTexttextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							} else {
								// noinspection deprecation
								backgroundpic_previewTexttextView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							}
							Intent intent = getIntent();
							// The widget id comes from the launching intent; INVALID_APPWIDGET_ID
							// is passed back if the extra is missing.
							final int appWidgetId = (intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
									AppWidgetManager.INVALID_APPWIDGET_ID));

							Intent resultValue = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
							// The size extra of 4 is set on both success paths of this 4x4 screen.
							resultValue.putExtra("EXTRA_APPWIDGET_SIZE", 4);
							setResult(RESULT_OK, resultValue);

							finish();
						}
					}
				}
		);

	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// Portrait is requested on every API level except 26 (O), where setRequestedOrientation is
		// not called.
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}


		settings = getSharedPreferences("PREF_SETTINGS", MODE_PRIVATE);
		itemDAO = new ItemDAO(getApplicationContext());

		// A missing key reads as 0, so a fresh install also loads the database. Success stores the
		// current version so later starts skip this step. An IOException removes the key so the
		// next onCreate tries again.
		if (settings.getInt("DATA_LATEST_VER", 0) < ItemDAO.DATA_LATEST_VER) {
			// getIdentifier looks the SQL files up by name at run time; it returns 0 when no raw
			// resource of that name exists.
			int create_table_data_res_id =
					getResources().getIdentifier("create_table_data", "raw", this.getPackageName());
			int create_table_tag_res_id =
					getResources().getIdentifier("create_table_tag", "raw", this.getPackageName());
			try {
				initDB(getApplicationContext(), create_table_data_res_id);
				initDB(getApplicationContext(), create_table_tag_res_id);
				settings.edit().putInt("DATA_LATEST_VER", ItemDAO.DATA_LATEST_VER).apply();
			} catch (IOException e) {
				settings.edit().remove("DATA_LATEST_VER").apply();
				e.printStackTrace();
			}
		}

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		// supportRequestWindowFeature must run before any content is set; setContentView is only
		// called later, in onStart.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

		// Set before any measuring starts, so the host sees a canceled configuration if the
		// activity ends before either RESULT_OK path runs.
		setResult(RESULT_CANCELED);

	}

	/**
	 * Each line of the raw file is executed as a separate statement, so every SQL statement in
	 * these files must fit on a single line.
	 */
	public void initDB(Context context, int res_id) throws IOException {
		InputStream inSql = context.getResources().openRawResource(res_id);
		BufferedReader reader = new BufferedReader(new InputStreamReader(inSql));
		String line = "";
		while ((line = reader.readLine()) != null) {
			itemDAO.execSQL(line);
		}
		reader.close();
	}

}
