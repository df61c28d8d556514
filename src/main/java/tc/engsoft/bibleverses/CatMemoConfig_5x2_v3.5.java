package tc.engsoft.bibleverses;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.ads.InterstitialAd;
import java.util.Random;
import tc.engsoft.bibleverses.billing.BillingProvider;

/**
 * This activity runs the lucky-draw dialog. The dialog awards one unowned background from a random
 * tab and keeps ownership in SharedPreferences under BACKGROUNDNUM_<suffix>_<n> keys.
 */
public class CatMemoConfig_5x2_v3 extends AppCompatActivity implements BillingProvider {
    private SharedPreferences prefs;
    int i;
    private InterstitialAd interstitial;
    int ran_num_background;
    String ran_num_background_suffix;

    SharedPreferences.Editor prefsPE;
    Dialog starnumdialog;
    ImageView luckydrawcloseimageView;
    ImageView luckydrawleftimageView;
    ImageView luckydrawrightimageView;
    ImageView boximageView;
    TextView luckydraw_result;
    ImageView drawresultimageView;
    ImageView drawresultViewborder;
    ImageView drawresultViewbackground;
    FrameLayout drawresultframelayout;

    FrameLayout luckydrawcloseframelayout;
    FrameLayout luckydrawleftframelayout;
    FrameLayout luckydrawrightframelayout;
    RelativeLayout lockluckydrawlayout;
    ImageView lock_fingerimageView2;
    LinearLayout skuLinartLayout;
    ImageView luckydraw_lock_fingerimageView2;

    TextView taptoview;
    ImageView drawresult_fingerimageView;
    ImageView d_lockluckydrawimageView;
    ImageView d_lockbox_iconimageView;
    ImageView d_lockstar1imageView;
    ImageView d_lockstar2imageView;
    ImageView d_lockstar3imageView;
    ImageView d_lock_fingerimageView;

