/*
 * One process-wide FIFO of objects: addData appends at the tail, and getTop removes the head or
 * returns null when the queue is empty, both locking the shared instance.
 */
package com.welrarex.hud.data;

import java.util.LinkedList;
import java.util.Queue;

public class DataQueue {
    private static DataQueue mInstance = new DataQueue();

    public static synchronized DataQueue getInstance() {
        return mInstance;
    }

    private DataQueue() {
    }

    public Queue<Object> mData = new LinkedList<Object>();

    public synchronized void addData(Object obj) {
        mData.add(obj);
    }

    public synchronized Object getTop() {
        return mData.poll();
    }
}
