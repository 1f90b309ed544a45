/*
 * Runs a timed four-option quiz round. A background loader delivers a question list through the
 * LoadCallbackQuestionList callbacks, and loadQuestion walks the shuffled list with counter,
 * filling the option views and starting a 12-second countdown. When the countdown ends,
 * checkAnswer compares the touched option's text with the answer, credits coins to a Firebase
 * transaction record on either outcome, and takes a life on a miss. Pressing next runs an
 * interstitial chain whose callbacks load the next question, or show the add-life panel at zero
 * lives. Lives and a per-day count of granted lives are stored in the "question_number"
 * preferences.
 */
package com.renlara.mathquiz;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.renlara.mathquiz.question.LoadCallbackQuestionList;
import com.renlara.mathquiz.question.LoadQuestionListAysnc;
import com.renlara.mathquiz.question.Question;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Random;

public class QuestionActivity extends AppCompatActivity implements LoadCallbackQuestionList {

    /**
     * Rewarded video started by the add-life button; its listener is set once in onCreate.
     */
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Interstitial shown between questions by loadFbAd.
     */
    com.facebook.ads.InterstitialAd mInterstitialAd;
    /**
     * Separate instance with the same placement id, used by videoAd as the life-granting fallback;
     * keeping two instances lets each keep its own listener.
     */
    com.facebook.ads.InterstitialAd mIntersitialAdVideo;


