/*
 * A chat input fragment that lets the user either type a text message or hold a record button to
 * capture a voice clip into a single cache file, then preview, delete or send it through a
 * VoiceRecorderListener. The RecordView listener drives recording: onStart checks the microphone
 * permission, starts the recorder after a short delay and arms a time-limit timer; onFinish stops
 * it and either sends the file path or shows the playback row. The shared flag isVoiceMessage
 * marks a pending clip, and showPlayerView and hidePlayerView swap the text field with that row.
 * The hide, viewing and tutorial setters act at once when the views exist; otherwise the flags are
 * stored and read later by onViewCreated, initView and the listeners.
 */
package com.daldavik.chat;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.devlomi.record_view.OnRecordListener;
import com.devlomi.record_view.RecordButton;
import com.devlomi.record_view.RecordView;
import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;

import me.toptas.fancyshowcase.FancyShowCaseView;

public class VoiceRecorder extends Fragment {
    private static final String LOG_TAG = "AudioRecordTest";
    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 200;
    private Activity activity;
    private View root;
    private EditText text;
    private View sendMessage;
    private RecordButton record_button;
    private RecordView recordView;
    private TextInputLayout text_layout;
    private View playRecordLayout;
    private SeekBar mSeelBar;
    /**
     * Absolute path of the clip that is recorded to and played from; startPlayVoiceFile replaces
     * it, so any later recording writes to the replaced path.
     */
    private String fileName;
    /**
     * Shown in the text field except while recording: startRecording clears it and stopRecording
     * restores it.
     */
    private String hint = "اكتب رسالة ...";
    private MediaRecorder recorder = null;
    /**
     * Carries the delayed recording start, so stopRecording can drop a start that has not fired
     * yet.
     */
    private final Handler recordHandler = new Handler();
    private MediaPlayer player = null;
    private View deleteVoice;
    /**
     * When true the row shows a received clip: play clicks go to onPlayClickListiner, and delete
     * and send stay hidden.
     */
    private boolean isViewingRecord = false;

