/*
 * Plain holder of one option's text, correctness and selection, kept across re-renders.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2SelectQuestion;

public class SelectOption {
    public String text;
    public Integer rightValue = -1;//判断当前选项是否正确，1=正确，-1=错误
    public boolean selected = false;//选项是否已选，true=已选，false=未选
}
