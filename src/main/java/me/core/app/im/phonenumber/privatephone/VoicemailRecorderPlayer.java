/*
 * Records microphone audio as raw 8 kHz mono 16-bit PCM and plays such raw files back, alongside a
 * MediaPlayer path that plays a file by path. RecordTask runs on a pool thread and writes
 * little-endian samples to a temporary file, which processAgc then turns into the destination file
 * before deleting it. PlayTask streams a raw file through an AudioTrack and, when cafFile is set,
 * skips a leading chunk first. Both tasks loop on a volatile flag that the start, stop, clear and
 * release methods flip from other threads, and each task's onPostExecute sends a broadcast. The
 * MediaPlayer path needs initPlayer before prepareToPlay.
 */
package me.core.app.im.phonenumber.privatephone;

import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.AsyncTask;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.SDCardUtil;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.TZAgc;

/**
 * Private Phone voicemail settings
 * Recording and playing utilities.
 */
public class VoicemailRecorderPlayer {

    public final String TAG = "VoicemailRecorderPlayerMgr";

    /**
     * These bounds are public, static and not final, so any change here also changes the cap that
     * VoicemailUtils.formatVoicemailTime applies.
     */
    public static int MIN_RECORDING_SECONDS = 5;
    public static int MAX_RECORDING_SECONDS = 30;


    /**
     * Recording and playback share these values, and a raw file has no header, so the format that
     * RecordTask writes must match the format that PlayTask reads.
     */
    public static int     sampleRate = 8000;
    public static int     channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    public static int     encodingFormat = AudioFormat.ENCODING_PCM_16BIT;


