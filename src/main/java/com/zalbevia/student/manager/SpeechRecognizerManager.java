/*
 * audioRecord doubles as the running flag. startRecord sets it, and a worker thread reads until
 * stopRecord swaps it out. The worker then frees the recorder, writes the file and posts the
 * evaluation. Results and errors reach the RecordListener on the main thread. Error code 2 means
 * the recorder could not start, 0 a failure on the KDXF path and 1 a failure on the backend path.
 */
package com.zalbevia.student.manager;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.zalbevia.student.R;
import com.zalbevia.student.listener.RecordListener;
import com.zalbevia.student.response.vo.KdxfEvalResult;
import com.zalbevia.student.response.vo.Question;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;

/**
 * Records a question from the microphone to its record path as a 16 kHz mono WAV, then has it
 * evaluated: by the KDXF service when the question can use it, else by the app's backend.
 */
public class SpeechRecognizerManager {
    private static final int SAMPLE_RATE = 16000;

    private final Context context;
    private final NetworkManager networkManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Marked volatile so the worker's loop sees the null set by stopRecord without locking.
     */
    private volatile AudioRecord audioRecord;

    public SpeechRecognizerManager(Context context, NetworkManager networkManager) {
        this.context = context;
        this.networkManager = networkManager;
    }

    public boolean isRecording() {
        return audioRecord != null;
    }

    public void startRecord(final Question question, final RecordListener listener) {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        // An uninitialized recorder is freed and reported as code 2 before any thread starts.
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            listener.onRecordError(2);
            return;
        }
        record.startRecording();
        // Set before the worker starts, because the worker's loop runs only while this field still
        // holds its recorder.
        audioRecord = record;
        listener.onRecordStart();
        final byte[] buffer = new byte[bufferSize];
        final String path = HomeworkManager.getInstance(context).getRecordPath(question);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream pcm = new ByteArrayOutputStream();
                // Comparing against this recorder, not against null, also ends the loop when a
                // later startRecord replaces it.
                while (audioRecord == record) {
                    int n = record.read(buffer, 0, buffer.length);
                    if (n > 0) {
                        pcm.write(buffer, 0, n);
                    }
                }
                // Released on this thread only after the loop exits, so read is never called on a
                // freed recorder.
                record.release();
                boolean kdxf = question.canUseKDXF;
                try {
                    ByteArrayOutputStream wav = new ByteArrayOutputStream();
                    // The header covers 16000 Hz, one channel, and is sized by the PCM byte count.
                    // Example: 2 s of 16-bit mono audio is 64000 bytes.
                    wav.write(AudioPlayer.wavHeader(SAMPLE_RATE, 1, pcm.size()));
                    pcm.writeTo(wav);
                    try (FileOutputStream file = new FileOutputStream(path)) {
                        wav.writeTo(file);
                    }
                    // The question's canUseKDXF flag picks the endpoint and also the error code a
                    // failure reports.
                    String url = kdxf ? context.getString(R.string.kdxf_url) + "/eval"
                            : networkManager.backendUrl("/evaluate");
                    // The question text goes URL-encoded as UTF-8 in the query. The answer from
                    // either service is parsed as a KdxfEvalResult.
                    final KdxfEvalResult result = networkManager.post(url + "?text=" + URLEncoder.encode(question.text, "UTF-8"),
                            wav.toByteArray(), KdxfEvalResult.class);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onEvalResult(result);
                        }
                    });
                } catch (Exception e) {
                    // Any failure, including writing the file, reports the code for the chosen
                    // service, not for the step that failed.
                    final int code = kdxf ? 0 : 1;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRecordError(code);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Ends the running recording, if any; its evaluation follows.
     */
    public void stopRecord() {
        // Swapping in null first is what ends the worker's loop; a second call finds null and does
        // nothing.
        AudioRecord record = audioRecord;
        audioRecord = null;
        if (record != null) {
            record.stop();
        }
    }
}
