package com.fenvilin.player.strongclasslib.player.pages.testPage.groupQuestion;

/**
 * 组合题用于要拖动的组件
 */
public class GroupItem {
    // 选项内容
    public String text;
    /**
     * 正确答案
     * 0: 左侧答案
     * 1：右侧答案
     */
    public int answer = -1;
}
