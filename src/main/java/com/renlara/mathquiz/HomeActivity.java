/*
 * Home screen that sends taps to the quiz, game, spin and wallet screens, and keeps the player's
 * lives, coins and referral state in step with a Firebase realtime database. onCreate wires the
 * views, attaches a root database listener whose snapshots feed readDataBase, shows a startup
 * interstitial, and starts two Volley requests: one for notifications and the version check, one
 * for per-country coin values. Database writes go through a Handler keyed by message codes 0, 1
 * and 2, and each message first detaches the listener held in valueEventListener. Lives are earned
 * through a rewarded video, with a Facebook interstitial as fallback, and capped per day by a
 * SharedPreferences counter keyed by the date.
 */
package com.renlara.mathquiz;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renlara.mathquiz.database.ProfileData;
import com.renlara.mathquiz.database.ReferData;
import com.renlara.mathquiz.database.TranscationData;

import java.security.SecureRandom;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RewardedVideoAdListener so the callbacks near the end handle the lifecycle of
 * mRewardedVideoAd, which is bound to this activity in onCreate.
 */
public class HomeActivity extends AppCompatActivity implements RewardedVideoAdListener {

    LinearLayout game_option, gk_option, wallet_option, spinOption, addLife, notificationLayout, math_quiz, weekly_contest;
    RelativeLayout welcomeScreen, referLayout;

    /**
     * Set true in onCreate and not cleared in this class; both database listeners check it before
     * doing anything.
     */
    boolean isHomeActivity = false;
    /**
     * Read from the "isWelcome" preference, which is true only until the first launch writes
     * false.
     */
    boolean isWelcomeScreen = true;
    /**
     * Referral record found for a code the user typed; putReferCode fills it, and handler message
     * 0 dereferences it, so it must be non-null before code 0 is sent.
     */
    ReferData enterReferData = null;


    /**
     * Transaction record for the current user, re-read on each snapshot or created with zeros when
     * absent; handler message 2 writes it back under Transaction/<userId>.
     */
    public static TranscationData transcationData;

    /**
     * Defaults that getCoinValue overwrites (except addAttempt) when the server lists the device's
     * network country; public static, so any class can read them.
     */
    public static int addMathCoin = 4,
            addGkCoin = 4,
            addAttempt = 1;

    /**
     * payout is replaced by the server value for a matching country; minPayout is not changed in
     * this class.
     */
    public static double payout = 0.2, minPayout = 1;


    TextView lifeText, notificationText, referExit, referSub;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Current life count, loaded from the "life" preference (5 when unset), raised by one per ad
     * reward and persisted under the same key.
     */
    public static int life = 0;
    /**
     * Lives earned today, read from the preference whose key is today's date as yyyy-MM-dd; the
     * add_life button is refused once it reaches 15.
     */
    int maxLife;
    public static boolean isFirstPayout = false;
    ImageButton closeHelp;
    EditText referEditText;

    RelativeLayout waitLayout;

    public UtilClass utilClass;

    /**
     * Captured once in onCreate, so the daily key stays fixed for the life of the activity even
     * across midnight.
     */
    Date date;
    String version;
    /**
     * Stays 0 if the package lookup fails; getNotification compares it with the server's
     * versionCode.
     */
    int versionCode;

    /**
     * ISO code of the registered network's country, matched case-insensitively against server
     * entries in getCoinValue.
     */
    String country;

    /*FIREBASE CODE*/
    private DatabaseReference mDatabase;
    /**
     * Starts as the persistent root listener; putReferCode reassigns it to a one-shot listener,
     * and the handler's removeEventListener call passes whatever this field holds at that moment.
     */
    ValueEventListener valueEventListener;

    RandomString tickets;

