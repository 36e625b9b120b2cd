/*
 * Maps numeric page type codes from the lesson data to new page views, through one lazily built
 * shared factory. getInstance creates the single instance under a lock and lowers the static
 * initialized flag only while its own constructor runs, so any other construction throws.
 * createPage switches on the code and returns a new page bound to the given context, or null for
 * any code it does not list, so callers must skip null results. Codes 100 to 112 build the ck2
 * question pages. The lower codes build the plain page, the older question pages, the auto-pause
 * page and the statistic page.
 */
package com.fenvilin.player.strongclasslib.player.pages;

import android.content.Context;

import com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2CheckErrorQuestion.CK2CheckErrorPage;
import com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2ClozeQuestion.CK2ClozePage;
import com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2CombinQuestion.CK2CombinPage;
import com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2GroupQuestion.CK2GroupQuestionPage;
import com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2ImagePairQuestion.CK2ImagePairQuestionPage;
import com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2InputQuestion.CK2InputQuestionPage;
import com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2OralQuestion.CK2OralQuestionPage;
import com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2ReadingQuestion.CK2ReadingQuestionPage;
import com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2SelectQuestion.ck2MultiSelectQuestion.CK2MutiSelectQuestionPage;
import com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2SelectQuestion.ck2SelectQuestion.CK2SelectQuestionPage;
import com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2SelectQuestion.ckSelectImageQuetion.CK2SelectImagePage;
import com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2TextPairQuestion.CK2TextPairQuestionPage;
import com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2TrueFalseQuestion.CK2TrueFalsePage;
import com.fenvilin.player.strongclasslib.player.pages.testPage.clozeQuestion.ClozePage;
import com.fenvilin.player.strongclasslib.player.pages.testPage.combinQuestion.CombinPage;
import com.fenvilin.player.strongclasslib.player.pages.testPage.groupQuestion.GroupQuestionPage;
import com.fenvilin.player.strongclasslib.player.pages.testPage.inputQuestion.InputPage;
import com.fenvilin.player.strongclasslib.player.pages.testPage.pairQuestion.PairQuestionPage;
import com.fenvilin.player.strongclasslib.player.pages.testPage.selectQuestion.SelectQuestionPage;

/**
 * Page的工厂类
 *
 */
public class PageFactory {

    /**
     * Stays null until the first getInstance call, which then keeps the same object for the life
     * of the process.
     */
    private static PageFactory instance;
    /**
     * Starts true so that a direct new PageFactory() throws. Only getInstance sets it to false,
     * and only around its own constructor call.
     */
    private static Boolean initialized = true;

    /**
     * The lock matters because the constructor guard reads the shared initialized flag. Without
     * it, two threads could each see a null instance and toggle the flag at the same time.
     */
    public synchronized static PageFactory getInstance() {
        if (instance == null) {
            initialized = false;
            instance = new PageFactory();
            initialized = true;
        }
        return instance;
    }

    /**
     * Throws an Error, not an Exception, whenever initialized is true, which is every time except
     * inside getInstance.
     */
    public PageFactory() {
        if (initialized) {
            throw new Error("只能通过单例获取"); // 抛出错误避免外部实例化
        }
    }

    /**
     * Builds a new page on every call with no caching. Codes 1 and 6 both give an InputPage. For
     * example, type 8 gives a StatisticPage, while types 5, 7, 9, 10, 11 and 14 reach default and
     * return null.
     */
    public ClassPage createPage(int type, Context ctx) {
        ClassPage page = null;
        switch (type) {
            case 0:
                page = new ClassPage(ctx);
                break;
            case 1:
                page = new InputPage(ctx);
                break;
            case 2:
                page = new SelectQuestionPage(ctx);
                break;
            case 3:
                page = new GroupQuestionPage(ctx);
                break;
            case 4:
                page = new PairQuestionPage(ctx);
                break;
            case 6:
                page = new InputPage(ctx);
                break;
            case 12:
                page = new ClozePage(ctx);
                break;
            case 13:
                page = new CombinPage(ctx);
                break;
            case 15:
                page = new AutoPausePage(ctx);
                break;

            case 8:
                page = new StatisticPage(ctx);
                break;


            // ck2
            case 100:
                page = new CK2SelectQuestionPage(ctx);
                break;
            case 101:
                page = new CK2MutiSelectQuestionPage(ctx);
                break;
            case 102:
                page = new CK2InputQuestionPage(ctx);
                break;
            case 103:
                page = new CK2SelectImagePage(ctx);
                break;
            case 104:
                page = new CK2TextPairQuestionPage(ctx);
                break;
            case 105:
                page = new CK2ImagePairQuestionPage(ctx);
                break;

            case 106:
                page = new CK2ClozePage(ctx);
                break;
            case 107:
                page = new CK2GroupQuestionPage(ctx);
                break;
            case 108:
                page = new CK2TrueFalsePage(ctx);
                break;
            case 109:
                page = new CK2CombinPage(ctx);
                break;
            case 110:
                page = new CK2ReadingQuestionPage(ctx);
                break;
            case 111:
                page = new CK2CheckErrorPage(ctx);
                break;
            case 112:
                page = new CK2OralQuestionPage(ctx);
                break;
            default:
                break;
        }

        return page;
    }

}
