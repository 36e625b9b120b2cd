/*
 * Builds a multiple-choice test page from XML element nodes and grades the learner's pick. Each
 * "e" node is parsed into a PositionedElement and turned into a view by PlayerElementFactory.
 * Text-radio views become choices; other views load their own XML at once. assignChoices then
 * deals the choices into the radios in random order, and the first order is kept in orderedSigns
 * for later reloads. loadElements registers the page on EventBus and removeElements unregisters
 * it; while registered, onEventMainThread grades the pick when a ValueInfo's text matches a
 * radio's sign.
 */
package com.fenvilin.player.strongclasslib.player.pages.testPage.selectQuestion;

import android.content.Context;
import android.util.AttributeSet;

import com.fenvilin.player.strongclasslib.player.answer.AnswerState;
import com.fenvilin.player.strongclasslib.player.control.PlayerElement;
import com.fenvilin.player.strongclasslib.player.control.PlayerElementFactory;
import com.fenvilin.player.strongclasslib.player.control.core.PlayerElementTextRadio;
import com.fenvilin.player.strongclasslib.player.data.ValueInfo;
import com.fenvilin.player.strongclasslib.player.model.PositionedElement;
import com.fenvilin.player.strongclasslib.player.pages.TestPage;
import com.fenvilin.player.strongclasslib.utils.HtmlUtils;
import com.fenvilin.player.strongclasslib.utils.ScreenScaleUtils;
import com.fenvilin.player.strongclasslib.utils.XmlUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * selectedSign starts empty, so no radio shows a result until an event has matched one.
 * orderedSigns is never cleared, not even by removeElements, so the choice order picked on the
 * first load is reused for the life of this page object.
 */
public class SelectQuestionPage extends TestPage {
    //选择项容器
    private ArrayList<PlayerElementTextRadio> radios = new ArrayList<>();
    //选择题答案
    private String rightAnswer;
    //选中的选择项
    private String selectedSign = "";
    //选择项排列的顺序
    private ArrayList<String> orderedSigns = new ArrayList<>();

    public SelectQuestionPage(Context context) {
        super(context);
    }

    public SelectQuestionPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rebuilds every view from elementNodes. The radios are created empty here and get their
     * content and position only in assignChoices, after all choices are collected.
     */
    @Override
    protected void loadElements() {
        //移除元素
        removeElements();

        //选择项容器
        ArrayList<ChoiceItem> choiceItems = new ArrayList<>();
        //选择项位置容器
        ArrayList<ElementBounds> boundsList = new ArrayList<>();
        //扫描所有节点
        for (int index = 0; index < elementNodes.size(); ++index) {
            Element element = elementNodes.get(index);
            // Only "e" nodes describe elements; any other child node is skipped.
            if (!element.getNodeName().equals("e")) {
                continue;
            }
            //获取基本信息
            PositionedElement info = new PositionedElement();
            info.parseXml(element);
            //创建对应类型的元素
            PlayerElement view = PlayerElementFactory.getInstance().createElement(info.getType(), getContext());
            // When the factory returns null for a type, the node is skipped and uses no choice
            // index.
            if (view == null) {
                continue;
            }
            // A radio is added to the container before it has info or XML. It is not put in
            // playerElements, so removeElements has to take it out separately.
            if (view instanceof PlayerElementTextRadio) {
                ChoiceItem item = new ChoiceItem();
                item.info = info;
                item.element = element;
                // A choice whose "sty" attribute is "1" holds the right answer. Its "content"
                // child is read as HTML, its spans are scaled and it is kept as plain text. If
                // several choices are marked, the last one wins.
                if (item.element.hasAttribute("sty") && item.element.getAttribute("sty").equals("1")) {
                    rightAnswer = ScreenScaleUtils.scaleSpans(HtmlUtils.fromHtml(XmlUtils.getChildText(item.element, "content"))).toString();
                    setRightAnswer(rightAnswer);
                }
                //选择项标识
                item.sign = makeChoiceSign(baseInfo.index, choiceItems.size());
                // The sign is built before the add, so size() is the 0-based position of this
                // choice. For example, the third choice of a page whose base index is 4 gets
                // "4_2".
                choiceItems.add(item);
                //选择项位置
                ElementBounds bounds = new ElementBounds();
                // The bounds keep the position of each choice in XML order. They become the fixed
                // slots that shuffled choices are moved into.
                bounds.left = info.getX();
                bounds.top = info.getY();
                boundsList.add(bounds);
                elementContainer.addView(view);
                //选择项容器添加选择项
                radios.add((PlayerElementTextRadio) view);
            } else {
                // A non-choice view gets its base info before it is added and loads its XML after
                // it is added.
                view.setBaseInfo(info);
                elementContainer.addView(view);
                view.loadFromXml(element);
                playerElements.add(view);
            }
        }
        //选择项排序
        assignChoices(choiceItems, boundsList);

        // loadElements can run again on the same page, and EventBus rejects a second registration
        // of the same subscriber, so the page registers only if it is not yet registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setNeedResetBtn(false);
        setNeedCompleteBtn(false);
    }

