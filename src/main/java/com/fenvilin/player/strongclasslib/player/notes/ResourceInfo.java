/*
 * Holds the resPath and resWebPath values parsed from one upload response.
 */
package com.fenvilin.player.strongclasslib.player.notes;

class ResourceInfo{
	String localPath;
	String webPath;
}
