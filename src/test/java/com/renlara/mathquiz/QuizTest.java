/*
 * Plays the math and general-knowledge quizzes end to end against feeds served by FeedServer. Each
 * test serves a question feed and opens the quiz from Home. It then answers by touch or lets the
 * timer run out by advancing the main looper's clock, and checks the result panel, lives and
 * wallet coins. The tests allow 6 seconds for a math question and 12 for a general-knowledge one,
 * and the harness's ad flags force the fallback paths.
 */
package com.renlara.mathquiz;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.renlara.mathquiz.database.TranscationData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.stream.Collectors;

import feeds.FeedServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QuizTest extends AppHarness {

    /** Questions whose first option is always the answer. */
    static String feed(String... questions) {
        // Wraps the entries as the question array of one JSON object, so feed of Q1 and Q2 gives
        // two questions, each answered by option_1's text yes.
        return Arrays.stream(questions).map(question -> "{\"question_value\":\"" + question
                + "\",\"option_1\":\"yes\",\"option_2\":\"no\",\"option_3\":\"maybe\",\"option_4\":\"never\",\"answer\":\"yes\"}")
                .collect(Collectors.joining(",", "{\"question\":[", "]}"));
    }

    static <T extends Activity> T openQuiz(int option, Class<T> type) throws Exception {
        T quiz = open(startApp(), option, type);
        // Also stops on finishing, so a quiz that quits on a broken feed is returned instead of
        // timing out.
        await(() -> visibility(quiz, R.id.wait_layout) == View.GONE || quiz.isFinishing());
        return quiz;
    }

    static void choose(Activity quiz, int option) {
        // Only a touch-down event at time and position zero is sent, not a click.
        quiz.findViewById(option).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    static void waitSeconds(int seconds) {
        // Moves the main looper's clock forward and runs what falls due, so quiz timers fire
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static int coins() {
        return read("EarningQuiz/Transaction/" + LoginActivity.userUid, TranscationData.class).getCoin();
    }

    @Test
    public void mathRightAnswerAddsMathCoins() throws Exception {
        FeedServer.serve("math.json", feed("Q1", "Q2", "Q3"));
        MathActivity math = openQuiz(R.id.math_quiz, MathActivity.class);
        assertTrue(text(math, R.id.question_type).startsWith("Q"));
        choose(math, R.id.option_1);
        waitSeconds(6);
        assertEquals(View.VISIBLE, visibility(math, R.id.right));
        assertEquals(4, coins());
        assertEquals(5, HomeActivity.life);
    }

    @Test
    public void mathWrongAnswerTakesALifeAndAddsAttemptCoins() throws Exception {
        FeedServer.serve("math.json", feed("Q1", "Q2", "Q3"));
        MathActivity math = openQuiz(R.id.math_quiz, MathActivity.class);
        choose(math, R.id.option_2);
        waitSeconds(6);
        assertEquals(View.VISIBLE, visibility(math, R.id.wrong));
        assertEquals(4, HomeActivity.life);
        assertEquals(4, prefs().getInt("life", 0));
        assertEquals(1, coins());
    }

    @Test
    public void nextShowsTheNextQuestionThroughAdMobWhenAudienceNetworkFails() throws Exception {
        FeedServer.serve("math.json", feed("Q1", "Q2", "Q3"));
        com.facebook.ads.InterstitialAd.failToLoad = true;
        MathActivity math = openQuiz(R.id.math_quiz, MathActivity.class);
        String first = text(math, R.id.question_type);
        waitSeconds(6);
        math.findViewById(R.id.next).performClick();
        idle();
        assertEquals(View.GONE, visibility(math, R.id.result_layout));
        assertEquals(View.GONE, visibility(math, R.id.wait_layout));
        assertNotEquals(first, text(math, R.id.question_type));
    }

    @Test
    public void noLivesShowsAddLifeAndOnlyAWatchedVideoAddsOne() throws Exception {
        FeedServer.serve("math.json", feed("Q1", "Q2", "Q3"));
        MathActivity math = openQuiz(R.id.math_quiz, MathActivity.class);
        HomeActivity.life = 1;
        waitSeconds(6);
        assertEquals(0, HomeActivity.life);
        math.findViewById(R.id.next).performClick();
        idle();
        assertEquals(View.VISIBLE, visibility(math, R.id.add_life_math_layout));
        com.google.android.gms.ads.reward.RewardedVideoAd.closeBeforeReward = true;
        math.findViewById(R.id.add_life_math).performClick();
        idle();
        assertEquals(0, HomeActivity.life);
        assertEquals(View.VISIBLE, visibility(math, R.id.add_life_math_layout));
        com.google.android.gms.ads.reward.RewardedVideoAd.closeBeforeReward = false;
        math.findViewById(R.id.add_life_math).performClick();
        idle();
        assertEquals(1, HomeActivity.life);
        assertEquals(View.GONE, visibility(math, R.id.add_life_math_layout));
    }

    @Test
    public void withNoAdsAtZeroLivesTheAddLifePanelStaysReachable() throws Exception {
        FeedServer.serve("math.json", feed("Q1", "Q2", "Q3"));
        MathActivity math = openQuiz(R.id.math_quiz, MathActivity.class);
        HomeActivity.life = 1;
        com.facebook.ads.InterstitialAd.failToLoad = true;
        com.google.android.gms.ads.InterstitialAd.failToLoad = true;
        com.google.android.gms.ads.reward.RewardedVideoAd.failToLoad = true;
        waitSeconds(6);
        math.findViewById(R.id.next).performClick();
        idle();
        assertEquals(View.VISIBLE, visibility(math, R.id.add_life_math_layout));
        assertEquals(View.GONE, visibility(math, R.id.wait_layout));
        math.findViewById(R.id.add_life_math).performClick();
        idle();
        assertEquals(View.GONE, visibility(math, R.id.wait_layout));

        QuestionActivity gk = openQuiz(R.id.gk_option, QuestionActivity.class);
        gk.findViewById(R.id.add_life_question).performClick();
        idle();
        assertEquals(View.GONE, visibility(gk, R.id.wait_layout));
        assertEquals(View.VISIBLE, visibility(gk, R.id.add_life_question_layout));
        assertEquals(0, HomeActivity.life);
    }

    @Test
    public void anUnansweredQuestionIsWrongAfterARightOne() throws Exception {
        FeedServer.serve("math.json", feed("Q1", "Q2", "Q3"));
        MathActivity math = openQuiz(R.id.math_quiz, MathActivity.class);
        choose(math, R.id.option_1);
        waitSeconds(6);
        math.findViewById(R.id.next).performClick();
        idle();
        waitSeconds(6);
        assertEquals(View.VISIBLE, visibility(math, R.id.wrong));

        FeedServer.serve("question.json", feed("G1", "G2", "G3"));
        QuestionActivity gk = openQuiz(R.id.gk_option, QuestionActivity.class);
        choose(gk, R.id.option_1);
        waitSeconds(12);
        gk.findViewById(R.id.next).performClick();
        idle();
        waitSeconds(12);
        assertEquals(View.VISIBLE, visibility(gk, R.id.wrong));
        assertEquals(3, HomeActivity.life);
    }

    @Test
    public void leavingAQuizStopsItsTimer() throws Exception {
        // Destroying a quiz before its timer ends must leave lives at 5 and coins at 0, even 12
        // seconds later.
        for (Class<? extends Activity> type : Arrays.asList(MathActivity.class, QuestionActivity.class)) {
            HomeActivity home = startApp();
            home.findViewById(type == MathActivity.class ? R.id.math_quiz : R.id.gk_option).performClick();
            // Built here instead of through open, so the test holds the controller and can run the
            // activity down.
            ActivityController<? extends Activity> quiz = Robolectric.buildActivity(type, shadowOf(home).getNextStartedActivity()).setup();
            await(() -> visibility(quiz.get(), R.id.wait_layout) == View.GONE);
            quiz.pause().stop().destroy();
            waitSeconds(12);
            assertEquals(5, HomeActivity.life);
            assertEquals(0, coins());
        }
    }

    @Test
    public void usedUpMathBatchIsFollowedByAFreshOne() throws Exception {
        // A one-question batch is used up by its first question, so Next must fetch the newly
        // served B batch. This is awaited because the feed answers from another thread.
        FeedServer.serve("math.json", feed("A1"));
        MathActivity math = openQuiz(R.id.math_quiz, MathActivity.class);
        assertEquals("A1", text(math, R.id.question_type));
        waitSeconds(6);
        FeedServer.serve("math.json", feed("B1", "B2"));
        math.findViewById(R.id.next).performClick();
        await(() -> text(math, R.id.question_type).startsWith("B"));

        // The general-knowledge quiz likewise shows the single question of its own one-question
        // feed.
        FeedServer.serve("question.json", feed("G1"));
        QuestionActivity gk = openQuiz(R.id.gk_option, QuestionActivity.class);
        assertEquals("G1", text(gk, R.id.question_type));
    }

    @Test
    public void brokenFeedLeavesTheQuiz() throws Exception {
        // A question missing its fields and a body that is not JSON both make the quiz show the
        // toast and finish.
        for (String body : Arrays.asList("{\"question\":[{\"question_value\":\"Q\",\"option_1\":\"a\"}]}", "Server error")) {
            ShadowToast.reset();
            FeedServer.serve("math.json", body);
            MathActivity math = openQuiz(R.id.math_quiz, MathActivity.class);
            assertEquals("No Question Available", toast());
            assertTrue(math.isFinishing());
        }
    }

    @Test
    public void gkRightAnswerAfterTwelveSecondsAddsGkCoins() throws Exception {
        FeedServer.serve("question.json", feed("G1", "G2", "G3"));
        QuestionActivity gk = openQuiz(R.id.gk_option, QuestionActivity.class);
        choose(gk, R.id.option_1);
        // At 7 seconds the general-knowledge result is still hidden. By 12 seconds it shows, with
        // 4 coins, the default value.
        waitSeconds(7);
        assertEquals(View.GONE, visibility(gk, R.id.result_layout));
        waitSeconds(5);
        assertEquals(View.VISIBLE, visibility(gk, R.id.right));
        assertEquals(4, coins());
    }

    @Test
    public void gkVideoAddsTwoLivesAndItsFallbackOne() throws Exception {
        HomeActivity home = startApp();
        // Zero lives on opening shows the add-life panel. The rewarded video adds two lives, and
        // when it fails the fallback adds one, from 2 to 3.
        HomeActivity.life = 0;
        QuestionActivity gk = open(home, R.id.gk_option, QuestionActivity.class);
        await(() -> visibility(gk, R.id.wait_layout) == View.GONE);
        assertEquals(View.VISIBLE, visibility(gk, R.id.add_life_question_layout));
        gk.findViewById(R.id.add_life_question).performClick();
        idle();
        assertEquals(2, HomeActivity.life);
        assertEquals(View.GONE, visibility(gk, R.id.add_life_question_layout));

        com.google.android.gms.ads.reward.RewardedVideoAd.failToLoad = true;
        gk.findViewById(R.id.add_life_question).performClick();
        idle();
        assertEquals(3, HomeActivity.life);
    }
}
