/*
 * Bridges React Native JavaScript to FluidAudioService. On first use, playURL binds and starts the
 * service; later URLs are handed to the bound service, while playOrPause, scrubTrack and
 * killPlayback forward controls to it. A Handler loop polls the service every second and emits
 * PlaybackStateChanged when the state changes and PlayBackStatusUpdated with position and
 * duration. The control methods assume a bound service and the Handler that playURL creates.
 */
package com.synorel;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.text.DecimalFormat;

public class FluidAudioBridge extends ReactContextBaseJavaModule{

    /**
     * Non-null once binding has been requested, so later URLs skip binding and starting.
     */
    private Intent mAudioPlaybackIntent;
    private AudioServiceConnection mAudioConnection = new AudioServiceConnection();
    /**
     * Null until onServiceConnected; only the sync runnable checks it for null.
     */
    private FluidAudioService mAudioService;
    /**
     * Last requested URL; killPlayback sets it to the empty string so the same URL can be
     * requested again.
     */
    private String mURL;

    private Handler mSeekRefreshHandler;
    private AudioInterfaceSyncRunnable mInterfaceSyncRunnable = new AudioInterfaceSyncRunnable();

    private int mMaxVal = 100;
    private int mCurrentPos = 0;

    /**
     * Last state sent to JavaScript. It starts as Waiting, which the service never sets, so the
     * first reportable state always emits an event.
     */
    private FluidAudioService.AudioServiceState mCurrentServiceState = FluidAudioService.AudioServiceState.Waiting;


    public FluidAudioBridge(ReactApplicationContext reactContext){
        super(reactContext);
    }

    @Override
    public String getName() {
        return "FluidAudioBridge";
    }

    @ReactMethod
    public void playURL(String url)
    {
        // Null-safe equality: repeating the current URL does nothing.
        if(!(mURL == null ? url == null : mURL.equals(url)))
        {
            mURL = url;

            if(mSeekRefreshHandler == null)
            {
                mSeekRefreshHandler = new Handler();
            }
            // (Re)started for each new URL, one loop at a time. The sync runnable then reschedules
            // itself every second.
            mSeekRefreshHandler.removeCallbacks(mInterfaceSyncRunnable);
            mSeekRefreshHandler.postDelayed(mInterfaceSyncRunnable, 0);

            // First call only: bindService delivers the service asynchronously through
            // mAudioConnection, and startService marks it as started as well.
            if(mAudioPlaybackIntent == null)
            {
                mAudioPlaybackIntent = new Intent(this.getReactApplicationContext(), FluidAudioService.class);
                this.getReactApplicationContext().bindService(mAudioPlaybackIntent, mAudioConnection, Context.BIND_AUTO_CREATE);
                this.getReactApplicationContext().startService(mAudioPlaybackIntent);
            }
            else if(mAudioService != null)
            {
                // Later requests reuse the bound service. Until the connection delivers it,
                // onServiceConnected plays the latest mURL.
                mAudioService.playMedia(mURL);
            }
        }
    }

    @ReactMethod
    public void scrubTrack(int position)
    {
        // The service clamps the value to 0..duration, ignores the call unless Playing, Paused or
        // Prepared, and then requests play, so scrubbing a paused track resumes it when focus is
        // granted.
        mAudioService.seekTo(position);
    }

    @ReactMethod
    public void killPlayback()
    {
        // The loop then stays stopped until playURL receives a new URL.
        mSeekRefreshHandler.removeCallbacks(mInterfaceSyncRunnable);
        mAudioService.stop();
        mURL = "";

        WritableMap params = Arguments.createMap();
        // State 4 reports a kill. The sync runnable itself emits only 0 to 2.
        params.putInt("State", 4);

        sendEvent(this.getReactApplicationContext(), "PlaybackStateChanged", params);
        // Matches the Finished state that stop() leaves in the service, so a restarted loop does
        // not report State 0 again.
        mCurrentServiceState = FluidAudioService.AudioServiceState.Finished;
    }


