/*
 * A settings screen that binds four switches to boolean SharedPreferences keys and offers a GDPR
 * consent entry. onCreate sets the orientation, layout and toolbar, then initViews attaches the
 * listeners, and only after prefs is assigned does loadSettings set the switch states. setChecked
 * fires those listeners, so loading writes the same values back and applyShuffle updates the loop
 * switch and label for the stored shuffle state.
 */
package com.allevia.quran;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.allevia.mtabarak.R;

import unnamed.ActivityStyler;
import unnamed.AdRequestFactory;
import unnamed.BaseActivity;
import unnamed.ConfigDecoder;

public class Setting extends BaseActivity
{
    public SharedPreferences prefs;
    public SwitchCompat shuffleSwitch;
    public SwitchCompat loopSwitch;
    public SwitchCompat autostartSwitch;
    public SwitchCompat notificationSwitch;
    public Context context;
    public TextView secondText;
    public LinearLayout gdprLayout;
    public AdRequestFactory consentManager = null;

    /** Initialize the General Data Protection Regulation (GDPR) consent manager */
    public final void createConsentManager(Context context) {
        // Builds a new consent manager on every call. The app id is characters 7 to 26 of the
        // AdmobID string, so that string needs at least 27 characters or substring throws.
        consentManager = new AdRequestFactory.Builder(context)
                .addTestDevice("demo_testing")                                  // Add test device
                .setPrivacyPolicy(ConfigDecoder.decode(getString(R.string.privacy)))
                .setAppId(getString(R.string.AdmobID).substring(7, 27))         // Set AdMob App ID
                .build();
    }

    public final void initToolbar()
    {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setToolbar(toolbar);

        getAppBar().setTitle(getString(R.string.txtSetting));
        getAppBar().setDisplayHomeAsUpEnabled(true);
        ActivityStyler.apply(this);
    }

    public final void initViews()
    {
        shuffleSwitch = findViewById(R.id.shuffle);
        loopSwitch = findViewById(R.id.loop);
        autostartSwitch = findViewById(R.id.autostart);
        notificationSwitch = findViewById(R.id.receive_notification);
        secondText = findViewById(R.id.secondText);
        gdprLayout = findViewById(R.id.setting_gdpr_layout);

        // Kept in a field so the anonymous click listener can hand the activity to the consent
        // code.
        context = this;

        // Listeners are attached before loadSettings runs, so the initial setChecked calls also
        // reach saveSetting and applyShuffle.
        shuffleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                applyShuffle(isChecked);
            }
        });

        loopSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                saveSetting("loop", isChecked);
            }
        });

        autostartSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                saveSetting("autostart", isChecked);
            }
        });

        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                saveSetting("receive_notification", isChecked);
            }
        });

        // Each tap builds a fresh consent manager. Inside the EEA it shows the current mode,
        // "Personalize" or "Non-Personalize", and then requests consent. The callback shows the
        // EEA message again and ignores its arguments. Outside the EEA only a toast is shown.
        gdprLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                createConsentManager(context);

                if(AdRequestFactory.isWithinEea(context))
                {
                    String personalization = "Personalize";
                    if(!AdRequestFactory.isPersonalized(context))
                        personalization = "Non-Personalize";

                    showToast(getString(R.string.user_within_eea_msg) + personalization);

                    AdRequestFactory.ConsentCallback callback = new AdRequestFactory.ConsentCallback() {
                        @Override
                        public void onResult(boolean requestConsent, int userStatus) {
                            showToast(getString(R.string.user_within_eea_msg));
                        }
                    };
                    consentManager.requestConsent(callback);
                }
                else
                {
                    showToast(getString(R.string.user_not_within_eea_msg));
                }
            }
        });
    }

    public final void loadSettings()
    {
        // Defaults are shuffle on, loop off, autostart on and notifications on. "Shuffle" is
        // capitalised, and it must match the key written in applyShuffle.
        shuffleSwitch.setChecked(prefs.getBoolean("Shuffle", true));
        loopSwitch.setChecked(prefs.getBoolean("loop", false));
        autostartSwitch.setChecked(prefs.getBoolean("autostart", true));
        notificationSwitch.setChecked(prefs.getBoolean("receive_notification", true));
    }

    /**
     * Turning shuffle off disables the loop switch and greys its label; turning it on re-enables
     * both. The stored loop value is not changed either way.
     */
    public final void applyShuffle(boolean isChecked)
    {
        if (isChecked)
        {
            saveSetting("Shuffle", true);
            loopSwitch.setEnabled(true);
            secondText.setTextColor(getResources().getColor(R.color.grey_80));
        }
        else
        {
            saveSetting("Shuffle", false);
            loopSwitch.setEnabled(false);
            secondText.setTextColor(getResources().getColor(R.color.grey_40));
        }
    }

    /**
     * Any exception thrown while building or showing the toast is swallowed.
     */
    public final void showToast(String message)
    {
        try
        {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
        catch (Exception e)
        {}
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Only API level 26 (O) leaves orientation unspecified; every other version is locked to
        // portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_setting_sectioned);

        initToolbar();
        initViews();

        // prefs must be set before loadSettings, because the listeners that setChecked triggers
        // call saveSetting, which uses prefs.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        loadSettings();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Home closes the screen; any other item shows its title as a toast. Both cases still
        // return the result of super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            showToast(item.getTitle().toString());
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * apply() commits to memory at once and writes to disk in the background.
     */
    public final void saveSetting(String key, boolean isChecked)
    {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, isChecked);
        edit.apply();
    }
}
