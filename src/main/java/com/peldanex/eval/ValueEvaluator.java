package com.peldanex.eval;

/**
 * Gives the value at a fraction of the way from start to end.
 */
public interface ValueEvaluator<T> {

    T interpolate(float fraction, T start, T end);
}
