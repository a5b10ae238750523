/*
 * Starts a fresh MainActivity for each test and drives each device job the way the engine and
 * Android do. The jobs covered are vibration and controller rumble, input devices, the mouse
 * cursor, audio routes and focus, SDL audio streams, display cutouts and notch calibration, system
 * bars, and battery and power state. Android events are injected through Robolectric shadows of
 * the system services, or by handing the window a new InsetsState. The engine side is checked
 * through EngineLog line counts. Static settings in FeralVibration and AmplitudeVibrationTask that
 * a test changes are set back in finally blocks.
 */
package com.belrebex.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.graphics.Rect;
import android.hardware.input.InputManager;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.DisplayCutout;
import android.view.InputDevice;
import android.view.InsetsSource;
import android.view.InsetsState;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;

import com.belrebex.framework.fragments.FeralMouseCaptureView;
import com.belrebex.framework.fragments.NotchCalibrationFragment;
import com.belrebex.framework.sdl.FeralSDLAudioManager;
import com.belrebex.gridautosport_edition_android.MainActivity;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Issue 6: each device job as the engine and Android drive it, from a started MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    /**
     * Device ids passed to plugIn; they appear in engine lines, for example
     * nativeInputDeviceAdded(5, ...) for PAD.
     */
    private static final int PAD = 5, MOUSE = 6, KEYBOARD = 7;

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // setup runs create through resume and makes the activity visible, so each test starts
        // from a running game.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    /**
     * Polls up to 1000 times, 10 ms apart (about 10 seconds), idling the main looper each time so
     * work the activity posted gets to run. The final check fails the test if the condition never
     * held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Looked up by the "input" service name. Devices are added and removed on the shadow of this
     * object.
     */
    private InputManager inputManager() {
        return (InputManager) activity.getSystemService("input");
    }

    /**
     * Each device gets vendor 0x45e and product 0x28e, which show in engine lines as 1118 and 654.
     * Its descriptor is the name plus the id, for example "pad5".
     */
    private void plugIn(int id, String name, int sources, int keyboardType, boolean vibrator) {
        shadowOf(inputManager()).addInputDevice(new InputDevice.Builder().setId(id).setName(name).setDescriptor(name + id)
                .setVendorId(0x45e).setProductId(0x28e).setSources(sources).setKeyboardType(keyboardType).setHasVibrator(vibrator).build());
    }

    /**
     * The builder sets only the type, so role and id are written into the port's fields by
     * reflection. Role 2 is a sink (output) and 1 a source (input). The id is what the engine
     * later receives, for example 41 in addAudioDevice(0, 41).
     */
    private static AudioDeviceInfo audioDevice(int type, boolean sink, int id) {
        AudioDeviceInfo info = AudioDeviceInfoBuilder.newBuilder().setType(type).build();
        Object port = ReflectionHelpers.getField(info, "mPort");
        ReflectionHelpers.setField(android.media.AudioPort.class, port, "mRole", sink ? 2 : 1);
        ReflectionHelpers.setField(ReflectionHelpers.getField(port, "mHandle"), "mId", id);
        return info;
    }

    /** Hands the window new insets the way the window manager does: display cutout and bar visibility. */
    private void applyInsets(DisplayCutout cutout, boolean barsVisible) {
        // Starts from a copy of the controller's current state, so only the display frame, cutout
        // and bar sources change. The display is 320 by 470.
        InsetsState state = new InsetsState(activity.getWindow().getDecorView().getViewRootImpl().getInsetsController().getState(), true);
        state.setDisplayFrame(new Rect(0, 0, 320, 470));
        state.setDisplayCutout(cutout);
        // Status, navigation and caption bars each get a 24-pixel frame across the top and the
        // given visibility.
        for (int bar : new int[] {WindowInsets.Type.statusBars(), WindowInsets.Type.navigationBars(), WindowInsets.Type.captionBar()}) {
            state.getOrCreateSource(InsetsSource.createId(null, 0, bar), bar).setFrame(0, 0, 320, 24).setVisible(barsVisible);
        }
        // onStateChanged delivers the state as the window manager would. Idling then runs the
        // listeners the activity registered.
        activity.getWindow().getDecorView().getViewRootImpl().getInsetsController().onStateChanged(state);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void engineVibratesThePhone() throws InterruptedException {
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        // The shadow vibrator has no amplitude control here, so strength has to be emulated with
        // on/off pulses.
        assertTrue(FeralVibration.isSupported());
        assertFalse(FeralVibration.isAmplitudeSupported());
        FeralVibration.setVibrationPeriod(1000);
        try {
            FeralVibration.vibrate(200);
            // Without amplitude control the strength is a pulse: 200/255 of the period on.
            await(() -> shadowOf(vibrator).isVibrating() && shadowOf(vibrator).getPattern().length == 4);
            // With a period of 1000, 200/255 of 1000 is 784.3, so 784 ms on sits in the third slot
            // of the four-entry pattern.
            assertEquals(784, shadowOf(vibrator).getPattern()[2]);
            FeralVibration.vibratePattern(new int[] {255, 0, 255}, new long[] {30, 20, 30});
            // A repeat of -1 means the pattern plays once. Steps that are fully on or off keep
            // their own timings.
            await(() -> shadowOf(vibrator).getRepeat() == -1);
            assertArrayEquals(new long[] {30, 20, 30}, shadowOf(vibrator).getPattern());
            FeralVibration.stopVibrate();
            await(() -> shadowOf(vibrator).isCancelled());

            // Back from the background, a waveform plays as it did before.
            FeralVibration.setVibrationPeriod(100);
            // The pause lasts 200 ms, longer than the 100 ms period. The waveform call is repeated
            // inside await until the new 40 ms pattern shows, since playback may pick up only
            // after the resume is handled.
            controller.pause();
            Thread.sleep(200);
            controller.resume();
            await(() -> {
                FeralVibration.vibratePattern(new int[] {255, 0, 255}, new long[] {40, 10, 40});
                return shadowOf(vibrator).getPattern().length == 3 && shadowOf(vibrator).getPattern()[0] == 40;
            });
        } finally {
            // The period is static, so it is put back even when an assertion fails.
            FeralVibration.setVibrationPeriod(100);
        }
    }

    @Test
    public void longWaveformIsPlayedInChunksLeavingTheRestUnchanged() {
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        // Amplitude control is switched on and forced no-amplitude off so the waveform path is
        // taken. Period 3 caps how much one run plays.
        shadowOf(vibrator).setHasAmplitudeControl(true);
        FeralVibration.setForceNoAmplitude(false);
        FeralVibration.setVibrationPeriod(3);
        AmplitudeVibrationTask.lastPlayedAmplitude = 100;
        try {
            // The task is built directly and run on this thread, so its result can be read
            // straight after run returns.
            WaveformVibrationTask task = new WaveformVibrationTask(vibrator, null, new int[] {10, 200, 30, 40, 50}, new long[] {1, 1, 1, 1, 1});
            task.run();
            // The chunk is played (with the last amplitude added); what is left waits unchanged.
            assertArrayEquals(new long[] {1, 1, 1}, shadowOf(vibrator).getPattern());
            assertArrayEquals(new int[] {40, 50}, task.amplitudes);
        } finally {
            FeralVibration.setVibrationPeriod(100);
            FeralVibration.setForceNoAmplitude(true);
            // lastPlayedAmplitude is static and was set to 100 above, so it is reset for later
            // tests.
            AmplitudeVibrationTask.lastPlayedAmplitude = 0;
        }
    }

    @Test
    public void controllerRumbleTakesOverFromThePhone() throws InterruptedException {
        Vibrator phone = activity.getSystemService(Vibrator.class);
        // Before any controller is present, vibration goes to the phone's own vibrator.
        assertSame(phone, FeralVibration.instance.vibrator);
        plugIn(PAD, "pad", InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK, 1, true);
        // Enabling tracking scans the devices already present. A pad that has a vibrator becomes
        // the rumble target, which may happen on a posted task, hence the wait.
        activity.inputDeviceDetector.setTrackingEnable(true);
        await(() -> FeralVibration.instance.vibrator != phone);
        assertTrue(FeralVibration.instance.vibrator.hasVibrator());
        shadowOf(inputManager()).removeInputDevice(PAD);
        // The listener is called by hand, as Android would call it after a removal. The switch
        // back to the phone happens synchronously and is asserted without waiting.
        activity.inputDeviceDetector.onInputDeviceRemoved(PAD);
        assertSame(phone, FeralVibration.instance.vibrator);
    }

    @Test
    public void inputDevicesReachTheEngineAndTheHub() throws InterruptedException {
        // Both devices are present before tracking starts, so enabling it has to report them.
        plugIn(PAD, "pad", InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK, 1, false);
        plugIn(MOUSE, "mouse", InputDevice.SOURCE_MOUSE, 0, false);
        EngineLog log = new EngineLog();
        activity.inputDeviceDetector.setTrackingEnable(true);
        await(() -> log.count("nativeMouseConnected(1)") == 1);
        // The line carries id 5, descriptor pad5, name, vendor 1118 and product 654, then 1 and a
        // count of 0 ranges.
        assertEquals(1, log.count("nativeInputDeviceAdded(5, pad5, pad, 1118, 654, 1, 0 ranges)"));
        assertTrue(activity.inputDeviceDetector.isMouseConnected());
        // A keyboard plugged in later: Android calls the listener.
        plugIn(KEYBOARD, "keyboard", InputDevice.SOURCE_KEYBOARD, InputDevice.KEYBOARD_TYPE_ALPHABETIC, false);
        activity.inputDeviceDetector.onInputDeviceAdded(KEYBOARD);
        await(() -> log.count("nativeKeyboardConnected(1)") == 1);
        assertTrue(activity.inputDeviceDetector.isKeyboardConnected());
        // Disabling tracking reports the pad removed and mouse and keyboard disconnected before it
        // returns, which is why no wait follows.
        activity.inputDeviceDetector.setTrackingEnable(false);
        assertEquals(1, log.count("nativeInputDeviceRemoved(5)"));
        assertEquals(1, log.count("nativeMouseConnected(0)"));
        assertEquals(1, log.count("nativeKeyboardConnected(0)"));
        assertFalse(activity.inputDeviceDetector.isMouseConnected());
    }

    @Test
    public void mouseCursorIsDrawnWhereTheEngineMovesItClampedToTheScreen() throws InterruptedException {
        plugIn(MOUSE, "mouse", InputDevice.SOURCE_MOUSE, 0, false);
        activity.inputDeviceDetector.setTrackingEnable(true);
        await(() -> activity.inputDeviceDetector.isMouseConnected());
        // The cursor is 32 by 32. Setting it posts work, so the looper is idled before the
        // overlay's capture view is read.
        activity.setMouseCursor(Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888), null);
        ShadowLooper.idleMainLooper();
        FeralMouseCaptureView capture = activity.mouseOverlay.captureView;
        // Without the clamp the position is stored exactly as given.
        activity.setMousePosition(100, 50);
        assertEquals(100f, capture.cursorX, 0f);
        activity.setMouseCursorClamp(true);
        // With the clamp on, x 1000 is limited to 320 - 32 = 288, while y 50 is already in range.
        activity.setMousePosition(1000, 50);
        Canvas canvas = new Canvas();
        capture.draw(canvas);
        // The screen is 320 wide: the 32-pixel cursor stops at 288.
        String drawn = ((ShadowLegacyCanvas) Shadow.extract(canvas)).getDescription();
        assertTrue(drawn, drawn.contains("Bitmap (32 x 32) at (288.0,50.0)"));
        shadowOf(inputManager()).removeInputDevice(MOUSE);
        activity.inputDeviceDetector.onInputDeviceRemoved(MOUSE);
        // Once the mouse is gone the overlay is torn down, which may happen on a posted task,
        // hence the wait.
        await(() -> activity.mouseOverlay == null);
    }

    @Test
    public void audioRoutesAndFocusReachTheEngine() {
        AudioManager audioManager = activity.getSystemService(AudioManager.class);
        // Focus is requested at start with game usage, and the activity records that it holds it.
        assertEquals(AudioAttributes.USAGE_GAME, shadowOf(audioManager).getLastAudioFocusRequest().audioFocusRequest.getAudioAttributes().getUsage());
        assertTrue(activity.audioFocus);
        EngineLog log = new EngineLog();
        // A wired headset is added as an output, then as an input. Each addition gives one engine
        // line, the two differing only in the second value.
        shadowOf(audioManager).addOutputDevice(audioDevice(AudioDeviceInfo.TYPE_WIRED_HEADSET, true, 21), true);
        shadowOf(audioManager).addInputDevice(audioDevice(AudioDeviceInfo.TYPE_WIRED_HEADSET, false, 22), true);
        ShadowLooper.idleMainLooper();
        assertEquals(1, log.count("nativeAudioDevicesChanged(1, 0)"));
        assertEquals(1, log.count("nativeAudioDevicesChanged(1, 1)"));
        // The focus change is fed to the detector directly, and a loss reaches the engine as 0.
        activity.audioDeviceDetector.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(1, log.count("nativeSetAudioFocus(0)"));
    }

    @Test
    public void bluetoothRemovalIsHeldBackWhileAnotherOfTheKindRemains() {
        AudioManager audioManager = activity.getSystemService(AudioManager.class);
        AudioDeviceInfo first = audioDevice(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP, true, 31);
        shadowOf(audioManager).addOutputDevice(first, true);
        shadowOf(audioManager).addOutputDevice(audioDevice(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP, true, 32), true);
        // The log is created after both outputs exist, so only the removal could add lines.
        EngineLog log = new EngineLog();
        shadowOf(audioManager).removeOutputDevice(first, true);
        ShadowLooper.idleMainLooper();
        // Another A2DP output remains, so the removal of the first sends no
        // nativeAudioDevicesChanged at all.
        assertEquals(0, log.lines().stream().filter(l -> l.startsWith("nativeAudioDevicesChanged")).count());
    }

    @Test
    public void sdlAudioOpensWritesReadsAndFollowsDevices() {
        AudioManager audioManager = activity.getSystemService(AudioManager.class);
        EngineLog log = new EngineLog();
        // A USB output with id 41, the id SDL is later told to open.
        AudioDeviceInfo speaker = audioDevice(AudioDeviceInfo.TYPE_USB_DEVICE, true, 41);
        shadowOf(audioManager).addOutputDevice(speaker, true);
        ShadowLooper.idleMainLooper();
        assertEquals(1, log.count("addAudioDevice(0, 41)"));
        assertArrayEquals(new int[] {41}, FeralSDLAudioManager.getAudioOutputDevices());

        // Open returns the format it actually uses, which here equals the request.
        assertArrayEquals(new int[] {48000, AudioFormat.ENCODING_PCM_16BIT, 2, 512}, FeralSDLAudioManager.audioOpen(48000, AudioFormat.ENCODING_PCM_16BIT, 2, 512, 41));
        int[] written = {0};
        // The listener sums the bytes handed to the AudioTrack, so all 2048 bytes written must
        // arrive.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> written[0] += data.length;
        ShadowAudioTrack.addAudioDataListener(listener);
        FeralSDLAudioManager.audioWriteByteBuffer(new byte[2048]);
        ShadowAudioTrack.removeAudioDataListener(listener);
        assertEquals(2048, written[0]);
        FeralSDLAudioManager.audioClose();
        // Closing drops the playback track.
        assertNull(FeralSDLAudioManager.playbackTrack);

        // Capture opens on device 0 in mono, and the third entry returned is the channel count.
        int[] capture = FeralSDLAudioManager.captureOpen(44100, AudioFormat.ENCODING_PCM_16BIT, 1, 512, 0);
        assertEquals(1, capture[2]);
        // A blocking read of 64 shorts returns the full 64.
        assertEquals(64, FeralSDLAudioManager.captureReadShortBuffer(new short[64], true));
        FeralSDLAudioManager.captureClose();

        // Removing the device tells SDL under the same id it was added with.
        shadowOf(audioManager).removeOutputDevice(speaker, true);
        ShadowLooper.idleMainLooper();
        assertEquals(1, log.count("removeAudioDevice(0, 41)"));
    }

    @Test
    public void cutoutReachesTheEngine() {
        EngineLog log = new EngineLog();
        // The cutout has a 40-pixel top inset and a bounding rect from x 100 to 200 and y 0 to 40.
        // The bars are hidden, so the safe insets come only from the cutout: 0, 40, 0, 0.
        applyInsets(new DisplayCutout(Insets.of(0, 40, 0, 0), null, new Rect(100, 0, 200, 40), null, null), false);
        assertEquals(1, log.count("nativeSetCutouts(1, [100 0 200 40]...)"));
        assertEquals(1, log.count("nativeSetSafeInsets(0, 40, 0, 0)"));
    }

    @Test
    public void notchCalibrationSetsTheOverrideAndRenderUnderNotchTheCutoutMode() {
        EngineLog log = new EngineLog();
        activity.showNotchCalibration();
        ShadowLooper.idleMainLooper();
        // The fragment is found by the tag "NotchCallibration", spelled as the activity uses it.
        NotchCalibrationFragment calibration = (NotchCalibrationFragment) activity.getFragmentManager().findFragmentByTag("NotchCallibration");
        // The player drags the marker to x 40 of the 320-wide screen, and applies.
        calibration.getDialog().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 40, 100, 0));
        // The marker was moved to x 40 by a move event on the dialog. Applying sends 40 to the
        // engine and stores it on the activity.
        calibration.applyButton.performClick();
        assertEquals(1, log.count("nativeSetNotchSizeOverride(40)"));
        assertEquals(40, activity.notchSizeOverride);
        // 1 and 0 are Android's short-edges and default cutout modes, so turning
        // render-under-notch off returns the window to default.
        assertEquals(1, activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        activity.setRenderUnderNotch(false);
        assertEquals(0, activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
    }

    @Test
    public void systemBarsAreReportedAndHiddenAgain() {
        View decor = activity.getWindow().getDecorView();
        EngineLog log = new EngineLog();
        // Visible bars reach the engine as 0, and the immersive sticky flag is cleared while they
        // show.
        applyInsets(DisplayCutout.NO_CUTOUT, true);
        assertEquals(1, log.count("nativeSystemUiVisibilityChanged(0)"));
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // After two seconds of looper time the activity has hidden the navigation bar again.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
    }

    @Test
    public void batteryAndPowerStateAreKeptForTheEngine() {
        // Started in battery saver.
        stop();
        // The test restarts the activity with battery saver already on, so the state read during
        // start is what gets checked.
        shadowOf(activity.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        start();
        assertTrue(activity.powerSaveMode);
        // The battery broadcast carries level 42, which the activity keeps as its last battery
        // intent.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42));
        shadowOf(activity.getSystemService(PowerManager.class)).setIsPowerSaveMode(false);
        activity.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        activity.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        ShadowLooper.idleMainLooper();
        // Each receiver has run by now: the level is kept, the saver change is read back as off,
        // and the power-connected intent is the last one received.
        assertEquals(42, activity.batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1));
        assertFalse(activity.powerSaveMode);
        assertEquals(Intent.ACTION_POWER_CONNECTED, activity.receivedIntent.getAction());
    }
}
