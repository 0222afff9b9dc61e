// Stand-in for the store (Play Billing) behind the donation screen. No store is reachable on this
// host, so every purchase answers "not paid": nothing is charged, counted or unlocked. Not part of
// the game; the README names it.
package billing;

import android.util.Log;

public final class DonationStore {
    private DonationStore() {
    }

    // Asks the store to buy productId; true only if it was paid.
    public static boolean purchase(String productId) {
        Log.i("DonationStore", "no store on this host: " + productId + " not paid");
        return false;
    }

    // How many times productId has been bought.
    public static int getCount(String productId) {
        return 0;
    }
}
