// Stand-in for the app's consent manager and ad-request maker (over Google's consent SDK and Mobile Ads).
// There is no consent server: whether the user is in the EEA is told from the default Locale's country,
// the consent is a boolean in the SharedPreferences file "ads_consent" (key "personalized", false when
// nothing is stored), and requestConsent shows no form: it stores a non-personalized answer and calls
// back at once, on the calling thread.
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.AdRequest;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AdRequestFactory {
    // EU members, Iceland, Liechtenstein and Norway.
    private static final List<String> EEA_COUNTRIES = Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
            "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO");

    private final Context context;

    private AdRequestFactory(Builder builder) {
        this.context = builder.context;
    }

    private static SharedPreferences consentPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("ads_consent", Context.MODE_PRIVATE);
    }

    public static boolean isWithinEea(Context context) {
        return EEA_COUNTRIES.contains(Locale.getDefault().getCountry().toUpperCase(Locale.ROOT));
    }

    public static boolean isPersonalized(Context context) {
        return consentPrefs(context).getBoolean("personalized", false);
    }

    public static AdRequest createAdRequest(Context context) {
        return new AdRequest.Builder().build();
    }

    // onResult gets whether the user is in the EEA and the stored status: 1 personalized, 0 not.
    public void requestConsent(ConsentCallback callback) {
        consentPrefs(context).edit().putBoolean("personalized", false).apply();
        callback.onResult(isWithinEea(context), 0);
    }

    public interface ConsentCallback {
        void onResult(boolean requestConsent, int userStatus);
    }

    public static class Builder {
        // Test devices, the privacy policy and the app id are for the consent server, which is absent.
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder setPrivacyPolicy(String privacyPolicy) {
            return this;
        }

        public Builder setAppId(String appId) {
            return this;
        }

        public AdRequestFactory build() {
            return new AdRequestFactory(this);
        }
    }
}
