package com.daldavik.chat;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Plays one message row's base64 voice clip the way VoiceRecorder plays its preview: the play/stop
 * icon swap and a seek bar in whole seconds. All instances are kept so only one plays at a time.
 */
public class PlayerHelper {
    private static final Set<PlayerHelper> players = Collections.newSetFromMap(new WeakHashMap<>());
    private static Object playingHolder;
    private final Activity activity;
    private final ImageView playIcon;
    private final SeekBar seekBar;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private String base64File;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (player == null) return;
            seekBar.setProgress(player.getCurrentPosition() / 1000);
            handler.postDelayed(this, 1000);
        }
    };

    public PlayerHelper(Activity activity, ImageView playIcon, SeekBar seekBar, ImageView deleteVoice) {
        this.activity = activity;
        this.playIcon = playIcon;
        this.seekBar = seekBar;
        players.add(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (player != null && fromUser) player.seekTo(progress * 1000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * A row rebound to another clip stops playing the old one.
     */
    public void setBase64File(String base64) {
        if (!Objects.equals(base64, base64File)) stopPlaying();
        base64File = base64;
    }

    public void onPlay() {
        if (player == null) startPlaying();
        else stopPlaying();
    }

    /**
     * Stops every player. When none was playing the playing holder is forgotten, so a tap on the
     * row that played last plays it again, while a tap on the row that is playing only stops it.
     */
    public static void stopAllPlayers(Context context) {
        boolean playing = false;
        for (PlayerHelper helper : players) {
            if (helper.player != null) {
                playing = true;
                helper.stopPlaying();
            }
        }
        if (!playing) playingHolder = null;
    }

    public static Object getPlayingHolder() {
        return playingHolder;
    }

    public static void setPlayingHolder(Object holder) {
        playingHolder = holder;
    }

    private void startPlaying() {
        try {
            File file = new File(activity.getCacheDir(), "chat_voice.mp4");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(Base64.decode(base64File, Base64.DEFAULT));
            }
            player = new MediaPlayer();
            player.setDataSource(file.getAbsolutePath());
            player.prepare();
            player.start();
            playIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_stop));
            seekBar.setMax(player.getDuration() / 1000);
            handler.post(progress);
            player.setOnCompletionListener(mediaPlayer -> stopPlaying());
        } catch (Exception e) {
            Log.e("PlayerHelper", "playing failed", e);
            stopPlaying();
        }
    }

    private void stopPlaying() {
        if (player == null) return;
        player.release();
        player = null;
        handler.removeCallbacks(progress);
        seekBar.setProgress(0);
        playIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_play));
    }
}
