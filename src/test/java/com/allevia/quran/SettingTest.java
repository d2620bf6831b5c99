/*
 * Opens the Setting activity and checks its switches against the default shared preferences. It
 * covers the default states on first opening, the values written when a switch is toggled, the
 * stored values restored on reopening, and the shuffle switch enabling or greying out the loop
 * row. The privacy row is checked under two default locales, because the consent prompt appears
 * only for a locale inside the EEA, and the outcome lands in the "ads_consent" preferences file.
 */
package com.allevia.quran;

import static org.junit.Assert.*;

import android.content.*;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.allevia.mtabarak.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The same default preferences file the activity writes to, read back directly by the
     * assertions.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private Setting open() {
        // As TabsLight's menu sends it.
        return Robolectric.buildActivity(Setting.class, new Intent(app, Setting.class)).setup().get();
    }

    private static SwitchCompat sw(Setting setting, int id) {
        return setting.findViewById(id);
    }

    /** The switches show their defaults and a toggle is stored in the default preferences. */
    @Test
    public void switchesShowDefaultsAndStoreToggles() {
        Setting setting = open();
        // With nothing stored, shuffle, autostart and notifications start on and loop starts off.
        assertTrue(sw(setting, R.id.shuffle).isChecked());
        assertFalse(sw(setting, R.id.loop).isChecked());
        assertTrue(sw(setting, R.id.autostart).isChecked());
        assertTrue(sw(setting, R.id.receive_notification).isChecked());

        sw(setting, R.id.loop).performClick();
        sw(setting, R.id.autostart).performClick();
        sw(setting, R.id.receive_notification).performClick();
        // Each read uses the opposite of the expected value as its default, so a key that was
        // never written fails the check.
        assertTrue(prefs.getBoolean("loop", false));
        assertFalse(prefs.getBoolean("autostart", true));
        assertFalse(prefs.getBoolean("receive_notification", true));
    }

    @Test
    public void shuffleOffDisablesLoop() {
        Setting setting = open();
        SwitchCompat loop = sw(setting, R.id.loop);
        TextView label = setting.findViewById(R.id.secondText);
        sw(setting, R.id.shuffle).performClick();
        // The shuffle key is "Shuffle" with a capital S, unlike the other switch keys.
        assertFalse(prefs.getBoolean("Shuffle", true));
        assertFalse(loop.isEnabled());
        // The loop label's colour follows the enabled state: grey_40 while disabled, grey_80 while
        // enabled.
        assertEquals(app.getColor(R.color.grey_40), label.getCurrentTextColor());
        sw(setting, R.id.shuffle).performClick();
        assertTrue(loop.isEnabled());
        assertEquals(app.getColor(R.color.grey_80), label.getCurrentTextColor());

        // Stored values are shown on the next opening; a stored shuffle-off keeps loop disabled.
        prefs.edit().putBoolean("Shuffle", false).putBoolean("loop", true).putBoolean("autostart", false).commit();
        // A fresh activity reads the values just committed.
        Setting again = open();
        assertFalse(sw(again, R.id.shuffle).isChecked());
        assertTrue(sw(again, R.id.loop).isChecked());
        assertFalse(sw(again, R.id.autostart).isChecked());
        assertFalse(sw(again, R.id.loop).isEnabled());
        assertEquals(app.getColor(R.color.grey_40), ((TextView) again.findViewById(R.id.secondText)).getCurrentTextColor());
    }

    @Test
    public void privacyRowAsksConsentOnlyInEea() {
        // The default locale is process-wide, so it is saved here and restored in finally to keep
        // later tests unaffected.
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.US);
            Setting setting = open();
            setting.findViewById(R.id.setting_gdpr_layout).performClick();
            // Outside the EEA only a message is shown and no consent choice is stored.
            assertEquals(app.getString(R.string.user_not_within_eea_msg), ShadowToast.getTextOfLatestToast());
            assertFalse(app.getSharedPreferences("ads_consent", 0).contains("personalized"));

            // The same activity is reused, so the locale must be read again on each click.
            Locale.setDefault(Locale.GERMANY);
            setting.findViewById(R.id.setting_gdpr_layout).performClick();
            // Inside the EEA the toast joins the message with the consent outcome, here
            // "Non-Personalize", and a "personalized" entry is written.
            assertTrue(ShadowToast.showedToast(app.getString(R.string.user_within_eea_msg) + "Non-Personalize"));
            assertTrue(app.getSharedPreferences("ads_consent", 0).contains("personalized"));
        } finally {
            Locale.setDefault(before);
        }
    }
}
