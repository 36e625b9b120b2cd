/*
 * Integer codes for what an online class shows. The values skip 4 to 6, so TEXTBOOK is 7.
 */
package com.meltavel.mobilemiddle.constant;

public class OnlineClassShowType {

    /**黑板 */
    public static final int BLACKBOARD = 1;
    /**课件*/
    public static final int COURSEWARE = 2;
    /**随堂测 */
    public static final int CLASS_EXAM = 3;
    /**教材 */
    public static final int TEXTBOOK = 7;
}
