/*
 * Records from the microphone into a WAV file named after the instance. startRecord opens an
 * AudioRecord and starts a worker thread that writes a placeholder header, appends every buffer
 * read while mRecording is true, then rewrites the header with the real length. stopRecord clears
 * the flag and joins that thread, so when it returns the file is finished and the recorder
 * released. One instance is shared, and the name given to the first getInstance call is the one it
 * keeps.
 */
package com.zaldetec.blocks.activity.deve.audio;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone (16 kHz, mono, PCM 16 bit) on a thread into /sdcard/<name>.wav, the file
 * ActivityAudio reads. stopRecord() returns once the WAV file is complete.
 */
public class AudioUtil {
    private static final int RATE = 16000;
    private static AudioUtil mInstance;

    private final String mName;
    /**
     * Volatile because the worker thread polls it while stopRecord clears it from another thread.
     */
    private volatile boolean mRecording = false;
    private Thread mThread;

    private AudioUtil(String name) {
        mName = name;
    }

    public static synchronized AudioUtil getInstance(String name) {
        if (mInstance == null) mInstance = new AudioUtil(name);
        return mInstance;
    }

    @SuppressLint("MissingPermission")
    public synchronized void startRecord() {
        // A second start during a recording is ignored, so there is one worker per file.
        if (mRecording) return;
        // The buffer is at least 4096 bytes even when the platform minimum is smaller; the same
        // size is used for every read.
        int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096);
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        // A recorder that did not initialise is released and nothing is recorded; mRecording stays
        // false, so stopRecord has nothing to join.
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            return;
        }
        final byte[] buf = new byte[size];
        final String path = "/sdcard/" + mName + ".wav";
        new File(path).getParentFile().mkdirs();
        mRecording = true;
        record.startRecording();
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try (RandomAccessFile out = new RandomAccessFile(path, "rw")) {
                    // Truncates an earlier recording of the same name.
                    out.setLength(0);
                    // A header with length 0 reserves the 44 bytes; it is rewritten once the total
                    // is known.
                    out.write(wavHeader(0));
                    int total = 0;
                    while (mRecording) {
                        int n = record.read(buf, 0, buf.length);
                        if (n > 0) {
                            out.write(buf, 0, n);
                            total += n;
                        }
                    }
                    out.seek(0);
                    // For 2 s of audio total is 64000 bytes, so the RIFF size field is 64036 and
                    // the data size 64000.
                    out.write(wavHeader(total));
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Also runs after a write failure, so the recorder is released either way.
                    record.stop();
                    record.release();
                }
            }
        });
        mThread.start();
    }

    public synchronized void stopRecord() {
        // Cleared before joining so the loop ends after its current read; join then waits for the
        // header rewrite and the release.
        mRecording = false;
        // No recording was started, so there is nothing to wait for.
        if (mThread == null) return;
        try {
            mThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mThread = null;
    }

    // 44-byte RIFF/WAVE header for dataLen bytes of 16 kHz mono 16-bit PCM.
    private static byte[] wavHeader(int dataLen) {
        // Two bytes per mono 16-bit sample, so 32000 bytes per second.
        int byteRate = RATE * 2;
        byte[] h = new byte[44];
        System.arraycopy("RIFF".getBytes(), 0, h, 0, 4);
        putInt(h, 4, 36 + dataLen);
        System.arraycopy("WAVEfmt ".getBytes(), 0, h, 8, 8);
        putInt(h, 16, 16);
        h[20] = 1;          // PCM
        h[22] = 1;          // mono
        putInt(h, 24, RATE);
        putInt(h, 28, byteRate);
        h[32] = 2;          // block align
        h[34] = 16;         // bits per sample
        System.arraycopy("data".getBytes(), 0, h, 36, 4);
        putInt(h, 40, dataLen);
        return h;
    }

    /**
     * Little-endian, as WAV needs: 64036 (0xFA24) is stored as 24 FA 00 00.
     */
    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }
}
