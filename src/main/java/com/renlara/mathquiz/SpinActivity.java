/*
 * Runs a spinning-wheel reward screen. A click rotates the wheel image for five seconds. When the
 * animation ends, one pixel of the rendered screen is matched against colorArray, and the coins at
 * the same index in colorValue are added to the shared HomeActivity.transcationData. That object
 * is then written to Firebase under the logged-in user's id. A Facebook interstitial is requested
 * when the screen opens and again after each zero-coin spin; either one falls back to the Google
 * interstitial on error, and wait_layout covers the screen while an ad loads.
 */
package com.renlara.mathquiz;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Date;
import java.util.Random;

public class SpinActivity extends AppCompatActivity {

    ImageView spinWheel;
    LinearLayout spinBtn;
    RelativeLayout spinView;
    Random random;
    Bitmap bitmap;
    Date date;
    // Segment colors of the wheel; colorValue holds the coins awarded for the segment at the same index
    int[] colorArray = new int[]{
            Color.BLUE, -9764863, -14840280, -16775101, -417265, -250870, -7338612, -11880705,
            -786407, -16169714, -9751294, -9764810
    };
    /**
     * Must keep the same length and order as colorArray, since both are read with the same index;
     * for example Color.BLUE at index 0 pays 0 coins and the entry at index 11 pays 2.
     */
    int[] colorValue = new int[]{
            0, 4, 0, 6, 0, 8, 0, 10, 0, 0, 0, 2
    };

    TextView coinText;

    private DatabaseReference mDatabase;
    private InterstitialAd interstitialAd;

    AdView adView;
    RelativeLayout wait_layout;

    /**
     * Shown after a zero-coin spin, while onLoadingAd is shown once when the screen opens; both
     * use the same placement id.
     */
    com.facebook.ads.InterstitialAd mInterstitialAd;
    com.facebook.ads.InterstitialAd onLoadingAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_spin);
        date = new Date();
        spinWheel = (ImageView) findViewById(R.id.spin_wheel_img);
        spinBtn = (LinearLayout) findViewById(R.id.spin_btn);
        spinView = (RelativeLayout) findViewById(R.id.spin_view);
        coinText = (TextView) findViewById(R.id.coin_text_spin);
        wait_layout = (RelativeLayout) findViewById(R.id.wait_layout_spin);
        mDatabase = FirebaseDatabase.getInstance().getReference();

        // Dereferences the static HomeActivity.transcationData, so it must already be populated
        // before this activity starts.
        coinText.setText(HomeActivity.transcationData.getCoin() + "");

        random = new Random();

        spinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start angle is 0 to 359 degrees, and the end adds 0 to 9999 degrees plus ten
                // full turns. For example, start 90 with to = 500 ends at 4190 degrees, resting at
                // 4190 mod 360 = 230.
                int computerChoice = random.nextInt(360);
                int to = random.nextInt(10000);
                RotateAnimation rotateAnimation = new RotateAnimation(computerChoice, (computerChoice + to) + (360 * 10),
                        spinWheel.getPivotX(), spinWheel.getPivotY());
                rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                rotateAnimation.setFillBefore(true);
                // Keeps the wheel drawn at its final angle so the pixel sampled afterwards shows
                // where it stopped; the next spin begins from its own random start angle, not that
                // resting angle.
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setDuration(5000L);
                rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // Sample the color under the pointer to find the segment the wheel stopped on
                        spinView.invalidate();
                        // Renders spinView into its drawing cache, which captures the wheel as
                        // currently drawn, including the rotation the animation applied.
                        spinView.setDrawingCacheEnabled(true);
                        spinView.buildDrawingCache(true);
                        bitmap = spinView.getDrawingCache();
                        // The sample point is horizontally centred and a quarter of the wheel's
                        // height down, computed from the wheel's size but read from spinView's
                        // bitmap.
                        int pixel = bitmap.getPixel(spinWheel.getWidth() / 2, spinWheel.getHeight() / 4);
                        // Only an exact ARGB match counts; if the pixel equals no entry, no coins
                        // are added and nothing is written.
                        for (int i = 0; i < colorArray.length; i++) {
                            if (pixel == colorArray[i]) {
                                final int coin = colorValue[i];
                                // A zero-coin result still continues below, so the unchanged
                                // balance is saved and the toast reports 0 coins.
                                if (coin == 0) {
                                    loadFbAd();
                                }
                                Log.d("TAG", "Color Match " + pixel + " Pointer " + colorArray[i]);
                                // Updates the shared in-memory balance before the write, so it
                                // stays changed even when the database write fails.
                                HomeActivity.transcationData.setCoin(HomeActivity.transcationData.getCoin() + colorValue[i]);

                                // Replaces the whole record at EarningQuiz/Transaction/<userId>
                                // with the current transaction object.
                                mDatabase.child("EarningQuiz").child("Transaction").child(LoginActivity.profileData.getUserId()).setValue(HomeActivity.transcationData)
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (task.isSuccessful()) {
                                                    // The label is refreshed only after a successful
                                                    // write; on failure the toast shows the exception
                                                    // instead.
                                                    coinText.setText(HomeActivity.transcationData.getCoin() + "");
                                                    Toast.makeText(SpinActivity.this, "Add " + coin + " coins in wallet", Toast.LENGTH_LONG).show();
                                                } else {
                                                    Toast.makeText(SpinActivity.this, "Error " + task.getException(), Toast.LENGTH_LONG).show();
                                                }

                                            }
                                        });

                                // Stops at the first matching colour, so only one segment is paid
                                // per spin.
                                break;
                            } else {
                                Log.d("TAG", "Color pixel " + pixel + " Pointer " + colorArray[i]);
                            }
                        }

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                spinWheel.startAnimation(rotateAnimation);
            }
        });

        adView = (AdView) findViewById(R.id.adView_spin);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("316E549FF0571371ABE381A0EC50327B").build();
        adView.loadAd(adRequest);

        // Prepared here but only loaded by loadInterstitialAd when a Facebook ad fails.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.fullscreen_id));
        mInterstitialAd = new com.facebook.ads.InterstitialAd(this, getResources().getString(R.string.fb_fullScreen_id));
        onLoadingAd = new com.facebook.ads.InterstitialAd(this, getResources().getString(R.string.fb_fullScreen_id));
        // Shows the wait overlay right away and requests the opening Facebook ad.
        setOnLoadingAd();
    }

    /**
     * Fallback path: the ad is shown as soon as it loads, and the overlay is hidden when the ad
     * fails to load or is closed.
     */
    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("316E549FF0571371ABE381A0EC50327B").build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                wait_layout.setVisibility(View.GONE);
                super.onAdFailedToLoad(i);
                Log.d("TAG", "value " + i);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                wait_layout.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Keeps the overlay visible until the Facebook ad loads; on error, control passes to
     * loadInterstitialAd, whose callbacks then hide the overlay.
     */
    public void loadFbAd() {
        wait_layout.setVisibility(View.VISIBLE);
        mInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("TAG", "value " + adError.getErrorMessage());
                loadInterstitialAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Hides the overlay before showing the ad, so it does not remain after the ad is
                // dismissed.
                wait_layout.setVisibility(View.GONE);
                mInterstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        mInterstitialAd.loadAd();
    }

    /**
     * Same flow as loadFbAd, but for the ad shown when the screen opens.
     */
    public void setOnLoadingAd() {
        wait_layout.setVisibility(View.VISIBLE);
        onLoadingAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("TAG", "value " + adError.getErrorMessage());
                loadInterstitialAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                wait_layout.setVisibility(View.GONE);
                onLoadingAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        onLoadingAd.loadAd();
    }
}
