/*
 * Each test checks one mapping or rule through the helpers of the base class, usually by setting a
 * value on one side and reading it on the other. The effect side is the effect object and the
 * audio parameters. The screen side is the stored preferences, the rows and the labels. The report
 * tests read the lines logged when the screen closes. The last test builds the progress layer
 * alone, on its own resources, to follow its bounds across state changes.
 */
package com.huawei.imedia.dolby;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioDeviceInfo;
import android.view.View;
import android.widget.TextView;

import com.dolby.dax.DolbyAudioEffect;
import com.huawei.imedia.dolby.internal.drawable.TintStateDrawable;
import com.huawei.imedia.dolby.views.VerticalDiscreteSeekBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The rules that the jobs rest on: the effect's mappings and parameter strings, the screen's
 * mappings and row visibility, the usage reports, the equalizer's labels and the progress layer.
 */
public class RulesTest extends AppTestBase {
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void ieqPresetIndexMapsBothWays() {
        // Screen index i is effect preset effectPresets[i] and parameter names[i], and reading
        // back gives i again; so index 3, off, is effect preset 0.
        int[] effectPresets = {1, 2, 3, 0};
        String[] names = {"open", "rich", "focus", "off"};
        for (int index = 0; index < 4; index++) {
            setting().setIeqPreset(index);
            assertEquals(effectPresets[index], new DolbyAudioEffect(0, 0).getIeqPreset());
            assertEquals(names[index], param("dolby_ieq"));
            assertEquals(index, setting().getDolbyAudioIeqPreset());
        }
    }

    @Test
    public void tenBandsExpandToTwentyGainsAndReadBack() {
        // Band b goes to slot 2b times 16, each odd slot lies between its two neighbours and the
        // last slot repeats the last band. So bands 1 and 2 give 16, 24, 32, then 16 toward the 0
        // of band 3, and -1 gives -16 twice.
        setting().setGraphicEqualizerBandGain(new float[]{1, 2, 0, 0, 0, 0, 0, 0, 0.03f, -1});

        assertArrayEquals(new int[]{16, 24, 32, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -7, -16, -16},
                new DolbyAudioEffect(0, 0).getGeqBandGains());
        // dolby_geq1 carries slots 0 to 4, and dolby_geq4 carries slots 15 to 19.
        assertEquals("16:24:32:16:0", param("dolby_geq1"));
        assertEquals("0:0:-7:-16:-16", param("dolby_geq4"));
        // 0.03 times 16 is 0.48, stored as 0 in slot 16, so that band reads back as 0; slot 17
        // holds -7 rather than -8.
        assertArrayEquals(new float[]{1, 2, 0, 0, 0, 0, 0, 0, 0, -1},
                setting().getGraphicEqualizerBandGains(), 0f);
    }

    @Test
    public void profileParameterCarriesIeqOnlyForMusic() {
        new DolbyAudioEffect(0, 0).setIeqPreset(3);

        setting().chooseProfile(1);
        assertEquals("movie", param("dolby_profile"));
        setting().chooseProfile(2);
        assertEquals("music", param("dolby_profile"));
        assertEquals("focus", param("dolby_ieq"));
        // The profile parameter reads off while the switch is off and names the chosen profile,
        // music, again once it is on; the IEQ parameter shows focus only after Music is chosen.
        setting().setDolbySwitchOn(false);
        assertEquals("off", param("dolby_profile"));
        setting().setDolbySwitchOn(true);
        assertEquals("music", param("dolby_profile"));
    }

    @Test
    public void gainsMapToProgressWithinBounds() {
        // Bar b reads slot 2b: gain 24 gives progress 25, 48 gives 0, and -64, beyond -48, clamps
        // to 100.
        int[] gains = new int[20];
        gains[0] = 24;
        gains[2] = 48;
        gains[4] = -64;
        new DolbyAudioEffect(0, 0).setGeqBandGains(gains);

        open();

        assertEquals(25, prefs().getInt("VerSeekbarsPreference-0", -1));
        assertEquals(0, prefs().getInt("VerSeekbarsPreference-1", -1));
        assertEquals(100, prefs().getInt("VerSeekbarsPreference-2", -1));
    }

    @Test
    public void devicesMapToStates() {
        open();
        // A USB headset and a wired headset both give state 1, and the built-in speaker plugged
        // between them gives 0.
        plug(AudioDeviceInfo.TYPE_USB_HEADSET);
        assertEquals(1, fragment().getState());
        plug(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER);
        assertEquals(0, fragment().getState());
        plug(AudioDeviceInfo.TYPE_WIRED_HEADSET);
        assertEquals(1, fragment().getState());
    }

    @Test
    public void disabledBarsIgnoreDrags() {
        openMusicOnHeadphones(0);
        // HDMI disables the screen, so the drag is ignored: progress stays 50 and the preference
        // is never written, reading as the default -1.
        plug(AudioDeviceInfo.TYPE_HDMI);
        VerticalDiscreteSeekBar bar = activity.findViewById(R.id.csr1);

        drag(bar, bar.getHeight() / 2f, 0);

        assertEquals(50, bar.getProgress());
        assertEquals(-1, prefs().getInt("VerSeekbarsPreference-0", -1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.topView).getVisibility());
    }

