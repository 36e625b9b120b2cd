/*
 * Displays one message's text passed in the intent and closes when the view around it is tapped.
 * Type 24 content is parsed from JSON into AtMessageContent and only its message field is shown.
 * Any other type, including the -1 used when the extra is missing, shows the raw string.
 */
package com.fenvilin.letalk.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.message.AtMessageContent;

/**
 * 文本预览
 */
public class PreviewTextActivity extends Activity {

    TextView contentView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_activity_preview_text);
        contentView = (TextView) findViewById(R.id.content);
        String content = getIntent().getStringExtra("content");
        // A missing "type" extra defaults to -1, which falls to the default branch.
        int type = getIntent().getIntExtra("type", -1);
        switch (type) {
            case 24:
                // at消息解析
                if (TextUtils.isEmpty(content)) {
                    contentView.setText("");
                } else {

                    AtMessageContent atMessageContent = JsonParser.fromJson(
                            content, AtMessageContent.class);
                    // A parse that yields null shows empty text rather than the raw JSON.
                    if (atMessageContent != null) {
                        contentView.setText(atMessageContent.message);
                    } else {
                        contentView.setText("");
                    }
                }
                break;
            default:
                // A missing "content" extra gives null here.
                contentView.setText(content);
                break;
        }


        ((View) contentView.getParent()).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