    private boolean isViewRecording;
    private String[] recordPermission = {Manifest.permission.RECORD_AUDIO};
    private boolean hideSendButton = false;
    private boolean hideRecordButton = false;
    private boolean isShowTutorial = false;
    private boolean sendRecordWithoutPreview = false;
    private ImageView playIcon;
    /**
     * Recording cap in milliseconds; onStart arms no timer when it is 0, and the default 30000
     * makes the toast read 30 sec.
     */
    private long recordLimitMills = 30000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Record to the external cache directory
        activity = getActivity();
        fileName = activity.getExternalCacheDir().getAbsolutePath();
        // Every recording overwrites this one path, so only one local clip exists at a time.
        fileName += "/booking_audiorecord.mp3";
    }

    /**
     * Framework constructor; onCreate then fills activity from getActivity().
     */
    public VoiceRecorder(){}

    /**
     * Sets activity early, but onCreate replaces it with getActivity() once the fragment is
     * created.
     */
    public VoiceRecorder(Activity activity){
        this.activity = activity;
    }

    public EditText getEditText(){
        return text;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        // Needs activity to be set; onCreate runs before this, so it is filled even with the empty
        // constructor.
        return activity.getLayoutInflater().inflate(R.layout.recording_layout, container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        root = view;
        // initView must run first because the tutorial focuses record_button.
        initView(view);
        if(isShowTutorial){
            showTutorial();
        }

    }

    private void showTutorial() {

        // showOnce is keyed by the button id as a string, so the guide appears once for that key.
        new FancyShowCaseView.Builder(getActivity())
            .showOnce(record_button.getId()+"")
            .focusOn(record_button)
            .fitSystemWindows(true)
            .enableAutoTextPosition()
            .title("يمكنك الان تسجيل تفاصيل الرحلة عوضا عن كتابتها").build().show();
    }

    public void setHideSendButton(boolean hideSendButton) {
        this.hideSendButton = hideSendButton;
        // Before the view exists only the flag is stored; the text watcher and showPlayerView read
        // it later.
        if(sendMessage != null) sendMessage.setVisibility(hideSendButton? View.GONE : View.VISIBLE);
    }

    public void setHideRecordButton(boolean hideRecordButton) {
        this.hideRecordButton = hideRecordButton;
        // Before the view exists only the flag is stored; initView then hides the button and skips
        // wiring the record listener.
        if(record_button != null) record_button.setVisibility(hideRecordButton? View.GONE : View.VISIBLE);
    }

    private void initView(View view) {
        text = view.findViewById(R.id.text);
        text = view.findViewById(R.id.text);
        sendMessage = view.findViewById(R.id.onSubmit);
        record_button = view.findViewById(R.id.record_button);
        recordView = view.findViewById(R.id.record_view);
        text_layout = view.findViewById(R.id.text_layout);
        deleteVoice = view.findViewById(R.id.delete_voice);

        text_layout.setHint(hint);
        // Links the button to the RecordView so press, slide and release gestures reach the
        // OnRecordListener below.
        record_button.setRecordView(recordView);
        text.addTextChangedListener(new TextWatcher() {

            // True from onAnimationStart to onAnimationEnd; zoom calls made in that window are
            // skipped, so an edit during an animation changes no visibility until a later edit.
            boolean isAnimating = false;
           @Override
           public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
               // An edit that leaves the field empty brings back the record button and hides
               // send; any other edit does the opposite.
               if(charSequence.length() - i1 + i2 == 0){
                   if(!hideRecordButton) zoomButton(record_button, R.anim.show_zoom_in, View.VISIBLE);
                   zoomButton(sendMessage, R.anim.hide_zoom_out, View.GONE);
               }else {
                   zoomButton(record_button, R.anim.hide_zoom_out, View.GONE);
                   if(!hideSendButton) zoomButton(sendMessage, R.anim.show_zoom_in, View.VISIBLE);
               }
           }

           private void zoomButton(View button, int animationId, int visibility) {
                   // Skips buttons already at the target visibility, so typing further characters
                   // does not replay the animation.
                   if(visibility != button.getVisibility() && !isAnimating){
                       Animation animation = AnimationUtils.loadAnimation(getActivity(), animationId);
                       animation.setAnimationListener(new Animation.AnimationListener() {
                           @Override
                           public void onAnimationStart(Animation animation) {
                                isAnimating = true;
                           }

                           @Override
                           public void onAnimationEnd(Animation animation) {
                               // Visibility is applied only at the end, so a hiding button stays
                               // visible while it zooms out.
                               button.setVisibility(visibility);
                               isAnimating = false;
                           }

                           @Override
                           public void onAnimationRepeat(Animation animation) {

                           }
                       });
                       button.startAnimation(animation);
                   }
           }

           @Override
           public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
           }

           @Override
           public void afterTextChanged(Editable editable) {
           }
       });

        sendMessage.setOnClickListener(v -> {
            // A voice message passes even with empty text; the listener then gets the trimmed
            // text, which may be empty, since the clip path went out earlier through
            // onFinishRecording.
            if(validateFields())
                if(sendMessageListener!=null)sendMessageListener.onMessageSent(text.getText().toString().trim());
            // After a previewed clip is sent, the text field and record button return.
            if(isVoiceMessage && !sendRecordWithoutPreview) hidePlayerView();
        });

        // With recording hidden, neither the record listener nor the player row is wired.
        if(!hideRecordButton) {
            recordView.setOnRecordListener(new OnRecordListener() {
                // One timer per listener; runnable is kept so a new onStart can cancel the
                // previous timer before arming another.
                private Handler timeLimitHandler = new Handler();
                private Runnable runnable;
                // Guards the timer: onCancel, onFinish and onLessThanSecond clear it, so a timer
                // firing after the gesture ended does nothing.
                Boolean isRecoding = false;

                @Override
                public void onStart() {
                    // A first press without permission only asks for it; the other callbacks
                    // return early on the same check, so there is nothing to undo.
                    if (!hasRecordPermission(recordPermission)) {
                        requestPermissions(recordPermission);
                        return;
                    }

                    PlayerHelper.stopAllPlayers(activity);
                    isRecoding = true;
                    isVoiceMessage = true;
                    text_layout.setVisibility(View.INVISIBLE);
                    // Schedules the recorder start 100 ms later and stops any preview playback at
                    // once.
                    onRecord(true);
                    hidePlayerView();
                    isVoiceMessage = true;
                    Log.d("RecordView", "onStart");
                    if (recordLimitMills != 0) {
                        if (runnable != null) timeLimitHandler.removeCallbacks(runnable);
                        runnable = () -> {
                            try {
                                if (isRecoding) {
                                    // Integer division drops fractions: a limit of 45500 ms shows
                                    // 45 sec.
                                    Toast.makeText(activity, "this voice record is limited to " + recordLimitMills / 1000 + " sec", Toast.LENGTH_LONG).show();
                                    // Stops the recorder and reports the file through
                                    // onFinishRecording, then ends the gesture on the button.
                                    onRecord(false);
                                    cancelRecordView();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        };

                        timeLimitHandler.postDelayed(runnable, recordLimitMills);
                    }
                }

                // Simulates releasing the record button to end the recording gesture
                private void cancelRecordView() {
                    // Down time is set recordLimitMills before now, so the synthetic release spans
                    // the whole limit; coordinates are 0, 0 with no meta state.
                    MotionEvent motionEvent = MotionEvent.obtain(
                        SystemClock.uptimeMillis() - recordLimitMills,
                        SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_UP,
                        0,
                        0,
                        0
                    );
                    record_button.dispatchTouchEvent(motionEvent);
                    isVoiceMessage = false;
                }

                @Override
                public void onCancel() {
                    // Without permission onStart returned before recording, so there is nothing to
                    // stop.
                    if (!hasRecordPermission(recordPermission)) return;
                    isRecoding = false;
                    Log.d("RecordView", "onCancel");
                    text_layout.setVisibility(View.VISIBLE);
                    // MediaRecorder.stop() throws when no audio data has arrived yet. Because
                    // recording starts 100 ms after onStart, a very short press may even find no
                    // recorder at all; stopRecording() then drops the pending start.
                    // cancelRecording() swallows both cases.
                    cancelRecording();
                    isVoiceMessage = false;
                }

                @Override
                public void onFinish(long recordTime) {
                    if (!hasRecordPermission(recordPermission)) return;
                    isRecoding = false;
                    Log.d("RecordView", "onFinish");
                    text_layout.setVisibility(View.VISIBLE);
                    // Stops the recorder and reports the path through onFinishRecording before it
                    // is sent or previewed.
                    onRecord(false);
                    // In direct-send mode the path goes straight to onMessageSent, so
                    // sendMessageListener must be set; isVoiceMessage is then cleared as no clip
                    // is pending.
                    if(sendRecordWithoutPreview) sendMessageListener.onMessageSent(fileName);
                    else showPlayerView();
                    if(sendRecordWithoutPreview) isVoiceMessage = false;
                }

                @Override
                public void onLessThanSecond() {
                    if (!hasRecordPermission(recordPermission)) return;
                    isRecoding = false;
                    // Unlike onCancel, this also hides the playback row, dropping any preview
                    // shown before.
                    playRecordLayout.setVisibility(View.GONE);
                    text_layout.setVisibility(View.VISIBLE);
                    Log.d("RecordView", "onLessThanSecond");
                    cancelRecording();
                    isVoiceMessage = false;
                }
            });
            // The player row is wired only when recording is enabled.
            initPlayRecordLayout(view);
        } else {
            record_button.setVisibility(View.GONE);
        }
        // Applies a viewing mode set before the view existed.
        if(isViewingRecord) showPlayerView();
    }

    private void initPlayRecordLayout(View view) {
        playIcon = view.findViewById(R.id.play);
        playRecordLayout = view.findViewById(R.id.play_record_layout);
        mSeelBar = view.findViewById(R.id.seekbar);
        playRecordLayout.setOnClickListener(view1 -> {
            // In viewing mode with a listener the host handles playback; otherwise player == null
            // starts local playback and a live player is stopped.
            if(isViewingRecord && onPlayClickListiner != null) {
                onPlayClickListiner.onPlayClick(view1);
            } else {
                onPlay(player == null);
            }
        });
        deleteVoice.setOnClickListener(v -> deleteVoice());
    }

    private void deleteVoice() {
        // Stops playback before hiding the row; the listener receives the path so it can delete
        // the file, and must be set.
        onPlay(false);
        hidePlayerView();
        sendMessageListener.onDeleteRecord(fileName);
    }

    private void showPlayerView() {
        isVoiceMessage = true;
        playRecordLayout.setVisibility(View.VISIBLE);
        text_layout.setVisibility(View.GONE);
        record_button.setVisibility(View.GONE);
        // Viewing mode hides delete, and the next line keeps send hidden too.
        if(isViewingRecord) deleteVoice.setVisibility(View.GONE);
        if(!hideSendButton && !isViewingRecord) sendMessage.setVisibility(View.VISIBLE);
    }

    private void hidePlayerView() {
        isVoiceMessage = false;
        playRecordLayout.setVisibility(View.GONE);
        text_layout.setVisibility(View.VISIBLE);
        record_button.setVisibility(View.VISIBLE);
        // Send stays hidden in direct-send mode, where finished clips are sent without pressing
        // it.
        if(!hideSendButton&&!sendRecordWithoutPreview) sendMessage.setVisibility(View.VISIBLE);
        else sendMessage.setVisibility(View.GONE);
    }

    private void cancelRecording() {
        try {
            // Exceptions from stopping, such as a recorder that received no audio, are logged and
            // dropped.
            stopRecording();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean validateFields() {
        // Text of only spaces trims to empty, so it passes only while a voice clip is pending.
        return !text.getText().toString().trim().isEmpty() || isVoiceMessage;
    }




    /**
     * True from onStart through preview until send, delete, cancel or a direct send clears it;
     * validateFields accepts empty text while it is set.
     */
    protected boolean isVoiceMessage = false;

    private void onRecord(boolean start) {
        try {
            if (start) {
                // Recording starts 100 ms after the press, while preview playback is stopped right
                // away.
                recordHandler.postDelayed(() -> startRecording(),100);
                onPlay(false);
            } else {
                stopRecording();
                // The listener hears of the file only when stopRecording returns; if it throws,
                // the catch skips this call.
                if(sendMessageListener!=null)sendMessageListener.onFinishRecording(fileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onPlay(boolean start) {
        try {
            if (start) {
                startPlaying();
            } else {
                stopPlaying();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player and recorder with the fragment.
        onPlay(false);
        cancelRecording();
    }

    private void startPlaying() {
        // A new player for each start; prepare() is the blocking form, so start can follow
        // directly.
        player = new MediaPlayer();
        try {
            player.setDataSource(fileName);
            player.prepare();
            player.start();
            // The icon shows stop while playing; stopPlaying sets it back to play.
            playIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_stop));
            seekBarset(player);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // At the end the player is released and the bar returns to 0.
                    onPlay(false);
                    mSeelBar.setProgress(0);
                }
            });
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {

                }
            });
        } catch (IOException e) {
            Log.e(LOG_TAG, "prepare() failed");
            e.printStackTrace();
        }
    }

    private void seekBarset(MediaPlayer mediaPlayer) {
        // The bar works in whole seconds: a 7400 ms clip gives a max of 7.
        mSeelBar.setMax(player.getDuration() / 1000);
        Handler mHandler = new Handler();
        // The runnable updates the bar and reposts itself every 1000 ms; if a call throws,
        // postDelayed is skipped and the loop stops.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mediaPlayer != null) {
                        int mCurrentPosition = mediaPlayer.getCurrentPosition() / 1000;
                        mSeelBar.setProgress(mCurrentPosition);
                    }
                    mHandler.postDelayed(this, 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mSeelBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    // Only user drags seek, converting seconds back to milliseconds: progress 4
                    // seeks to 4000 ms.
                    if (mediaPlayer != null && fromUser)
                        mediaPlayer.seekTo(progress * 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If seeking fails, playback restarts with a new player.
                    onPlay(true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void stopPlaying() {
        // player becomes null so the toggles in the play-row click and startPlayVoiceFile see
        // playback as stopped.
        player.release();
        player = null;
        playIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_play));
    }

    private void startRecording() {
        // The setters follow MediaRecorder's required order: source, then output format, then file
        // and encoder, before prepare.
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(fileName);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException e) {
            Log.e(LOG_TAG, "prepare() failed");
        }
        // The hint is cleared for the recording and restored in stopRecording's finally.
        text_layout.setHint("");
    }

    private boolean requestPermissions(String[] permissions) {
        if (!hasRecordPermission(permissions)) {
            // Asks the system with request code 1 and reports false so a caller can abort.
            ActivityCompat.requestPermissions(activity, permissions, 1);
            return false;
        }
        return true;
    }

    private boolean hasRecordPermission(String[] permissions) {
        // Only the first permission in the array is checked.
        return ContextCompat.checkSelfPermission(activity, permissions[0]) == PackageManager.PERMISSION_GRANTED;
    }

    private void stopRecording() {
        // Removing the pending start first means a release within 100 ms cancels it before the
        // recorder is created.
        recordHandler.removeCallbacksAndMessages(null);
        try {
            recorder.stop();
        } finally {
            // finally releases the recorder and restores the hint even when stop() throws.
            recorder.release();
            recorder = null;
            text_layout.setHint(hint);
        }
    }

    public void setSendMessageListener(VoiceRecorderListener listener) {
        this.sendMessageListener = listener;
    }
    /**
     * Receives the recorded path, delete requests and sent messages; set by the host.
     */
    private VoiceRecorderListener sendMessageListener;

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
        // Updates the field now if the view exists; the stored value is also restored after each
        // recording.
        if(text_layout != null) text_layout.setHint(hint);
    }

    public long getRecordLimitMills() {
        return recordLimitMills;
    }

    public void setRecordLimitMills(long recordLimitMills) {
        // Read when a recording starts, so a change applies from the next recording.
        this.recordLimitMills = recordLimitMills;
    }

    /**
     * onFinishRecording gets the path after each stop, onDeleteRecord the path of a deleted clip,
     * onMessageSent either trimmed text or, in direct-send mode, the clip path.
     */
    public interface VoiceRecorderListener {
        void onFinishRecording(String fileName);
        void onDeleteRecord(String fileName);
        void onMessageSent(String message);
    }

    public boolean isViewingRecord() {
        return isViewingRecord;
    }

    public void setViewingRecord(boolean viewingRecord) {
        isViewingRecord = viewingRecord;
        // Before the view exists the flag alone is stored and initView shows the row.
        if(viewingRecord && playRecordLayout != null) showPlayerView();
    }

    public boolean isViewRecording() {
        return isViewRecording;
    }

    public void setViewRecording(boolean viewRecording) {
        isViewRecording = viewRecording;
        // In viewing mode the player row is shown again once it exists.
        if(isViewingRecord && playRecordLayout != null) showPlayerView();

    }


    private OnPlayClick onPlayClickListiner;
    public void setOnPlayClickListener(OnPlayClick onPlayClickListiner) {
        this.onPlayClickListiner = onPlayClickListiner;
    }
    public interface OnPlayClick {
        void onPlayClick(View view);
    }

    public void startPlayVoiceFile(String fileName) {
        // Plays the given file; if a player is already live this call stops it instead.
        this.fileName = fileName;
        onPlay(player == null);
    }

    public void setVisibility(int visibility) {
        // root is set in onViewCreated, so this works only after the view is created.
        root.setVisibility(visibility);
    }
    private void clearBackgroundBorder(int background) {
        root.setBackground(activity.getResources().getDrawable(background));
    }

    public boolean isShowTutorial() {
        return isShowTutorial;
    }

    public void setShowTutorial(boolean showTutorial) {
        isShowTutorial = showTutorial;
        // Shows the guide now if the view exists; otherwise onViewCreated shows it.
        if(showTutorial && record_button != null) showTutorial();
    }

    public void setSendRecordWithoutPreview(boolean send) {
        // Read at record finish and in hidePlayerView; when true, finished clips go straight to
        // onMessageSent without preview.
        this.sendRecordWithoutPreview = send;
    }

    public boolean isSendRecordWithoutPreview() {
        return sendRecordWithoutPreview;
    }
}
