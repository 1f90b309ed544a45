/*
 * Runs a timed multiple-choice math quiz. A question list is loaded in the background, shuffled,
 * and shown one question at a time with a six-second countdown, after which the chosen option is
 * checked against the answer. Scoring changes the static lives and coin data held in HomeActivity,
 * saves lives to SharedPreferences and writes the coin data to Firebase. Between questions the
 * Next button shows a Facebook interstitial, falling back to an AdMob one on error, and each ad
 * outcome then loads the next question if lives remain or shows the add-life panel. The add-life
 * button plays a rewarded video that grants one life and records a per-day count.
 */
package com.renlara.mathquiz;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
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

/**
 * Implements LoadCallbackQuestionList so LoadQuestionListAysnc can deliver its results to
 * onQuestionListLoaded, onQuestionLoaded or onQuestionError.
 */
public class MathActivity extends AppCompatActivity implements LoadCallbackQuestionList {
    TextView option_1, option_2, option_3, option_4, time, questionText;
    ProgressBar progressBar;
    ImageButton next;
    ImageButton exit;
    RelativeLayout result_layout, math_layout, wait_layout;
    ImageView right, wrong;
    ArrayList<Question> questionArrayList;
    Question currentQuestion;
    /**
     * Text of the last touched option; loadQuestion resets it to "", so if nothing is tapped
     * before the timer ends, "" is compared with the answer and the question counts as wrong.
     */
    String userAnswer = "";
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    CountDownTimer timer;
    /**
     * Index of the next question to show in questionArrayList; set back to 0 whenever a new list
     * arrives.
     */
    int counter = 0;
    com.facebook.ads.InterstitialAd mInterstitialAd;
    /**
     * Set true on every timer tick and false when the countdown finishes; onBackPressed cancels
     * the timer only while this is true.
     */
    boolean isRunning = false;
    private InterstitialAd interstitialAd;
    private RewardedVideoAd mRewardedVideoAd;
    private DatabaseReference mDatabase;
    LinearLayout addLifeBtn;
    RelativeLayout addlifeLayout;
    /**
     * Number of lives earned from rewarded videos on the current day, saved under a key made from
     * the date formatted as yyyy-MM-dd.
     */
    int maxLife = 0;
    /**
     * Captured once in onCreate, so every read and write of the per-day key uses the day the
     * activity was created.
     */
    Date date;

