/*
 * Empty base class extended by the other element model classes.
 */
package com.fenvilin.player.strongclasslib.player.model;

public class ElementModel {
}
