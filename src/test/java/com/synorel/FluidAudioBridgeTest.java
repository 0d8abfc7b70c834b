/*
 * Drives FluidAudioBridge through its JavaScript-facing methods and checks what it emits, the
 * service's state and the shadowed MediaPlayer. Robolectric creates a FluidAudioService, and
 * bindService hands out that instance's binder. The setup captures each new MediaPlayer's shadow,
 * turns every RCTDeviceEventEmitter call into a "name data" string in events, and takes the bridge
 * from FluidAudioPackage as the app does. Time moves only when the main looper is idled, so
 * seconds() both advances playback and collects the emitted events. Each URL must be registered
 * with media() before it is played.
 */
package com.synorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** FluidAudioBridge as JavaScript drives it, on a FluidAudioService bound as Android would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FluidAudioBridgeTest.ShadowArguments.class, instrumentedPackages = "com.facebook.react.bridge")
public class FluidAudioBridgeTest {

    /** React Native's maps are native: JavaOnlyMap holds the values instead. */
    @Implements(Arguments.class)
    public static class ShadowArguments {
        /**
         * Arguments.createMap normally builds a native map; a JavaOnlyMap keeps the values in
         * Java, and its printed form is what the expected strings match.
         */
        @Implementation
        protected static WritableMap createMap() {
            return new JavaOnlyMap();
        }
    }

    private final List<String> events = new ArrayList<>();
    private Application app;
    private FluidAudioService service;
    private ShadowMediaPlayer player;
    private FluidAudioBridge bridge;

