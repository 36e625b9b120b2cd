// Stand-in for ExoPlayer 2.8 (not served; a media engine is not rebuilt): decodes nothing.
package com.google.android.exoplayer2;

/** What the player has loaded: EMPTY until a source is read. */
public abstract class Timeline {

    public static final Timeline EMPTY = new Timeline() {
        @Override
        public int getWindowCount() {
            return 0;
        }

        @Override
        public Window getWindow(int windowIndex, Window window) {
            throw new IndexOutOfBoundsException();
        }

        @Override
        public int getPeriodCount() {
            return 0;
        }

        @Override
        public Period getPeriod(int periodIndex, Period period) {
            throw new IndexOutOfBoundsException();
        }
    };

    public final boolean isEmpty() {
        return getWindowCount() == 0;
    }

    public abstract int getWindowCount();

    public abstract Window getWindow(int windowIndex, Window window);

    public abstract int getPeriodCount();

    public abstract Period getPeriod(int periodIndex, Period period);

    public static final class Window {
        public int firstPeriodIndex;
        public int lastPeriodIndex;
        public long durationUs = C.TIME_UNSET;
    }

    /** A period without ad groups. */
    public static final class Period {
        public long durationUs = C.TIME_UNSET;
        public long positionInWindowUs;

        /**
         * Always 0 here, unlike ExoPlayer's Period, which counts the ad groups its source set, so
         * the two methods below throw for every index.
         */
        public int getAdGroupCount() {
            return 0;
        }

        public long getAdGroupTimeUs(int adGroupIndex) {
            throw new IndexOutOfBoundsException();
        }

        public boolean hasPlayedAdGroup(int adGroupIndex) {
            throw new IndexOutOfBoundsException();
        }

        public long getPositionInWindowUs() {
            return positionInWindowUs;
        }
    }
}