    /**
     * Runs for every touch event, including down, move and up, and returns true to consume it. It
     * stores the touched option's text, resets all four backgrounds, and then highlights only the
     * touched view.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()) {
                case R.id.option_1:
                    userAnswer = (String) ((TextView) v).getText();
                    changeOptionBackgroundColor();
                    option_1.setBackground(ContextCompat.getDrawable(MathActivity.this, R.drawable.quiz_option_selected));
                    break;
                case R.id.option_2:
                    userAnswer = (String) ((TextView) v).getText();
                    changeOptionBackgroundColor();
                    option_2.setBackground(ContextCompat.getDrawable(MathActivity.this, R.drawable.quiz_option_selected));
                    break;
                case R.id.option_3:
                    userAnswer = (String) ((TextView) v).getText();
                    changeOptionBackgroundColor();
                    option_3.setBackground(ContextCompat.getDrawable(MathActivity.this, R.drawable.quiz_option_selected));
                    break;
                case R.id.option_4:
                    userAnswer = (String) ((TextView) v).getText();
                    changeOptionBackgroundColor();
                    option_4.setBackground(ContextCompat.getDrawable(MathActivity.this, R.drawable.quiz_option_selected));
                    break;
            }
            return true;
        }
    };
    /**
     * Next hides the result, shows the quiz behind the wait overlay and starts the ad chain that
     * ends in loadQuestion. Exit behaves like Back, and add-life requests a rewarded video.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.next:
                    result_layout.setVisibility(View.GONE);
                    math_layout.setVisibility(View.VISIBLE);
                    wait_layout.setVisibility(View.VISIBLE);
                    loadFbAd();
                    break;
                case R.id.exit:
                    onBackPressed();
                    break;
                case R.id.add_life_math:
                    loadVideoAd();
                    break;

            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these calls come first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_math);
        date = new Date();

        math_layout = findViewById(R.id.math_layout);
        result_layout = findViewById(R.id.result_layout);
        progressBar = findViewById(R.id.progress_bar);

        option_1 = findViewById(R.id.option_1);
        option_2 = findViewById(R.id.option_2);
        option_3 = findViewById(R.id.option_3);
        option_4 = findViewById(R.id.option_4);
        time = findViewById(R.id.timer_text);
        questionText = findViewById(R.id.question_type);

        option_4.setOnTouchListener(touchListener);
        option_3.setOnTouchListener(touchListener);
        option_2.setOnTouchListener(touchListener);
        option_1.setOnTouchListener(touchListener);

        next = findViewById(R.id.next);
        next.setOnClickListener(clickListener);
        exit = findViewById(R.id.exit);
        exit.setOnClickListener(clickListener);
        // Starts loading the question list on the thread-pool executor; the result comes back
        // later through one of the three callbacks below.
        new LoadQuestionListAysnc(this,
                "question_list", this, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        right = findViewById(R.id.right);
        wrong = findViewById(R.id.wrong);
        // This preference file holds both the "life" count and the per-day reward counts.
        sharedPreferences = getSharedPreferences("question_number", MODE_PRIVATE);
        editor = sharedPreferences.edit();

        wait_layout = findViewById(R.id.wait_layout);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(this.getResources().getString(R.string.fullscreen_id));
        mInterstitialAd = new com.facebook.ads.InterstitialAd(this, getResources().getString(R.string.fb_fullScreen_id));
        mDatabase = FirebaseDatabase.getInstance().getReference();
        progressBar.setProgress(0);
        progressBar.setMax(100);
        wait_layout.setVisibility(View.VISIBLE);

        addLifeBtn = findViewById(R.id.add_life_math);
        addLifeBtn.setOnClickListener(clickListener);
        addlifeLayout = findViewById(R.id.add_life_math_layout);
        // The lookup key is today's date as yyyy-MM-dd, and a day with no entry yet reads as 0.
        maxLife = sharedPreferences.getInt("" + android.text.format.DateFormat.format("yyyy-MM-dd", date), 0);


        MobileAds.initialize(this, getResources().getString(R.string.app_id));
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // loadVideoAd only requests the video; this listener shows it once loaded, grants the life
        // in onRewarded and resumes the quiz when the video is closed.
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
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
                // Closing the video resumes the quiz only when lives are non-zero, so closing it
                // without the reward while at zero lives keeps the add-life panel showing.
                if (HomeActivity.life != 0) {
                    loadQuestion();
                    addlifeLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {

                // Adds one life and one to today's reward count, and stores both in the same
                // commit so the saved values change together.
                HomeActivity.life++;
                editor.putInt("life", HomeActivity.life);
                maxLife++;
                editor.putInt("" + android.text.format.DateFormat.format("yyyy-MM-dd", date), maxLife);
                editor.commit();
                Toast.makeText(MathActivity.this, "One life is added", Toast.LENGTH_SHORT).show();


            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                // On a load failure only the wait overlay is hidden; lives stay unchanged and the
                // add-life panel stays as it was.
                wait_layout.setVisibility(View.GONE);
            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });
        // When the screen opens with zero lives, the add-life panel shows at once;
        // onQuestionListLoaded also checks lives before showing a question.
        if (HomeActivity.life == 0) {
            addlifeLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * AdMob fallback used when the Facebook interstitial errors. It shows the ad as soon as it
     * loads, and both failure and close lead to the same lives check as the Facebook path.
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
                // A failed fallback ad must still move the quiz on, otherwise the wait overlay
                // would stay up with no question showing.
                wait_layout.setVisibility(View.GONE);
                super.onAdFailedToLoad(i);
                Log.d("TAG", "value " + i);
                if (HomeActivity.life != 0) {
                    loadQuestion();
                } else {
                    addlifeLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(MathActivity.this, "You have 0 Life ", Toast.LENGTH_LONG).show();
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
                    Toast.makeText(MathActivity.this, "You have 0 Life ", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * First step after Next. The overlay stays visible until the ad loads or fails, and the next
     * question loads only after the ad is dismissed.
     */
    public void loadFbAd() {
        wait_layout.setVisibility(View.VISIBLE);
        mInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                wait_layout.setVisibility(View.GONE);
                if (HomeActivity.life != 0) {
                    loadQuestion();
                } else {
                    addlifeLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(MathActivity.this, "You have 0 Life ", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("TAG", "value " + adError.getErrorMessage());
                // A Facebook error hands over to the AdMob interstitial rather than loading the
                // question directly.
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
     * Puts every option back to the unselected drawable; used both before highlighting a new
     * choice and when a new question is shown.
     */
    public void changeOptionBackgroundColor() {
        option_1.setBackground(ContextCompat.getDrawable(this, R.drawable.quiz_option));
        option_2.setBackground(ContextCompat.getDrawable(this, R.drawable.quiz_option));
        option_3.setBackground(ContextCompat.getDrawable(this, R.drawable.quiz_option));
        option_4.setBackground(ContextCompat.getDrawable(this, R.drawable.quiz_option));
    }

    /**
     * Shows the wait overlay while the rewarded video loads; the listener set in onCreate hides it
     * on load or failure.
     */
    public void loadVideoAd() {
        wait_layout.setVisibility(View.VISIBLE);
        mRewardedVideoAd.loadAd(this.getResources().getString(R.string.video_id), new AdRequest.Builder().build());
    }

    public void startTimer() {
        // Six seconds with one-second ticks. At 4000 ms left, the label shows 4 and the progress
        // is 4000/6000*100 = 66.67, cast to 66.
        timer = new CountDownTimer(6000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                time.setText(millisUntilFinished / 1000 + "");
                progressBar.setProgress((int) ((millisUntilFinished * 1.0f) / 6000 * 100));
                isRunning = true;
                Log.d("TAG", "Time " + (millisUntilFinished * 1.0f) / 6000 * 100);
            }

            @Override
            public void onFinish() {
                // The answer is judged only when the countdown ends, so tapping an option can
                // still change the choice until then.
                checkAnswer();
                isRunning = false;
            }
        };
        timer.start();
    }

    /**
     * Shows the result layout and awards coins either way: addMathCoin for a match, or addAttempt
     * plus the loss of one life otherwise. The whole transaction object is then written to
     * Firebase.
     */
    public void checkAnswer() {
        result_layout.setVisibility(View.VISIBLE);
        math_layout.setVisibility(View.GONE);
        if (userAnswer.equals(currentQuestion.answer)) {
            right.setVisibility(View.VISIBLE);
            wrong.setVisibility(View.GONE);
            HomeActivity.transcationData.setCoin(HomeActivity.transcationData.getCoin() + HomeActivity.addMathCoin);
            // setValue replaces the stored object at EarningQuiz/Transaction/<userId> with the
            // in-memory transcationData, and the toast reports whether that write succeeded.
            mDatabase.child("EarningQuiz").child("Transaction").child(LoginActivity.profileData.getUserId()).setValue(HomeActivity.transcationData).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        Toast.makeText(MathActivity.this, "Add " + HomeActivity.addMathCoin + " coins in wallet", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(MathActivity.this, "Error " + task.getException(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            // The lower life count is saved at once with commit, so the Next flow and later
            // screens read the updated value.
            HomeActivity.life--;
            right.setVisibility(View.GONE);
            wrong.setVisibility(View.VISIBLE);
            editor.putInt("life", HomeActivity.life);
            editor.commit();
            HomeActivity.transcationData.setCoin(HomeActivity.transcationData.getCoin() + HomeActivity.addAttempt);
            mDatabase.child("EarningQuiz").child("Transaction").child(LoginActivity.profileData.getUserId()).setValue(HomeActivity.transcationData).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        Toast.makeText(MathActivity.this, "Add " + HomeActivity.addAttempt + " coins in wallet", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(MathActivity.this, "Error " + task.getException(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    @Override
    public void onQuestionListLoaded(ArrayList<Question> questionArrayList, String topic) {
        // The list is reshuffled with a nanoTime-seeded Random each time it loads, so the order
        // differs from one load to the next.
        long seed = System.nanoTime();
        Collections.shuffle(questionArrayList, new Random(seed));
        this.questionArrayList = questionArrayList;
        counter = 0;
        math_layout.setVisibility(View.VISIBLE);
        wait_layout.setVisibility(View.GONE);
        if (HomeActivity.life != 0) {
            loadQuestion();
        } else {
            addlifeLayout.setVisibility(View.VISIBLE);
            Toast.makeText(MathActivity.this, "You have 0 Life ", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onQuestionLoaded(Question question) {
        math_layout.setVisibility(View.VISIBLE);
        wait_layout.setVisibility(View.GONE);

        currentQuestion = question;
        questionText.setText(currentQuestion.question_value);
        option_1.setText(currentQuestion.option_1);
        option_2.setText(currentQuestion.option_2);
        option_3.setText(currentQuestion.option_3);
        option_4.setText(currentQuestion.option_4);

        startTimer();

    }

    /**
     * Clears the highlight and the stored answer, then on the UI thread either shows
     * questionArrayList[counter] and starts its timer, or requests a new list when every question
     * has been used. For example, with 10 questions, the call where counter is 10 triggers a
     * reload, and onQuestionListLoaded sets counter back to 0.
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
                    counter++;
                } else {
                    // List exhausted: load a fresh batch of questions
                    new LoadQuestionListAysnc(MathActivity.this,
                            "question_list", MathActivity.this, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
    }

    @Override
    public void onQuestionError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MathActivity.this, "No Question Available", Toast.LENGTH_LONG).show();
                // With no questions available, the screen closes through the same path as the Back
                // key.
                onBackPressed();
            }
        });
    }

    /**
     * The parent call finishes the activity, and then a countdown still running is cancelled so
     * onFinish cannot run checkAnswer after leaving.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (isRunning && timer != null) {

            timer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }
}