    @Before
    public void bindBridgeAsJavaScriptWould() {
        app = RuntimeEnvironment.getApplication();
        // Keeps the shadow of the most recently created MediaPlayer, so player follows whichever
        // instance the service made last.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
        service = Robolectric.buildService(FluidAudioService.class).create().get();
        Intent intent = new Intent(app, FluidAudioService.class);
        // When FluidAudioService is bound, the shadow connects it to this very instance rather
        // than creating another, so the test can inspect the same service the bridge drives.
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
        ReactApplicationContext context = new ReactApplicationContext(app) {
            @Override
            public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
                // Every JS module request gets this lambda emitter; any interface other than
                // RCTDeviceEventEmitter would fail the cast. Each emit appends the event name and
                // the data's string form.
                return jsInterface.cast((RCTDeviceEventEmitter) (name, data) -> events.add(name + " " + data));
            }
        };
        bridge = (FluidAudioBridge) new FluidAudioPackage().createNativeModules(context).get(0);
    }

    private String media(String name, int durationMs) {
        return media(name, durationMs, 0);
    }

    private String media(String name, int durationMs, int preparationDelayMs) {
        String url = "https://example.org/" + name + ".mp3";
        // ShadowMediaPlayer needs media info for each data source it is given. The duration sets
        // the track length, and the delay postpones preparation, as with 500 ms for "loading".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(durationMs, preparationDelayMs));
        return url;
    }

    /** Lets time pass and returns what reached JavaScript meanwhile. */
    private List<String> seconds(int count) {
        // Runs every task due within the span, including the one-second progress updates. The
        // events are then copied and cleared, so each call returns only what it collected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(count));
        List<String> sent = new ArrayList<>(events);
        events.clear();
        return sent;
    }

    private static String state(int code) {
        // In these tests 2 follows a start or resume, 1 a pause, 4 a kill and 0 the end of a
        // track.
        return "PlaybackStateChanged {State=" + code + "}";
    }

    private static String progress(int sliderValue, int maxSliderVal, String elapsedTime, String timeRemaining) {
        // Keys are written in the order the emitted map prints them, not the argument order. Times
        // are hh:mm:ss, so 3725000 ms prints as 01:02:05. In every expected value timeRemaining
        // equals the full duration.
        return "PlayBackStatusUpdated {maxSliderVal=" + maxSliderVal + ", sliderValue=" + sliderValue
                + ", timeRemaining=" + timeRemaining + ", elapsedTime=" + elapsedTime + "}";
    }

    /** A 60 s track, one second in. */
    private String playForASecond() {
        String url = media("track", 60000);
        bridge.playURL(url);
        seconds(1);
        return url;
    }

    /** Runs what is due now, such as a seek's completion or a broadcast. */
    private static void idle() {
        // Runs only tasks already due, without advancing the clock, so a seek or broadcast
        // completes but no second of progress passes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(String action) {
        // The broadcast reaches its receiver only when the looper is idled.
        app.sendBroadcast(new Intent(action));
        idle();
    }

    @Test
    public void playURLPlaysEachNewUrlAndReportsEverySecond() {
        // A second URL before the service is bound: the bound service plays the latest.
        bridge.playURL(media("first", 60000));
        bridge.playURL(media("long", 3725000));
        // Only the latest URL reports: one second into a 3725000 ms track gives slider 1000 of
        // 3725000, 00:00:01 elapsed and 01:02:05.
        assertEquals(List.of(state(2), progress(1000, 3725000, "00:00:01", "01:02:05")), seconds(1));

        String url = media("short", 60000);
        bridge.playURL(url);
        // Switching URLs while playing sends no new state event, only progress that restarts at
        // 1000 against the new duration.
        assertEquals(List.of(progress(1000, 60000, "00:00:01", "00:01:00")), seconds(1));
        // The same URL again restarts nothing.
        bridge.playURL(url);
        assertEquals(List.of(progress(2000, 60000, "00:00:02", "00:01:00")), seconds(1));

        // Headphones unplugged while a URL loads: it waits, and the next URL plays.
        bridge.playURL(media("loading", 60000, 500));
        send(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        seconds(1);
        assertEquals(FluidAudioService.AudioServiceState.Prepared, service.getState());
        bridge.playURL(media("next", 60000));
        seconds(1);
        assertEquals(FluidAudioService.AudioServiceState.Playing, service.getState());
    }

    @Test
    public void playOrPauseStopsProgressWhilePaused() {
        playForASecond();
        bridge.playOrPause();
        // Three paused seconds bring the pause state and no progress at all.
        assertEquals(List.of(state(1)), seconds(3));
        bridge.playOrPause();
        // Within the second after resuming come the state and two progress events, 1000 then 2000,
        // so the paused seconds were not counted.
        assertEquals(List.of(state(2), progress(1000, 60000, "00:00:01", "00:01:00"),
                progress(2000, 60000, "00:00:02", "00:01:00")), seconds(1));
        // Paused by the service itself, its loop still running: resuming starts no second loop.
        send(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        seconds(1);
        bridge.playOrPause();
        // Exact list equality is what detects a second loop, which would add duplicate progress
        // entries.
        assertEquals(List.of(state(2), progress(2000, 60000, "00:00:02", "00:01:00"),
                progress(3000, 60000, "00:00:03", "00:01:00")), seconds(1));
    }

    @Test
    public void scrubTrackSeeksWithinTheTrack() {
        playForASecond();
        bridge.scrubTrack(30000);
        idle();
        assertEquals(30000, service.getCurrentPosition());
        bridge.scrubTrack(90000);
        idle();
        // A target past the end, 90000 on a 60000 ms track, lands at 60000.
        assertEquals(60000, service.getCurrentPosition());
    }

    @Test
    public void killPlaybackStopsThePlayerUntilTheNextUrl() {
        String url = playForASecond();
        ShadowAudioManager audio = shadowOf(app.getSystemService(AudioManager.class));
        // Holds the focus request made at play, so assertNotSame can later tell a fresh request
        // from it.
        Object focusRequest = audio.getLastAudioFocusRequest();
        bridge.killPlayback();
        // Over two seconds only state 4 arrives, so the progress loop has stopped.
        assertEquals(List.of(state(4)), seconds(2));
        assertEquals(ShadowMediaPlayer.State.STOPPED, player.getState());
        assertEquals(FluidAudioService.AudioServiceState.Finished, service.getState());

        bridge.playURL(url);
        // The same URL after a kill starts over from state 2, unlike a repeated URL while it is
        // playing.
        assertEquals(List.of(state(2), progress(1000, 60000, "00:00:01", "00:01:00")), seconds(1));
        // The focus was abandoned at the kill, so it is asked for again.
        assertNotSame(focusRequest, audio.getLastAudioFocusRequest());
    }

    @Test
    public void endOfTrackReportsFinished() {
        playForASecond();
        // Sixty seconds cover the 59 left on the track, so the end event arrives among that span's
        // progress events.
        assertTrue(seconds(60).contains(state(0)));
        assertEquals(FluidAudioService.AudioServiceState.Finished, service.getState());
    }

    @Test
    public void errorToastsAndStopsProgress() {
        playForASecond();
        player.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // The error shows this toast text, returns the service to Created and stops all further
        // events.
        assertEquals("Unable to play the requested audio.", ShadowToast.getTextOfLatestToast());
        assertEquals(FluidAudioService.AudioServiceState.Created, service.getState());
        assertEquals(List.of(), seconds(3));
    }

    @Test
    public void audioFocusDecidesPlaybackAndVolume() {
        // Only the next request fails, so playback stays PREPARED until a focus change reaches the
        // service directly.
        shadowOf(app.getSystemService(AudioManager.class)).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        playForASecond();
        assertEquals(ShadowMediaPlayer.State.PREPARED, player.getState());

        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // Ducking lowers the volume to 0.1 without pausing, and a gain restores 1.0; a delta of 0
        // demands exact values.
        assertEquals(0.1f, player.getLeftVolume(), 0f);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1.0f, player.getLeftVolume(), 0f);
    }

    @Test
    public void broadcastsControlPlayback() {
        playForASecond();
        send(FluidAudioService.ACTION_FORWARD);
        // Forward moves 15000 ms, from 1000 to 16000, and back returns by the same step to 1000.
        assertEquals(16000, service.getCurrentPosition());
        send(FluidAudioService.ACTION_BACK);
        assertEquals(1000, service.getCurrentPosition());

        send(FluidAudioService.ACTION_PLAY_PAUSE);
        assertEquals(FluidAudioService.AudioServiceState.Paused, service.getState());
        send(FluidAudioService.ACTION_PLAY_PAUSE);
        assertEquals(FluidAudioService.AudioServiceState.Playing, service.getState());
        send(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        assertEquals(FluidAudioService.AudioServiceState.Paused, service.getState());

        // The stop broadcast ends like killPlayback: service Finished, player STOPPED.
        send(FluidAudioService.ACTION_STOP);
        assertEquals(FluidAudioService.AudioServiceState.Finished, service.getState());
        assertEquals(ShadowMediaPlayer.State.STOPPED, player.getState());
    }
}
