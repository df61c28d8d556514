package tc.engsoft.bibleverses;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import tc.engsoft.bibleverses.billing.BillingProvider;

public class CatMemoConfig_5x2_v3 extends AppCompatActivity implements BillingProvider{

	private SharedPreferences prefs;
	SharedPreferences.Editor prefsPE;

	int i;
	ImageView star1imageView, star2imageView, star3imageView, rewardedImageView, rewardedImageView2, lockstoreimageView, luckydraw_lock_fingerimageView2;
	Dialog starnumdialog;
	SharedPreferences settings;
	private InterstitialAd interstitial;
	private ItemDAO itemDAO;

	TextView previewTexttextView;
	/**
	 * Grows the view to 120% around its own centre. The two rewarded icons below use the same
	 * scale but pivot at 20% of their width and height.
	 */
	final ScaleAnimation sa_luckydrawfinger = new ScaleAnimation(1, 1.2f, 1, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	final ScaleAnimation sa_rewarded = new ScaleAnimation(1, 1.2f, 1, 1.2f, Animation.RELATIVE_TO_SELF, 0.2f, Animation.RELATIVE_TO_SELF, 0.2f);
	final ScaleAnimation sa_rewarded2 = new ScaleAnimation(1, 1.2f, 1, 1.2f, Animation.RELATIVE_TO_SELF, 0.2f, Animation.RELATIVE_TO_SELF, 0.2f);

	AdView mAdView;
	AdRequest adRequest, interstitial_adRequest;

	int widgetId;
	boolean AdType1_True, Finish;
	int AdType;


	/**
	 * Refills one star for every 6 minutes (360000 ms) since STARTIME, up to 3. For example, 1
	 * star and 13 minutes elapsed reach the 12-minute branch and become 3. A missing STARTIME
	 * defaults to now, so the elapsed time is about 0 and the stored count is shown unchanged.
	 */
	private void InitalizeStar(){

		Long tsLong = Calendar.getInstance().getTime().getTime() - prefs.getLong("STARTIME", Calendar.getInstance().getTime().getTime());
		// 18 minutes or more always gives 3 stars. STARTIME is removed only when the count is
		// full.
		if(tsLong >= 1080000){
			prefsPE.putInt("STARNUM", 3);
			prefsPE.remove("STARTIME");
			prefsPE.commit();

			star1imageView.setVisibility(View.VISIBLE);
			star2imageView.setVisibility(View.VISIBLE);
			star3imageView.setVisibility(View.VISIBLE);
		}else if(tsLong >= 720000){

			if(prefs.getInt("STARNUM", 0) >= 1){

				prefsPE.putInt("STARNUM", 3);
				prefsPE.remove("STARTIME");
				prefsPE.commit();

				star1imageView.setVisibility(View.VISIBLE);
				star2imageView.setVisibility(View.VISIBLE);
				star3imageView.setVisibility(View.VISIBLE);
			}else{
				prefsPE.putInt("STARNUM", 2);
				// When still short of 3, the clock restarts at now, so time past the last 6-minute
				// step is not carried over.
				prefsPE.putLong("STARTIME", Calendar.getInstance().getTime().getTime());
				prefsPE.commit();

				star1imageView.setVisibility(View.VISIBLE);
				star2imageView.setVisibility(View.VISIBLE);
				star3imageView.setVisibility(View.INVISIBLE);
			}
		}else if(tsLong >= 360000){

			if(prefs.getInt("STARNUM", 0) >= 2){

				prefsPE.putInt("STARNUM", 3);
				prefsPE.remove("STARTIME");
				prefsPE.commit();

				star1imageView.setVisibility(View.VISIBLE);
				star2imageView.setVisibility(View.VISIBLE);
				star3imageView.setVisibility(View.VISIBLE);

			}else if(prefs.getInt("STARNUM", 0) >= 1){

				prefsPE.putInt("STARNUM", 2);
				prefsPE.putLong("STARTIME", Calendar.getInstance().getTime().getTime());
				prefsPE.commit();

				star1imageView.setVisibility(View.VISIBLE);
				star2imageView.setVisibility(View.VISIBLE);
				star3imageView.setVisibility(View.INVISIBLE);
			}else{

				prefsPE.putInt("STARNUM", 1);
				prefsPE.putLong("STARTIME", Calendar.getInstance().getTime().getTime());
				prefsPE.commit();

				star1imageView.setVisibility(View.VISIBLE);
				star2imageView.setVisibility(View.INVISIBLE);
				star3imageView.setVisibility(View.INVISIBLE);
			}
		}else{

			// FIRSTRUN defaults to 1, so a fresh install shows 3 stars. This method never changes
			// FIRSTRUN.
			if(prefs.getInt("FIRSTRUN", 1) == 1){

				prefsPE.putInt("STARNUM", 3);
				prefsPE.commit();
			}

			if(prefs.getInt("STARNUM", 0) == 3){
				star1imageView.setVisibility(View.VISIBLE);
				star2imageView.setVisibility(View.VISIBLE);
				star3imageView.setVisibility(View.VISIBLE);
			}else if(prefs.getInt("STARNUM", 0) == 2){
				star1imageView.setVisibility(View.VISIBLE);
				star2imageView.setVisibility(View.VISIBLE);
				star3imageView.setVisibility(View.INVISIBLE);
			}else if(prefs.getInt("STARNUM", 0) == 1){
				star1imageView.setVisibility(View.VISIBLE);
				star2imageView.setVisibility(View.INVISIBLE);
				star3imageView.setVisibility(View.INVISIBLE);
			}else{
				star1imageView.setVisibility(View.INVISIBLE);
				star2imageView.setVisibility(View.INVISIBLE);
				star3imageView.setVisibility(View.INVISIBLE);
			}
		}
	}

	void initskuLinartLayout(){
		// The dialog must already be inflated with lockstoreimageView, or this lookup yields no
		// view.
		ImageView sellskuLinartLayout = (ImageView) starnumdialog.findViewById(R.id.lockstoreimageView);

		luckydraw_lock_fingerimageView2.setVisibility(View.VISIBLE);
		luckydraw_lock_fingerimageView2.setAnimation(sa_luckydrawfinger);
		// Starts the pulse only if it is not already running, so repeated calls do not restart it
		// midway.
		if(!sa_luckydrawfinger.hasStarted() || sa_luckydrawfinger.hasEnded()){
			luckydraw_lock_fingerimageView2.startAnimation(sa_luckydrawfinger);
		}

		sellskuLinartLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				starnumdialog.dismiss();
				// Cleared before starting the purchase flow so the purchase result does not close
				// this screen.
				Finish = false;
				onPurchaseButtonClicked();
			}

		});
	}

	private void checkIfshowAds(){
		boolean showAds = true;

		// 86400000 ms is 24 hours since the no-ads reward. A missing REWARD2TIME gives about 0,
		// and a clock set back gives a negative value. Neither counts as inside the window, so ads
		// show in both cases.
		Long tsLong2 = Calendar.getInstance().getTime().getTime() - prefs.getLong("REWARD2TIME", Calendar.getInstance().getTime().getTime());

		if(isPremiumPurchased()==1){
			showAds = false;
		}else if(tsLong2 < 86400000 && tsLong2 > 0){
			showAds = false;
		}

		if(showAds){
			mAdView.loadAd(adRequest);
			mAdView.setVisibility(View.VISIBLE);

			// The interstitial is loaded only when ads are shown.
			interstitial.loadAd(interstitial_adRequest);

		}else{
			mAdView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Uses the same rule as checkIfshowAds. Both must change together, or the banner and
	 * interstitial will disagree.
	 */
	private boolean checkIfshowInterstitialAds(){
		boolean showAds = true;

		Long tsLong2 = Calendar.getInstance().getTime().getTime() - prefs.getLong("REWARD2TIME", Calendar.getInstance().getTime().getTime());

		if(isPremiumPurchased()==1){
			showAds = false;
		}else if(tsLong2 < 86400000 && tsLong2 > 0){
			showAds = false;
		}

		return showAds;
	}

	void showBackgroundsetting(int fromluckydraw, int backgroundid, String luckydrawbackground, String luckydrawsuffix){
		Intent i = new Intent(this, SlidingTabActivity.class);
		i.putExtra("EXTRA_SETTINGTYPE", 0);
		i.putExtra("EXTRA_TEXT", previewTexttextView.getText());
		i.putExtra("EXTRA_TEXTCOLOR", settings.getInt("TEXTCOLOR", Color.BLACK));
		i.putExtra("EXTRA_CHOSENBACKGROUND", settings.getInt("BACKGROUND", 1));
		i.putExtra("EXTRA_APPWIDGET_ID", widgetId);
		i.putExtra("EXTRA_MARGIN", settings.getInt("MARGIN", 1));
		i.putExtra("EXTRA_BACKGROUNDID", settings.getString("BACKGROUNDID", "background1"));
		i.putExtra("EXTRA_BACKGROUNDIDSUFFIX", settings.getString("BACKGROUNDIDSUFFIX", "_tab1"));
		i.putExtra("EXTRA_APPWIDGET_SIZE", 5);
		i.putExtra("EXTRA_CHOSENBACKGROUNDCOLOR", settings.getInt("BACKGROUNDCOLOR", 0xFFffcf40));
		i.putExtra("EXTRA_FROMLUCKYDRAW", fromluckydraw);
		i.putExtra("EXTRA_LUCKYDRAWBACKGROUNDID", backgroundid);
		i.putExtra("EXTRA_LUCKYDRAWBACKGROUND", luckydrawbackground);
		i.putExtra("EXTRA_LUCKYDRAWSUFFIX", luckydrawsuffix);
		startActivity(i);
		// This screen closes once the settings screen is launched.
		finish();
	}

	public RewardedAd createAndLoadRewardedAd() {
		RewardedAd rewardedAd = new RewardedAd(this, getResources().getString(R.string.rewarded_ad_unit_id));
		RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
		    @Override
		    public void onRewardedAdLoaded() {
		        // Ad successfully loaded.

		    	Long tsLong1 = Calendar.getInstance().getTime().getTime() - prefs.getLong("REWARDTIME", Calendar.getInstance().getTime().getTime());
				Long tsLong2 = Calendar.getInstance().getTime().getTime() - prefs.getLong("REWARD2TIME", Calendar.getInstance().getTime().getTime());

				boolean showRewared = false, showRewared2 = false;

				// The star reward (type 1) is offered only below 3 stars and at least 60 seconds
				// after REWARDTIME. The no-ads reward (type 2) needs 24 hours since REWARD2TIME
				// and no premium purchase. When both apply, AdType ends as 2 because it is
				// assigned last.
				if(prefs.getInt("STARNUM", 3) < 3){
					if(tsLong1 < 60000 && tsLong1 > 0){
						showRewared = false;
					}else{
						AdType = 1;
						showRewared = true;
					}

					if(tsLong2 < 86400000 && tsLong2 > 0){
						showRewared2 = false;
					}else{
						if(isPremiumPurchased()==0){
							AdType = 2;
							showRewared2 = true;
						}else{
							showRewared2 = false;
						}
					}
				}else{
					if(tsLong2 < 86400000 && tsLong2 > 0){
						showRewared2 = false;
					}else{
						if(isPremiumPurchased()==0){
							AdType = 2;
							showRewared2 = true;
						}else{
							showRewared2 = false;
						}
					}
				}

				if(showRewared){
					// Records whether the star offer is visible, separately from AdType.
					AdType1_True = true;
					rewardedImageView.setImageResource(R.drawable.rewardstar);
					rewardedImageView.setVisibility(View.VISIBLE);
					if(!sa_rewarded.hasStarted() || sa_rewarded.hasEnded()){
						rewardedImageView.startAnimation(sa_rewarded);
					}

				}else{
					AdType1_True = false;
					rewardedImageView.setVisibility(View.INVISIBLE);
				}

				if(showRewared2){
					rewardedImageView2.setImageResource(R.drawable.rewardnoads);
					rewardedImageView2.setVisibility(View.VISIBLE);
					if(!sa_rewarded2.hasStarted() || sa_rewarded2.hasEnded()){
						rewardedImageView2.startAnimation(sa_rewarded2);
					}
				}else{
					rewardedImageView2.setVisibility(View.INVISIBLE);
				}
		    }

		    // On failure both reward icons keep whatever visibility they had.
		    @Override
		    public void onRewardedAdFailedToLoad(int errorCode) {
		        // Ad failed to load.

		    }
		};
		rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);

		return rewardedAd;
	}

	/**
	 * A tab counts as complete if it was purchased or every numbered background 1..size is
	 * unlocked. Later tabs are skipped once one is incomplete.
	 */
	boolean checkIfGotAllBackground(){
		boolean foundalllock = true;

		//TAB1
		if(isTab1Purchased()!=1){
			for(int i=0; i<Integer.parseInt(Suffix.TAB1SIZE.getSuffix()); i++){
				if(!prefs.getBoolean("BACKGROUNDNUM_"+ Suffix.TAB1.getSuffix() + "_" + Integer.toString(i+1), false)){
					foundalllock = false;
				}
			}
		}

		//TAB2
		if(foundalllock){
			if(isTab2Purchased()!=1){
				for(int i=0; i<Integer.parseInt(Suffix.TAB2SIZE.getSuffix()); i++){
					if(!prefs.getBoolean("BACKGROUNDNUM_"+ Suffix.TAB2.getSuffix() + "_" + Integer.toString(i+1), false)){
						foundalllock = false;
					}
				}
			}
		}

		//TAB3
		if(foundalllock){
			if(isTab3Purchased()!=1){
				for(int i=0; i<Integer.parseInt(Suffix.TAB3SIZE.getSuffix()); i++){
					if(!prefs.getBoolean("BACKGROUNDNUM_"+ Suffix.TAB3.getSuffix() + "_" + Integer.toString(i+1), false)){
						foundalllock = false;
					}
				}
			}
		}

		//TAB4
		if(foundalllock){
			if(isTab4Purchased()!=1){
				for(int i=0; i<Integer.parseInt(Suffix.TAB4SIZE.getSuffix()); i++){
					if(!prefs.getBoolean("BACKGROUNDNUM_"+ Suffix.TAB4.getSuffix() + "_" + Integer.toString(i+1), false)){
						foundalllock = false;
					}
				}
			}
		}

		//TAB5
		if(foundalllock){
			if(isTab5Purchased()!=1){
				for(int i=0; i<Integer.parseInt(Suffix.TAB5SIZE.getSuffix()); i++){
					if(!prefs.getBoolean("BACKGROUNDNUM_"+ Suffix.TAB5.getSuffix() + "_" + Integer.toString(i+1), false)){
						foundalllock = false;
					}
				}
			}
		}

		//TAB6
		if(foundalllock){
			if(isTab6Purchased()!=1){
				for(int i=0; i<Integer.parseInt(Suffix.TAB6SIZE.getSuffix()); i++){
					if(!prefs.getBoolean("BACKGROUNDNUM_"+ Suffix.TAB6.getSuffix() + "_" + Integer.toString(i+1), false)){
						foundalllock = false;
					}
				}
			}
		}

		//TAB7
		if(foundalllock){
			if(isTab7Purchased()!=1){
				for(int i=0; i<Integer.parseInt(Suffix.TAB7SIZE.getSuffix()); i++){
					if(!prefs.getBoolean("BACKGROUNDNUM_"+ Suffix.TAB7.getSuffix() + "_" + Integer.toString(i+1), false)){
						foundalllock = false;
					}
				}
			}
		}

		//TAB8
		if(foundalllock){
			if(isTab8Purchased()!=1){
				for(int i=0; i<Integer.parseInt(Suffix.TAB8SIZE.getSuffix()); i++){
					if(!prefs.getBoolean("BACKGROUNDNUM_"+ Suffix.TAB8.getSuffix() + "_" + Integer.toString(i+1), false)){
						foundalllock = false;
					}
				}
			}
		}

		//TAB9
		if(foundalllock){
			if(isTab9Purchased()!=1){
				for(int i=0; i<Integer.parseInt(Suffix.TAB9SIZE.getSuffix()); i++){
					if(!prefs.getBoolean("BACKGROUNDNUM_"+ Suffix.TAB9.getSuffix() + "_" + Integer.toString(i+1), false)){
						foundalllock = false;
					}
				}
			}
		}

		//TAB10
		if(foundalllock){
			if(isTab10Purchased()!=1){
				for(int i=0; i<Integer.parseInt(Suffix.TAB10SIZE.getSuffix()); i++){
					if(!prefs.getBoolean("BACKGROUNDNUM_"+ Suffix.TAB10.getSuffix() + "_" + Integer.toString(i+1), false)){
						foundalllock = false;
					}
				}
			}
		}

		//TAB11
		if(foundalllock){
			if(isTab11Purchased()!=1){
				for(int i=0; i<Integer.parseInt(Suffix.TAB11SIZE.getSuffix()); i++){
					if(!prefs.getBoolean("BACKGROUNDNUM_"+ Suffix.TAB11.getSuffix() + "_" + Integer.toString(i+1), false)){
						foundalllock = false;
					}
				}
			}
		}

		// every background owned: unlock the bonus set
		if(foundalllock){
			// Bonus backgrounds 1 to 10 are only queued on prefsPE. Nothing here commits them, so
			// the caller must commit.
			for(int i=1; i<11; i++){
				prefsPE.putBoolean("BACKGROUNDNUM_"+ Suffix.BONUS + "_" + Integer.toString(i), true);
			}
		}

		return foundalllock;
	}

	void unlockall(){

		// Unlocks indices 1 to 40 on every tab. The writes are queued on prefsPE and not committed
		// here.
		for(int i=1; i<41; i++){
			prefsPE.putBoolean("BACKGROUNDNUM_"+ Suffix.TAB1 + "_" + Integer.toString(i), true);
			prefsPE.putBoolean("BACKGROUNDNUM_"+ Suffix.TAB2 + "_" + Integer.toString(i), true);
			prefsPE.putBoolean("BACKGROUNDNUM_"+ Suffix.TAB3 + "_" + Integer.toString(i), true);
			prefsPE.putBoolean("BACKGROUNDNUM_"+ Suffix.TAB4 + "_" + Integer.toString(i), true);
			prefsPE.putBoolean("BACKGROUNDNUM_"+ Suffix.TAB5 + "_" + Integer.toString(i), true);
			prefsPE.putBoolean("BACKGROUNDNUM_"+ Suffix.TAB6 + "_" + Integer.toString(i), true);
			prefsPE.putBoolean("BACKGROUNDNUM_"+ Suffix.TAB7 + "_" + Integer.toString(i), true);
			prefsPE.putBoolean("BACKGROUNDNUM_"+ Suffix.TAB8 + "_" + Integer.toString(i), true);
			prefsPE.putBoolean("BACKGROUNDNUM_"+ Suffix.TAB9 + "_" + Integer.toString(i), true);
			prefsPE.putBoolean("BACKGROUNDNUM_"+ Suffix.TAB10 + "_" + Integer.toString(i), true);
			prefsPE.putBoolean("BACKGROUNDNUM_"+ Suffix.TAB11 + "_" + Integer.toString(i), true);
		}
	}

	/**
	 * Each line of the raw resource is executed as one complete SQL statement, in file order.
	 */
	public void initDB(Context context, int id) throws IOException {
		InputStream is = context.getResources().openRawResource(id);
		BufferedReader br = new BufferedReader(new InputStreamReader(is));

		// Reading stops once the reader reports that no more input is ready without blocking.
		while(br.ready()) {
		    String sql = br.readLine();
		    itemDAO.execSQL(sql);
		}

		br.close();
	}

}
