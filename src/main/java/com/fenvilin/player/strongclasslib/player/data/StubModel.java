/*
 * Empty class with no fields or methods; its instances hold no state.
 */
package com.fenvilin.player.strongclasslib.player.data;

public class StubModel {
}