    /**
     * Each pulsing finger gets its own ScaleAnimation so that hasStarted and hasEnded track one
     * view each. All three scale from 1.0 to 1.2 about the view's centre.
     */
    final ScaleAnimation sa_d_luckydrawfinger = new ScaleAnimation(1, (float) 1.2, 1, (float) 1.2,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

    final ScaleAnimation sa_luckydrawfinger = new ScaleAnimation(1, (float) 1.2, 1, (float) 1.2,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

    final ScaleAnimation sa_luckydrawfinger2 = new ScaleAnimation(1, (float) 1.2, 1, (float) 1.2,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

    boolean Finish;

    /**
     * Builds and shows the lucky-draw dialog and plays the box wobble. The draw, the prefs writes
     * and the choice of screen all happen when the last wobble leg ends.
     */
    private void LuckyDraw(){
        starnumdialog = new Dialog(this);
        // The title feature must be requested before setContentView. Requesting a window feature
        // after content is added throws.
        starnumdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        starnumdialog.setContentView(R.layout.luckydraw_dialog);
        // The dialog spans the full screen width, and its height follows the content.
        starnumdialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        starnumdialog.show();

        // These ids are looked up in the dialog's own view, so each must exist in
        // luckydraw_dialog. A missing id gives null and fails at the first use below.
        luckydrawcloseimageView =  starnumdialog.findViewById(R.id.luckydrawcloseimageView);
        luckydrawleftimageView =  starnumdialog.findViewById(R.id.luckydrawleftimageView);
        luckydrawrightimageView =  starnumdialog.findViewById(R.id.luckydrawrightimageView);
        boximageView =  starnumdialog.findViewById(R.id.boximageView);
        luckydraw_result = starnumdialog.findViewById(R.id.luckydraw_result);
        drawresultimageView = starnumdialog.findViewById(R.id.drawresultimageView);
        drawresultViewborder = starnumdialog.findViewById(R.id.drawresultViewborder);
        drawresultViewbackground = starnumdialog.findViewById(R.id.drawresultViewbackground);
        drawresultframelayout = starnumdialog.findViewById(R.id.drawresultframelayout);

        lockluckydrawlayout = starnumdialog.findViewById(R.id.lockluckydrawlayout);
        luckydrawcloseframelayout = starnumdialog.findViewById(R.id.luckydrawcloseframelayout);
        luckydrawleftframelayout = starnumdialog.findViewById(R.id.luckydrawleftframelayout);
        luckydrawrightframelayout = starnumdialog.findViewById(R.id.luckydrawrightframelayout);
        skuLinartLayout = starnumdialog.findViewById(R.id.skuLinartLayout);

        luckydraw_lock_fingerimageView2 = starnumdialog.findViewById(R.id.lock_fingerimageView2);

        taptoview = starnumdialog.findViewById(R.id.taptoview);
        drawresult_fingerimageView = starnumdialog.findViewById(R.id.drawresult_fingerimageView);
        d_lockluckydrawimageView = starnumdialog.findViewById(R.id.d_lockluckydrawimageView);
        d_lockbox_iconimageView = starnumdialog.findViewById(R.id.d_lockbox_iconimageView);
        d_lockstar1imageView = starnumdialog.findViewById(R.id.d_lockstar1imageView);
        d_lockstar2imageView = starnumdialog.findViewById(R.id.d_lockstar2imageView);
        d_lockstar3imageView = starnumdialog.findViewById(R.id.d_lockstar3imageView);
        d_lock_fingerimageView = starnumdialog.findViewById(R.id.d_lock_fingerimageView);

        // Everything tied to the result starts hidden, and the outcome of the box animation
        // decides what is revealed.
        luckydrawcloseframelayout.setVisibility(View.INVISIBLE);
        luckydrawleftframelayout.setVisibility(View.INVISIBLE);
        luckydrawrightframelayout.setVisibility(View.INVISIBLE);
        drawresultimageView.setVisibility(View.INVISIBLE);
        drawresultViewborder.setVisibility(View.INVISIBLE);
        drawresultViewbackground.setVisibility(View.INVISIBLE);
        taptoview.setVisibility(View.INVISIBLE);
        drawresult_fingerimageView.setVisibility(View.INVISIBLE);





        // The box wobbles from 0 to +10 degrees (250 ms), then +10 to -10 (500 ms), then -10 back
        // to 0 (250 ms), for 1 s in all, turning about its centre.
        RotateAnimation ra = new RotateAnimation(0, 10, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(250);

        final RotateAnimation ra2 = new RotateAnimation(10, -10, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        ra2.setDuration(500);

        final RotateAnimation ra3 = new RotateAnimation(-10, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        ra3.setDuration(250);

        // The result frame grows from nothing to full size about its centre over 500 ms.
        final ScaleAnimation sa = new ScaleAnimation(0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(500);



        // Each listener starts the next leg when the previous one ends. ra's listener is attached
        // after startAnimation, which works because the animation only runs from the next drawn
        // frame.
        boximageView.startAnimation(ra);
        ra.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                boximageView.startAnimation(ra2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        ra2.setAnimationListener(new Animation.AnimationListener() {
                @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                boximageView.startAnimation(ra3);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        ra3.setAnimationListener(new Animation.AnimationListener() {
            // One Random serves every roll made in this listener.
            Random r = new Random();
                @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                    // The box shows its open image first, and the outcome is then decided.
                    boximageView.setImageResource(R.drawable.box_icon_open);


                    // If every background is already owned, no draw takes place: only the "got
                    // all" text and the close button are shown.
                    if(checkIfGotAllBackground() ){

                        luckydraw_result.setVisibility(View.VISIBLE);
                        luckydraw_result.setText(getString(R.string.luckydraw_gotALL));

                        // Finish is cleared whenever an ad is loaded, even if the show check then
                        // declines to show it.
                        if (interstitial.isLoaded()) {
                            Finish = false;
                            if (checkIfshowInterstitialAds()) {
                                interstitial.show();
                            }
                        }
                        luckydrawcloseframelayout.setVisibility(View.VISIBLE);
                        luckydrawleftframelayout.setVisibility(View.INVISIBLE);
                        luckydrawrightframelayout.setVisibility(View.INVISIBLE);
                        return;
                    }
                    else{
                        // A draw is tried on half of the opens, or always while FIRSTRUN is still
                        // 1; an unset key counts as a first run. FIRSTRUN is cleared right away,
                        // so the forced pass happens once only.
                        if(r.nextInt(2) ==0 || prefs.getInt("FIRSTRUN",1) == 1 ) {
                            prefsPE.putInt("FIRSTRUN",0);
                            prefsPE.commit();

                            // 1 when a new background was drawn
                            int i;
                            // 8 of 10 values (0..7) pass, so a later run reaches the tab pick 0.5
                            // × 0.8 = 40% of the time, and the first run 80% of the time.
                            if (r.nextInt(10) <= 7 && !checkIfGotAllBackground()) {
                                int onPurchased;
                                String mysuffix;
                                int sum;
                                String tabfilenum;
                                String value;
                                // The pick is 0..10, so each of the eleven tabs has a 1/11 chance.
                                // Value 10 falls to the final else, which is tab 11.
                                int randommy = new Random().nextInt(11);
                                if(randommy==0){
                                    if(isTab1Purchased()==1){
                                        onPurchased=1;
                                    }
                                    else{
                                        onPurchased=0;
                                    }
                                    mysuffix= Suffix.TAB1.getSuffix();
                                    // The size is stored as text and parsed. A non-numeric value
                                    // throws NumberFormatException, and it must be at least 2 for
                                    // the draw below.
                                    sum=Integer.parseInt(Suffix.TAB1SIZE.getSuffix());
                                    tabfilenum= Suffix.TAB1FILE.getSuffix();
                                    value = getString(R.string.luckydraw_background1);
                                }
                                else if(randommy==1){
                                    if(isTab2Purchased()==1){
                                        onPurchased=1;
                                    }
                                    else{
                                        onPurchased=0;
                                    }
                                    tabfilenum= Suffix.TAB2FILE.getSuffix();
                                    mysuffix= Suffix.TAB2.getSuffix();
                                    sum=Integer.parseInt(Suffix.TAB2SIZE.getSuffix());
                                    value = getString(R.string.luckydraw_background2);
                                }
                                else if(randommy==2){
                                    if(isTab3Purchased()==1){
                                        onPurchased=1;
                                    }
                                    else{
                                        onPurchased=0;
                                    }
                                    tabfilenum= Suffix.TAB3FILE.getSuffix();
                                    mysuffix= Suffix.TAB3.getSuffix();
                                    sum=Integer.parseInt(Suffix.TAB3SIZE.getSuffix());
                                    value=getString(R.string.luckydraw_background3);
                                }
                                else if(randommy==3){
                                    if(isTab4Purchased()==1){
                                        onPurchased=1;
                                    }
                                    else{
                                        onPurchased=0;
                                    }
                                    tabfilenum= Suffix.TAB4FILE.getSuffix();
                                    mysuffix= Suffix.TAB4.getSuffix();
                                    sum=Integer.parseInt(Suffix.TAB4SIZE.getSuffix());
                                    value=getString(R.string.luckydraw_background4);
                                }
                                else if(randommy==4){
                                    if(isTab5Purchased()==1){
                                        onPurchased=1;
                                    }
                                    else{
                                        onPurchased=0;
                                    }
                                    tabfilenum= Suffix.TAB5FILE.getSuffix();
                                    mysuffix= Suffix.TAB5.getSuffix();
                                    sum=Integer.parseInt(Suffix.TAB5SIZE.getSuffix());
                                    value=getString(R.string.luckydraw_background5);
                                }
                                else if(randommy==5){
                                    if(isTab6Purchased()==1){
                                        onPurchased=1;
                                    }
                                    else{
                                        onPurchased=0;
                                    }
                                    tabfilenum= Suffix.TAB6FILE.getSuffix();
                                    mysuffix= Suffix.TAB6.getSuffix();
                                    sum=Integer.parseInt(Suffix.TAB6SIZE.getSuffix());
                                    value=getString(R.string.luckydraw_background6);
                                }
                                else if(randommy==6){
                                    if(isTab7Purchased()==1){
                                        onPurchased=1;
                                    }
                                    else{
                                        onPurchased=0;
                                    }
                                    tabfilenum= Suffix.TAB7FILE.getSuffix();
                                    mysuffix= Suffix.TAB7.getSuffix();
                                    sum=Integer.parseInt(Suffix.TAB7SIZE.getSuffix());
                                    value=getString(R.string.luckydraw_background7);
                                }
                                else if(randommy==7){
                                    if(isTab8Purchased()==1){
                                        onPurchased=1;
                                    }
                                    else{
                                        onPurchased=0;
                                    }
                                    tabfilenum= Suffix.TAB8FILE.getSuffix();
                                    mysuffix= Suffix.TAB8.getSuffix();
                                    sum=Integer.parseInt(Suffix.TAB8SIZE.getSuffix());
                                    value=getString(R.string.luckydraw_background8);
                                }
                                else if(randommy==8){
                                    if(isTab9Purchased()==1){
                                        onPurchased=1;
                                    }
                                    else{
                                        onPurchased=0;
                                    }
                                    tabfilenum= Suffix.TAB9FILE.getSuffix();
                                    mysuffix= Suffix.TAB9.getSuffix();
                                    sum=Integer.parseInt(Suffix.TAB9SIZE.getSuffix());
                                    value=getString(R.string.luckydraw_background9);
                                }
                                else if(randommy==9){
                                    if(isTab10Purchased()==1){
                                        onPurchased=1;
                                    }
                                    else{
                                        onPurchased=0;
                                    }
                                    tabfilenum= Suffix.TAB10FILE.getSuffix();
                                    mysuffix= Suffix.TAB10.getSuffix();
                                    sum=Integer.parseInt(Suffix.TAB10SIZE.getSuffix());
                                    value=getString(R.string.luckydraw_background10);
                                }
                                else{
                                    if(isTab11Purchased()==1){
                                        onPurchased=1;
                                    }
                                    else{
                                        onPurchased=0;
                                    }
                                    tabfilenum= Suffix.TAB11FILE.getSuffix();
                                    mysuffix= Suffix.TAB11.getSuffix();
                                    sum=Integer.parseInt(Suffix.TAB11SIZE.getSuffix());
                                    value=getString(R.string.luckydraw_background11);
                                }

                                // The file number is kept in a field because the click listener
                                // below reads it after this method has returned.
                                ran_num_background_suffix = tabfilenum;

                                // A tab already bought is never drawn from. i stays 0, and the
                                // outcome below becomes the "got all" or the lose screen.
                                if(onPurchased==0){
                                    int sumlimit = sum + 1;
                                    // draw starts at 2; background1 is skipped
                                    ran_num_background = r.nextInt(sum-1)+2;
                                    i = 0;
                                    // The loop runs sum times over only sum-1 slots, so every slot
                                    // is checked at least once. With sum=10 and a start of 7, it
                                    // checks 7, 8, 9, 10, wraps to 2, then 3..6, and 7 again last.
                                    // It stops at the first slot not yet owned.
                                    for (int n = 0; n < sum; n++) {
                                        if (prefs.getBoolean("BACKGROUNDNUM_"+mysuffix+"_"+Integer.toString(ran_num_background), false)==true) {
                                            ran_num_background++;
                                            // Past sum the search wraps back to 2, never to 1, so
                                            // the skipped first background stays out of the draw.
                                            if (ran_num_background <= 1 || ran_num_background >= sumlimit)
                                                ran_num_background = 2;
                                        } else {
                                            drawresultimageView.setImageResource(getResources().getIdentifier("background" + Integer.toString(ran_num_background) + "_s"+tabfilenum, "drawable", getPackageName()));
                                            // The ownership flag under BACKGROUNDNUM_<suffix>_<n>
                                            // is only staged here. It is written together with the
                                            // _NEW flag by the single commit below, so both land
                                            // or neither does.
                                            prefsPE.putBoolean("BACKGROUNDNUM_" + mysuffix + "_" + Integer.toString(ran_num_background), true);
                                            luckydraw_result.setVisibility(View.VISIBLE);
                                            drawresultimageView.setVisibility(View.VISIBLE);
                                            drawresultViewborder.setVisibility(View.VISIBLE);
                                            drawresultViewbackground.setVisibility(View.VISIBLE);
                                            taptoview.setVisibility(View.VISIBLE);
                                            drawresult_fingerimageView.setVisibility(View.VISIBLE);

                                            skuLinartLayout.setVisibility(View.GONE);

                                            lockluckydrawlayout.setVisibility(View.INVISIBLE);
                                            d_lockluckydrawimageView.setVisibility(View.GONE);
                                            d_lockbox_iconimageView.setVisibility(View.GONE);
                                            d_lockstar1imageView.setVisibility(View.GONE);
                                            d_lockstar2imageView.setVisibility(View.GONE);
                                            d_lockstar3imageView.setVisibility(View.GONE);
                                            d_lock_fingerimageView.setVisibility(View.GONE);

                                            // The pulse lasts 1 s each way and repeats in reverse
                                            // forever: 1.0 to 1.2 to 1.0 every 2 s.
                                            sa_luckydrawfinger2.setDuration(1000);
                                            sa_luckydrawfinger2.setRepeatCount(Animation.INFINITE);
                                            sa_luckydrawfinger2.setRepeatMode(Animation.REVERSE);
                                            drawresult_fingerimageView.setAnimation(sa_luckydrawfinger2);
                                            // The finger pulse is a field reused across dialogs.
                                            // It is restarted only when it is not already running,
                                            // so an ongoing pulse does not jump back to its start.
                                            if(sa_luckydrawfinger2.hasStarted() == false || sa_luckydrawfinger2.hasEnded() == true){
                                                drawresult_fingerimageView.startAnimation(sa_luckydrawfinger2);
                                            }
                                            luckydraw_result.setText(value);

                                            // The _NEW flag marks the background as freshly won,
                                            // kept apart from the ownership key.
                                            prefsPE.putBoolean("BACKGROUNDNUM_" + mysuffix + "_" + Integer.toString(ran_num_background) + "_NEW", true);
                                            prefsPE.commit();

                                            drawresultViewbackground.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // The listener reads the fields ran_num_background
                                                    // and ran_num_background_suffix when the tap
                                                    // happens, not when the draw happens, so any later
                                                    // change to them changes what this tap opens.
                                                    showBackgroundsetting(1,ran_num_background,"background"+ran_num_background,ran_num_background_suffix);
                                                    starnumdialog.dismiss();
                                                }
                                            });
                                            // i=1 tells the check below that a new background was
                                            // won, and break stops the search at the slot just
                                            // taken.
                                            i = 1;
                                            break;
                                        }
                                    }

                                    // This is reached only when every slot 2..sum of the chosen
                                    // tab is already owned.
                                    if (i == 0) {
                                        prefsPE.putInt("GOTALLBACKGROUND", 1);
                                        prefsPE.commit();
                                    }
                                }
                                else
                                    i=0;
                            }
                            else
                                i = 0;

                            // Every path above assigns the local i before this point, which Java's
                            // definite-assignment rule requires. This local shadows the field i,
                            // so the field is never touched here.
                            if (i == 1) {
                                drawresultframelayout.setVisibility(View.VISIBLE);
                                drawresultframelayout.startAnimation(sa);

                                // With stars left, the left and right buttons are offered and the
                                // right one leads to StarClick. With none, only close is shown.
                                if(prefs.getInt("STARNUM",0)>0) {
                                    luckydrawcloseframelayout.setVisibility(View.INVISIBLE);
                                    luckydrawleftframelayout.setVisibility(View.VISIBLE);
                                    luckydrawrightframelayout.setVisibility(View.VISIBLE);
                                }
                                else{
                                    luckydrawcloseframelayout.setVisibility(View.VISIBLE);
                                    luckydrawleftframelayout.setVisibility(View.INVISIBLE);
                                    luckydrawrightframelayout.setVisibility(View.INVISIBLE);
                                }

                                return;

                            }
                            else if(checkIfGotAllBackground()){
                                // Here the GOTALL flag is set. It is a separate key from the
                                // GOTALLBACKGROUND written above.
                                prefsPE.putInt("GOTALL",1);
                                prefsPE.commit();

                                luckydraw_result.setVisibility(View.VISIBLE);
                                drawresultimageView.setVisibility(View.VISIBLE);
                                drawresultViewborder.setVisibility(View.VISIBLE);
                                drawresultViewbackground.setVisibility(View.VISIBLE);
                                taptoview.setVisibility(View.VISIBLE);
                                drawresult_fingerimageView.setVisibility(View.VISIBLE);

                                skuLinartLayout.setVisibility(View.GONE);

                                lockluckydrawlayout.setVisibility(View.INVISIBLE);
                                d_lockluckydrawimageView.setVisibility(View.GONE);
                                d_lockbox_iconimageView.setVisibility(View.GONE);
                                d_lockstar1imageView.setVisibility(View.GONE);
                                d_lockstar2imageView.setVisibility(View.GONE);
                                d_lockstar3imageView.setVisibility(View.GONE);
                                d_lock_fingerimageView.setVisibility(View.GONE);

                                luckydraw_result.setText(getString(R.string.luckydraw_gotALL));

                                if (interstitial.isLoaded()) {
                                    Finish = false;
                                    if (checkIfshowInterstitialAds()) {
                                        interstitial.show();
                                    }
                                }
                                luckydrawcloseframelayout.setVisibility(View.VISIBLE);
                                luckydrawleftframelayout.setVisibility(View.INVISIBLE);
                                luckydrawrightframelayout.setVisibility(View.INVISIBLE);
                            }
                            else {
                                luckydraw_result.setVisibility(View.VISIBLE);
                                luckydraw_result.setText(getString(R.string.luckydraw_lose));

                                skuLinartLayout.setVisibility(View.VISIBLE);
                                initskuLinartLayout();

                                drawresultimageView.setVisibility(View.GONE);
                                drawresultViewborder.setVisibility(View.GONE);
                                drawresultViewbackground.setVisibility(View.GONE);
                                taptoview.setVisibility(View.GONE);
                                drawresult_fingerimageView.setVisibility(View.GONE);

                                lockluckydrawlayout.setVisibility(View.VISIBLE);
                                d_lockluckydrawimageView.setVisibility(View.VISIBLE);
                                d_lockbox_iconimageView.setVisibility(View.VISIBLE);
                                d_lockstar1imageView.setVisibility(View.VISIBLE);
                                d_lockstar2imageView.setVisibility(View.VISIBLE);
                                d_lockstar3imageView.setVisibility(View.VISIBLE);
                                d_lock_fingerimageView.setVisibility(View.VISIBLE);

                                sa_d_luckydrawfinger.setDuration(1000);
                                sa_d_luckydrawfinger.setRepeatCount(Animation.INFINITE);
                                sa_d_luckydrawfinger.setRepeatMode(Animation.REVERSE);
                                d_lock_fingerimageView.setAnimation(sa_d_luckydrawfinger);
                                // Same guard as for the result finger: a running pulse is left as
                                // it is rather than restarted.
                                if(sa_d_luckydrawfinger.hasStarted() == false || sa_d_luckydrawfinger.hasEnded() == true){
                                    d_lock_fingerimageView.startAnimation(sa_d_luckydrawfinger);
                                }

                                sa_luckydrawfinger.setDuration(1000);
                                sa_luckydrawfinger.setRepeatCount(Animation.INFINITE);
                                sa_luckydrawfinger.setRepeatMode(Animation.REVERSE);
                                luckydraw_lock_fingerimageView2.setAnimation(sa_luckydrawfinger);
                                // Same guard for the second lock finger, which has its own
                                // animation instance.
                                if(sa_luckydrawfinger.hasStarted() == false || sa_luckydrawfinger.hasEnded() == true){
                                    luckydraw_lock_fingerimageView2.startAnimation(sa_luckydrawfinger);
                                }

                                starnumdialog.show();
                                if (interstitial.isLoaded()) {
                                    Finish = false;
                                    if (checkIfshowInterstitialAds()) {
                                        interstitial.show();
                                    }
                                }

                                // Every part of the lock overlay dismisses the dialog before
                                // StarClick runs, so the dialog is gone first.
                                d_lockluckydrawimageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        starnumdialog.dismiss();
                                        StarClick();
                                    }
                                });

                                d_lockbox_iconimageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        starnumdialog.dismiss();
                                        StarClick();
                                    }
                                });

                                d_lockstar1imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        starnumdialog.dismiss();
                                        StarClick();
                                    }
                                });

                                d_lockstar2imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        starnumdialog.dismiss();
                                        StarClick();
                                    }
                                });

                                d_lockstar3imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        starnumdialog.dismiss();
                                        StarClick();
                                    }
                                });

                                luckydrawcloseframelayout.setVisibility(View.VISIBLE);
                                luckydrawleftframelayout.setVisibility(View.INVISIBLE);
                                luckydrawrightframelayout.setVisibility(View.INVISIBLE);
                            }
                        }
                        else{
                            luckydraw_result.setVisibility(View.VISIBLE);
                            luckydraw_result.setText(getString(R.string.luckydraw_lose));
                            skuLinartLayout.setVisibility(View.VISIBLE);
                            initskuLinartLayout();
                            drawresultimageView.setVisibility(View.GONE);
                            drawresultViewborder.setVisibility(View.GONE);
                            drawresultViewbackground.setVisibility(View.GONE);
                            taptoview.setVisibility(View.GONE);
                            drawresult_fingerimageView.setVisibility(View.GONE);

                            lockluckydrawlayout.setVisibility(View.VISIBLE);
                            d_lockluckydrawimageView.setVisibility(View.VISIBLE);
                            d_lockbox_iconimageView.setVisibility(View.VISIBLE);
                            d_lockstar1imageView.setVisibility(View.VISIBLE);
                            d_lockstar2imageView.setVisibility(View.VISIBLE);
                            d_lockstar3imageView.setVisibility(View.VISIBLE);
                            d_lock_fingerimageView.setVisibility(View.VISIBLE);

                            sa_d_luckydrawfinger.setDuration(1000);
                            sa_d_luckydrawfinger.setRepeatCount(Animation.INFINITE);
                            sa_d_luckydrawfinger.setRepeatMode(Animation.REVERSE);
                            d_lock_fingerimageView.setAnimation(sa_d_luckydrawfinger);
                            if(sa_d_luckydrawfinger.hasStarted() == false || sa_d_luckydrawfinger.hasEnded() == true){
                                d_lock_fingerimageView.startAnimation(sa_d_luckydrawfinger);
                            }

                            sa_luckydrawfinger.setDuration(1000);
                            sa_luckydrawfinger.setRepeatCount(Animation.INFINITE);
                            sa_luckydrawfinger.setRepeatMode(Animation.REVERSE);
                            luckydraw_lock_fingerimageView2.setAnimation(sa_luckydrawfinger);
                            if(sa_luckydrawfinger.hasStarted() == false || sa_luckydrawfinger.hasEnded() == true){
                                luckydraw_lock_fingerimageView2.startAnimation(sa_luckydrawfinger);
                            }

                            starnumdialog.show();

                            if (interstitial.isLoaded()) {
                                Finish = false;
                                if (checkIfshowInterstitialAds()) {
                                    interstitial.show();
                                }
                            }

                            d_lockluckydrawimageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    starnumdialog.dismiss();
                                    StarClick();
                                }
                            });

                            d_lockbox_iconimageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    starnumdialog.dismiss();
                                    StarClick();
                                }
                            });

                            d_lockstar1imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    starnumdialog.dismiss();
                                    StarClick();
                                }
                            });

                            d_lockstar2imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    starnumdialog.dismiss();
                                    StarClick();
                                }
                            });

                            d_lockstar3imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    starnumdialog.dismiss();
                                    StarClick();
                                }
                            });

                            luckydrawcloseframelayout.setVisibility(View.VISIBLE);
                            luckydrawleftframelayout.setVisibility(View.INVISIBLE);
                            luckydrawrightframelayout.setVisibility(View.INVISIBLE);
                        }
                    }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });



        luckydrawcloseimageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starnumdialog.dismiss();
            }
        });

        luckydrawleftimageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starnumdialog.dismiss();
            }
        });

        // Only the right button goes on to StarClick. Close and left just dismiss the dialog.
        luckydrawrightimageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starnumdialog.dismiss();
                StarClick();
            }
        });
    }
  }
