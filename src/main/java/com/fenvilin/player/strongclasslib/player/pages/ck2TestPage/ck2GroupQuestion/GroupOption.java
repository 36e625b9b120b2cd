/*
 * Pairs an option's text with the group it belongs to; -1 while unset.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2GroupQuestion;

public class GroupOption
{
	public String text;

	public int side = -1;//0左边选项,1右边选项
}
