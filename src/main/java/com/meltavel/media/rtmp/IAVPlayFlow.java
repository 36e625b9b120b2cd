/*
 * Starts and stops a play worker and defines the task it consumes, which is an item with start and
 * finish flags.
 */
package com.meltavel.media.rtmp;

public interface IAVPlayFlow {
    void startPlay();

    void stopPlay();


    /**
     * The worker checks isFinish first; for any other task, isStart picks start or stop.
     */
    class Task<T> {
        boolean isStart;
        boolean isFinish;
        T t;

        public boolean isFinish() {
            return isFinish;
        }

        public void setFinish(boolean finish) {
            isFinish = finish;
        }

        public Task(T t) {
            this.t = t;
        }

        public boolean isStart() {
            return isStart;
        }

        public void setStart(boolean start) {
            isStart = start;
        }

        public T getT() {
            return t;
        }

        public void setT(T t) {
            this.t = t;
        }
    }
}
