/*
 * Immutable holder of two values, used by findBlock for the pairs and the block offset.
 */
package com.welnora.channel;

final class Pair<A, B> {

    private final A first;
    private final B second;

    Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A getFirst() {
        return first;
    }
}
