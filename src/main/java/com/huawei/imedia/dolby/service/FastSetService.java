/*
 * Keeps the tile in step with a stored boolean preference. Three things change it: tile clicks,
 * which flip it through DolbyAudioEffectSetting; permission-protected dolby_dap_params_update
 * broadcasts carrying ds_state_change; and updateView, which runs from the device callback and the
 * tile lifecycle. The music stream's output device, read through reflection, decides the tile's
 * behaviour. On speaker the tile shows active. On headset or Bluetooth it shows the stored state
 * and accepts clicks. On any other device it is unavailable. onCreate registers the receiver and
 * onDestroy releases it.
 */
package com.huawei.imedia.dolby.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.util.Log;

import com.huawei.imedia.dolby.R;
import com.huawei.imedia.dolby.setting.DolbyAudioDeviceCallback;
import com.huawei.imedia.dolby.setting.DolbyAudioEffectSetting;
import com.huawei.imedia.dolby.util.DolbyUtil;
import com.huawei.imedia.dolby.util.SWSLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 *  Overview: A quick settings tile service for switching the Dolby effect on and off.
 */
public class FastSetService extends TileService implements DolbyAudioDeviceCallback.OnUpdateViewListener {
    private static final String TAG = "FastSetService";

    /**
     * These match the values of Tile.STATE_INACTIVE and Tile.STATE_ACTIVE, so the local and Tile
     * constants are used interchangeably below.
     */
    private static final int STATE_INACTIVE = 1;

    private static final int STATE_ACTIVE = 2;

    /**
     * This key holds the last known switch state. Every read defaults to true, so the switch
     * counts as on until something stores false.
     */
    private static final String SWITCH_PREFENCE_NAME = "NewSwitchPrefence";

    /**
     * This flag is inverted on every successful change made from the tile.
     */
    private static final String KEY_NOTICE_SWITCH = "KEY_NOTICE_SWITCH";

    private static final int DEVICE_TYPE_SPEAKER = 0;

    private static final int DEVICE_TYPE_HEADSET = 1;

    private static final int DEVICE_TYPE_BLUETOOTH = 2;

    private static final int DEVICE_TYPE_OTHER = 3;

    /**
     * Serializes updateView so that calls from the device callback and from the tile lifecycle
     * cannot interleave their setState and updateTile steps.
     */
    private final Object updateViewLock = new Object();

    private DolbyAudioDeviceCallback mAudioDeviceCallback;

    private AudioManager mAudioManager;

    private boolean mIsSystemUser;

