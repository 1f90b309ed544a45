/*
 * Runs both as a JUnit test and as a plain program: main runs the single test through JUnitCore,
 * prints each failure's stack trace and exits with 0 on success or 1 otherwise. The test lets Home
 * settle, then prints its lives, the notification text when that layout is visible, and each menu
 * option's label before drawing the decor view into a bitmap.
 */
package com.renlara.mathquiz;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

import java.io.FileOutputStream;

/** The start: launches the app from its launch intent in Robolectric, prints Home and saves target/home.png. */
public class StartApp extends AppHarness {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        HomeActivity home = startApp();
        // Alternates 20 ms real sleeps with looper idling 100 times, about two seconds, so work
        // that finishes off the main thread can post back and be run.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            idle();
        }
        System.out.println("Home (" + home.getClass().getSimpleName() + ")");
        System.out.println("  lives: " + text(home, R.id.life_text));
        System.out.println("  notification: " + (visibility(home, R.id.notification_layout) == View.VISIBLE
                ? text(home, R.id.notification_view) : "(none for this user)"));
        for (int id : new int[]{R.id.math_quiz, R.id.gk_option, R.id.wallet_option, R.id.spin_option,
                R.id.game_option, R.id.weekly_contest, R.id.add_life}) {
            // Each option must be a LinearLayout whose first child is a TextView; any other layout
            // throws ClassCastException.
            System.out.println("  option: " + ((TextView) ((LinearLayout) home.findViewById(id)).getChildAt(0)).getText());
        }
        View root = home.getWindow().getDecorView();
        // createBitmap throws if the decor view has not been laid out to a nonzero width and
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: target/home.png");
    }
}
