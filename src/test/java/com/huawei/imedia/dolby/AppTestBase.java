/*
 * Before each test, resetDevice returns the shared effect to its first state. The test then calls
 * music, open and plug in the order its job needs. Each helper that changes something ends with
 * idle, so posted work and broadcasts have run before the test checks anything. Rows are reached
 * either as preferences through shown or as laid-out list children through row, and taps and drags
 * go through the real views. The audio parameters, stored values and usage reports are read back
 * through the Robolectric shadows.
 */
package com.huawei.imedia.dolby;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dolby.dax.DolbyAudioEffect;
import com.huawei.imedia.dolby.fragment.MainFragment;
import com.huawei.imedia.dolby.setting.DolbyAudioEffectSetting;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.stream.Collectors;

/**
 * Opens the app's screen under Robolectric and reaches its rows, the effect and the audio
 * parameters as the jobs' tests need them. The screen is tall enough to show every row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public abstract class AppTestBase {
    protected Application app;
    protected AudioManager audioManager;
    /**
     * Set by open, and null in tests that never open the screen.
     */
    protected ActivityController<DolbyActivity> controller;
    protected DolbyActivity activity;

    @Before
    public void resetDevice() {
        app = RuntimeEnvironment.getApplication();
        audioManager = app.getSystemService(AudioManager.class);
        // The effect runs in the phone's audio server and outlives the app: start each run from its
        // first state, with the app's settings object built anew.
        DolbyAudioEffect effect = new DolbyAudioEffect(0, 0);
        effect.setDsOn(true);
        effect.setProfile(0);
        effect.resetProfileSpecificSettings(0);
        if (DolbyAudioEffectSetting.isHasDolbySetting()) {
            setting().destory();
        }
    }

    protected void open() {
        // setup drives create, start, post-create, resume and visible; idle then runs what the
        // screen posted while starting.
        controller = Robolectric.buildActivity(DolbyActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** Puts the effect in Music, its first band raised by the given gain. */
    protected DolbyAudioEffect music(int firstGain) {
        DolbyAudioEffect effect = new DolbyAudioEffect(0, 0);
        effect.setProfile(2);
        // The effect holds twenty gain slots; only the first is set and the rest stay 0.
        int[] gains = new int[20];
        gains[0] = firstGain;
        effect.setGeqBandGains(gains);
        return effect;
    }

    /** Opens the screen in Music, then plugs in headphones, which shows the equalizer. */
    protected void openMusicOnHeadphones(int firstGain) {
        // The effect is prepared before open so the screen reads Music and the gain while
        // starting.
        music(firstGain);
        open();
        plug(AudioDeviceInfo.TYPE_WIRED_HEADPHONES);
    }

    protected void idle() {
        // Advances the main looper by 100 ms of virtual time, running everything due within that
        // window, delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected DolbyAudioEffectSetting setting() {
        return DolbyAudioEffectSetting.getDolbyAudioEffectSettingInstance(app);
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private ShadowAudioManager audio() {
        return Shadow.extract(audioManager);
    }

    protected String param(String key) {
        return audio().getParameter(key);
    }

    protected AudioDeviceInfo plug(int type) {
        AudioDeviceInfo device = AudioDeviceInfoBuilder.newBuilder().setType(type).build();
        // The true flag makes the shadow also notify registered device callbacks, so listeners in
        // the screen and tile hear of the new output.
        audio().addOutputDevice(device, true);
        idle();
        return device;
    }

    protected void unplug(AudioDeviceInfo device) {
        audio().removeOutputDevice(device, true);
        idle();
    }

    protected void broadcast(String event, int value) {
        // Sent by the phone's audio service, which holds the receivers' permission.
        shadowOf(app).grantPermissions("com.huawei.permission.DOLBYCONTROL");
        app.sendBroadcast(new Intent("dolby_dap_params_update")
                .putExtra("event name", event).putExtra("Integer Value", value));
        idle();
    }

    /** The usage reports sent so far, one a line. */
    protected String reports() {
        // Robolectric's ShadowLog keeps log lines by tag, so the reports are the messages logged
        // under HiViewEx.
        return ShadowLog.getLogsForTag("HiViewEx").stream()
                .map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    protected MainFragment fragment() {
        return (MainFragment) activity.getFragmentManager().findFragmentById(R.id.frm);
    }

    /** The row on screen, or null when the row is hidden. */
    protected Preference shown(String key) {
        return fragment().getPreferenceScreen().findPreference(key);
    }

    protected View row(String key) {
        ListView list = fragment().getView().findViewById(android.R.id.list);
        // Only laid-out children are searched, and child i stands at adapter position
        // first-visible plus i. The class's tall screen keeps every row laid out; a row scrolled
        // off screen would end in the AssertionError below.
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + key);
    }

    protected void tap(String key) {
        row(key).performClick();
        idle();
    }

    protected int[] dapValues() throws ReflectiveOperationException {
        // Reads the private static sDapParameter array of DolbyAudioEffect by reflection; being
        // static, it belongs to no single instance.
        Field values = DolbyAudioEffect.class.getDeclaredField("sDapParameter");
        values.setAccessible(true);
        return (int[]) values.get(null);
    }

    protected MenuItem resetAllItem() {
        // The options menu exists only once the activity has built it, so this helper needs open
        // first.
        return shadowOf(activity).getOptionsMenu().findItem(R.id.resetallsetting);
    }

    protected void drag(View bar, float fromY, float toY) {
        long time = SystemClock.uptimeMillis();
        float x = bar.getWidth() / 2f;
        // The events are 10 ms apart at the bar's horizontal centre. VerticalDiscreteSeekBar sets
        // progress on the move alone, so for it the result depends only on toY, while the up event
        // ends the touch for listeners.
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, fromY, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, x, toY, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, x, toY, 0));
        idle();
    }

    protected void tapView(int id) {
        activity.findViewById(id).performClick();
        idle();
    }
}