    @Override
    protected void onResetClicked() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    //检测选择项选中状态
    public void onEventMainThread(ValueInfo info) {
        // EventBus calls this on the main thread because of the method name. The event's text is
        // compared with each radio's sign, and a number of 1 marks the pick right; any other
        // number marks it wrong. The matched sign is kept so that a later reload can show the
        // result on that radio again.
        for (PlayerElementTextRadio radio : radios) {
            if (radio.getSign().equals(info.getText())) {
                int status = info.getNumber();
                selectedSign = radio.getSign();
                boolean rightStatus = status == 1;
                setTestStatus(rightStatus ? AnswerState.RIGHT : AnswerState.WRONG);
            }
        }
    }

    @Override
    protected void onTimerFinished() {
        // Running out of time counts as a wrong answer, whatever was selected.
        setTestStatus(AnswerState.WRONG);
    }

    @Override
    protected void removeElements() {
        super.removeElements();
        // Radios are tracked apart from playerElements, so they are removed from elementContainer
        // here and the list is cleared for the next load.
        for (int i = 0; i < radios.size(); ++i) {
            PlayerElementTextRadio radio = radios.get(i);
            elementContainer.removeView(radio);
        }
        radios.clear();
        // Unregistering here pairs with the register in loadElements, so a page that has been
        // cleared gets no more ValueInfo events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    //选择项排列
    private void assignChoices(ArrayList<ChoiceItem> allChoices, ArrayList<ElementBounds> boundsList) {
        // When an order was saved by an earlier load, slot i gets the choice whose sign is
        // orderedSigns[i]. That choice is moved to slot i's bounds and then removed from the pool,
        // so it cannot be dealt twice.
        if (orderedSigns.size() > 0) {
            for (int i = 0; i < radios.size(); ++i) {
                PlayerElementTextRadio radio = radios.get(i);
                if (i < orderedSigns.size()) {
                    String sign = orderedSigns.get(i);
                    ChoiceItem equalItem = null;
                    for (ChoiceItem item : allChoices) {
                        if (item.sign.equals(sign)) {
                            equalItem = item;
                            break;
                        }
                    }
                    if (equalItem != null) {
                        // Slot i always takes the position of the i-th choice in XML order,
                        // whichever choice's content fills it.
                        if (i < boundsList.size()) {
                            ElementBounds bounds = boundsList.get(i);
                            equalItem.info.setX(bounds.left);
                            equalItem.info.setY(bounds.top);
                        }
                        radio.setBaseInfo(equalItem.info);
                        radio.loadFromXml(equalItem.element);
                        radio.setSign(equalItem.sign);
                        allChoices.remove(equalItem);
                    }
                    // The earlier selection is shown again on whichever slot now holds that sign.
                    if (radio.getSign().equals(selectedSign)) {
                        radio.showResult(true);
                    }
                } else {
                    // Slots beyond the saved order are filled at random from the choices still in
                    // the pool, and their signs are added to orderedSigns.
                    if (allChoices.size() > 0) {
                        int size = allChoices.size();
                        // Math.random() is in [0,1), so the index is always in range. For example,
                        // with 3 choices left and a random value of 0.7, the index is (int)(2.1) =
                        // 2.
                        int index = (int) (size * Math.random());
                        ChoiceItem item = allChoices.get(index);

                        if (i < boundsList.size()) {
                            ElementBounds bounds = boundsList.get(i);
                            item.info.setX(bounds.left);
                            item.info.setY(bounds.top);
                        }
                        radio.setBaseInfo(item.info);
                        radio.loadFromXml(item.element);
                        radio.setSign(item.sign);
                        orderedSigns.add(item.sign);
                        allChoices.remove(item);
                    }
                    if (radio.getSign().equals(selectedSign)) {
                        radio.showResult(true);
                    }
                }
            }
        } else {
            // On the first load each slot gets a random choice and its sign is recorded in order.
            // With signs 2_0, 2_1 and 2_2, the saved order might come out as [2_2, 2_0, 2_1].
            for (int i = 0; i < radios.size(); ++i) {
                PlayerElementTextRadio radio = radios.get(i);
                if (allChoices.size() > 0) {
                    int size = allChoices.size();
                    int index = (int) (size * Math.random());
                    ChoiceItem item = allChoices.get(index);

                    if (i < boundsList.size()) {
                        ElementBounds bounds = boundsList.get(i);
                        item.info.setX(bounds.left);
                        item.info.setY(bounds.top);
                    }
                    radio.setBaseInfo(item.info);
                    radio.loadFromXml(item.element);
                    radio.setSign(item.sign);
                    orderedSigns.add(item.sign);
                    allChoices.remove(item);
                }
                if (radio.getSign().equals(selectedSign)) {
                    radio.showResult(true);
                }
            }
        }
    }

    //拼装选择项标识
    private String makeChoiceSign(int group, int number) {
        // The sign joins the group and the choice number with "_". For example, group 5 and number
        // 1 give "5_1".
        return group + "_" + number;
    }

    //选择项容器信息
    private class ChoiceItem {
        //题组号 选择号
        String sign;
        //基本信息
        PositionedElement info;
        /**
         * The DOM node is kept so that whichever radio receives this choice can load it with
         * loadFromXml.
         */
        Element element;
    }

    /**
     * The x and y of a choice as read from its XML. They are used as the slot positions.
     */
    private class ElementBounds {
        float left;
        float top;
    }
}
