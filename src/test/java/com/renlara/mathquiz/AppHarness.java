/*
 * Gives the tests a shared base that clears persisted state before each test, seeds records and
 * launches the app through its real launch intent. It then steps through the activities the app
 * starts. Activities run on Robolectric's paused main looper, so every helper that triggers work
 * calls idle to run the queued callbacks before anything is asserted. Database reads go through
 * single-value listeners drained the same way, and await polls for work that finishes on other
 * threads.
 */
package com.renlara.mathquiz;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renlara.mathquiz.database.ProfileData;
import com.renlara.mathquiz.database.ReferData;
import com.renlara.mathquiz.database.TranscationData;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import feeds.FeedServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app as Android does and drives it; resets what persists between tests (one sandbox for all). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppHarness {

    /**
     * One root reference shared by all tests; records below it are written and read through
     * slash-separated child paths.
     */
    static final DatabaseReference db = FirebaseDatabase.getInstance().getReference();

    @Before
    public void resetApp() throws Exception {
        // Empties the static registrations list held by DatabaseReference, so nothing registered
        // during an earlier test is still attached.
        Field registrations = DatabaseReference.class.getDeclaredField("registrations");
        registrations.setAccessible(true);
        ((List<?>) registrations.get(null)).clear();
        // Clears the whole tree, so every test starts with no profiles, refer codes or wallets.
        db.setValue(null);
        // These statics belong to the app's classes and outlive each activity and test. They are
        // set back to fixed starting values: no user, no records, zero lives, and the default
        // coin, attempt and payout values.
        LoginActivity.userUid = null;
        LoginActivity.profileData = null;
        LoginActivity.referData = null;
        HomeActivity.transcationData = null;
        HomeActivity.life = 0;
        HomeActivity.addMathCoin = 4;
        HomeActivity.addGkCoin = 4;
        HomeActivity.addAttempt = 1;
        HomeActivity.payout = 0.2;
        // Every test starts with all ad types loading and the rewarded video paying out; single
        // tests set these flags to force failures.
        com.google.android.gms.ads.InterstitialAd.failToLoad = false;
        com.google.android.gms.ads.reward.RewardedVideoAd.failToLoad = false;
        com.google.android.gms.ads.reward.RewardedVideoAd.closeBeforeReward = false;
        com.facebook.ads.InterstitialAd.failToLoad = false;
        FeedServer.start();
        FeedServer.reset();
    }

    /**
     * Same file name as LoginActivity, and mode 0 is MODE_PRIVATE, so seeds and reads here see the
     * app's own values.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("question_number", 0);
    }

    /** Makes this install the existing user u1 (refer code ABC123, country "in") with the given records. */
    static void seedUser(int referBalance, int coin, float money) {
        prefs().edit().putString("userUid", "u1").commit();
        db.child("EarningQuiz/ProfileData/u1").setValue(new ProfileData("u1", "ABC123", "in", true));
        db.child("EarningQuiz/ReferData/ABC123").setValue(new ReferData("ABC123", referBalance));
        db.child("EarningQuiz/Transaction/u1").setValue(new TranscationData("u1", coin, money, 0));
    }

    /** Starts the launcher from the app's launch intent and returns the Home it opens. */
    static HomeActivity startApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Taken from the package's launch intent, so the test starts whatever activity the app
        // declares as its launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity login = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Lets the profile read answer; its callback starts Home, which next then picks up.
        idle();
        HomeActivity home = next(login, HomeActivity.class);
        // Home is returned only after its wallet record has loaded into the static field.
        await(() -> HomeActivity.transcationData != null);
        return home;
    }

    /** Clicks the view and starts the activity that it asks for. */
    static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        return next(from, type);
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails the test if the click started a different activity. It then builds the requested
        // one from that same intent, so any extras it carries reach it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the feeds answer from another thread). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds of 20 ms, about six seconds, each followed by running the main looper's
        // queued work.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        // A condition still false after the last round fails the test.
        assertTrue(condition.getAsBoolean());
    }

    static <T> T read(String path, Class<T> type) {
        // A one-element array, because the anonymous listener can only write into an effectively
        // final variable.
        Object[] value = new Object[1];
        db.child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue(type);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return type.cast(value[0]);
    }

    /** Today's key for the lives earned today and for payout requests. */
    static String today() {
        return android.text.format.DateFormat.format("yyyy-MM-dd", new Date()).toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String dialogMessage() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    static final int DONE = DialogInterface.BUTTON_POSITIVE;
}
