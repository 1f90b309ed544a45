/*
 * Runs at launch to tie the install to a user id and make sure that user has a profile before Home
 * opens. The id is read from the question_number preferences, or generated once and stored there.
 * A single read of EarningQuiz/ProfileData/<id> then decides whether createProfile writes a new
 * profile and refer record. The static fields share the id and any new records with the rest of
 * the app, and Home starts only after that read answers.
 */
package com.renlara.mathquiz;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.view.WindowManager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renlara.mathquiz.database.ProfileData;
import com.renlara.mathquiz.database.ReferData;

import java.security.SecureRandom;

/**
 * The launcher: gives this install its user, finds or creates its profile and refer record, and opens Home.
 */
public class LoginActivity extends AppCompatActivity {

    public static boolean isLoginActivity = false;
    public static String userUid;
    /**
     * Set here only when createProfile builds a new profile; finding an existing profile does not
     * fill these here.
     */
    public static ProfileData profileData;
    public static ReferData referData;

    private DatabaseReference mDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        isLoginActivity = true;

        /*THIS INSTALL'S USER*/
        SharedPreferences sharedPreferences = getSharedPreferences("question_number", MODE_PRIVATE);
        userUid = sharedPreferences.getString("userUid", null);
        if (userUid == null) {
            // 28 symbols from a 62-character alphabet; commit writes synchronously, so the id is
            // stored before the database read below uses it.
            userUid = new RandomString(28, new SecureRandom(),
                    "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz").nextString();
            sharedPreferences.edit().putString("userUid", userUid).commit();
        }

        mDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabase.child("EarningQuiz").child("ProfileData").child(userUid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (!dataSnapshot.exists()) {
                            // Runs before startActivity, so the profile and refer writes are
                            // issued before Home opens.
                            createProfile();
                        }
                        startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                        // finish removes the launcher, so Back from Home does not return to it.
                        finish();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    public void createProfile() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A 6-symbol refer code of digits and uppercase letters, drawn separately from the user
        // id.
        String referId = new RandomString(6, new SecureRandom(), "0123456789ABCDEFGHJKLMNPQRSTUVWXYZ").nextString();
        // The country comes from the network's ISO code, and done starts false.
        profileData = new ProfileData(userUid, referId, tm.getNetworkCountryIso(), false);
        referData = new ReferData(referId, 0);
        mDatabase.child("EarningQuiz").child("ProfileData").child(userUid).setValue(profileData);
        mDatabase.child("EarningQuiz").child("ReferData").child(referId).setValue(referData);
    }
}