    /* Facebook Ad*/
    com.facebook.ads.InterstitialAd mInterstitialAd;
    /**
     * Two interstitials on the same placement id: onLoadingAd is shown at startup, mInterstitialAd
     * is used by loadFbAd when the rewarded video fails.
     */
    com.facebook.ads.InterstitialAd onLoadingAd;
    /* Google Admob AD*/
    private InterstitialAd interstitialAd;
    AdView adView;
    private RewardedVideoAd mRewardedVideoAd;



    /**
     * Created in onCreate on the UI thread, so messages run on the main looper in the order sent;
     * code 0 writes the entered referral, 1 writes the user's own referral and marks the profile
     * done, 2 writes the transaction.
     */
    Handler handler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_home);

        // Set before the database listener is attached so the first snapshot is processed rather
        // than ignored.
        isHomeActivity = true;



        welcomeScreen = findViewById(R.id.welcome_screen);


        gk_option = (LinearLayout) findViewById(R.id.gk_option);
        gk_option.setOnClickListener(clickListener);
        math_quiz = (LinearLayout) findViewById(R.id.math_quiz);
        math_quiz.setOnClickListener(clickListener);
        wallet_option = (LinearLayout) findViewById(R.id.wallet_option);
        wallet_option.setOnClickListener(clickListener);
        weekly_contest = (LinearLayout) findViewById(R.id.weekly_contest);
        weekly_contest.setOnClickListener(clickListener);

        spinOption = (LinearLayout) findViewById(R.id.spin_option);
        spinOption.setOnClickListener(clickListener);
        closeHelp = (ImageButton) findViewById(R.id.back_btn_help);
        closeHelp.setOnClickListener(clickListener);
        game_option = (LinearLayout) findViewById(R.id.game_option);
        game_option.setOnClickListener(clickListener);
        waitLayout = (RelativeLayout) findViewById(R.id.wait_layout_home);

        /*REFER DESIGN METHOD */
        referLayout = (RelativeLayout) findViewById(R.id.referLayout);
        referEditText = (EditText) findViewById(R.id.refer_edit);
        referExit = (TextView) findViewById(R.id.refer_exit);
        referSub = (TextView) findViewById(R.id.refer_submit);
        referSub.setOnClickListener(clickListener);
        referExit.setOnClickListener(clickListener);

        // Supplies isNetworkConnected, which both database listeners call before reading a
        // snapshot.
        utilClass = new UtilClass(HomeActivity.this);


        date = new Date();

        // Persistent listener: fires once when attached and again on every change, loading data
        // only while online.
        valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (isHomeActivity) {
                    if (utilClass.isNetworkConnected()) {
                        readDataBase(dataSnapshot);
                    } else {
                        Toast.makeText(HomeActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };


        // Attached at the database root, so each snapshot covers every child and a change anywhere
        // re-runs readDataBase.
        mDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabase.addValueEventListener(valueEventListener);

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The "question_number" file holds life, isWelcome, isFirstPayout and one life counter per
        // date.
        sharedPreferences = getSharedPreferences("question_number", MODE_PRIVATE);
        isFirstPayout = sharedPreferences.getBoolean("isFirstPayout", true);
        /*NORMAL SETTING*/
        notificationLayout = (LinearLayout) findViewById(R.id.notification_layout);
        notificationText = (TextView) findViewById(R.id.notification_view);
        // Can run before the profile is loaded; while LoginActivity.profileData is null the
        // per-user match in the response is skipped.
        getNotification();

        LoginActivity.isLoginActivity = false;
        editor = sharedPreferences.edit();
        life = sharedPreferences.getInt("life", 5);

        isWelcomeScreen = sharedPreferences.getBoolean("isWelcome", true);
        // On first launch the welcome overlay is shown and false is committed synchronously, so it
        // appears only once.
        if (isWelcomeScreen) {
            welcomeScreen.setVisibility(View.VISIBLE);
            editor.putBoolean("isWelcome", false);
            editor.commit();

            Toast.makeText(HomeActivity.this, "Press Back Button ", Toast.LENGTH_SHORT).show();

        }


        lifeText = (TextView) findViewById(R.id.life_text);
        lifeText.setText("" + life);
        // A date with no entry yet yields 0, which is how the 15-life cap resets each day.
        maxLife = sharedPreferences.getInt("" + android.text.format.DateFormat.format("yyyy-MM-dd", date), 0);
        addLife = (LinearLayout) findViewById(R.id.add_life);
        addLife.setOnClickListener(clickListener);


        /*FB ADS SETTING*/
        mInterstitialAd = new com.facebook.ads.InterstitialAd(this, getResources().getString(R.string.fb_fullScreen_id));
        onLoadingAd = new com.facebook.ads.InterstitialAd(this, getResources().getString(R.string.fb_fullScreen_id));

        /*ADMOB AD SETTING*/
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.fullscreen_id));
        // Must follow setAdUnitId, because its error path falls back to loadInterstitialAd on
        // interstitialAd; it also shows waitLayout until an ad loads or fails.
        setOnLoadingAd();

        MobileAds.initialize(this, getResources().getString(R.string.app_id));
        adView = (AdView) findViewById(R.id.adView_home);
        // Banner is requested once here with a registered test device id and is not reloaded
        // later.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("316E549FF0571371ABE381A0EC50327B").build();
        adView.loadAd(adRequest);


        // The rewarded video instance reports to this activity; loadVideoAd starts it.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);


        /*APP VERSION*/
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        /*RANDOM TICKET GENERATOR*/
        String symbols = "0123456789ACEFGHJKLMNPQRUVWXYabcdefhijkprstuvwx";
        tickets = new RandomString(23, new SecureRandom(), symbols);

        /*COUNTRY TELEPHONY MANAGER*/

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Read once; getCoinValue runs later and compares server entries against it.
        country = tm.getNetworkCountryIso();


        // Each message first removes valueEventListener, because readDataBase sends codes 1 and 2
        // whose writes would otherwise fire the root listener again and repeat the same writes.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Dereferences LoginActivity.profileData, so every code needs the profile loaded
                // before it is sent.
                Log.d("Refer", "handler " + LoginActivity.profileData.getUserId());

                mDatabase.removeEventListener(valueEventListener);
                // Code 0 stores enterReferData under ReferData/<its referID>; the toast is shown
                // from the completion callback.
                if (msg.what == 0) {
                    mDatabase.child("EarningQuiz").child("ReferData").child(enterReferData.getReferID()).setValue(enterReferData)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {

                                    Toast.makeText(HomeActivity.this, "Code Applied", Toast.LENGTH_SHORT).show();
                                }
                            });
                }

                // Code 1 stores the user's own referral record, whose balance readDataBase has
                // just reset to 0, then marks the profile done.
                if (msg.what == 1) {
                    mDatabase.child("EarningQuiz").child("ReferData").child(LoginActivity.referData.getReferID()).setValue(LoginActivity.referData)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {

                                }
                            });

                    doneProfileData();
                }

                // Code 2 stores transcationData under Transaction/<userId> of the current profile.
                if(msg.what==2){
                    mDatabase.child("EarningQuiz").child("Transaction").child(LoginActivity.profileData.getUserId())
                            .setValue(transcationData).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {

                        }
                    });
                }
            }
        };



        /*GET COIN VALUES*/
        getCoinValue();


    }

    /**
     * Loads profile and referral once into LoginActivity's static fields, reloads the transaction
     * on every snapshot, and moves any referral balance into coins. Example: coin 50 and balance
     * 100 give coin 150 and balance 0, then messages 1 and 2 persist both records.
     */
    public void readDataBase(DataSnapshot dataSnapshot){
        if (dataSnapshot != null) {

            // Only the first snapshot fills these; later snapshots reuse the cached objects. The
            // referral lookup uses the profile's referId, so the profile must exist at
            // ProfileData/<userUid>.
            if (LoginActivity.profileData == null) {
                LoginActivity.profileData = dataSnapshot.child("EarningQuiz").child("ProfileData")
                        .child(LoginActivity.userUid).getValue(ProfileData.class);
                LoginActivity.referData = dataSnapshot.child("EarningQuiz").child("ReferData").
                        child(LoginActivity.profileData.getReferId()).getValue(ReferData.class);
            }


            // The refer entry panel appears until the profile's done flag is set by a submit or an
            // exit.
            if (!LoginActivity.profileData.isDone()) {
                referLayout.setVisibility(View.VISIBLE);
            }
            transcationData = dataSnapshot.child("EarningQuiz").child("Transaction").
                    child(LoginActivity.profileData.getUserId()).getValue(TranscationData.class);

        }


        // No record under Transaction/<userId> yields a new one for the user id with the other
        // three constructor arguments set to 0.
        if(transcationData==null){
            transcationData = new TranscationData(LoginActivity.profileData.getUserId(),0,
                    0,0);
        }

        // Only the toast depends on the balance; the add, reset and writes run every time, and
        // adding 0 leaves the coin count unchanged.
        if (LoginActivity.referData.getBalance() != 0) {
            Toast.makeText(HomeActivity.this, "Refer Reward " + LoginActivity.referData.getBalance(), Toast.LENGTH_SHORT).show();
        }
            transcationData.setCoin(transcationData.getCoin()+LoginActivity.referData.getBalance());
            LoginActivity.referData.setBalance(0);
            // Code 1 is queued before code 2 and the main looper handles them in that order.
            handler.sendEmptyMessage(1);
            handler.sendEmptyMessage(2);

    }

    /**
     * AdMob fallback for the startup ad: shows as soon as it loads and hides waitLayout when it
     * fails or is closed.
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
                waitLayout.setVisibility(View.GONE);
                super.onAdFailedToLoad(i);
                Log.d("TAG", "value " + i);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                waitLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Startup ad flow: waitLayout stays visible until the Facebook ad loads and is shown, or until
     * the AdMob fallback finishes.
     */
    public void setOnLoadingAd() {
        waitLayout.setVisibility(View.VISIBLE);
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
                // On a Facebook error waitLayout is left visible; loadInterstitialAd hides it once
                // AdMob fails or its ad is closed.
                loadInterstitialAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                waitLayout.setVisibility(View.GONE);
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

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the count when returning, since life is static and can change while another
        // screen is in front.
        lifeText.setText("" + life);

    }

    /**
     * A single listener serves every clickable view and branches on the view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener(
    ) {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.weekly_contest:
                    // Shows the user's own referral code rather than opening another screen.
                    referCodeDailog();

                    break;
                case R.id.math_quiz:
                    Intent mathIntent = new Intent(HomeActivity.this, MathActivity.class);
                    startActivity(mathIntent);

                    break;
                case R.id.gk_option:
                    Intent gkIntent = new Intent(HomeActivity.this, QuestionActivity.class);
                    startActivity(gkIntent);

                    break;
                case R.id.wallet_option:
                    Intent walletIntent = new Intent(HomeActivity.this, WalletActivity.class);
                    startActivity(walletIntent);

                    break;

                case R.id.spin_option:
                    Intent spinIntent = new Intent(HomeActivity.this, SpinActivity.class);
                    startActivity(spinIntent);

                    break;
                case R.id.refer_submit:
                    // Empty input is refused; anything else is looked up by putReferCode, which
                    // uppercases it first.
                    if (!referEditText.getText().toString().equals("")) {
                        putReferCode(referEditText.getText().toString());
                    } else {
                        Toast.makeText(HomeActivity.this, "Please valid code ", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.refer_exit:
                    // Exiting also marks the profile done, so readDataBase stops showing the panel
                    // on later snapshots.
                    referLayout.setVisibility(View.GONE);
                    doneProfileData();
                    break;

                case R.id.back_btn_help:
                    if (welcomeScreen.isShown()) {
                        welcomeScreen.setVisibility(View.GONE);
                    }
                    break;
                case R.id.game_option:
                    Intent game = new Intent(HomeActivity.this, GameActivity.class);
                    startActivity(game);
                    break;
                case R.id.add_life:
                    // Example: with 14 lives earned today another ad is loaded; after that reward
                    // the counter is 15 and further taps only show the toast.
                    if (maxLife < 15) {
                        loadVideoAd();
                    } else {
                        Toast.makeText(HomeActivity.this, "Only 15 life can Earn in One Day", Toast.LENGTH_SHORT).show();
                    }

                    break;
            }
        }
    };


    /**
     * Sets the done flag and rewrites the whole profile under ProfileData/<userId>.
     */
    public void doneProfileData() {
        LoginActivity.profileData.setDone(true);
        mDatabase.child("EarningQuiz").child("ProfileData").
                child(LoginActivity.profileData.getUserId()).setValue(LoginActivity.profileData).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {

            }
        });
    }

    /**
     * Fallback reward path used when the rewarded video fails to load: the life is granted as soon
     * as the interstitial loads and is shown, not on dismissal.
     */
    public void loadFbAd() {
        waitLayout.setVisibility(View.VISIBLE);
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
                waitLayout.setVisibility(View.GONE);
                Toast.makeText(HomeActivity.this, "Please Try Again", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                waitLayout.setVisibility(View.GONE);
                mInterstitialAd.show();
                life++;
                lifeText.setText("" + life);
                editor.putInt("life", life);
                // Raises today's counter in step with life and commits both, so the daily cap
                // counts this reward too.
                maxLife = maxLife + 1;
                editor.putInt("" + android.text.format.DateFormat.format("yyyy-MM-dd", date), maxLife);
                editor.commit();

                Toast.makeText(HomeActivity.this, "One life is added", Toast.LENGTH_SHORT).show();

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
     * waitLayout stays visible until onRewardedVideoAdLoaded shows the video, or until failure
     * hands over to loadFbAd.
     */
    public void loadVideoAd() {
        waitLayout.setVisibility(View.VISIBLE);
        mRewardedVideoAd.loadAd(getResources().getString(R.string.video_id),
                new AdRequest.Builder().build());
    }

    /**
     * Fetches a JSON object with a "notification" array; an entry whose userid matches the current
     * user (ignoring case) shows its "value", and each entry's versionCode is compared with the
     * installed one.
     */
    public void getNotification() {


        RequestQueue requestQueue = Volley.newRequestQueue(HomeActivity.this);

        JsonObjectRequest json = new JsonObjectRequest(getResources().getString(R.string.noti_url), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // Declared outside the loop, so the last versionCode seen carries over to
                    // later entries that have none.
                    int newVersionCode = 0;
                    JSONArray jsonArray = response.getJSONArray("notification");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String userid = jsonObject.getString("userid");
                        if (LoginActivity.profileData != null) {

                            if (userid.equalsIgnoreCase(LoginActivity.profileData.getUserId())) {

                                notificationLayout.setVisibility(View.VISIBLE);
                                notificationText.setText(jsonObject.getString("value"));

                            }


                        }

                        if(jsonObject.has("versionCode")) {
                            newVersionCode = jsonObject.getInt("versionCode");
                        }
                        // Any difference, higher or lower, opens the update dialog, once for each
                        // entry where the codes differ.
                        if(newVersionCode!=versionCode) {
                            updateAlertBox();
                        }


                    }


                } catch (JSONException e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        requestQueue.add(json);
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap; its only button sends the user to
     * this app's store page.
     */
    public void updateAlertBox(){
        new AlertDialog.Builder(HomeActivity.this).setTitle("Alert").setCancelable(false)
                .setMessage("Check New Version").setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                selectAppPackage(getPackageName());
            }
        }).show();
    }

    /**
     * Opens the store app's listing first and falls back to the store's web page when no app
     * handles the market scheme; NO_HISTORY keeps the store screen out of the back stack, and the
     * document flags open it in a separate task.
     */
    public void selectAppPackage(String packageName) {
        final Uri uri = Uri.parse("market://details?id=" + packageName);
        final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
                            + packageName)
                    )
            );
        }
    }

    /**
     * Part of the loadVideoAd flow: hide the wait overlay and play the video as soon as it is
     * ready.
     */
    @Override
    public void onRewardedVideoAdLoaded() {
        waitLayout.setVisibility(View.GONE);
        mRewardedVideoAd.show();
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.d("TAG", "onAdclosed");
    }

    /**
     * Same reward as the Facebook path: one more life and one more for today's counter, both
     * committed to preferences.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        life++;
        lifeText.setText("" + life);
        editor.putInt("life", life);
        maxLife = maxLife + 1;
        editor.putInt("" + android.text.format.DateFormat.format("yyyy-MM-dd", date), maxLife);
        editor.commit();

        Toast.makeText(HomeActivity.this, "One life is added", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    /**
     * A failed video load hands over to the Facebook interstitial, which grants the life itself.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        loadFbAd();
    }

    @Override
    public void onRewardedVideoCompleted() {
        Log.d("TAG", "onComplete");

    }

    @Override
    public void onBackPressed() {
        // Back first closes the welcome overlay; only when it is hidden does back leave the
        // activity.
        if (welcomeScreen.isShown()) {
            welcomeScreen.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reads the whole database once, looks up the uppercased code under ReferData, and rejects the
     * user's own code. Example: if that record holds balance 0, it becomes 100 and code 0 writes
     * it, so the owner's next readDataBase adds 100 coins.
     */
    public void putReferCode(final String referCode) {

        valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (isHomeActivity) {
                    if (utilClass.isNetworkConnected()) {
                        enterReferData = dataSnapshot.child("EarningQuiz").child("ReferData")
                                .child(referCode.toUpperCase()).getValue(ReferData.class);
                        if (enterReferData != null) {
                            // The user's own code is ignored with no message, and the panel stays
                            // open.
                            if (!enterReferData.getReferID().equalsIgnoreCase(LoginActivity.referData.getReferID())) {
                                enterReferData.setBalance(enterReferData.getBalance() + 100);
                                handler.sendEmptyMessage(0);
                                referLayout.setVisibility(View.GONE);

                            }

                        } else {
                            Toast.makeText(HomeActivity.this, "Enter Valid Code", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(HomeActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        mDatabase.addListenerForSingleValueEvent(valueEventListener);


    }

    public void referCodeDailog() {
        // Shows the current user's own referID; the Ok button only dismisses the dialog.
        View alertLayout = getLayoutInflater().inflate(R.layout.refer_layout, null);
        TextView referTextView = (TextView) alertLayout.findViewById(R.id.refer_dialog_text);
        referTextView.setText(LoginActivity.referData.getReferID());

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Refer Code");
        alert.setView(alertLayout);
        alert.setCancelable(false);
        alert.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog dialog = alert.create();
        dialog.show();
    }

    /**
     * Fetches a JSON object with a "coin" array; each entry whose country matches the device's
     * overwrites addGkCoin, addMathCoin and payout, so a later matching entry wins and no match
     * keeps the defaults.
     */
    public void getCoinValue() {
        RequestQueue requestQueue = Volley.newRequestQueue(HomeActivity.this);

        JsonObjectRequest json = new JsonObjectRequest(getResources().getString(R.string.coin_url), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    JSONArray jsonArray = response.getJSONArray("coin");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String countryJson = jsonObject.getString("country");
                        // A JSON error stops the loop but keeps any values already assigned from
                        // earlier entries.
                        if (countryJson.equalsIgnoreCase(country)) {
                            addGkCoin = jsonObject.getInt("gk_coin");
                            addMathCoin = jsonObject.getInt("math_coin");
                            payout = jsonObject.getDouble("payout");
                        }
                    }



                } catch (JSONException e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        requestQueue.add(json);
    }

}
