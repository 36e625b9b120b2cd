/*
 * Encodes blocks of PCM samples to MP3 on its own looper thread and appends the result to one
 * output file. The recording thread queues copied blocks with enqueue. Each periodic position
 * notification from AudioRecord, delivered on this thread's handler, encodes one queued block.
 * stopEncoding posts a message that drains the queue, flushes the encoder, closes the file, quits
 * the looper and sets the finished flag that the recorder polls. start must run before getHandler
 * or stopEncoding, which otherwise throw IllegalStateException.
 */
package com.meltavel.cordova.plugin.media.recorder;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.czt.mp3recorder.util.LameUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The class is a encode mp3 file work thread
 */

public class Mp3EncodeThread extends HandlerThread implements AudioRecord.OnRecordPositionUpdateListener {
    /***************************
     * attribute define
     **********************************/
    private FileOutputStream output;
    /**
     * Output scratch buffer of 7200 plus 2.5 times bufferSize bytes; for example, bufferSize 3840
     * gives 16800 bytes.
     */
    private byte[] mp3Buffer;
    /**
     * Synchronized because blocks are added on the recording thread and removed on this encoder
     * thread.
     */
    private List<PcmBuffer> pendingBuffers = Collections.synchronizedList(new ArrayList<PcmBuffer>());
    /**
     * Read by the recording thread while it waits for the encoder to finish.
     */
    private boolean finished = false;
    private EncodeHandler handler;

    /***************************
     * override method
     **********************************/
    public Mp3EncodeThread(File outputFile, int bufferSize) throws FileNotFoundException {
        super("DataEncodeThread");
        finished = false;
        output = new FileOutputStream(outputFile);
        mp3Buffer = new byte[(int) (7200 + (bufferSize * 2 * 1.25))];
    }

    @Override
    public synchronized void start() {
        super.start();
        finished = false; // reset to false
        // getLooper() waits until the started thread has prepared its looper, so the handler is
        // bound to this thread and not to the caller's.
        handler = new EncodeHandler(getLooper(), this);
    }

    private void requireHandler() {
        if (handler == null) {
            throw new IllegalStateException();
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public void stopEncoding() {
        requireHandler();
        // Message 1 is the only one EncodeHandler acts on: drain, flush, close and quit.
        handler.sendEmptyMessage(1);
    }

    public Handler getHandler() {
        requireHandler();
        return handler;
    }

    @Override
    public void onMarkerReached(AudioRecord recorder) {
        // Do nothing
    }

    @Override
    public void onPeriodicNotification(AudioRecord recorder) {
        // Runs on this thread because the recorder registers this object with the handler from
        // getHandler. Each call encodes at most one queued block, so any backlog left at the end
        // is cleared by the stop message.
        encodeNext();
    }

    // returns the sample count of the encoded buffer, 0 if none was pending
    private int encodeNext() {
        int bytesRead = 0;
        if (pendingBuffers.size() > 0) {
            // Takes the oldest block first, keeping the audio in capture order.
            PcmBuffer data = pendingBuffers.remove(0);
            short[] buffer = data.getSamples();
            bytesRead = data.getLength();
            // The mono samples are passed as both the left and right inputs. The return value is
            // the count of MP3 bytes produced, and zero or less writes nothing.
            int bytesWritten = LameUtil.encode(buffer, buffer, bytesRead, mp3Buffer);
            if (bytesWritten > 0) {
                try {
                    output.write(mp3Buffer, 0, bytesWritten);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bytesRead;
    }

    /**
     * Writes the encoder's remaining bytes, releases the file and the encoder, then marks the
     * thread finished so the recorder's wait loop can end.
     */
    private void flushAndClose() {
        final int bytesWritten = LameUtil.flush(mp3Buffer);
        if (bytesWritten > 0) {
            try {
                output.write(mp3Buffer, 0, bytesWritten);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (null != output) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                LameUtil.close();
            }
        }
        finished = true;
    }

    private class PcmBuffer {
        private short[] samples;
        private int length;

        public PcmBuffer(short[] buffer, int length) {
            // Copied because the recording thread reuses one array for every read; without the
            // copy, queued blocks would be overwritten before they are encoded.
            this.samples = buffer.clone();
            this.length = length;
        }

        public short[] getSamples() {
            return samples;
        }

        public int getLength() {
            return length;
        }
    }

    public void enqueue(short[] pcmBuffer, int readSize) {
        pendingBuffers.add(new PcmBuffer(pcmBuffer, readSize));
    }

    private static class EncodeHandler extends Handler {
        private Mp3EncodeThread encoder;

        public EncodeHandler(Looper looper, Mp3EncodeThread encoder) {
            super(looper);
            this.encoder = encoder;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                while (true) {
                    int readSize = encoder.encodeNext();
                    if (readSize <= 0)
                        break;
                }
                // Drops any notifications still queued so none can run after the file is closed.
                removeCallbacksAndMessages(null);
                encoder.flushAndClose();
                // Ends the looper, which lets this thread exit.
                getLooper().quit();
            }
        }
    }
}
