/*
 * Checks Home's start-up and menu behaviour through the harness. It covers profile creation at
 * first launch, the help screen, the refer panel and its rewards, and the notification feed and
 * update alert. It also covers country-based coin values, adding lives through ads with their
 * fallbacks and daily limit, and which screen each menu option opens. Each test starts from the
 * harness reset, so a test without seeded records runs as a brand-new install.
 */
package com.renlara.mathquiz;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renlara.mathquiz.database.ProfileData;
import com.renlara.mathquiz.database.ReferData;
import com.renlara.mathquiz.database.TranscationData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.Map;

import feeds.FeedServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppHarness {

    @Test
    public void startCreatesTheProfileOnceAndOpensHome() throws Exception {
        // A first launch with no stored id: the launcher generates the id. Afterwards the profile,
        // a refer record with zero balance and a wallet with zero coins must all exist.
        startApp();
        String uid = prefs().getString("userUid", null);
        ProfileData profile = read("EarningQuiz/ProfileData/" + uid, ProfileData.class);
        assertEquals(uid, profile.getUserId());
        assertEquals(profile.getReferId().toUpperCase(), profile.getReferId());
        assertEquals(0, read("EarningQuiz/ReferData/" + profile.getReferId(), ReferData.class).getBalance());
        assertEquals(0, read("EarningQuiz/Transaction/" + uid, TranscationData.class).getCoin());

        // Cleared so the second launch shows the existing-profile path filling profileData again,
        // rather than keeping the earlier object.
        LoginActivity.profileData = null;
        LoginActivity.referData = null;
        startApp();
        assertEquals(uid, LoginActivity.profileData.getUserId());
        // Still one refer record after two launches: the found profile kept createProfile from
        // writing a second code.
        assertEquals(1, read("EarningQuiz/ReferData", Map.class).size());
    }

    @Test
    public void helpScreenShowsOnFirstLaunchAndHides() throws Exception {
        HomeActivity home = startApp();
        assertEquals(View.VISIBLE, visibility(home, R.id.welcome_screen));
        home.findViewById(R.id.back_btn_help).performClick();
        assertEquals(View.GONE, visibility(home, R.id.welcome_screen));

        // With isWelcome stored, the help screen starts hidden, and Back must then leave Home
        // open.
        prefs().edit().putBoolean("isWelcome", true).commit();
        home = startApp();
        home.onBackPressed();
        assertEquals(View.GONE, visibility(home, R.id.welcome_screen));
        assertEquals(false, home.isFinishing());
        home = startApp();
        assertEquals(View.GONE, visibility(home, R.id.welcome_screen));
    }

    @Test
    public void homeAddsTheReferRewardToTheWallet() throws Exception {
        // An existing user with 100 pending refer coins, 20 coins and 1.5 money. Home moves the
        // pending 100 into the wallet, giving 120 coins, leaves money unchanged and zeroes the
        // refer balance.
        seedUser(100, 20, 1.5f);
        HomeActivity home = startApp();
        TranscationData wallet = read("EarningQuiz/Transaction/u1", TranscationData.class);
        assertEquals(120, wallet.getCoin());
        assertEquals(1.5f, wallet.getMoney(), 0);
        assertEquals(0, read("EarningQuiz/ReferData/ABC123", ReferData.class).getBalance());
        assertEquals(View.GONE, visibility(home, R.id.referLayout));
    }

    @Test
    public void referCodes() throws Exception {
        // A friend's code with 100 pending coins, written before launch so the new user can enter
        // it.
        db.child("EarningQuiz/ReferData/FRIEND").setValue(new ReferData("FRIEND", 100));
        HomeActivity home = startApp();
        assertEquals(View.VISIBLE, visibility(home, R.id.referLayout));
        EditText code = home.findViewById(R.id.refer_edit);
        View submit = home.findViewById(R.id.refer_submit);

        // Empty input is refused before any idle, so without waiting for the database.
        submit.performClick();
        assertEquals("Please valid code ", toast());

        code.setText("NOBODY");
        submit.performClick();
        idle();
        assertEquals("Enter Valid Code", toast());
        ShadowToast.reset();
        // Writing another code after the failed lookup brings no new toast, so the lookup was a
        // single read, not a lasting listener.
        db.child("EarningQuiz/ReferData/OTHER").setValue(new ReferData("OTHER", 0));
        idle();
        assertNull(toast());

        // The user's own code is ignored: the panel stays open and its balance stays 0.
        code.setText(LoginActivity.referData.getReferID());
        submit.performClick();
        idle();
        assertEquals(View.VISIBLE, visibility(home, R.id.referLayout));
        assertEquals(0, read("EarningQuiz/ReferData/" + LoginActivity.referData.getReferID(), ReferData.class).getBalance());

        // Lower-case input matches FRIEND, so the entry is upper-cased before lookup. The friend's
        // balance rises by 100, from 100 to 200, and the panel closes.
        code.setText("friend");
        submit.performClick();
        idle();
        assertEquals(200, read("EarningQuiz/ReferData/FRIEND", ReferData.class).getBalance());
        assertEquals(View.GONE, visibility(home, R.id.referLayout));
    }

    @Test
    public void skipHidesTheReferPanelAndMarksTheProfileDone() throws Exception {
        HomeActivity home = startApp();
        // Skip both hides the panel and stores done on the profile.
        home.findViewById(R.id.refer_exit).performClick();
        idle();
        assertEquals(View.GONE, visibility(home, R.id.referLayout));
        assertTrue(read("EarningQuiz/ProfileData/" + LoginActivity.userUid, ProfileData.class).isDone());
    }

    @Test
    public void weeklyContestShowsTheOwnReferCode() throws Exception {
        HomeActivity home = startApp();
        home.findViewById(R.id.weekly_contest).performClick();
        assertEquals(LoginActivity.referData.getReferID(),
                ((TextView) dialog().findViewById(R.id.refer_dialog_text)).getText().toString());
    }

    @Test
    public void notificationForThisUserShowsWithoutUpdateAlert() throws Exception {
        prefs().edit().putString("userUid", "u1").commit();
        // Two entries with versionCode 1: only the one whose userid matches this install's id is
        // shown, and no update dialog appears.
        FeedServer.serve("notification.json",
                "{\"notification\":[{\"userid\":\"u2\",\"value\":\"Not yours\",\"versionCode\":1},"
                        + "{\"userid\":\"u1\",\"value\":\"Hello u1\",\"versionCode\":1}]}");
        HomeActivity home = startApp();
        await(() -> visibility(home, R.id.notification_layout) == View.VISIBLE);
        assertEquals("Hello u1", text(home, R.id.notification_view));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void newerVersionBringsTheUpdateAlert() throws Exception {
        // versionCode 2 brings the update alert; its positive button opens the app's store page
        // with ACTION_VIEW.
        FeedServer.serve("notification.json", "{\"notification\":[{\"userid\":\"x\",\"value\":\"v\",\"versionCode\":2}]}");
        HomeActivity home = startApp();
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Check New Version", dialogMessage());
        press(DONE);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.renlara.mathquiz", store.getDataString());
    }

    @Test
    public void coinValuesFollowThePhonesCountry() throws Exception {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // With the network country set to us, the defaults of 4 math coins, 4 general-knowledge
        // coins and 0.2 payout become 2, 6 and 0.5. These are awaited because they are set after
        // Home has started, and the new profile stores us.
        shadowOf(tm).setNetworkCountryIso("us");
        startApp();
        await(() -> HomeActivity.addGkCoin == 6);
        assertEquals(2, HomeActivity.addMathCoin);
        assertEquals(0.5, HomeActivity.payout, 0);
        assertEquals("us", LoginActivity.profileData.getCountry());
    }

    @Test
    public void addLifeByRewardedVideo() throws Exception {
        // A watched rewarded video adds one life to the starting five. Home shows 6, stores it
        // under life, and counts one life earned under today's date key.
        HomeActivity home = startApp();
        home.findViewById(R.id.add_life).performClick();
        idle();
        assertEquals(6, HomeActivity.life);
        assertEquals("6", text(home, R.id.life_text));
        assertEquals(6, prefs().getInt("life", 0));
        assertEquals(1, prefs().getInt(today(), 0));
    }

    @Test
    public void addLifeFallsBackToAudienceNetworkInterstitial() throws Exception {
        // When the rewarded video cannot load, the Audience Network interstitial still grants the
        // life and the waiting overlay is cleared.
        com.google.android.gms.ads.reward.RewardedVideoAd.failToLoad = true;
        HomeActivity home = startApp();
        home.findViewById(R.id.add_life).performClick();
        idle();
        assertEquals(6, HomeActivity.life);
        assertEquals(View.GONE, visibility(home, R.id.wait_layout_home));
    }

    @Test
    public void addLifeIsRefusedPastTheDaysLimit() throws Exception {
        // A count of 15 under the bare day-of-month key does not count toward today's limit, which
        // is kept under the yyyy-MM-dd key. A count of 15 there makes the next request show the
        // refusal toast and add nothing.
        prefs().edit().putInt("" + new Date().getDate(), 15).commit();  // this day number of an earlier month
        HomeActivity home = startApp();
        home.findViewById(R.id.add_life).performClick();
        idle();
        assertEquals(6, HomeActivity.life);

        prefs().edit().putInt(today(), 15).commit();
        home = startApp();
        home.findViewById(R.id.add_life).performClick();
        idle();
        assertEquals("Only 15 life can Earn in One Day", toast());
        assertEquals(6, HomeActivity.life);
    }

    @Test
    public void onLoadingAdFallsBackToAdMob() throws Exception {
        com.facebook.ads.InterstitialAd.failToLoad = true;
        HomeActivity home = startApp();
        assertEquals(View.GONE, visibility(home, R.id.wait_layout_home));
    }

    @Test
    public void menuOpensEachScreen() throws Exception {
        HomeActivity home = startApp();
        int[] options = {R.id.math_quiz, R.id.gk_option, R.id.wallet_option, R.id.spin_option};
        Class<?>[] screens = {MathActivity.class, QuestionActivity.class, WalletActivity.class, SpinActivity.class};
        // Each of the four options starts its screen, whose intent is only inspected. The game
        // screen is launched, and its Back finishes it.
        for (int i = 0; i < options.length; i++) {
            home.findViewById(options[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        GameActivity game = open(home, R.id.game_option, GameActivity.class);
        game.onBackPressed();
        assertTrue(game.isFinishing());
    }
}
