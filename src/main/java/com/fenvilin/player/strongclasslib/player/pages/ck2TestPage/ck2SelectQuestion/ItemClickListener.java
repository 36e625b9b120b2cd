/*
 * Callback an option item invokes after each tap toggles its selection.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2SelectQuestion;

/*
 * 选择题题目选项点击后回调
 */
public interface ItemClickListener {
    void onClick();
}