    @ReactMethod
    public void playOrPause()
    {
        // Only Playing and Paused act; other states, such as Preparing or Finished, do nothing.
        if(mAudioService.getState() == FluidAudioService.AudioServiceState.Playing)
        {
            mSeekRefreshHandler.removeCallbacks(mInterfaceSyncRunnable);

            mAudioService.pause();

            WritableMap params = Arguments.createMap();
            // Sent here because the stopped loop will not observe Paused itself.
            params.putInt("State", 1);

            sendEvent(this.getReactApplicationContext(), "PlaybackStateChanged", params);
            // Stored so that, on resume, the sync runnable sees Playing differ from it and emits
            // state 2.
            mCurrentServiceState = FluidAudioService.AudioServiceState.Paused;
        }
        else if(mAudioService.getState() == FluidAudioService.AudioServiceState.Paused)
        {
            // Restarts the progress loop before play is requested, one loop at a time: a pause
            // by the service itself (focus loss, headphones unplugged) leaves the loop running.
            mSeekRefreshHandler.removeCallbacks(mInterfaceSyncRunnable);
            mSeekRefreshHandler.postDelayed(mInterfaceSyncRunnable, 0);
            // Without audio focus the service stays Paused, and the loop sends only position
            // updates.
            mAudioService.play();
        }
    }


    /**
     * Converts milliseconds to zero-padded hh:mm:ss: 3725000 gives 1 hour with 125000 left over,
     * then 2 minutes and 5 seconds, so "01:02:05".
     */
    private String seekToTimeString(int seek)
    {
        int hours;
        int minutes;
        int seconds;
        int second = 1000;
        int minute = second * 60;
        int hour = minute * 60;

        hours = (seek / (hour));

        seek = (seek % (hour));

        minutes = seek / (minute);

        seconds = seek % (minute) / second;

        DecimalFormat formatter = new DecimalFormat("00");

        return String.format("%s:%s:%s",formatter.format(hours),formatter.format(minutes),formatter.format(seconds));
    }


    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    //TIME SYNC
    private class AudioInterfaceSyncRunnable implements Runnable
    {
        @Override
        public void run() {
            // Skips when no service is bound or it is Created or Preparing, so position and
            // duration are read only after preparation; the loop still reschedules below.
            boolean shouldTransmit = false;
            if(mAudioService != null)
            {
                if((mAudioService.getState() != FluidAudioService.AudioServiceState.Created) && (mAudioService.getState() != FluidAudioService.AudioServiceState.Preparing))
                {
                    shouldTransmit = true;
                }
            }

            if(shouldTransmit)
            {
                // Going from Waiting to Playing emits State 2 once, then nothing until the service
                // state moves again.
                if(mAudioService.getState() != mCurrentServiceState)
                {
                    WritableMap params = Arguments.createMap();
                    mCurrentServiceState = mAudioService.getState();

                    // Prepared matches no case, so that change is emitted without a State entry.
                    switch (mCurrentServiceState)
                    {
                        case Finished:
                            params.putInt("State", 0);
                            break;
                        case Playing:
                            params.putInt("State", 2);
                            break;
                        case Paused:
                            params.putInt("State", 1);
                            break;
                    }

                    sendEvent(getReactApplicationContext(), "PlaybackStateChanged", params);
                }

                WritableMap params = Arguments.createMap();

                // timeRemaining is formatted from getDuration, the total length.
                params.putString("elapsedTime", seekToTimeString(mAudioService.getCurrentPosition()));
                params.putString("timeRemaining", seekToTimeString(mAudioService.getDuration()));
                params.putInt("sliderValue", mAudioService.getCurrentPosition());
                params.putInt("maxSliderVal", mAudioService.getDuration());

                sendEvent(getReactApplicationContext(), "PlayBackStatusUpdated", params);
            }

            // Reschedules every 1000 ms regardless of state, until removeCallbacks ends the loop.
            mSeekRefreshHandler.postDelayed(this, 1000);
        }
    }

    private class AudioServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // onBind returns this binder type for every Intent, so the cast holds.
            FluidAudioService.AudioPlaybackServiceBinder binder = (FluidAudioService.AudioPlaybackServiceBinder)service;

            mAudioService = binder.getService();
            mAudioService.playMedia(mURL);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Cleared so the sync runnable skips updates once the service is gone.
            mAudioService = null;
        }
    }

}
