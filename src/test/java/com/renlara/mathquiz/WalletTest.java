/*
 * Drives the wallet screen for seeded user u1 and checks what it shows and what it writes back to
 * the database. openWallet seeds the balances, opens the screen from Home and waits for the
 * winners list to settle, so every test starts after that list is handled. The tests cover
 * balances, the winners list, the redeem rules and the withdraw rules.
 */
package com.renlara.mathquiz;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.renlara.mathquiz.database.TranscationData;

import org.junit.Test;

import java.util.Map;

import feeds.FeedServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WalletTest extends AppHarness {

    static WalletActivity openWallet(int coin, float money) throws Exception {
        seedUser(0, coin, money);
        WalletActivity wallet = open(startApp(), R.id.wallet_option, WalletActivity.class);
        ListView list = wallet.findViewById(R.id.list_view);
        // Waits until the list has rows or is GONE; an empty list that stays visible does not end
        // the wait.
        await(() -> list.getAdapter().getCount() > 0 || list.getVisibility() == View.GONE);
        return wallet;
    }

    /**
     * Reads u1's node afresh on each call, so assertions see the screen's latest write.
     */
    static TranscationData stored() {
        return read("EarningQuiz/Transaction/u1", TranscationData.class);
    }

    @Test
    public void walletShowsBalancesAndWinners() throws Exception {
        WalletActivity wallet = openWallet(250, 0.75f);
        assertEquals("250", text(wallet, R.id.coin_text));
        assertEquals("0.75", text(wallet, R.id.dollar_text));
        assertEquals("$0.2", text(wallet, R.id.payout_info_view));
        ListView list = wallet.findViewById(R.id.list_view);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        wallet.findViewById(R.id.wallet_back).performClick();
        assertTrue(wallet.isFinishing());
    }

    @Test
    public void winnersHiddenWhenTheFeedSaysSo() throws Exception {
        // Overrides win.json for this test only; isShow false hides the list even though win holds
        // an entry.
        FeedServer.serve("win.json", "{\"isShow\":false,\"win\":[{\"name\":\"A\",\"amt\":1}]}");
        WalletActivity wallet = openWallet(0, 0);
        assertEquals(View.GONE, wallet.findViewById(R.id.list_view).getVisibility());
    }

    @Test
    public void redeemNeedsAThousandCoins() throws Exception {
        // 999 is one below the redeem minimum, so only the dialog appears and the stored coins
        // stay at 999.
        WalletActivity wallet = openWallet(999, 0);
        wallet.findViewById(R.id.redeem_coin).performClick();
        assertEquals("Minimum coin to redeem is 1000", dialogMessage());
        assertEquals(999, stored().getCoin());
    }

    @Test
    public void redeemTurnsCoinsIntoMoney() throws Exception {
        // 1500 coins and 0.1 money end as 0 coins and 0.4, so every coin is redeemed, not just
        // 1000, and the money grows by 0.3.
        WalletActivity wallet = openWallet(1500, 0.1f);
        wallet.findViewById(R.id.redeem_coin).performClick();
        press(DONE);
        assertEquals(0, stored().getCoin());
        assertEquals(0.4f, stored().getMoney(), 0.0001);
        assertEquals("0", text(wallet, R.id.coin_text));
        assertEquals("0.4", text(wallet, R.id.dollar_text));
    }

    @Test
    public void withdrawNeedsTheMinimum() throws Exception {
        // 0.5 is below the $1.0 minimum that the dialog names.
        WalletActivity wallet = openWallet(0, 0.5f);
        wallet.findViewById(R.id.withdraw_money).performClick();
        assertEquals("Minimum Amount $1.0", dialogMessage());
    }

    @Test
    public void withdrawNeedsAnId() throws Exception {
        // 2 clears the minimum, so the id dialog opens; DONE with its fields left empty only
        // toasts and leaves 2 stored.
        WalletActivity wallet = openWallet(0, 2);
        wallet.findViewById(R.id.withdraw_money).performClick();
        press(DONE);
        assertEquals("Please Enter Valid Value", toast());
        assertEquals(2f, stored().getMoney(), 0);
    }

    @Test
    public void withdrawWithPayPalSavesAPayoutRequest() throws Exception {
        WalletActivity wallet = openWallet(0, 2);
        wallet.findViewById(R.id.withdraw_money).performClick();
        ((EditText) dialog().findViewById(R.id.paypal)).setText("me@example.com");
        press(DONE);
        // Requests sit under today's date, then the user, then their own key, so the test takes
        // the only value instead of naming the key.
        Map<?, ?> tickets = read("EarningQuiz/Payout/" + today() + "/u1", Map.class);
        assertEquals(1, tickets.size());
        Map<?, ?> request = (Map<?, ?>) tickets.values().iterator().next();
        assertEquals("me@example.com", request.get("paypal"));
        // The unused payment id is stored as an empty string rather than left out.
        assertEquals("", request.get("paytm"));
        assertEquals(2.0, ((Number) request.get("money")).doubleValue(), 0);
        assertEquals("in", request.get("country"));
        assertEquals(today(), request.get("date"));
        assertEquals("1.0", request.get("version"));
        // The whole balance of 2 is withdrawn, leaving 0 both stored and shown.
        assertEquals(0f, stored().getMoney(), 0);
        assertEquals("0", text(wallet, R.id.dollar_text));
    }
}
