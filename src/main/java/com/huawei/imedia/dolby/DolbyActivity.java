/*
 * Hosts a MainFragment in the frm container and sits between it, the DolbyAudioEffectSetting
 * returned by getSetting, and the default SharedPreferences. The setting is the source of truth:
 * initData and the reset methods copy its switch, profile, preset and ten band gains into
 * preference keys, writing only changed values, and then the fragment's notice methods are called.
 * Output device changes arrive from DolbyAudioDeviceCallback as updateView, which maps the music
 * stream's device to a port and a fragment state. Broadcasts carrying switch and profile events
 * update the fragment directly. onCreate must run initConstant before onResume schedules initData,
 * because the seek bar conversion uses its constants.
 */
package com.huawei.imedia.dolby;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.huawei.imedia.dolby.fragment.MainFragment;
import com.huawei.imedia.dolby.report.ReportData;
import com.huawei.imedia.dolby.report.ReportDataEntry;
import com.huawei.imedia.dolby.setting.DolbyAudioDeviceCallback;
import com.huawei.imedia.dolby.setting.DolbyAudioEffectSetting;
import com.huawei.imedia.dolby.setting.DolbySetting;
import com.huawei.imedia.dolby.util.Constants;
import com.huawei.imedia.dolby.util.DolbyUtil;
import com.huawei.imedia.dolby.util.SWSLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Dolby Audio Activity.
 */

