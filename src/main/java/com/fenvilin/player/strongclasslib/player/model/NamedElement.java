/*
 * Plain data holder adding a public name and count to the model base.
 */
package com.fenvilin.player.strongclasslib.player.model;

public class NamedElement extends ElementModel {
    public String name;
    public int count;
}
