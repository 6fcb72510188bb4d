/*
 * Keeps at most one Link thread to a device, with mState and mLink guarded by this object's
 * monitor. connect stops any earlier link, marks the state connecting and starts a Link. The Link
 * opens the socket and asks setConnected whether it is still current. It then starts a writer that
 * polls the shared DataQueue and the static send flags, while the Link itself reads lines. Every
 * read or write failure goes through fail, which ignores replaced links and reports loss only for
 * a link that had connected.
 */
package com.welrarex.hud.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import com.welrarex.hud.data.DataQueue;
import com.welrarex.hud.data.DataStruct;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The RFCOMM link to the HUD. Lines read from the HUD go to the DataInterface; the frames queued
 * on DataQueue, and the pending light and angle frames, are written to it.
 */
public class BluetoothCommuService {
    /**
     * One UUID serves for both the secure and the insecure socket.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    private final DataInterface mDataInterface;
    private int mState = STATE_NONE;
    private Link mLink;

    public BluetoothCommuService(Context context, Handler handler, DataInterface dataInterface) {
        mDataInterface = dataInterface;
    }

    /** 0 while there is no link, 1 while connecting, 2 once connected. */
    public synchronized int getState() {
        return mState;
    }

    public synchronized void connect(BluetoothDevice device, boolean secure) {
        // Stopping first closes the old socket and clears mLink, so the old thread's checks in
        // setConnected and fail no longer match and it can't change the state or report a loss.
        stop();
        mState = STATE_CONNECTING;
        mLink = new Link(device, secure);
        mLink.start();
    }

    public synchronized void stop() {
        if (mLink != null) {
            // Link.close takes no lock of its own, so it can run while this monitor is held.
            mLink.close();
            mLink = null;
        }
        mState = STATE_NONE;
    }

    private synchronized boolean setConnected(Link link) {
        // A link that a later connect or stop has replaced gets false and closes itself, instead
        // of claiming STATE_CONNECTED.
        if (link != mLink) {
            return false;
        }
        mState = STATE_CONNECTED;
        return true;
    }

    /** Ends the link after a failure; only a link that had connected counts as lost. */
    private void fail(Link link, boolean lost) {
        // The reader and the writer can both call fail for one link. The first clears mLink, the
        // second finds it replaced and returns, so a loss is reported once. The callback runs
        // after the lock is released.
        synchronized (this) {
            if (link != mLink) {
                return;
            }
            stop();
        }
        if (lost) {
            mDataInterface.onLostBlueTooth();
        }
    }

    /** Writes what is waiting; returns false when there was nothing to write. */
    private static boolean sendPending(OutputStream out) throws IOException {
        // One item per call comes from getTop; null leaves sent false unless a light or angle
        // frame goes out below.
        Object item = DataQueue.getInstance().getTop();
        boolean sent = item != null;
        // Contact data takes two frames, the name first and then the body.
        if (item instanceof DataStruct.ContactInfo) {
            write(out, ((DataStruct.ContactInfo) item).encodeName());
            write(out, ((DataStruct.ContactInfo) item).encode());
        } else if (item instanceof DataStruct.ControlInfo) {
            write(out, ((DataStruct.ControlInfo) item).encodeCtrlInfo());
        } else if (item instanceof DataStruct.NaviNextRoad) {
            write(out, ((DataStruct.NaviNextRoad) item).encodeNextRoad());
        } else if (item instanceof DataStruct.NaviTempRoad) {
            write(out, ((DataStruct.NaviTempRoad) item).encodeTempRoad());
        } else if (item instanceof DataStruct.ManeuverInfo) {
            write(out, ((DataStruct.ManeuverInfo) item).encodeManInfo());
        } else if (item instanceof DataStruct.AssistantInfo) {
            write(out, ((DataStruct.AssistantInfo) item).encodeAssInfo());
        } else if (item instanceof DataStruct.TimeUpdate) {
            write(out, ((DataStruct.TimeUpdate) item).encodeTime());
        } else if (item instanceof DataStruct.StyleChange) {
            write(out, ((DataStruct.StyleChange) item).encodeStyle());
        }

        // LightControl.isSend counts frames still owed: a value of 3 sends one light frame on each
        // of three passes. AngleControl.isSend is a flag that is cleared after one frame. Both are
        // static and changed here without a lock.
        if (DataStruct.LightControl.isSend > 0) {
            write(out, DataStruct.LightControl.getInstance().encodeLightInfo());
            DataStruct.LightControl.isSend--;
            sent = true;
        }
        if (DataStruct.AngleControl.isSend) {
            write(out, DataStruct.AngleControl.getInstance().encodeAngleInfo());
            DataStruct.AngleControl.isSend = false;
            sent = true;
        }
        // One flush after all the writes of a pass.
        out.flush();
        // A true result skips the 20 ms sleep, so a backlog is sent pass after pass with no pause.
        return sent;
    }

    /** Null frames (an empty name or road) are skipped. */
    private static void write(OutputStream out, byte[] frame) throws IOException {
        if (frame != null) {
            out.write(frame);
        }
    }

    /**
     * One connection: this thread connects and then reads lines; a second thread writes.
     */
    private class Link extends Thread {
        private final BluetoothDevice mDevice;
        private final boolean mSecure;
        /**
         * Volatile because close runs on another thread, the caller of stop, while run assigns
         * these fields.
         */
        private volatile BluetoothSocket mSocket;
        private volatile Thread mWriter;

        Link(BluetoothDevice device, boolean secure) {
            mDevice = device;
            mSecure = secure;
        }

        @Override
        public void run() {
            try {
                mSocket = mSecure ? mDevice.createRfcommSocketToServiceRecord(SPP_UUID)
                        : mDevice.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
                // Blocks until the socket connects or fails. A close from stop makes this throw,
                // and fail then returns because the link was already replaced.
                mSocket.connect();
            } catch (IOException e) {
                // The loss flag is false here: a link that never connected does not call
                // onLostBlueTooth.
                fail(this, false);
                return;
            }
            if (!setConnected(this)) {
                // The link was replaced while connecting: it closes only its own socket and leaves
                // the state alone.
                close();
                return;
            }

            mWriter = new Thread() {
                @Override
                public void run() {
                    try {
                        OutputStream out = mSocket.getOutputStream();
                        // This checks the writer's own interrupt flag, which close sets through
                        // mWriter.interrupt. An interrupt during the sleep ends the loop through
                        // fail as well.
                        while (!isInterrupted()) {
                            if (!sendPending(out)) {
                                Thread.sleep(20);
                            }
                        }
                    } catch (IOException | InterruptedException e) {
                        fail(Link.this, true);
                    }
                }
            };
            mWriter.start();

            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(mSocket.getInputStream()));
                String line;
                // readLine returns null at end of stream. Each line goes to onDataRecv on this
                // thread, without its terminator and decoded with the platform's default charset.
                while ((line = reader.readLine()) != null) {
                    mDataInterface.onDataRecv(line);
                }
            } catch (IOException e) {
                // The link is gone; fail() below ends it.
            }
            // Reached at end of stream, on a read error or after close; after close, fail finds
            // the link replaced and does nothing.
            fail(this, true);
        }

        /** Closes the socket and wakes both threads out of a blocking read or write. */
        void close() {
            // mWriter is still null when close comes before the link has connected, hence the
            // check below.
            interrupt();
            if (mWriter != null) {
                mWriter.interrupt();
            }
            try {
                if (mSocket != null) {
                    mSocket.close();
                }
            } catch (IOException e) {
                // Already closed.
            }
        }
    }
}
