/*
 * Shows the text of the "message" intent extra in a simple layout and closes when the close button
 * is pressed.
 */
package com.belvirio.swing_module.activity.message;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvirio.swing_module.R;
import com.belvirio.swing_module.activity.common.CommonActivity;

/**
 * 푸시 메세지 ("message") 를 보여줍니다.
 */
public class MessageActivity extends CommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain message_text and message_close_button, because the lines below
        // use both views straight away.
        setContentView(R.layout.message);

        ((TextView) findViewById(R.id.message_text)).setText(getIntent().getStringExtra("message"));
        findViewById(R.id.message_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
