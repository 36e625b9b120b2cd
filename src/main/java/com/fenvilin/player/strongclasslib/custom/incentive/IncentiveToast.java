/*
 * Builds and shows custom toast views for incentive results through a single shared instance.
 * getInstance creates the object, and setContext must supply a Context before use.
 * buildScoreToastView or buildTitleContentView then inflates a view, and showView displays it.
 * Without a Context the builders return null and showView does nothing. reset drops the shared
 * instance, the last toast and the Context, so the next getInstance call builds a fresh object
 * that needs setContext again.
 */
package com.fenvilin.player.strongclasslib.custom.incentive;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.entity.result.ScoreResponse;

public class IncentiveToast{
    private Context context;
    private static IncentiveToast instance = null;
    /**
     * Holds the most recently shown toast; showView replaces it on each call and reset clears it.
     */
    private static Toast toast = null;
    /**
     * Stays true except inside getInstance, so any other caller of the public constructor gets an
     * Error.
     */
    private static boolean blockConstruction = true;

    public IncentiveToast() {
        if(blockConstruction){
            throw new Error("只能用getInstance()来获取实例");
        }
    }

    /**
     * Synchronized so concurrent first calls cannot each create an instance or see the guard flag
     * lowered by another thread.
     */
    public synchronized static IncentiveToast getInstance(){
        if(instance==null){
            blockConstruction = false;
            instance = new IncentiveToast();
            blockConstruction = true;
        }
        return instance;
    }

    public void setContext(Context context){
        this.context = context;
    }

    /**
     * Creates a new Toast on every call. A null view, such as one a builder returned without a
     * Context, is ignored.
     */
    public void showView(View view, int duration){
        if(context==null || view==null)
            return;
        toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
        toast.show();
    }

    /**
     * Requires a non-null info once a Context is set, because its change fields are read. Mode 1
     * replaces the title with the note text, and any other mode keeps the layout's own title. When
     * both changes are zero, the icon row is hidden and the padding tightened. Otherwise each
     * change is shown with a leading "+", so a scoreChange of 5 reads "+5".
     */
    public View buildScoreToastView(ScoreResponse.GradeInfo info,int mode){
        View view = null;
        if (context != null) {
            view = LayoutInflater.from(context).inflate(R.layout.incentive_custom_toast_phone, null);
            if (info.scoreChange == 0 && info.lekeValChange == 0) {
                view.setPadding(context.getResources().getDimensionPixelSize(R.dimen.dp20),
                        context.getResources().getDimensionPixelSize(R.dimen.dp8),
                        context.getResources().getDimensionPixelSize(R.dimen.dp20),
                        context.getResources().getDimensionPixelSize(R.dimen.dp8));
                view.findViewById(R.id.ll_icon_content).setVisibility(View.GONE);
            }
        }
        if(view!=null){
            TextView textView = (TextView) view.findViewById(R.id.tv_incentive_custom_toast_title);
            switch (mode){
                case 1:
                    textView.setText(context.getString(R.string.incentive_custom_view_title_note));
                    break;
                default:
                    break;
            }
        }
        if(view!=null){
            TextView studyScoreChangeText = (TextView) view.findViewById(R.id.tv_study_score_change);
            TextView lekeValChangeText = (TextView) view.findViewById(R.id.tv_leke_val_change);
            studyScoreChangeText.setText("+"+info.scoreChange);
            lekeValChangeText.setText("+"+info.lekeValChange);
        }
        return view;
    }

    /**
     * Always uses the compact padding and hides the icon row, showing the title and a content line
     * that the layout keeps hidden until made visible here.
     */
    public View buildTitleContentView(String title,String content) {
        View view = null;
        if (context != null) {
            view = LayoutInflater.from(context).inflate(R.layout.incentive_custom_toast_phone, null);
            view.setPadding(context.getResources().getDimensionPixelSize(R.dimen.dp20),
                    context.getResources().getDimensionPixelSize(R.dimen.dp8),
                    context.getResources().getDimensionPixelSize(R.dimen.dp20),
                    context.getResources().getDimensionPixelSize(R.dimen.dp8));
            TextView textView = (TextView) view.findViewById(R.id.tv_incentive_custom_toast_title);
            textView.setText(title);
            TextView contentView = (TextView) view.findViewById(R.id.tv_content);
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(content);
            view.findViewById(R.id.ll_icon_content).setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Clears the static instance, so later getInstance calls return a new object. Any caller still
     * holding this one finds its Context null, and its builders then return null.
     */
    public void reset() {
        if(instance!=null)
            instance = null;
        if(toast!=null)
            toast = null;
        if(context!=null)
            context = null;
    }
}