    // Reads a little-endian 16-bit sample
    public static short readShort(DataInputStream dis){
        int low;
        int high;
        try {
            low = dis.read();
            high = dis.read();
            // Masking keeps only the low byte of high. For example, low 0x34 and high 0x12 give
            // 0x1234, and low 0xFE and high 0xFF give (short)0xFFFE, which is -2.
            return (short)((high << 8 & 0xff00) | low);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After an IOException the caller gets a 0 sample and cannot tell it from real silence.
        return 0;
    }

    // Writes a 16-bit sample in little-endian order
    public static void writeShort(DataOutputStream dos, short s){
        try {
            // The low byte is written first. For example, s = -2 (0xFFFE) writes 0xFE and then
            // 0xFF, because the sign-extended s >> 8 is masked back down to 0xFF.
            dos.writeByte(s & 0x00ff);
            dos.writeByte((s >> 8) & 0x00ff);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * startRecording and startPlaying set these, and the clear methods null them. A task keeps
     * running until its own flag goes false.
     */
    public RecordTask recordTask;
    public PlayTask playTask;

    public MediaPlayer mediaPlayer;

    public boolean cafFile;
    /**
     * Integer arithmetic runs left to right: 8000*8 = 64000, /8 = 8000, /1000 = 8, *10 = 80. The
     * result serves as the CAF skip unit and as the first AGC parameter.
     */
    public static int cafSkipUnit = sampleRate * 8 / 8 / 1000 * 10;



    /**
     * This only flips the task flags and does not wait. Each background loop ends on its own
     * thread at its next check.
     */
    public void release(){
        TZLog.d(TAG, "destory");

        clearRecordTask();
        clearPlayTask();
        releasePlayer();

    }


    public void clearPlayTask(){
        if(null != playTask) {
            // The task closes its own AudioTrack and stream when its loop exits, so dropping the
            // reference here leaks nothing held by this class.
            playTask.setPlaying(false);
            playTask = null;
        }
    }

    public void releasePlayer(){
        if(null != mediaPlayer){
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void clearRecordTask(){
        if(null != recordTask){
            recordTask.setRecording(false);
            recordTask = null;
        }
    }


    public static int getCafSkipUnit() {
        return cafSkipUnit;
    }

    public void initPlayer(){

        // A repeat call keeps the existing player and its listeners.
        if(null != mediaPlayer){
            return;
        }

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                TZLog.d(TAG, "onCompletion...");
                // After stop, the player can be reused only through prepareToPlay, whose reset
                // brings it back to idle.
                player.stop();
                sendPlayCompletionBroadcast();
            }
        });

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                TZLog.d(TAG, "onPrepared...");
                mp.start();
            }
        });

    }


    public void prepareToPlay(String path){

        try {
            // If initPlayer was never called, this returns silently.
            if (null == path || path.isEmpty() || null == mediaPlayer) {
                return;
            }
            TZLog.d(TAG, "prepareToPlay path=" + path);
            // reset brings the player back to idle from any state, such as after the stop in
            // onCompletion or in pausePlayer. setDataSource is only valid from idle.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            // This is the synchronous prepare, so it blocks the calling thread until the source is
            // ready.
            mediaPlayer.prepare();
        } catch (IllegalArgumentException e){
            TZLog.e(TAG, "prepareToPlay IllegalArgumentException...");
            e.printStackTrace();
        } catch (IllegalStateException e){
            TZLog.e(TAG, "prepareToPlay IllegalStateException...");
            e.printStackTrace();
        } catch (IOException e){
            TZLog.e(TAG, "prepareToPlay IOException...");
            e.printStackTrace();
        }

    }

    public void sendPlayCompletionBroadcast(){
        TZLog.d(TAG, "sendBroadcastForPlayCompletion...");
        Intent intent = new Intent(BroadcastAction.VOICEMAIL_SETTING_REFRESH_PLAY_END);
        DTApplication.getInstance().sendBroadcast(intent);
    }

    public void sendPlayRecordCompletionBroadcast(){
        TZLog.d(TAG, "sendBroadcastForPlayRecordCompletion...");
        Intent intent = new Intent(BroadcastAction.VOICEMAIL_SETTING_REFRESH_PLAY_RECORD_END);
        DTApplication.getInstance().sendBroadcast(intent);
    }

    public void sendRecordCompletionBroadcast(){
        TZLog.d(TAG, "sendBroadcastForRecordCompletion...");
        Intent intent = new Intent(BroadcastAction.VOICEMAIL_SETTING_REFRESH_RECORD_END);
        DTApplication.getInstance().sendBroadcast(intent);
    }

    public void setCafFile(boolean cafFile) {
        this.cafFile = cafFile;
    }


    /**
     * PlayTask calls this with its enclosing instance to read the flag that setCafFile sets.
     */
    public static boolean isCafFile(VoicemailRecorderPlayer playerMgr) {
        return playerMgr.cafFile;
    }


    public void startPlaying(String filePath){

        // The previous task is only flagged, so it may still write a last buffer while the new one
        // starts.
        clearPlayTask();
        playTask = new PlayTask(filePath);
        playTask.setPlaying(true);
        playTask.execute();

    }

    public void startRecording(String filePath){
        recordTask = new RecordTask(filePath);
        recordTask.setRecording(true);
        // The pool executor lets recording run alongside a PlayTask started with execute().
        recordTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    public void stopPlaying(){
        if(null != playTask){
            playTask.setPlaying(false);
        }
    }

    public void pausePlayer(){
        try {
            if (null != mediaPlayer) {
                // This uses stop rather than pause, so playing again requires prepareToPlay. An
                // IllegalStateException from a state where stop is invalid is only logged.
                mediaPlayer.stop();
            }
        } catch (IllegalStateException e){
            TZLog.e(TAG, "pausePlayer...IllegalStateException...");
        }
    }


    public void stopRecording(){
        if(null != recordTask){
            recordTask.setRecording(false);
        }
    }


    public class RecordTask extends AsyncTask<Void, Integer, Void> {

        public AudioRecord audioRecord;

        public String destPath;

        /**
         * volatile makes a write from another thread through setRecording visible to the loop in
         * doInBackground.
         */
        public volatile boolean recording;

        public void setRecording(boolean recording) {
            this.recording = recording;
        }

        public RecordTask(String filePath){
            this.destPath = filePath;
            TZLog.d(TAG, "RecordAsyncTask...start");
        }

        @Override
        public void onPreExecute() {

            TZLog.d(TAG, "RecordAsyncTask onPreExecute...");
        }


        @Override
        public Void doInBackground(Void... voids) {
            DataOutputStream dos = null;
            try {

                // Raw PCM goes to this fixed temp file. destPath receives only the AGC output.
                String agcTmpPath = SDCardUtil.VoicemailPath + "recrod_tmp";
                if(null == agcTmpPath || agcTmpPath.isEmpty()){
                    return null;
                }

                File audioFile = new File(agcTmpPath);
                // Each recording starts from a fresh, empty file.
                if(audioFile.exists()){
                    audioFile.delete();
                }
                try {
                    audioFile.createNewFile();
                }catch (IOException e) {
                    TZLog.i(TAG, "RecordAsyncTask...Failed to create " + destPath);
                    return null;
                }


                // Write the output audio in byte
                dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(audioFile)));
                //sample rate 8000, mono, 16 bit

                int minBuffer = AudioRecord.getMinBufferSize(sampleRate, channelConfig, encodingFormat);

                // The buffer is at least 4096. This also covers a negative error code from
                // getMinBufferSize. For example, a minimum of 640 gives 4096.
                int bufferSize = (minBuffer < 4096)? 4096 : minBuffer;

                if(null != audioRecord){
                    audioRecord.release();
                    audioRecord = null;
                }

                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                        sampleRate,
                        channelConfig, encodingFormat,
                        bufferSize);

                // If the mic cannot be opened with these parameters, nothing is written to
                // destPath, yet onPostExecute still broadcasts completion.
                if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    TZLog.i(TAG, "RecordAsyncTask...record.getState()=" + audioRecord.getState());
                    audioRecord.release();
                    audioRecord = null;
                    dos.close();
                    return null;
                }

                TZLog.d(TAG, "RecordAsyncTask...initialised at " + audioRecord.getSampleRate());

                int AVAILABLE_BUFFER_SIZE = bufferSize;
                // The array is sized in shorts from a byte count, so each read asks for up to
                // bufferSize samples.
                short[] byteBuffer = new short[AVAILABLE_BUFFER_SIZE];

                audioRecord.startRecording();

                // The loop ends only when the flag is cleared by stopRecording, clearRecordTask or
                // release. No time limit is applied here.
                while (recording) {

                    // This blocks until samples arrive. A negative error result makes the inner
                    // loop run zero times.
                    int bufferReadResult = audioRecord.read(byteBuffer, 0, AVAILABLE_BUFFER_SIZE);

                    for (int i = 0; i < bufferReadResult; i++) {

                        writeShort(dos, byteBuffer[i]);
                    }

                }

                audioRecord.stop();



                TZLog.d(TAG, "RecordAsyncTask...audioFile.length=" + audioFile.length());

                // Closing flushes the BufferedOutputStream, so processAgc reads the complete file
                // rather than one missing its tail.
                dos.close();


                // AGC runs on this background thread and writes its result to destPath.
                processAgc(agcTmpPath);



            }catch(Exception e){
                // Any failure ends up here and is only logged. onPostExecute still runs and sends
                // the broadcast.
                TZLog.i(TAG, "RecordAsyncTask doInBackground...Exception");
            } finally {
                if (null != dos) {
                    try {
                        dos.close();
                    } catch (IOException e) {
                        TZLog.i(TAG, "RecordAsyncTask close...IOException");
                    }
                }
            }


            return null;
        }

        public final void processAgc(String sourceFilePath){
            TZLog.d(TAG, "doAgc begin"
                    + " sourceFilePath = " + sourceFilePath
                    + " destFilePath = " + destPath);

            File source = new File(sourceFilePath);
            if(!source.exists()) {
                TZLog.e(TAG, "doAgc source file = " + sourceFilePath + " not exist");
                return;
            }
            TZAgc agc = new TZAgc(sourceFilePath, destPath);
            agc.setAgcParameter(getCafSkipUnit(), sampleRate, 10);
            agc.process();
            agc.destroy();

            // The temp file is deleted only after AGC has run. A missing source returns earlier
            // and deletes nothing.
            source.delete();

            TZLog.d(TAG, "doAgc end");
        }


        @Override
        public void onPostExecute(Void aVoid) {

            TZLog.d(TAG, "RecordAsyncTask onPostExecute...exit");

            // The recorder is released on the main thread after doInBackground has stopped it.
            if(null != audioRecord){
                audioRecord.release();
                audioRecord = null;
            }

            clearRecordTask();

            sendRecordCompletionBroadcast();

        }
    }

    public class PlayTask extends AsyncTask<Void, Integer, Void> {

        public String filePath;

        /**
         * volatile lets setPlaying from another thread reach the loop in doInBackground.
         */
        public volatile boolean playing;

        public void setPlaying(boolean playing) {
            this.playing = playing;
        }

        public PlayTask(String filePath){
            this.filePath = filePath;
            TZLog.d(TAG, "PlayAsyncTask...start");
        }

        @Override
        public void onPreExecute() {

            TZLog.d(TAG, "PlayAsyncTask onPreExecute...");
        }

        @Override
        public Void doInBackground(Void... voids) {

            // The size is in bytes but is used as a count of shorts for the read buffer.
            int minBuffer = AudioTrack.getMinBufferSize(sampleRate, channelConfig, encodingFormat);

            int AVAILABLE_BUFFER_SIZE = minBuffer;
            short[] byteBuffer = new short[AVAILABLE_BUFFER_SIZE];

            AudioTrack audioTrack = null;
            DataInputStream fis = null;
            try {
                if(null == filePath || filePath.isEmpty()){
                    return null;
                }

                File audioFile = new File(filePath);

                if(!audioFile.exists()){
                    return null;
                }

                fis = new DataInputStream(new BufferedInputStream(new FileInputStream(audioFile)));

                // The skip is 80 * 60 = 4800 bytes. At 2 bytes per sample that is 2400 samples,
                // which is 300 ms at 8000 Hz.
                if(isCafFile(VoicemailRecorderPlayer.this)){
                    TZLog.d(TAG, "isCafFile skip 300 ms");
                    // 4800 bytes of 8 kHz 16-bit mono audio
                    fis.skip(getCafSkipUnit() * 60);
                }


                // API 26 and later use the Builder with a speech content type. Older versions use
                // the STREAM_MUSIC constructor in stream mode.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    audioTrack = new AudioTrack.Builder()
                            .setAudioAttributes(new AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_MEDIA)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                                    .build())
                            .setAudioFormat(new AudioFormat.Builder()
                                    .setEncoding(encodingFormat)
                                    .setSampleRate(sampleRate)
                                    .setChannelMask(channelConfig)
                                    .build())
                            .setBufferSizeInBytes(minBuffer)
                            .build();

                }else {
                    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                            sampleRate,
                            channelConfig,
                            encodingFormat,
                            minBuffer,
                            AudioTrack.MODE_STREAM
                    );
                }



                audioTrack.play();
                // The flag is checked once per buffer. The loop also ends when the buffered stream
                // has no bytes left.
                while (playing && fis.available() > 0) {
                    int i = 0;
                    // The last chunk may be shorter than the buffer, so write is passed the filled
                    // count i.
                    while (fis.available() > 0 && i < byteBuffer.length) {
                        byteBuffer[i] = readShort(fis);
                        i++;
                    }
                    audioTrack.write(byteBuffer, 0, i);
                }
                audioTrack.stop();
                fis.close();

            }catch(Exception e){
                TZLog.i(TAG, "PlayAsyncTask doInBackground...Exception");
            } finally {
                // The track is released whether playback finished or threw.
                if (null != audioTrack) {
                    audioTrack.release();
                }
                if (null != fis) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        TZLog.i(TAG, "PlayAsyncTask close...IOException");
                    }
                }
            }


            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {

            TZLog.d(TAG, "PlayAsyncTask onPostExecute...");

            // This is sent whether playback succeeded, failed or was stopped.
            sendPlayRecordCompletionBroadcast();


        }
    }



}
