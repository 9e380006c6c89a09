/*
 * Keeps one shared MediaPlayer at a time: every playMedia first stops and releases the current
 * one, and stop also clears the image marked as playing. play adds a MediaEvent post and that
 * image mark on top of playMedia. The WAV helpers work on whole files in memory. readWav walks the
 * RIFF chunks into a Wav, getDuration and mergeDubbing build on it, and wavHeader writes the
 * 44-byte header that mergeDubbing puts in front of its output.
 */
package com.zalbevia.student.manager;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.ImageView;

import com.zalbevia.student.bus.event.MediaEvent;
import com.zalbevia.student.exception.ComposeException;
import com.zalbevia.student.listener.PlaybackListener;
import com.zalbevia.student.response.vo.Media;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.Topic;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Plays one audio at a time, and reads and writes the 16-bit PCM WAV files of recordings and
 * dubbing.
 */
public class AudioPlayer {
    private static AudioPlayer instance;
    /**
     * The context of the first getInstance call; later calls' contexts are ignored. It is used to
     * reach HomeworkManager.
     */
    private final Context context;
    private MediaPlayer player;
    // the image of the media that plays, selected while it plays
    private ImageView playingImage;

    private AudioPlayer(Context context) {
        this.context = context;
    }

    public static AudioPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new AudioPlayer(context);
        }
        return instance;
    }

    public void play(Media media) {
        media.type = 1;
        EventBus.getInstance().post(new MediaEvent(media));
        playMedia(HomeworkManager.getInstance(context).getMediaPath(media.url));
        // player is non-null only if playMedia reached start without failing, so a failed play
        // marks no image; in that case media.imageView must be non-null.
        if (player != null) {
            playingImage = media.imageView;
            playingImage.setSelected(true);
        }
    }

    public void playMedia(String path) {
        playMedia(path, 0, null);
    }

    /**
     * Plays from startMs; the listener, if any, hears when it ends or fails.
     */
    public void playMedia(String path, int startMs, final PlaybackListener listener) {
        // Stopping first keeps a single player and unmarks the previous image.
        stop();
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            player.seekTo(startMs);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The player is released before the listener runs, so a listener that starts
                    // new playback is not undone by this stop.
                    stop();
                    if (listener != null) {
                        listener.onPlaybackComplete();
                    }
                }
            });
            player.start();
        } catch (Exception e) {
            // Any failure from setDataSource through start releases the player and reports the
            // error synchronously, before playMedia returns.
            stop();
            if (listener != null) {
                listener.onPlaybackError();
            }
        }
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (playingImage != null) {
            playingImage.setSelected(false);
            playingImage = null;
        }
    }

    /**
     * The length of a WAV file in ms, 0 when it can't be read.
     */
    public static long getDuration(String path) {
        try {
            Wav wav = readWav(path);
            // Data bytes divided by bytes per second; e.g. 88200 bytes at a byteRate of 44100 is
            // 2000 ms. The 1000L keeps the product in a long.
            return wav.data.length * 1000L / wav.byteRate;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Writes the topic's media with each question's recording over its timeline span.
     */
    public void mergeDubbing(String audioPath, String outPath, Topic topic) throws ComposeException {
        Wav media;
        try {
            media = readWav(audioPath);
        } catch (Exception e) {
            throw new ComposeException("配音原音读取失败");
        }
        // out keeps the media's full length; recordings only overwrite bytes inside it, and parts
        // outside any timeline keep the original audio.
        byte[] out = media.data.clone();
        HomeworkManager homeworkManager = HomeworkManager.getInstance(context);
        for (int i = 0; i < topic.questions.size(); i++) {
            Question q = topic.questions.get(i);
            Wav record;
            try {
                record = readWav(homeworkManager.getRecordPath(q));
            } catch (Exception e) {
                // The first question whose recording can't be read aborts the whole merge;
                // questions are numbered from 1.
                throw new ComposeException("第" + (i + 1) + "句还没有配音");
            }
            int start = toOffset(media, q.timeline.start);
            // The copy is the recording's length, capped at the span up to the stop offset and at
            // the end of out. E.g. at 16000 Hz mono, 1000 to 2000 ms is bytes 32000 to 64000: a
            // 40000-byte recording copies 32000 bytes, and a 20000-byte one copies 20000 and
            // leaves the rest of the span as it was. When the stop offset is at or before the
            // start, the length clamps to 0.
            int length = Math.min(record.data.length, Math.min(toOffset(media, q.timeline.stop), out.length) - start);
            System.arraycopy(record.data, 0, out, start, Math.max(0, length));
        }
        try (FileOutputStream file = new FileOutputStream(outPath)) {
            file.write(wavHeader(media.sampleRate, media.channels, out.length));
            file.write(out);
        } catch (IOException e) {
            throw new ComposeException("配音视频合成失败");
        }
    }

    private static int toOffset(Wav wav, int ms) {
        // Whole sample frames are computed first and then scaled to bytes, so offsets stay
        // frame-aligned; e.g. 1500 ms at 44100 Hz stereo is 66150 frames, or 264600 bytes.
        return (int) ((long) ms * wav.sampleRate / 1000) * wav.channels * 2;
    }

    static class Wav {
        int channels;
        int sampleRate;
        int byteRate;
        byte[] data;
    }

    static Wav readWav(String path) throws IOException {
        byte[] bytes = Files.readAllBytes(Paths.get(path));
        ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        // Files under 12 bytes, or without the expected tag words at offsets 0 and 8, are
        // rejected.
        if (bytes.length < 12 || b.getInt(0) != 0x46464952 || b.getInt(8) != 0x45564157) {
            throw new IOException("not a WAV file: " + path);
        }
        Wav wav = new Wav();
        boolean pcm16 = false;
        // Each chunk is an 8-byte id and size header followed by its body; when an id repeats, the
        // last chunk of that kind wins.
        for (int pos = 12; pos + 8 <= bytes.length; ) {
            int id = b.getInt(pos);
            int size = b.getInt(pos + 4);
            if (id == 0x20746d66) { // "fmt "
                // Format tag 1 and 16 bits per sample, read at fixed offsets in the fmt body, are
                // required.
                pcm16 = b.getShort(pos + 8) == 1 && b.getShort(pos + 22) == 16;
                wav.channels = b.getShort(pos + 10);
                wav.sampleRate = b.getInt(pos + 12);
                wav.byteRate = b.getInt(pos + 16);
            } else if (id == 0x61746164) { // "data"
                // The data is capped at the file end, so a truncated data chunk yields shorter
                // data instead of failing.
                wav.data = Arrays.copyOfRange(bytes, pos + 8, Math.min(bytes.length, pos + 8 + size));
            }
            // An odd-sized chunk carries one pad byte, so a size of 17 moves the position on by
            // 26.
            pos += 8 + size + (size & 1);
        }
        // A byteRate of 0 is rejected too, since getDuration divides by it.
        if (!pcm16 || wav.data == null || wav.byteRate == 0) {
            throw new IOException("not a 16-bit PCM WAV file: " + path);
        }
        return wav;
    }

    public static byte[] wavHeader(int sampleRate, int channels, int dataLength) {
        // Example: 16000 Hz mono gives a byteRate of 32000 and a block align of 2. The RIFF size
        // is 36 plus the data length, and the tag words match the ones readWav checks.
        return ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(0x46464952).putInt(36 + dataLength).putInt(0x45564157)
                .putInt(0x20746d66).putInt(16).putShort((short) 1).putShort((short) channels)
                .putInt(sampleRate).putInt(sampleRate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16)
                .putInt(0x61746164).putInt(dataLength).array();
    }
}