    /**
     * Root reference; checkAnswer overwrites the record at EarningQuiz/Transaction/<userId> under
     * it.
     */
    private DatabaseReference mDatabase;
    RelativeLayout question_layout, result_layout, addlifeLayout;
    /**
     * Loading overlay, shown while ads or questions load and hidden once a question or ad is on
     * screen.
     */
    RelativeLayout wait_layout;
    ImageView right, wrong;
    LinearLayout addLifeBtn;
    SharedPreferences sharedPreferences;
    /**
     * Single editor shared by every life update; commit writes synchronously, so the value is on
     * disk before the next step runs.
     */
    SharedPreferences.Editor editor;
    ProgressBar progressBar;
    TextView option_1, option_2, option_3, option_4, time, questionText;
    ImageButton next, exit;
    /**
     * Set by onQuestionListLoaded and indexed by counter in loadQuestion.
     */
    ArrayList<Question> questionArrayList;
    private InterstitialAd interstitialAd;
    Question currentQuestion;
    /**
     * Text of the last touched option; loadQuestion resets it, so it stays at its reset value if
     * nothing is touched before time runs out.
     */
    String userAnswer = "";
    /**
     * Index of the next question to show. loadQuestion increments it after showing one, and a new
     * list resets it: with 3 questions, indexes 0, 1 and 2 are shown, and at 3 a new list is
     * requested.
     */
    int counter = 0;
    /**
     * Set by each tick and cleared in onFinish; onBackPressed reads it before cancelling.
     */
    boolean isRunning = false;
    CountDownTimer timer;
    /**
     * Captured once, so every day-keyed preference read or written in this activity uses the day
     * it was created.
     */
    Date date;
    /**
     * Count of lives granted by ads on the current day, loaded from the date-keyed preference and
     * bumped by both reward paths.
     */
    int maxLife = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, otherwise the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_question);
        date = new Date();

        question_layout = (RelativeLayout) findViewById(R.id.question_layout);
        result_layout = (RelativeLayout) findViewById(R.id.result_layout);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        option_1 = (TextView) findViewById(R.id.option_1);
        option_2 = (TextView) findViewById(R.id.option_2);
        option_3 = (TextView) findViewById(R.id.option_3);
        option_4 = (TextView) findViewById(R.id.option_4);
        time = (TextView) findViewById(R.id.timer_text);
        questionText = (TextView) findViewById(R.id.question_type);
        option_4.setOnTouchListener(touchListener);
        option_3.setOnTouchListener(touchListener);
        option_2.setOnTouchListener(touchListener);
        option_1.setOnTouchListener(touchListener);
        next = (ImageButton) findViewById(R.id.next);
        next.setOnClickListener(clickListener);

        exit = (ImageButton) findViewById(R.id.exit);
        exit.setOnClickListener(clickListener);

        // Starts the list load on the thread pool; the result comes back through
        // onQuestionListLoaded or onQuestionError.
        new LoadQuestionListAysnc(QuestionActivity.this, "question_list", QuestionActivity.this, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        right = (ImageView) findViewById(R.id.right);
        wrong = (ImageView) findViewById(R.id.wrong);
        sharedPreferences = getSharedPreferences("question_number", 0);
        editor = sharedPreferences.edit();
        wait_layout = (RelativeLayout) findViewById(R.id.wait_layout);
        interstitialAd = new InterstitialAd(QuestionActivity.this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.fullscreen_id));
        mInterstitialAd = new com.facebook.ads.InterstitialAd(this, getResources().getString(R.string.fb_fullScreen_id));
        mIntersitialAdVideo = new com.facebook.ads.InterstitialAd(this, getResources().getString(R.string.fb_fullScreen_id));

        Log.d("TAG", "Value" + HomeActivity.addGkCoin + " " + HomeActivity.payout);
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // The bar runs 0 to 100, and startTimer writes the remaining time as a percentage.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        // The overlay stays until the first question is shown or the zero-life panel replaces it.
        wait_layout.setVisibility(View.VISIBLE);

        addLifeBtn = (LinearLayout) findViewById(R.id.add_life_question);
        addLifeBtn.setOnClickListener(clickListener);
        addlifeLayout = (RelativeLayout) findViewById(R.id.add_life_question_layout);

        // The key is today's date in yyyy-MM-dd form, so a new day starts from the default 0.
        maxLife = sharedPreferences.getInt(android.text.format.DateFormat.format("yyyy-MM-dd", date) + "", 0);

        // The SDK is initialized before the rewarded instance is fetched from it.
        MobileAds.initialize(QuestionActivity.this, getResources().getString(R.string.app_id));
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                // Loading happens only after the add-life button is pressed, so the ad is shown as
                // soon as it arrives.
                wait_layout.setVisibility(View.GONE);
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
                // Play resumes only if lives are above zero by the time the video closes;
                // otherwise the add-life panel stays up.
                if (HomeActivity.life != 0) {
                    loadQuestion();
                    addlifeLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // A rewarded video grants two lives, while the interstitial fallback grants one.
                // Both paths persist "life" and the day counter together.
                HomeActivity.life += 2;
                editor.putInt("life", HomeActivity.life);
                maxLife++;
                editor.putInt(android.text.format.DateFormat.format("yyyy-MM-dd", date) + "", maxLife);
                editor.commit();
                Toast.makeText(QuestionActivity.this, "Two life is added", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                // Falls back to the interstitial path, which grants one life.
                videoAd();
            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });

        // Starting with no lives shows the panel at once; onQuestionListLoaded repeats this check
        // when the list arrives.
        if (HomeActivity.life == 0) {
            addlifeLayout.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Loads the fallback interstitial. The life is granted in onAdLoaded, when the ad is shown,
     * not when it is dismissed. On error the overlay is hidden and the panel stays, so the button
     * can be pressed again.
     */
    public void videoAd() {
        wait_layout.setVisibility(View.VISIBLE);
        mIntersitialAdVideo.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // No life check here, because onAdLoaded has already added one before the ad could
                // be dismissed.
                loadQuestion();
                addlifeLayout.setVisibility(View.GONE);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("TAG", "value " + adError.getErrorMessage());
                wait_layout.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                wait_layout.setVisibility(View.GONE);
                mIntersitialAdVideo.show();
                HomeActivity.life++;
                editor.putInt("life", HomeActivity.life);
                maxLife++;
                editor.putInt(android.text.format.DateFormat.format("yyyy-MM-dd", date) + "", maxLife);
                editor.commit();
                Toast.makeText(QuestionActivity.this, "One life is added", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        mIntersitialAdVideo.loadAd();
    }

    /**
     * First step of the between-question chain. If this interstitial fails, loadInterstitialAd
     * tries the other network, and that network's failure or close also leads to the next
     * question, or to the zero-life panel.
     */
    public void loadFbAd() {
        wait_layout.setVisibility(View.VISIBLE);
        mInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (HomeActivity.life != 0) {
                    loadQuestion();
                } else {
                    addlifeLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(QuestionActivity.this, "You have 0 Life ", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("TAG", "value " + adError.getErrorMessage());
                // Hands off to the second interstitial, so a failed load here still ends in a
                // question or the panel.
                loadInterstitialAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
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
     * Returning true consumes every motion event, and each one re-selects the touched option. The
     * choice can change freely until the timer ends, because checking happens only in onFinish.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (view.getId()) {
                case R.id.option_1:
                    userAnswer = (String) ((TextView) view).getText();
                    // All four are cleared before the touched one is highlighted, so only one
                    // option looks selected.
                    changeOptionBackgroundColor();
                    option_1.setBackgroundColor(getResources().getColor(R.color.selectColor));
                    break;
                case R.id.option_2:
                    userAnswer = (String) ((TextView) view).getText();
                    changeOptionBackgroundColor();
                    option_2.setBackgroundColor(getResources().getColor(R.color.selectColor));
                    break;
                case R.id.option_3:
                    userAnswer = (String) ((TextView) view).getText();
                    changeOptionBackgroundColor();
                    option_3.setBackgroundColor(getResources().getColor(R.color.selectColor));
                    break;
                case R.id.option_4:
                    userAnswer = (String) ((TextView) view).getText();
                    changeOptionBackgroundColor();
                    option_4.setBackgroundColor(getResources().getColor(R.color.selectColor));
                    break;
            }
            return true;
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.add_life_question:
                    loadVideoAd();
                    break;
                // The result screen is swapped back under the overlay; the next question is loaded
                // from the ad callbacks started by loadFbAd, not here.
                case R.id.next:
                    result_layout.setVisibility(View.GONE);
                    question_layout.setVisibility(View.VISIBLE);
                    wait_layout.setVisibility(View.VISIBLE);
                    loadFbAd();
                    break;
                case R.id.exit:
                    // Goes through onBackPressed so the running timer is cancelled too.
                    onBackPressed();
                    break;
            }
        }
    };

    public void changeOptionBackgroundColor() {
        option_1.setBackgroundColor(getResources().getColor(R.color.not_selected));
        option_2.setBackgroundColor(getResources().getColor(R.color.not_selected));
        option_3.setBackgroundColor(getResources().getColor(R.color.not_selected));
        option_4.setBackgroundColor(getResources().getColor(R.color.not_selected));
    }

    /**
     * Loads the second interstitial and shows it as soon as it loads. Failing or closing continues
     * like loadFbAd's dismiss: the next question if lives remain, else the add-life panel.
     */
    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();

                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // The overlay is hidden on failure; on the question path, loadQuestion hides it
                // again after filling the views.
                wait_layout.setVisibility(View.GONE);

                super.onAdFailedToLoad(i);
                if (HomeActivity.life != 0) {
                    loadQuestion();
                } else {
                    addlifeLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(QuestionActivity.this, "You have 0 Life ", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                wait_layout.setVisibility(View.GONE);
                if (HomeActivity.life != 0) {
                    loadQuestion();
                } else {
                    addlifeLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(QuestionActivity.this, "You have 0 Life ", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Shows the overlay and requests the rewarded video; the listener set in onCreate shows it
     * when loaded, or falls back to videoAd.
     */
    public void loadVideoAd() {
        wait_layout.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        mRewardedVideoAd.loadAd(getResources().getString(R.string.video_id), adRequest);

    }

    /**
     * Counts down 12000 ms in 1000 ms ticks. At 6000 ms left the text reads "6" and the bar
     * 6000/12000*100 = 50. Ticks can land slightly early, so 11990 ms shows "11". onFinish is the
     * only caller of checkAnswer.
     */
    public void startTimer() {
        timer = new CountDownTimer(12000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                time.setText(millisUntilFinished / 1000 + "");
                // Multiplying by 1.0f makes the division floating point; integer division would
                // give 0 until the end.
                progressBar.setProgress((int) ((millisUntilFinished * 1.0f / 12000.0f) * 100.0f));
                isRunning = true;
                Log.d("TAG", "Time " + ((millisUntilFinished * 1.0f / 12000.0f) * 100.0f));
            }

            @Override
            public void onFinish() {
                isRunning = false;
                checkAnswer();
            }
        };
        timer.start();
    }

    /**
     * Needs currentQuestion to be set. Both branches add to the in-memory coin total first and
     * then overwrite the whole transaction record: addGkCoin on a match, addAttempt plus a lost
     * life on a miss. Only the toast depends on whether the write succeeded.
     */
    public void checkAnswer() {
        result_layout.setVisibility(View.VISIBLE);
        question_layout.setVisibility(View.GONE);


        if (userAnswer.equals(currentQuestion.answer)) {
            right.setVisibility(View.VISIBLE);
            wrong.setVisibility(View.GONE);
            // Updating memory before the write means later writes carry the running total.
            HomeActivity.transcationData.setCoin(HomeActivity.transcationData.getCoin() + HomeActivity.addGkCoin);
            mDatabase.child("EarningQuiz")
                    .child("Transaction")
                    .child(LoginActivity.profileData.getUserId())
                    .setValue(HomeActivity.transcationData)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                Toast.makeText(QuestionActivity.this, "Add " + HomeActivity.addGkCoin + " coins in wallet", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(QuestionActivity.this, "Error " + task.getException(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        } else {
            // The lost life is committed right away, so it survives leaving the activity.
            HomeActivity.life--;
            right.setVisibility(View.GONE);
            wrong.setVisibility(View.VISIBLE);
            editor.putInt("life", HomeActivity.life);
            editor.commit();

            HomeActivity.transcationData.setCoin(HomeActivity.transcationData.getCoin() + HomeActivity.addAttempt);
            mDatabase.child("EarningQuiz")
                    .child("Transaction")
                    .child(LoginActivity.profileData.getUserId())
                    .setValue(HomeActivity.transcationData)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                Toast.makeText(QuestionActivity.this, "Add " + HomeActivity.addAttempt + " coins in wallet", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(QuestionActivity.this, "Error " + task.getException(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }
    }

    /**
     * Seeding with nanoTime gives a different order on each load. The new list replaces the old
     * one, and play continues only while lives remain.
     */
    @Override
    public void onQuestionListLoaded(ArrayList<Question> questions, String topic) {
        long seed = System.nanoTime();
        Collections.shuffle(questions, new Random(seed));
        questionArrayList = questions;
        // a freshly loaded list starts from its first question
        counter = 0;
        question_layout.setVisibility(View.VISIBLE);
        if (HomeActivity.life != 0) {
            loadQuestion();
        } else {
            wait_layout.setVisibility(View.GONE);
            addlifeLayout.setVisibility(View.VISIBLE);
            Toast.makeText(QuestionActivity.this, "You have 0 Life ", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows one delivered question and starts its timer. Unlike loadQuestion, it leaves counter
     * and userAnswer as they are.
     */
    @Override
    public void onQuestionLoaded(Question question) {
        question_layout.setVisibility(View.VISIBLE);
        currentQuestion = question;
        questionText.setText(currentQuestion.question_value);
        option_1.setText(currentQuestion.option_1);
        option_2.setText(currentQuestion.option_2);
        option_3.setText(currentQuestion.option_3);
        option_4.setText(currentQuestion.option_4);

        wait_layout.setVisibility(View.GONE);
        startTimer();
    }

    /**
     * Clears the selection before the UI-thread step. Within range, it shows
     * questionArrayList[counter] and advances counter. At the end, it requests a fresh list;
     * onQuestionListLoaded then resets counter to 0 and calls back here.
     */
    public void loadQuestion() {
        changeOptionBackgroundColor();
        userAnswer = "";
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (counter < questionArrayList.size()) {
                    currentQuestion = questionArrayList.get(counter);
                    questionText.setText(currentQuestion.question_value);
                    option_1.setText(currentQuestion.option_1);
                    option_2.setText(currentQuestion.option_2);
                    option_3.setText(currentQuestion.option_3);
                    option_4.setText(currentQuestion.option_4);
                    startTimer();
                    wait_layout.setVisibility(View.GONE);
                    counter++;
                } else {
                    // The overlay shown by the next press stays visible until the new list's
                    // callback shows a question.
                    new LoadQuestionListAysnc(QuestionActivity.this, "question_list", QuestionActivity.this, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });

    }

    @Override
    public void onQuestionError() {
        // Posted to the UI thread because it shows a toast and leaves the activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(QuestionActivity.this, "No Question Available", Toast.LENGTH_LONG).show();
                QuestionActivity.this.onBackPressed();
            }
        });

    }

    /**
     * The timer is cancelled after leaving, so its onFinish cannot run checkAnswer on a closed
     * screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (isRunning && timer != null) {
            timer.cancel();
        }
    }

    /**
     * Cancels whatever the last timer was, without checking isRunning; cancelling one that has
     * already finished does nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }
}
