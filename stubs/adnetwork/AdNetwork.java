// Stand-in for the ad network's SDK (rewarded video and interstitial ads). The ad network is a
// remote service and is not here: this shows nothing, and a rewarded ad is reported watched.
package adnetwork;

import android.app.Activity;
import android.util.Log;

public class AdNetwork {
    private static final String TAG = "AdNetwork";

    public interface RewardListener {
        void onRewarded();
    }

    // The stand-in always has a rewarded ad to offer.
    public static boolean isRewardedAdLoaded(Activity activity) {
        return true;
    }

    public static void showRewardedAd(Activity activity, RewardListener listener) {
        Log.d(TAG, "showRewardedAd: watched");
        listener.onRewarded();
    }

    public static void showInterstitialAd(Activity activity) {
        Log.d(TAG, "showInterstitialAd");
    }
}
