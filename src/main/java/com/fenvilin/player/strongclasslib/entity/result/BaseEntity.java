/*
 * An empty supertype that several Gson-mapped entity classes here extend.
 */
package com.fenvilin.player.strongclasslib.entity.result;

public class BaseEntity {
}
