/*
 * Pairs each exercise type with a numeric type code and a max value, and can look a type up from
 * its code.
 */
package com.fenvilin.player.strongclasslib.player.answer;

/**
 * 类作用：    习题类型
 */
public enum ExerciseType {
    /**
     * 学习
     */
    STUDY(108010000,1),
    /**
     * 回顾
     */
    RESTUDY(108030000,10),
    /**
     * 笔记本
     */
    SAVENOTE(107010000,-1),
    /**
     * 微作业
     */
    MICRO_HOME_WORK(102050000,1);
    
    /**
     * The max value is -1 for SAVENOTE; the other constants use 1 or 10.
     */
    private int maxValue;
    private int typeValye;
    
    ExerciseType(int typeValye,int maxValue){
        this.maxValue=maxValue;
        this.typeValye=typeValye;
    }

    public int getMaxValue() {
        return maxValue;
    }
    
    public int getTypeValye() {
        return typeValye;
    }
    
    /**
     * Compares the code with each constant's type code in turn; any other code, such as 0, returns
     * null, so callers must check for it.
     */
    public static ExerciseType getEnum(int type) {
        if(type==RESTUDY.getTypeValye()) {
            return RESTUDY;
        } else if(type==SAVENOTE.getTypeValye()) {
            return SAVENOTE;
        }
        else if(type==STUDY.getTypeValye()) {
            return STUDY;
        }
        else if(type==MICRO_HOME_WORK.getTypeValye()) {
            return MICRO_HOME_WORK;
        }
        return null;
    }
}
