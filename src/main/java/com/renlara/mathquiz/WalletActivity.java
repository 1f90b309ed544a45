/*
 * Shows the user's coin and dollar balances held in HomeActivity.transcationData, lets the user
 * convert coins to dollars and file a payout request, and lists winners fetched over HTTP.
 * onCreate copies the balances into the coin and money fields, wires one shared click listener to
 * the back, withdraw and redeem views, starts an interstitial ad and requests the winner list.
 * Redeeming goes through helpDialogDouble. Withdrawing goes through withdrawDailog, then
 * sendWithdrawRequest, then resetMoney. Each balance change writes the shared transaction object
 * to EarningQuiz/Transaction/<userId> in Firebase, while the coin and money fields are copies
 * taken in onCreate.
 */
package com.renlara.mathquiz;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.renlara.mathquiz.database.ResultData;

import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletActivity extends AppCompatActivity {
    ImageButton back_btn;
    TextView coinText, dollarText, payoutInfo;
    LinearLayout withdraw, redeem;
    SharedPreferences.Editor editor;
    /**
     * Copy of the coin balance taken in onCreate; the redeem branch of clickListener checks this
     * copy, so helpDialogDouble must zero it together with the shared object.
     */
    int coin;
    /**
     * Copy of the dollar balance taken in onCreate; withdrawals read HomeActivity.transcationData
     * directly rather than this field.
     */
    float money;
    private DatabaseReference mDatabase;
    /**
     * Produces the key for each payout request, so two requests from the same user on the same day
     * land in separate child nodes.
     */
    RandomString tickets;
    /**
     * Captured once at creation, so every payout request sent from this screen is filed under the
     * day the activity was opened, formatted as yyyy-MM-dd.
     */
    Date date;
    /**
     * Stays null if the package lookup in onCreate fails, and is then passed as null into
     * WithdrawData.
     */
    String version;
    RelativeLayout waitLayout;
    SharedPreferences sharedPreferences;
    AdView adView;
    private InterstitialAd interstitialAd;
    com.facebook.ads.InterstitialAd mInterstitialAd;
    /**
     * Backing list for listViewAdapter; getWinArrayList clears and refills it in place, so the
     * adapter keeps the same list reference.
     */
    ArrayList<ResultData> resultDataArrayList = new ArrayList<>();
    ListView listView;
    ListViewAdapter listViewAdapter;
    /**
     * The pattern "#.##" prints at most two decimals and drops trailing zeros, e.g. 3.0 shows as
     * "3" and 1.256 as "1.26".
     */
    private DecimalFormat df2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_wallet);
        waitLayout = findViewById(R.id.wait_layout_wallet);
        df2 = new DecimalFormat("#.##");
        coinText = findViewById(R.id.coin_text);
        dollarText = findViewById(R.id.dollar_text);
        withdraw = findViewById(R.id.withdraw_money);
        redeem = findViewById(R.id.redeem_coin);
        back_btn = findViewById(R.id.wallet_back);
        back_btn.setOnClickListener(clickListener);
        withdraw.setOnClickListener(clickListener);
        redeem.setOnClickListener(clickListener);
        // Preferences file named question_number; in this class only resetMoney writes to it,
        // through editor.
        sharedPreferences = getSharedPreferences("question_number", 0);
        editor = sharedPreferences.edit();
        coin = HomeActivity.transcationData.getCoin();
        money = HomeActivity.transcationData.getMoney();
        Log.d("Wallet", "Money " + money);
        mDatabase = FirebaseDatabase.getInstance().getReference();
        coinText.setText(coin + "");
        dollarText.setText("" + df2.format(money));
        // Alphabet for the ticket keys; RandomString is given length 23, a SecureRandom source and
        // these symbols.
        String easy = "0123456789ACEFGHJKLMNPQRUVWXYabcdefhijkprstuvwx";
        tickets = new RandomString(23, new SecureRandom(), easy);
        date = new Date();
        // versionName ends up in every WithdrawData record sent from this screen.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }

        payoutInfo = findViewById(R.id.payout_info_view);
        // Shows HomeActivity.payout, the same factor that redeeming multiplies by for each 1000
        // coins.
        payoutInfo.setText("$"+HomeActivity.payout);

        adView = findViewById(R.id.adView_wallet);
        // Banner request; loadInterstitialAd builds the same kind of request for its fallback ad.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("316E549FF0571371ABE381A0EC50327B").build();
        adView.loadAd(adRequest);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.fullscreen_id));

        // loadFbAd tries this interstitial first; the interstitial created just above is only
        // loaded if this one reports an error.
        mInterstitialAd = new com.facebook.ads.InterstitialAd(this, getResources().getString(R.string.fb_fullScreen_id));

        loadFbAd();
        listView = findViewById(R.id.list_view);
        listViewAdapter = new ListViewAdapter(resultDataArrayList, this);
        listView.setAdapter(listViewAdapter);
        // Only starts the request; the list fills in later, when the response callback runs.
        getWinArrayList();

    }

    /**
     * Shows the wait overlay while the Facebook interstitial loads and displays the ad as soon as
     * it loads. On error it hides the overlay and falls back to loadInterstitialAd. The overlay
     * covers the wallet until one of these callbacks hides it.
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
                loadInterstitialAd();

            }

            @Override
            public void onAdLoaded(Ad ad) {
                waitLayout.setVisibility(View.GONE);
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
     * Fallback interstitial from the Google Mobile Ads SDK. The ad is shown the moment it loads,
     * and the overlay shown here is hidden when loading fails or the ad is closed.
     */
    public void loadInterstitialAd() {
        waitLayout.setVisibility(View.VISIBLE);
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
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                waitLayout.setVisibility(View.GONE);

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle; onPause and onDestroy below forward the
        // matching calls, so it stops while hidden and is torn down with the activity.
        adView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        adView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adView.destroy();
    }

    /**
     * One-button notice; the OK handler is empty because dismissing the dialog is all the button
     * has to do.
     */
    public void helpDialogSingle(String msg) {
        new AlertDialog.Builder(this)
                .setTitle("Alert")
                .setCancelable(false)
                .setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                    }
                })

                .show();
    }

    /**
     * Confirmation dialog. With isCoin true, Done converts every coin in the coin field to dollars
     * at HomeActivity.payout per 1000 coins, zeroes both coin counts and saves the transaction
     * object to Firebase. Cancel leaves everything unchanged.
     */
    public void helpDialogDouble(String msg, final boolean isCoin) {
        new AlertDialog.Builder(this)
                .setTitle("Alert")
                .setCancelable(false)
                .setMessage(msg)
                .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (isCoin) {
                            // Example: with payout 0.5 and coin 2500, this adds 0.5 × 2500 / 1000
                            // = 1.25 dollars. The float cast on coin keeps the division from
                            // truncating, so 1500 coins count as 1.5 units rather than 1.
                            HomeActivity.transcationData.setMoney(HomeActivity.transcationData.getMoney() + (float) (HomeActivity.payout * ((float) coin / 1000)));
                            dollarText.setText("" + df2.format(HomeActivity.transcationData.getMoney()));
                            // Both the shared object and the local copy are zeroed; otherwise the
                            // redeem button would still see the old count and allow a second
                            // conversion.
                            HomeActivity.transcationData.setCoin(0);
                            coin = 0;
                            coinText.setText("" + HomeActivity.transcationData.getCoin());

                            // The new balances are already applied in memory before this write,
                            // and a failed write only shows the error toast without restoring
                            // them.
                            mDatabase.child("EarningQuiz").child("Transaction").child(LoginActivity.profileData.getUserId()).setValue(HomeActivity.transcationData).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        Toast.makeText(WalletActivity.this, "Successful ", Toast.LENGTH_LONG).show();

                                    } else {
                                        Toast.makeText(WalletActivity.this, "Error " + task.getException(), Toast.LENGTH_LONG).show();
                                    }

                                }
                            });
                        } else {
                            // Only the local copy changes here; the shared balance and the
                            // displayed amount stay as they are.
                            money = 0;
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                    }
                })
                .show();
    }

    /**
     * Asks for one payout account. The paytm field wins when both are filled, so exactly one
     * sendWithdrawRequest call is made, and an empty form only shows a toast. The full current
     * shared balance is requested.
     */
    public void withdrawDailog() {

        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.withdraw_layout, null);
        final EditText paytm = alertLayout.findViewById(R.id.paytm);
        final EditText paypal = alertLayout.findViewById(R.id.paypal);
        Log.d("TAG", "Country Wallet " + LoginActivity.profileData.getCountry());
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Please Any One Detail For Payout");
        alert.setView(alertLayout);
        alert.setCancelable(false);
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Toast.makeText(getBaseContext(), "Cancel clicked", Toast.LENGTH_SHORT).show();
            }
        });
        alert.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!paytm.getText().toString().equals("")) {
                    // The argument order is paypal then paytm, so the paytm value goes in the
                    // second slot with an empty first slot.
                    sendWithdrawRequest("", paytm.getText().toString(), version, HomeActivity.transcationData.getMoney(), "" + android.text.format.DateFormat.format("yyyy-MM-dd", date));
                } else if (!paypal.getText().toString().equals("")) {
                    sendWithdrawRequest(paypal.getText().toString(), "", version, HomeActivity.transcationData.getMoney(), "" + android.text.format.DateFormat.format("yyyy-MM-dd", date));
                } else {
                    Toast.makeText(WalletActivity.this, "Please Enter Valid Value", Toast.LENGTH_LONG).show();
                }

            }
        });
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    /**
     * Stores one WithdrawData record at EarningQuiz/Payout/<date>/<userId>/<random ticket>.
     * Callers pass exactly one non-empty account, so only one of the two branches runs. If both
     * were non-empty, two records with different tickets would be written and resetMoney would run
     * twice.
     */
    public void sendWithdrawRequest(String paypal, String paytm, String version, float money, String date) {
        WithdrawData data = new WithdrawData(money, paytm, paypal, version, date, LoginActivity.profileData.getCountry());
        if (!paytm.equals("")) {
            mDatabase.child("EarningQuiz").child("Payout").child(date).child(LoginActivity.profileData.getUserId()).child(tickets.nextString()).setValue(data).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        // The balance is cleared only after the request is stored, so a failed
                        // write leaves the money in the wallet.
                        resetMoney();
                        Toast.makeText(WalletActivity.this, " It will take 48 hours   ", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(WalletActivity.this, "Error " + task.getException(), Toast.LENGTH_LONG).show();
                    }

                }
            });
        }
        if (!paypal.equals("")) {
            mDatabase.child("EarningQuiz").child("Payout").child(date).child(LoginActivity.profileData.getUserId()).child(tickets.nextString()).setValue(data).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        resetMoney();
                        Toast.makeText(WalletActivity.this, " It will take 48 hours    ", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(WalletActivity.this, "Error " + task.getException(), Toast.LENGTH_LONG).show();
                    }

                }
            });
        }

    }

    /**
     * Zeroes the dollar balance, sets the isFirstPayout flag to false and saves the transaction
     * object back to Firebase. The coin balance is left untouched.
     */
    public void resetMoney() {
        HomeActivity.transcationData.setMoney(0);
        editor.putBoolean("isFirstPayout", false);
        // commit writes synchronously on the calling thread, unlike apply.
        editor.commit();
        dollarText.setText("" + df2.format(HomeActivity.transcationData.getMoney()));
        mDatabase.child("EarningQuiz").child("Transaction").child(LoginActivity.profileData.getUserId()).setValue(HomeActivity.transcationData).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Toast.makeText(WalletActivity.this, "Random People will selected", Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(WalletActivity.this, "Error " + task.getException(), Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * Fetches the winner list from the win_url resource with a fresh Volley queue. The response
     * must hold a boolean isShow and an array win of objects with name and amt. A missing key
     * raises JSONException, which is logged, and any entries already added stay in the list.
     */
    public void getWinArrayList() {
        resultDataArrayList.clear();
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        JsonObjectRequest json = new JsonObjectRequest(getResources().getString(R.string.win_url), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Each call creates its own queue, so the queue is stopped once its single
                        // request finishes, on success or on error.
                        requestQueue.stop();
                        try {
                            boolean isShow = response.getBoolean("isShow");
                            // When isShow is false the list is hidden, but the loop below still
                            // fills it.
                            if (!isShow) {
                                listView.setVisibility(View.GONE);
                            }
                            JSONArray jsonArray = response.getJSONArray("win");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String name = jsonObject.getString("name");
                                int amt = jsonObject.getInt("amt");
                                ResultData resultData = new ResultData(name, amt);
                                resultDataArrayList.add(resultData);
                                // The adapter is notified after every added entry, so rows appear
                                // one at a time as the loop runs.
                                listViewAdapter.notifyDataSetChanged();
                                Log.d("Wallet", "Name " + name + " " + amt);
                            }
                            Log.d("Wallet", "length " + jsonArray.length());
                        } catch (JSONException e) {
                            Log.d("Wallet", "Error " + e.getMessage());

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestQueue.stop();
                        Log.d("Wallet", "volley " + error.getMessage());

                    }
                }
        );
        requestQueue.add(json);
    }

    /**
     * Single handler for the three buttons, dispatched by view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.withdraw_money:
                    // Withdrawing needs the shared balance to reach HomeActivity.minPayout; below
                    // that, only an alert naming the minimum is shown.
                    if (HomeActivity.transcationData.getMoney() >= HomeActivity.minPayout) {
                        withdrawDailog();
                    } else {
                        helpDialogSingle("Minimum Amount $" + HomeActivity.minPayout);
                    }
                    break;
                case R.id.redeem_coin:
                    // Redeeming needs at least 1000 coins, the unit the conversion rate is quoted
                    // for; the prompt previews the amount with the same formula helpDialogDouble
                    // applies.
                    if (coin >= 1000) {
                        helpDialogDouble("Do you want to redeem coin into $" + df2.format(HomeActivity.payout * ((float) coin / 1000)), true);
                    } else {
                        helpDialogSingle("Minimum coin to redeem is 1000");
                    }
                    break;
                case R.id.wallet_back:
                    onBackPressed();
                    break;
            }
        }
    };

}