    @Test
    public void rowsFollowSwitchModePresetAndOutput() {
        music(0);
        open();
        assertNotNull(shown("GraphicEquaCategory"));
        // Music on the speaker shows the equalizer but not its reset row, and Bluetooth adds that
        // row.
        assertNull(shown("resetPreference"));
        assertNull(shown("DolbyInfo"));

        plug(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP);
        assertNotNull(shown("resetPreference"));

        // The switch off hides both categories and the reset row and shows the info row; on again
        // restores them; Dynamic hides the equalizer.
        tap("NewSwitchPrefence");
        assertNull(shown("ChoiceModelCategory"));
        assertNull(shown("GraphicEquaCategory"));
        assertNull(shown("resetPreference"));
        assertNotNull(shown("DolbyInfo"));

        tap("NewSwitchPrefence");
        assertNotNull(shown("GraphicEquaCategory"));
        assertNotNull(shown("resetPreference"));

        tap("DynamicModelRadio");
        assertNull(shown("GraphicEquaCategory"));
        assertNull(shown("resetPreference"));
    }

    @Test
    public void reportsMapStateProfilePresetAndEqualizer() {
        openMusicOnHeadphones(16);
        tapView(R.id.rich);
        controller.pause().stop().destroy();

        String log = reports();
        assertTrue(log, log.contains("event 990981004 {Profile:Music, IeqChoose:2}"));
        // Music is reported as profile 3, one more than its effect profile 2.
        assertTrue(log, log.contains("event 990981001 {state:1,switch:true,profile:3,ieqChoose:2,geqChoose:1}"));
    }

    @Test
    public void reportOfClosedEffectCarriesNoChoices() {
        open();
        plug(AudioDeviceInfo.TYPE_WIRED_HEADPHONES);
        tap("NewSwitchPrefence");
        controller.pause().stop().destroy();

        String log = reports();
        assertTrue(log, log.contains("event 990981005 {switch:false}"));
        // With the switch off, the summary reports profile and both choices as 0.
        assertTrue(log, log.contains("event 990981001 {state:1,switch:false,profile:0,ieqChoose:0,geqChoose:0}"));
    }

    @Test
    public void equalizerLabels() {
        openMusicOnHeadphones(0);

        // Band labels run from 32 to 16K, with thousands written as K.
        assertEquals("+", text(R.id.txtMax));
        assertEquals("0", text(R.id.txtCenter));
        assertEquals("-", text(R.id.txtMin));
        assertEquals("32", text(R.id.text1));
        assertEquals("500", text(R.id.text5));
        assertEquals("1K", text(R.id.text6));
        assertEquals("16K", text(R.id.text10));
    }

    @Test
    @Config(qualifiers = "iw-w360dp-h1600dp")
    public void rightToLeftLabelsPutKFirst() {
        openMusicOnHeadphones(0);

        // In a right-to-left locale a label with K is wrapped in left-to-right embedding and
        // pop-directional marks, with K first; a plain number stays unchanged.
        assertEquals("\u202aK16\u202c", text(R.id.text10));
        assertEquals("32", text(R.id.text1));
    }

    private static Drawable firstLayer(StateListDrawable states) {
        // The first layer of whichever layer list the state list currently selects.
        return ((LayerDrawable) states.getCurrent()).getDrawable(0);
    }

    @Test
    public void progressLayerFollowsStateFromFirstDraw() {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, new LayerDrawable(
                new Drawable[]{new ColorDrawable(), new ColorDrawable(), new ColorDrawable()}));
        states.addState(new int[0], new LayerDrawable(
                new Drawable[]{new ColorDrawable(), new ColorDrawable(), new ColorDrawable()}));
        // Inflating a state list selects its current item; this one is built in code.
        states.setState(new int[0]);
        Context base = RuntimeEnvironment.getApplication();
        // Answers 1 for scrubber_progress_horizontal_emui and 0 for any other name, and returns
        // the same state list for every drawable id, so TintStateDrawable loads this list through
        // the context.
        Resources resources = new Resources(base.getAssets(), base.getResources().getDisplayMetrics(),
                base.getResources().getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String defPackage) {
                return "scrubber_progress_horizontal_emui".equals(name) ? 1 : 0;
            }

            @Override
            public Drawable getDrawable(int id, Resources.Theme theme) {
                return states;
            }
        };
        TintStateDrawable drawable = new TintStateDrawable(new ContextWrapper(base) {
            @Override
            public Resources getResources() {
                return resources;
            }
        }, false, false);
        drawable.setBounds(0, 0, 10, 10);

        drawable.draw(new Canvas());
        // Drawing gives the current layer the drawable's bounds.
        assertEquals(new Rect(0, 0, 10, 10), firstLayer(states).getBounds());
        assertTrue(drawable.isStateful());
        drawable.setState(new int[]{android.R.attr.state_pressed});
        // After the switch to pressed, the newly selected layer keeps empty bounds until the next
        // draw sets them.
        assertTrue(firstLayer(states).getBounds().isEmpty());
        drawable.draw(new Canvas());
        assertEquals(new Rect(0, 0, 10, 10), firstLayer(states).getBounds());
    }
}