    /**
     * Guards registration so each of registerReceiver and unRegisterReceiver acts only once.
     * Unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    private boolean mIsRegist;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // Broadcasts are ignored unless music plays to a headset or Bluetooth device, the only
            // outputs where the tile shows the switch state.
            if (getDeviceType() != DEVICE_TYPE_HEADSET
                    && getDeviceType() != DEVICE_TYPE_BLUETOOTH) {
                return;
            }
            checkReciveAction(intent);
        }
    };

    public FastSetService() {
    }

    @Override
    public void onCreate() {
        // mAudioManager can stay null here; getDeviceForStreamInternal tries to fill it in again
        // later.
        if (getApplicationContext().getSystemService(Context.AUDIO_SERVICE)
                instanceof AudioManager) {
            mAudioManager = (AudioManager) getApplicationContext()
                    .getSystemService(Context.AUDIO_SERVICE);
        }
        mAudioDeviceCallback = new DolbyAudioDeviceCallback(mAudioManager);
        mIsSystemUser = DolbyUtil.isSystemUer(getApplicationContext());
        mIsRegist = false;
        // Sets this service as the callback's listener, which means updateView is the method the
        // callback calls.
        mAudioDeviceCallback.setListener(this);
        registerReceiver();
        super.onCreate();
    }

    @Override
    public void updateView() {
        synchronized (updateViewLock) {
            Tile tile = getQsTile();
            if (tile == null) {
                return;
            }
            tile.setLabel(getResources().getString(R.string.system_ui_title));
            switch (getDeviceType()) {
                case DEVICE_TYPE_SPEAKER:
                    tile.setState(STATE_ACTIVE);
                    break;
                case DEVICE_TYPE_HEADSET:
                case DEVICE_TYPE_BLUETOOTH:
                    setHeadsetTitlState(tile);
                    break;
                case DEVICE_TYPE_OTHER:
                default:
                    tile.setState(Tile.STATE_UNAVAILABLE);
                    break;
            }
            tile.updateTile();
        }
    }

    private void setHeadsetTitlState(Tile tile) {
        if (tile == null) {
            return;
        }
        // The helper returns the current switch state and syncs the stored preference first; true
        // shows active and false shows inactive.
        if (putSwitchPrefernceFlag()) {
            tile.setState(STATE_ACTIVE);
        } else {
            tile.setState(Tile.STATE_INACTIVE);
        }
    }

    private boolean putSwitchPrefernceFlag() {
        SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        // Starts from the stored flag. When the effect object exists, its live switch state wins
        // and is written back; for example, stored true with the effect off stores and returns
        // false.
        boolean isDolby = sharedPrefs.getBoolean(SWITCH_PREFENCE_NAME, true);
        if (DolbyAudioEffectSetting.getDolbyAudioEffectSettingInstance(getApplicationContext())
                .getDolbyAudioEffect() != null) {
            boolean isOpen = DolbyAudioEffectSetting
                    .getDolbyAudioEffectSettingInstance(getApplicationContext()).getDolbySwitchOn();
            if (isOpen != isDolby) {
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                        .putBoolean(SWITCH_PREFENCE_NAME, isOpen).apply();
                return isOpen;
            }
        }
        return isDolby;
    }

    @Override
    public void onDestroy() {
        unRegisterReceiver();
        if (mAudioDeviceCallback != null) {
            mAudioDeviceCallback.unregisterAudioDeviceCallback();
        }

        // The shared setting instance is destroyed only when isHasDolbySetting reports that one
        // exists.
        if (DolbyAudioEffectSetting.isHasDolbySetting()) {
            DolbyAudioEffectSetting.getDolbyAudioEffectSettingInstance(getApplicationContext())
                    .destory();
        }

        super.onDestroy();
    }

    private void registerReceiver() {
        if (!mIsRegist) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("dolby_dap_params_update");
            // Only senders that hold the DOLBYCONTROL permission can deliver this broadcast.
            registerReceiver(mReceiver, intentFilter, "com.huawei.permission.DOLBYCONTROL", null);
            mIsRegist = true;
        }
    }

    private void unRegisterReceiver() {
        if (mIsRegist) {
            unregisterReceiver(mReceiver);
            mIsRegist = false;
        }
    }

    @Override
    public void onTileAdded() {
        updateView();
        super.onTileAdded();
    }

    @Override
    public void onTileRemoved() {
        super.onTileRemoved();
    }

    @Override
    public void onStartListening() {
        updateView();
        super.onStartListening();
    }

    @Override
    public void onStopListening() {
        super.onStopListening();
    }

    @Override
    public void onClick() {
        Tile tile = getQsTile();
        if (tile == null) {
            return;
        }
        // For non-system users, or for outputs other than headset and Bluetooth, a click changes
        // nothing and the tile keeps its state.
        if (!mIsSystemUser) {
            return;
        }
        if (getDeviceType() != DEVICE_TYPE_HEADSET
                && getDeviceType() != DEVICE_TYPE_BLUETOOTH) {
            return;
        }
        updateTiles(tile);
    }

    private void updateTiles(Tile tile) {
        boolean isDolby = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getBoolean(SWITCH_PREFENCE_NAME, true);
        // The tile flips before the effect is asked to change. If the change is refused,
        // setDolbyOpen restores the tile through updateView. Example: stored true sets the tile
        // inactive and requests off.
        tile.setState(!isDolby ? STATE_ACTIVE : STATE_INACTIVE);
        tile.updateTile();
        SWSLog.i(TAG, "QsTile state is changed");
        setDolbyOpen(!isDolby);
    }

    private void setDolbyOpen(boolean isDolby) {
        if (DolbyAudioEffectSetting.getDolbyAudioEffectSettingInstance(getApplicationContext())
                .setDolbySwitchOn(isDolby)) {
            SharedPreferences pre = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());
            pre.edit().putBoolean(SWITCH_PREFENCE_NAME, isDolby).apply();
            // The current value is read before this edit is applied, so each success inverts the
            // stored notice flag.
            pre.edit().putBoolean(KEY_NOTICE_SWITCH,
                    !pre.getBoolean(KEY_NOTICE_SWITCH, false)).apply();
        } else {
            // The effect refused the change, so the tile goes back to the state that stays.
            updateView();
        }
    }

    private int getDeviceType() {
        int device = getDeviceForStreamInternal(AudioManager.STREAM_MUSIC);
        // Only exact values match. Any other value, including one that combines several of these,
        // maps to DEVICE_TYPE_OTHER and makes the tile unavailable.
        if (device == 2 || device == 3) {
            return DEVICE_TYPE_SPEAKER;
        } else if (device == 4 || device == 8 || device == 16384
                || device == 67108864
                || device == 536870912) {
            return DEVICE_TYPE_HEADSET;
        } else if (device == 128) {
            return DEVICE_TYPE_BLUETOOTH;
        } else {
            return DEVICE_TYPE_OTHER;
        }
    }

    private int getDeviceForStreamInternal(int streamType) {
        Object service = getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // If the reflective call fails, 2 stays as the result. getDeviceType reads 2 as speaker,
        // so the tile then shows active.
        int devices = 2;
        if (mAudioManager == null && service instanceof AudioManager) {
            mAudioManager = (AudioManager) service;
        }
        try {
            // Hidden API, reached through reflection
            Method method = AudioManager.class.getMethod("getDevicesForStream", int.class);
            // invoke returns an Object, and the hidden method's int result is unboxed from it.
            devices = (Integer) method.invoke(mAudioManager, streamType);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException
                | NoSuchMethodException ex) {
            Log.e(TAG, "getDeviceForStreamInternal,Exception, ex:" + ex.getMessage());
        }
        return devices;
    }


    private void checkReciveAction(Intent intent) {
        if (intent == null) {
            return;
        }
        if ("dolby_dap_params_update".equals(intent.getAction())
                && intent.hasExtra("event name") && intent.hasExtra("Integer Value")) {
            updateDolbyTitle(intent);
        }
    }

    private void updateDolbyTitle(Intent intent) {
        String eventName = intent.getStringExtra("event name");
        int value = intent.getIntExtra("Integer Value", -1);
        // A missing extra gives the default -1, so value > -1 filters out an absent or negative
        // value.
        if ("ds_state_change".equals(eventName) && value > -1) {
            updateTitle(value);
        }
    }

    private void updateTitle(int value) {
        // Any positive value means on, and 0 means off.
        boolean isOpen = value > 0;
        SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        Tile tile = null;
        // The tile is only fetched when the broadcast differs from the stored flag, so a matching
        // value returns without touching the tile. Example: stored true with value 0 stores false
        // and sets the tile inactive.
        if (isOpen != sharedPrefs.getBoolean(SWITCH_PREFENCE_NAME, true)) {
            tile = getQsTile();
            sharedPrefs.edit().putBoolean(SWITCH_PREFENCE_NAME, isOpen).apply();
        }
        if (tile == null) {
            return;
        }
        tile.setState(isOpen ? STATE_ACTIVE : STATE_INACTIVE);
        tile.updateTile();
    }
}
