/*
 * Builds a fill-in test page: it turns each "e" node into a player control through the element
 * factory, joins the right answers of all input boxes into one comma-separated string, and grades
 * the page from the input boxes' result codes. Typed text survives a rebuild because
 * removeElements copies each input box's value into savedValues before the controls are dropped.
 * loadElements calls removeElements first and then writes the values back in the same input-box
 * order. Both grading paths take the highest code over all input boxes, so 3 outranks 2 and 2
 * outranks 1.
 */
package com.fenvilin.player.strongclasslib.player.pages.testPage.inputQuestion;

import android.content.Context;
import android.util.AttributeSet;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.player.answer.AnswerState;
import com.fenvilin.player.strongclasslib.player.control.PlayerElement;
import com.fenvilin.player.strongclasslib.player.control.PlayerElementFactory;
import com.fenvilin.player.strongclasslib.player.control.core.PlayerElementInput;
import com.fenvilin.player.strongclasslib.player.model.PositionedElement;
import com.fenvilin.player.strongclasslib.player.pages.TestPage;
import com.fenvilin.player.strongclasslib.utils.ToastUtils;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class InputPage extends TestPage {
  /**
   * Typed values of the input boxes, in the order they appear among the player elements; refilled
   * only when controls exist at removal time.
   */
  private ArrayList<String> savedValues = new ArrayList<>();

  public InputPage(Context context) {
    super(context);
  }

  public InputPage(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void loadElements() {
    setNeedCompleteBtn(true);
    setNeedResetBtn(false);
    // Saves the current input values before the old controls go, so the restore step below has
    // something to write back.
    removeElements();

    // load elements
    for (int index = 0; index < elementNodes.size(); ++index) {
      Element typeNode = elementNodes.get(index);
      if (typeNode.getNodeName().equals("e")) {
        PositionedElement element = new PositionedElement();
        element.parseXml(typeNode);
        // Controls the factory cannot create come back null and are skipped, so playerElements may
        // hold fewer entries than there are "e" nodes.
        PlayerElement control = PlayerElementFactory.getInstance().createElement(element.getType(), getContext());
        if (control != null) {
          control.setBaseInfo(element);
          elementContainer.addView(control);
          control.loadFromXml(typeNode);
          playerElements.add(control);
        }
      }
    }

    // Answer
    StringBuilder rightAnswer = new StringBuilder();
    int savedIndex = 0;
    for (int index = 0; index < playerElements.size(); ++index) {
      if (playerElements.get(index) instanceof PlayerElementInput) {
          PlayerElementInput inputBox = (PlayerElementInput) playerElements.get(index);
          // Each answer gets a trailing comma; for answers a and b the builder holds "a,b," and
          // the last comma is cut below, giving "a,b".
          rightAnswer.append(inputBox.getmRightItemAnswer() + ",");
          // restore value
          if (savedIndex < savedValues.size()) {
            inputBox.setEditTextValue(savedValues.get(savedIndex));
            // Once the page has been graded, restored boxes are marked again so the result stays
            // visible after a rebuild.
            if(getTestStatus() != AnswerState.NONE){
              ((PlayerElementInput) playerElements.get(index)).markAnswer();
            }
            savedIndex ++;
          }
      }
    }
    if (rightAnswer.length() > 0) {
      String allAns = rightAnswer.toString();
      setRightAnswer(allAns.substring(0, allAns.length() - 1));
    }
  }

  @Override
  protected void onTimerFinished() {
      // Starts below every code, so with no input boxes no status is set.
      int testResult = -1;
      for (int index = 0; index < playerElements.size(); ++index) {
          if (playerElements.get(index) instanceof PlayerElementInput) {
              PlayerElementInput textBox = (PlayerElementInput) playerElements.get(index);
              int result = textBox.getResult();
              ((PlayerElementInput) playerElements.get(index)).markAnswer();
              int maxResult = Math.max(testResult, result);
              testResult = maxResult;
          }
          // The status follows the running maximum and is set again on each pass, so after the
          // loop it reflects the highest code of all input boxes; unlike onCompleteClicked, code 3
          // is graded wrong rather than refused.
          if (testResult == 3) {
              setTestStatus(AnswerState.WRONG);
          } else if (testResult == 1) {
              setTestStatus(AnswerState.RIGHT);
          } else if (testResult == 2) {
              setTestStatus(AnswerState.WRONG);
          }
      }
      super.onTimerFinished();
  }

  @Override
  protected void removeElements() {
    // With no controls the previous savedValues are kept, so an empty rebuild does not erase what
    // was typed.
    if (playerElements.size() > 0) {
      savedValues.clear();
      for (int index = 0; index < playerElements.size(); ++index) {
        if (playerElements.get(index) instanceof PlayerElementInput) {
          PlayerElementInput inputBox = (PlayerElementInput) playerElements.get(index);
          // Values are read before super.removeElements runs.
          savedValues.add(inputBox.getEditTextValue());
        }
      }
    }

    super.removeElements();
  }

  @Override
  protected void hideKeyboard() {
    super.hideKeyboard();

    // Clears focus so no input box keeps the cursor once the keyboard is hidden.
    for (int index = 0; index < playerElements.size(); ++index) {
      if (playerElements.get(index) instanceof PlayerElementInput) {
        ((PlayerElementInput) playerElements.get(index)).clearFocus();
      }
    }
  }

  @Override
  protected void onCompleteClicked() {
      int completeResult = -1;
      for (int index = 0; index < playerElements.size(); ++index) {
          if (playerElements.get(index) instanceof PlayerElementInput) {
              PlayerElementInput inputBox = (PlayerElementInput) playerElements.get(index);
              int result = inputBox.getResult();
              completeResult = Math.max(completeResult, result);
          }
      }

      // Code 3 shows the not-complete toast and leaves status and marks unchanged; with no input
      // boxes the code stays -1, so nothing is set or marked. super.onCompleteClicked runs in
      // every case.
      if (completeResult == 3) {
        ToastUtils.showToastRes(getContext(), R.string.page_not_complete);
      } else {
          if (completeResult == 1) {
              setTestStatus(AnswerState.RIGHT);
          } else if (completeResult == 2) {
              setTestStatus(AnswerState.WRONG);
          }
          for (int index = 0; index < playerElements.size(); ++index) {
            if (playerElements.get(index) instanceof PlayerElementInput) {
                ((PlayerElementInput) playerElements.get(index)).markAnswer();
            }
          }
      }
      super.onCompleteClicked();
  }
}
