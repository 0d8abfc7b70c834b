/*
 * Plays one audio URL at a time as a bound and started Android service, tracking playback in
 * mState and audio focus in mFocusState. playMedia resets the single MediaPlayer and prepares it
 * asynchronously. onPrepared then calls play() unless pause() cleared the auto-play flag in the
 * meantime, and only processPlayRequest ever starts the player, after audio focus is granted.
 * Focus changes pause, duck or resume playback. A receiver registered in onCreate maps play/pause,
 * stop, 15-second seek and headphone-unplug broadcasts onto the same public methods. stop() ends
 * playback and calls stopSelf; onDestroy unregisters the receiver and releases the player.
 */
package com.synorel;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.net.URLEncoder;

public class FluidAudioService extends Service implements  MediaPlayer.OnPreparedListener,
                                                            MediaPlayer.OnErrorListener,
                                                            MediaPlayer.OnCompletionListener,
                                                            AudioManager.OnAudioFocusChangeListener {

    /**
     * Created is also the state after a player or data source error. The service itself never
     * sets Waiting.
     */
    public enum AudioServiceState {Created, Preparing, Prepared, Playing, Paused, Finished, Waiting}
    public enum AudioFocusState{NoFocus, Focus, NoFocusTransient, NoFocusTransientDuck}

    public static boolean IsRunning = false;
    private static final int AUDIO_PLAYER_NOTIFICATION = 1000;
    /**
     * Ducked volume for both channels; mVolume is the level restored when focus returns.
     */
    private static final float mDuckVolume = 0.1f;
    private float mVolume = 1.0f;
    private AudioManager mAudioManager = null;
    /**
     * Cleared by pause() during preparation, so onPrepared leaves the media prepared but not
     * playing. playMedia sets it again.
     */
    private boolean shouldPlayOnPrepared = true;
    /**
     * requestAudioFocus asks the system only when this is not Focus.
     */
    private AudioFocusState mFocusState = AudioFocusState.NoFocus;
    /**
     * play, pause and seekTo check this before touching the player; stop does not.
     */
    private AudioServiceState mState = AudioServiceState.Created;

    public static final String ACTION_PLAY_PAUSE = "com.fluid.audioplayer.action.playpause";
    public static final String ACTION_FORWARD = "com.fluid.audioplayer.action.forward";
    public static final String ACTION_BACK = "com.fluid.audioplayer.action.back";
    public static final String ACTION_STOP = "com.fluid.audioplayer.action.close";
    public static final String ACTION_MEDIA_CHANGED = "com.fluid.audioplayer.action.media_changed";



    //MediaPlayer
    private MediaPlayer mMediaPlayer = null;
    private String mMediaImageURL = null;



    @Override
    public void onCreate() {
        super.onCreate();
        FluidAudioService.IsRunning = true;

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The one player, reused for every track; playMedia resets it instead of creating another.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        // A partial wake lock keeps the CPU running during playback with the screen off; it needs
        // the WAKE_LOCK permission.
        mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        IntentFilter receiverFilter = new IntentFilter();
        receiverFilter.addAction(ACTION_PLAY_PAUSE);
        receiverFilter.addAction(ACTION_BACK);
        receiverFilter.addAction(ACTION_FORWARD);
        receiverFilter.addAction(ACTION_STOP);
        receiverFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(mControlReceiver, receiverFilter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FluidAudioService.IsRunning = false;
        // The receiver and audio focus are released before the player; mMediaPlayer is null
        // afterwards, so no player method may run after destruction.
        unregisterReceiver(mControlReceiver);
        mAudioManager.abandonAudioFocus(this);
        mMediaPlayer.stop();
        mMediaPlayer.reset();
        mMediaPlayer.release();
        mMediaPlayer = null;
        stopForeground(true);
    }

    public void playMedia(String url)
    {
        // Set before prepareAsync, so play and pause calls in the meantime only change
        // shouldPlayOnPrepared, which each new media starts from true.
        mState = AudioServiceState.Preparing;
        shouldPlayOnPrepared = true;
        // reset returns the player to idle, so a new data source can be set whatever it was doing.
        mMediaPlayer.reset();
        try {

            URLEncoder.encode(url, "UTF-8");
            Uri mediaUri = Uri.parse(url);

            mMediaPlayer.setDataSource(getApplicationContext(), mediaUri);
            mMediaPlayer.prepareAsync();
        } catch (IOException ex) {
            Log.e("Audio Service", "Error setting media player data source", ex);
            // Falling back to Created makes play and pause no-ops and stops the bridge loop's
            // reports until the next playMedia.
            mState = AudioServiceState.Created;
        }


    }


    //Media Player Methods
    @Override
    public void onPrepared(MediaPlayer mp) {
        mState = AudioServiceState.Prepared;
        // Prepared is set first so that play() takes the processPlayRequest path instead of just
        // setting the flag again.
        if (shouldPlayOnPrepared)
            this.play();
    }

    public AudioServiceState getState()
    {
        return mState;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Reset to idle so the next playMedia can start over; the bridge loop reports nothing for
        // Created.
        mState = AudioServiceState.Created;
        mMediaPlayer.reset();
        Toast.makeText(getApplicationContext(), "Unable to play the requested audio.", Toast.LENGTH_LONG).show();
        // Handled: MediaPlayer then does not call onCompletion, which would set Finished.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The bridge loop reports this as State 0 on its next tick.
        mState = AudioServiceState.Finished;
    }


    @Override
    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }


    @Override
    public boolean onUnbind(Intent intent) {

        return super.onUnbind(intent);
    }

    /**
     * Playback controls sent as broadcasts, and headphones unplugged.
     */
    private final BroadcastReceiver mControlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_PLAY_PAUSE.equals(action)) {
                // Toggles only between Playing and Paused; any other state ignores the broadcast.
                if (mState == AudioServiceState.Playing)
                    pause();
                else if (mState == AudioServiceState.Paused)
                    play();
            } else if (ACTION_STOP.equals(action)) {
                stop();
            } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                // From Preparing, this cancels auto-play instead of pausing.
                pause();
            } else if (ACTION_FORWARD.equals(action)) {
                // seekTo clamps and then requests play, so skipping also resumes a paused track;
                // at 50000 on a 60000 ms track this seeks to 60000.
                seekTo(getCurrentPosition() + 15000);
            } else if (ACTION_BACK.equals(action)) {
                // At 10000 this asks for -5000, which seekTo clamps to 0.
                seekTo(getCurrentPosition() - 15000);
            }
        }
    };

    private final IBinder mBinder = new AudioPlaybackServiceBinder();

    public class AudioPlaybackServiceBinder extends Binder
    {
        public FluidAudioService getService()
        {
            return FluidAudioService.this;
        }
    }

    private void lowerPlaybackVolume()
    {


        if(mFocusState == AudioFocusState.NoFocusTransientDuck) {
            // Only called right after mFocusState becomes NoFocusTransientDuck, so this always
            // applies.
            mMediaPlayer.setVolume(mDuckVolume, mDuckVolume);
        }
    }

    private void restorePlaybackVolume() {

        // Only undo a previous duck; called before the focus state is switched back
        if(mFocusState == AudioFocusState.NoFocusTransientDuck)
        {
            mMediaPlayer.setVolume(mVolume, mVolume);
        }
    }

    private void requestAudioFocus() {

        if(mFocusState != AudioFocusState.Focus)
        {

            // Requests long-term focus on the music stream; this service receives later changes
            // through onAudioFocusChange.
            final int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);

            if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
            {
                mFocusState = AudioFocusState.Focus;
            }
            else
            {
                // A denied request leaves NoFocus, and processPlayRequest then does not start the
                // player.
                mFocusState = AudioFocusState.NoFocus;
            }
        }
    }


    @Override
    public void onAudioFocusChange(int focusChange) {

        if( focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT )
        {
            mFocusState = AudioFocusState.NoFocusTransient;
            // pause() acts only from Playing or Preparing; from Preparing it cancels auto-play.
            this.pause();

        }
        else if( focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK )
        {
            mFocusState = AudioFocusState.NoFocusTransientDuck;
            lowerPlaybackVolume();
        }
        else if( focusChange == AudioManager.AUDIOFOCUS_GAIN )
        {

            if(mFocusState == AudioFocusState.NoFocusTransientDuck)
            {
                restorePlaybackVolume();
            }

            mFocusState = AudioFocusState.Focus;



            // Any Paused state resumes here, including one caused by the user or a headphone
            // unplug, not only one from a focus loss.
            if(mState == AudioServiceState.Prepared || mState == AudioServiceState.Paused)
            {
                this.play();
            }



        }
        else if( focusChange == AudioManager.AUDIOFOCUS_LOSS )
        {
            // With NoFocus, the next play request asks the system for focus again.
            mFocusState = AudioFocusState.NoFocus;
            this.pause();

        }

    }


    private void processPlayRequest()
    {
        requestAudioFocus();

        if(mFocusState == AudioFocusState.Focus)
        {
            mState = AudioServiceState.Playing;
            mMediaPlayer.start();
        }

    }



    public int getCurrentPosition()
    {
        return mMediaPlayer.getCurrentPosition();
    }

    public int getDuration()
    {
        return mMediaPlayer.getDuration();
    }


    public void play()
    {

        // Nothing can start while preparing, so only auto-play is re-armed; Playing, Created and
        // Finished do nothing.
        if (mState == AudioServiceState.Preparing) {
            shouldPlayOnPrepared = true;
        } else if (mState == AudioServiceState.Paused || mState == AudioServiceState.Prepared) {
            processPlayRequest();
        }


    }

    private void processPauseRequest()
    {
        mState = AudioServiceState.Paused;
        mMediaPlayer.pause();
    }

    /**
     * Stops the player; it stays Finished until the next playMedia. It is released in onDestroy.
     */
    private void processStopRequest()
    {
        mMediaPlayer.stop();
        mState = AudioServiceState.Finished;
        // Focus is given up, so the next play request must ask for it again.
        mAudioManager.abandonAudioFocus(this);
        mFocusState = AudioFocusState.NoFocus;
        stopForeground(true);
        // While a client stays bound, stopSelf alone does not destroy the service, so the player
        // remains for the next playMedia.
        stopSelf();
    }

    public void pause()
    {
        // Paused and Finished fall through, so a second pause does nothing.
        if(mState == AudioServiceState.Preparing)
        {
            shouldPlayOnPrepared = false;
        }
        else if(mState == AudioServiceState.Playing)
        {
            processPauseRequest();
        }


    }

    public void stop()
    {
        processStopRequest();
    }

    public void seekTo(int milliseconds)
    {
        // Runs only with prepared media loaded; Preparing, Created and Finished drop the request.
        if(mState == AudioServiceState.Playing || mState == AudioServiceState.Paused || mState == AudioServiceState.Prepared)
        {
            processSeekToRequest(milliseconds);
            // Every accepted seek also requests play, so seeking from Paused or Prepared starts
            // the track when focus is granted.
            processPlayRequest();
        }
    }

    private void processSeekToRequest(int milliseconds)
    {
        // The state stays as it is: processPlayRequest sets Playing once focus is granted.
        // Clamped to 0..duration. For example, 90000 on a 60000 ms track seeks to 60000.
        int clippedMilliseconds = Math.max(Math.min(milliseconds, mMediaPlayer.getDuration()), 0);
        mMediaPlayer.seekTo(clippedMilliseconds);
    }



}
