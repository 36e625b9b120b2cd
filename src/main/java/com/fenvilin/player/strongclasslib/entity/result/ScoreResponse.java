/*
 * A Serializable Gson response whose "result" object becomes a GradeInfo. GradeInfo holds the
 * current and next ladder and grade, coin and star counts with their changes and limits, and
 * several limit flags. Keys missing from the JSON leave ints at 0, booleans false and strings
 * null.
 */
package com.fenvilin.player.strongclasslib.entity.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ScoreResponse implements Serializable {

    /**
     * This stays null when the JSON has no "result" key, so callers of getResult must handle null.
     */
    @SerializedName("result")
    private GradeInfo result;

    public GradeInfo getResult() {
        return result;
    }

    public void setResult(GradeInfo result) {
        this.result = result;
    }

    /**
     * The class is static, so Gson can create it without an enclosing ScoreResponse.
     */
    public static class GradeInfo {
        /**
         * 阶梯数
         */
        @SerializedName("ladderNum")
        public int ladderNum;
        /**
         * 下阶梯数
         */
        @SerializedName("nLadderNum")
        public int nLadderNum;

        /**
         * 年级名称
         */
        @SerializedName("gradeName")
        public String gradeName;
        /**
         * 下一年级名称
         */
        @SerializedName("nGradeName")
        public String nGradeName;

        /**
         * 可获得的最高阶梯是否达到年级上限：false表示当前勤学币所能获得的最高阶梯没有达到当前年级的最高阶梯，true：表示已达到当前年级的最高阶梯
         */
        @SerializedName("gradeRaise")
        public boolean gradeRaise;

        /**
         * 勤学币数量
         */
        @SerializedName("score")
        public int score;
        /**
         * 升级勤学币数
         */
        @SerializedName("nScore")
        public int nScore;

        /**
         * 启智石数量
         */
        @SerializedName("stars")
        public int stars;
        /**
         * 下一阶梯勤学币数
         */
        @SerializedName("nStars")
        public int nStars;

        /**
         * 勤学币变化值
         */
        @SerializedName("scoreChange")
        public int scoreChange;

        /**
         * 启智石变化值
         */
        @SerializedName("lekeValChange")
        public int lekeValChange;

        /**
         * 学生勤学币是否达到上限/是否能够再获取勤学币
         * false:表示勤学币未达到上限，true：表示勤学币已达到上限
         */
        @SerializedName("scoreLimited")
        public boolean scoreLimited;

        /**
         * 勤学币上限数量
         */
        @SerializedName("scoreLimit")
        public int scoreLimit;
        /**
         * This maps the JSON key "nScoreLimit" as an int and is 0 when the key is absent.
         */
        @SerializedName("nScoreLimit")
        public int nScoreLimit;

        /**
         * 当前年级和年级及以上启智石达上限：false表示学生启智石没有达到当前年级及以上任意年级的最大数量，true表示启智石达到当前年级及以上任意年级的最大数量
         */
        @SerializedName("lekeLimited")
        public boolean lekeLimited;

        /**
         * 当前阶梯是否发生变化，当前年级范围内的各个阶梯变化时boolean类型为true，跨年级的时候为false
         */
        @SerializedName("starRaise")
        public boolean starRaise;
    }
}