public class DolbyActivity extends BaseActivity
        implements DolbySetting, SharedPreferences.OnSharedPreferenceChangeListener, DolbyAudioDeviceCallback.OnUpdateViewListener {
    /**
     * Static, so updateView calls from any instance or thread run one at a time.
     */
    private static final Object UPDATE_VIEW_LOCK = new Object();
    private MainFragment mFragment;
    private BroadcastReceiver mReceiver;
    /**
     * Port of the current output. It starts as the speaker port in initConstant and is changed
     * only by updateView, which skips refreshing the fragment when the port stays the same.
     */
    private int mPort;
    /**
     * Seek bar steps per unit of band gain, derived in initConstant.
     */
    private float mAccuracy;
    private boolean mIsSystemUser;
    private SharedPreferences mSharedPreferences;

    // max value of ver seek bar
    private int mSeekBarMaxProgress;

    // middle value of ver seek bar
    private int mSeekBarMiddleProgress;

    // min value of ver seek bar
    private int mSeekBarMinProgress;
    private AudioManager mAudioManager;
    private DolbyAudioDeviceCallback mAudioDeviceCallback;
    /**
     * Delay in milliseconds before onResume reloads preference data: 0 when the effect was
     * available at create time, 200 when the setting had to be destroyed first.
     */
    private int mDelayTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getSetting().getDolbyAudioEffect() != null) {
            mDelayTime = 0;
        } else {
            SWSLog.i("DolbyActivity", "delayed load dolby dms service ");
            getSetting().destory();
            mDelayTime = 200;
        }
        // Gates fragment enabling: non-system users get the fragment disabled in updateView and
        // setFragmentState.
        mIsSystemUser = DolbyUtil.isSystemUer(getApplicationContext());
        super.onCreate(savedInstanceState);
        // Must precede the first onResume, whose delayed initData converts gains using these
        // constants.
        initConstant();
        // Runs after super.onCreate, so BaseActivity has already found its container and this
        // layout lands below the toolbar.
        setContentView(R.layout.dolby_main);
        initAudioManager();
        registerReceiver();
        getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    private void initAudioManager() {
        // If the service is missing or of another type, mAudioManager stays null, but the callback
        // is still created with it.
        if (getApplicationContext().getSystemService(Context.AUDIO_SERVICE) instanceof AudioManager) {
            mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        }
        mAudioDeviceCallback = new DolbyAudioDeviceCallback(mAudioManager);
        mAudioDeviceCallback.setListener(this);
    }

    @Override
    protected void onDestroy() {
        SWSLog.i("DolbyActivity", "onDestroy");
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        mAudioDeviceCallback.unregisterAudioDeviceCallback();
        // Usage is reported only while the effect is available and the fragment still exists,
        // using the fragment's final state, switch, model, click index and change flag.
        if (getSetting().getDolbyAudioEffect() != null) {
            if (mFragment != null) {
                ReportDataEntry entry = new ReportDataEntry(mFragment.getState(),
                        mFragment.getSwitchIsOpen(),
                        mFragment.getModel(),
                        mFragment.getClickIndex(),
                        mFragment.isChanged()
                );
                ReportData.reportForALL(getApplicationContext(), entry);
            }
        }
        mFragment = null;
        if (DolbyAudioEffectSetting.isHasDolbySetting()) {
            getSetting().destory();
        }
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the notice switch key is handled; every other preference change, including those
        // this activity writes, is ignored here.
        if (mFragment != null && key != null && "KEY_NOTICE_SWITCH".equals(key)) {
            mFragment.noticeSwitch();
        }
    }

    @Override
    public void updateView() {
        synchronized (UPDATE_VIEW_LOCK) {
            int device = getDeviceForStreamInternal(AudioManager.STREAM_MUSIC);
            int portNumber;
            int state;
            boolean isEnable;

            // device values are output device bit masks of the audio system
            switch(device) {
                case 2:
                case 3:
                    portNumber = Constants.DEFAULT_SPEAKER_PORT;
                    state = 0;
                    isEnable = true;
                    break;

                case 4:
                case 8:
                    portNumber = Constants.DEFAULT_HEADPHONE_PORT;
                    state = 1;
                    isEnable = true;
                    break;

                case 128:
                    portNumber = Constants.DEFAULT_BLUETOOTH_PORT;
                    state = 2;
                    isEnable = true;
                    break;

                // These masks share the headphone handling: same port, state 1, and enabled.
                case 16384:
                case 67108864:
                case 536870912:
                    portNumber = Constants.DEFAULT_HEADPHONE_PORT;
                    state = 1;
                    isEnable = true;
                    break;

                // Any value not listed, such as a mask with other bits set, disables the fragment
                // with state 3 and port -1.
                default:
                    portNumber = -1;
                    state = 3;
                    isEnable = false;
                    break;
            }

            // Non-system users are disabled on every call, even when the port is unchanged and the
            // method returns early below.
            if (!mIsSystemUser && mFragment != null) {
                mFragment.setEnable(false);
            }

            // An unchanged port skips the fragment update. Because mPort starts at the speaker
            // port, a first call that finds the speaker changes nothing.
            if (portNumber == mPort) {
                return;
            }
            mPort = portNumber;
            setFragmentState(state, isEnable);
        }
    }

    private void setFragmentState(int state, boolean isEnable) {
        // The fragment is enabled only when the device is usable and the user is the system user;
        // a disabled state returns before any intel refresh.
        if (mFragment != null) {
            mFragment.setState(state);
            mFragment.setEnable(isEnable && mIsSystemUser);
            if (!isEnable) {
                return;
            }
            noticeIntelFragemt(state);
        }
    }

    private void noticeIntelFragemt(int state) {
        // resetVerseekBar runs, and rewrites band preferences, only for states 1 and 2 while the
        // effect exists; noticeIntel follows only if some band actually changed.
        if (getSetting().getDolbyAudioEffect() != null && ((state == 1) || (state == 2)) && resetVerseekBar()) {
            mFragment.noticeIntel();
        }
    }

    @Override
    protected void onResume() {
        // The first resume creates and attaches the fragment; later resumes refresh the existing
        // one at once, then again after the delay.
        if (mFragment == null) {
            mFragment = new MainFragment();
            getFragmentManager().beginTransaction().replace(R.id.frm, mFragment).commit();
        } else {
            mFragment.noticeGraphic();
            mFragment.noticeIntel();
            mFragment.noticeModel();
            mFragment.noticeSwitch();
        }

        FrameLayout frameLayout = findViewById(R.id.frm);
        if (frameLayout != null) {
            // After mDelayTime, preferences are reloaded from the setting first and only then is
            // the fragment notified, so the notices follow the freshly stored values.
            frameLayout.postDelayed(() -> {
                initData();
                if (mFragment != null) {
                    mFragment.noticeGraphic();
                    mFragment.noticeIntel();
                    mFragment.noticeModel();
                    mFragment.noticeSwitch();
                }
            }, mDelayTime);
        }

        // super.onResume runs last; BaseActivity refreshes split mode there.
        super.onResume();
    }

    public boolean isSystemUser() {
        return mIsSystemUser;
    }

    /**
     * Cached on first use, so every preference read and edit in this class goes through one
     * instance.
     */
    private SharedPreferences getSharedPreferences() {
        if (mSharedPreferences == null) {
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        }
        return mSharedPreferences;
    }

    private void initConstant() {
        mSeekBarMaxProgress = getResources().getInteger(R.integer.verseekbar_max);
        mSeekBarMiddleProgress = getResources().getInteger(R.integer.verseekbar_dsb_value);
        mSeekBarMinProgress = getResources().getInteger(R.integer.verseekbar_min);
        // Three units of gain span from the middle to the max. For example, max 100 and middle 50
        // give about 16.67 steps per unit.
        mAccuracy = (mSeekBarMaxProgress - (float) mSeekBarMiddleProgress) / 3.0F;
        mPort = Constants.DEFAULT_SPEAKER_PORT;
    }

    public void initData() {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        boolean dolbySwitchOn = isDolbySwitchOn();
        int dsProfile = getSetting().getDolbyAudioProfile();
        if (editor != null) {
            initSharedPreferenceValue(editor, dolbySwitchOn, dsProfile);
            // Only profile 2 stores the preset; getIeqPreset also falls back to this key.
            if (dsProfile == 2) {
                int preset = getIeqPreset();
                if (getSharedPreferences().getInt("GraphicPrefence", 0) != preset) {
                    editor.putInt("GraphicPrefence", preset);
                }
            }
            // Must come last, because its apply also commits the switch, radio and preset edits
            // queued above on the same editor.
            initDataSeekBar(editor);
        }
    }

    private void initDataSeekBar(SharedPreferences.Editor editor) {
        // Expects at least ten gains, one for each band key 0 to 9.
        float[] gains = getSetting().getGraphicEqualizerBandGains();
        for (int i = 0; i < 10; i++) {
            int progress = getProgress(gains[i]);
            if (getSharedPreferences().getInt("VerSeekbarsPreference-" + i, mSeekBarMiddleProgress)
                    != progress) {
                editor.putInt("VerSeekbarsPreference-" + i, progress);
            }
        }
        editor.apply();
    }

    private boolean isDolbySwitchOn() {
        boolean dolbySwitchOn = getSetting().getDolbySwitchOn();
        // On the speaker port the switch is always reported as on, whatever the setting holds.
        if (mPort == Constants.DEFAULT_SPEAKER_PORT && !dolbySwitchOn) {
            dolbySwitchOn = true;
        }
        return dolbySwitchOn;
    }

    private int getProgress(float gain) {
        // Higher gain gives lower progress, and the cast truncates toward zero before clamping.
        // With middle 50 and accuracy 16.67, gain 1 gives 33, and gain -4 gives 116, which max 100
        // clamps to 100.
        int progress = (int)(mSeekBarMiddleProgress - gain * mAccuracy);
        if (progress > mSeekBarMaxProgress) {
            progress = mSeekBarMaxProgress;
        } else if (progress < mSeekBarMinProgress) {
            progress = mSeekBarMinProgress;
        }
        return progress;
    }

    private void initSharedPreferenceValue(SharedPreferences.Editor editor, boolean isSwitchOn, int dsProfile) {
        // Each key is written only when it differs from its stored value; defaults are true for
        // the switch and false for the radios.
        if (getSharedPreferences().getBoolean("NewSwitchPrefence", true) != isSwitchOn) {
            editor.putBoolean("NewSwitchPrefence", isSwitchOn);
        }

        // The three radio keys end with at most one true: profile 0, 1 or 2 selects dynamic, movie
        // or music, and any other profile clears all three.
        if (getSharedPreferences().getBoolean("DynamicModelRadio", false)
                != (dsProfile == 0)) {
            editor.putBoolean("DynamicModelRadio",
                    dsProfile == 0);
        }
        if (getSharedPreferences().getBoolean("MovieModelRadio", false)
                != (dsProfile == 1)) {
            editor.putBoolean("MovieModelRadio",
                    dsProfile == 1);
        }
        if (getSharedPreferences().getBoolean("MusicModelRadio", false)
                != (dsProfile == 2)){
            editor.putBoolean("MusicModelRadio",
                    dsProfile == 2);
        }
    }

    /**
     * Returns true when any band preference was rewritten, which noticeIntelFragemt uses to decide
     * on a refresh; apply runs even if nothing changed.
     */
    public boolean resetVerseekBar() {
        SharedPreferences.Editor  editor = getSharedPreferences().edit();
        float[] gains = getSetting().getGraphicEqualizerBandGains();
        boolean isChanged = false;
        for (int i = 0; i < 10; i++) {
            int verSeekProgress = (int)(mSeekBarMiddleProgress - gains[i] * mAccuracy);
            // Same formula as getProgress, but clamping goes through resetVerSeekBarProgress.
            int progress = resetVerSeekBarProgress(verSeekProgress, gains, i);
            if (getSharedPreferences().getInt("VerSeekbarsPreference-" + i,
                    mSeekBarMiddleProgress) != progress) {
                editor.putInt("VerSeekbarsPreference-" + i, progress);
                isChanged = true;
            }
        }
        editor.apply();

        return isChanged;
    }

    /**
     * Out-of-range values are clamped to min or max; an in-range value is recomputed from gains[i]
     * by the same formula, giving the number passed in.
     */
    private int resetVerSeekBarProgress(int progress, float[] gains, int i) {
        if (progress > mSeekBarMaxProgress) {
            progress = mSeekBarMaxProgress;
        } else if (progress < mSeekBarMinProgress) {
            progress = mSeekBarMinProgress;
        } else if (gains.length > i) {
            progress = (int)(mSeekBarMiddleProgress - gains[i] * mAccuracy);
        }

        return progress;
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // Shows the up arrow; any item the fragment does not handle finishes the activity in
            // onOptionsItemSelected.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.dolby_atmos));
            actionBar.show();
        }
    }

    private void registerReceiver() {
        mReceiver = new Receiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("dolby_dap_params_update");
        // Registered with a permission, so only senders holding it can deliver this action;
        // unregistered in onDestroy.
        registerReceiver(mReceiver, filter, "com.huawei.permission.DOLBYCONTROL", null);
    }

    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if ("dolby_dap_params_update".equals(intent.getAction())) {
                setPreferenceValues(intent);
            }
        }

        private void setPreferenceValues(Intent intent) {
            // Both extras must be present; an event name that is present but null is logged and
            // dropped.
            if (intent.hasExtra("event name") && intent.hasExtra("Integer Value")) {
                String key = intent.getStringExtra("event name");
                if (key == null) {
                    SWSLog.e("DolbyActivity", "setPreferenceValues : {}", "event is null");
                    return;
                }
                int value = intent.getIntExtra("Integer Value", -1);
                SWSLog.i("DolbyActivity", "key:{}, value:{}", key, value);
                // Negative values, such as the -1 default for a missing integer, are ignored.
                if (value > -1) {
                    switch (key) {
                        case "ds_state_change":
                            // Any positive value means on and zero means off.
                            noticeSwitchFragment(value > 0);
                            break;
                        case "profile_change":
                            noticeModelFragment(value);
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        private void noticeModelFragment(int value) {
            // Only profiles 0, 1 and 2 are passed on, matching the three radio keys.
            if (mFragment != null
                    && (value == 0
                    || value == 1
                    || value == 2)) {
                mFragment.noticeModel(value);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mFragment != null) {
            boolean isFragmentHandled = mFragment.onOptionsItemSelected(item);
            if (isFragmentHandled) {
                return true;
            }
        }
        // Every item the fragment leaves unhandled closes the activity before the default handling
        // runs.
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Looked up on every call rather than kept in a field, so after destory() the next call goes
     * through getDolbyAudioEffectSettingInstance again.
     */
    private DolbyAudioEffectSetting getSetting() {
        return DolbyAudioEffectSetting.getDolbyAudioEffectSettingInstance(
                getApplicationContext());
    }

    @Override
    public boolean setDolbySwitchOn(boolean on) {
        return getSetting().setDolbySwitchOn(on);
    }

    @Override
    public boolean getDolbySwitchOn() {
        return getSetting().getDolbySwitchOn();
    }

    @Override
    public boolean chooseProfile(int profile) {
        return getSetting().chooseProfile(profile);
    }

    @Override
    public boolean setIeqPreset(int preset) {
        return getSetting().setIeqPreset(preset);
    }

    @Override
    public int getIeqPreset() {
        int preset = getSetting().getDolbyAudioIeqPreset();
        // When the setting returns -10, the stored GraphicPrefence value, default 0, is used
        // instead.
        return preset == -10
                ? getSharedPreferences().getInt("GraphicPrefence", 0)
                : preset;
    }

    @Override
    public void setGraphicEqualizerBandGain(float[] values) {
        getSetting().setGraphicEqualizerBandGain(values);
    }

    @Override
    public void setGraphicEqualizerEnable(boolean enable) {
        getSetting().setGraphicEqualizerEnable(enable, mPort);
    }

    @Override
    public void resetUniversalSettings() {
        getSetting().resetUniversalSettings();
        resetVerseekBar();
        ReportData.reportForReset(getApplicationContext(), 1);
    }

    @Override
    public void resetAllSettings() {
        getSetting().retAllSettings();
        // Unlike resetUniversalSettings, preferences are set to fixed defaults rather than read
        // back from the setting.
        resetData();
        ReportData.reportForReset(getApplicationContext(), 2);
    }

    private void resetData() {
        SharedPreferences.Editor  editor = getSharedPreferences().edit();

        // Defaults are switch on, dynamic profile and every band at the middle. Only keys that
        // differ are written, and resetDataSeekBar applies them all.
        if (!getSharedPreferences().getBoolean("NewSwitchPrefence", true)) {
            editor.putBoolean("NewSwitchPrefence", true);
        }
        if (!getSharedPreferences().getBoolean("DynamicModelRadio", false)) {
            editor.putBoolean("DynamicModelRadio", true);
        }
        if (getSharedPreferences().getBoolean("MovieModelRadio", false)) {
            editor.putBoolean("MovieModelRadio", false);
        }
        if (getSharedPreferences().getBoolean("MusicModelRadio", false)) {
            editor.putBoolean("MusicModelRadio", false);
        }
        resetDataSeekBar(editor);
    }

    private void resetDataSeekBar(SharedPreferences.Editor  editor) {
        for (int i = 0; i < 10; i++) {
            if (getSharedPreferences().getInt("VerSeekbarsPreference-" + i,
                    mSeekBarMiddleProgress)
                    != mSeekBarMiddleProgress) {
                editor.putInt("VerSeekbarsPreference-" + i, mSeekBarMiddleProgress);
            }
        }
        editor.apply();
    }

    private int getDeviceForStreamInternal(int streamType) {
        if (mAudioManager == null) {
            initAudioManager();
        }
        // Fallback used when reflection fails; updateView maps 2 to the speaker port.
        int devices = 2;
        try {
            // getDevicesForStream is found by reflection at run time; on failure the fallback is
            // kept and the error is only logged.
            Method method = AudioManager.class.getMethod("getDevicesForStream", int.class);
            devices = (Integer) method.invoke(mAudioManager, streamType);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException e) {
            SWSLog.e("DolbyActivity", "getDeviceForStreamInternal,Exception, ex: {}", e.getMessage());
        }
        return devices;
    }

    private void noticeSwitchFragment(boolean switchIsOpen) {
        // Switch broadcasts reach the fragment only in states 1 and 2, the headphone and bluetooth
        // cases of updateView.
        if (mFragment != null
                && (mFragment.getState() == 1 || mFragment.getState() == 2)) {
            mFragment.noticeSwitch(switchIsOpen);
        }
    }
}
