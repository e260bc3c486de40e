/*
 * A single text field whose contents are returned to the calling activity. It closes at once if
 * the game has not started. Otherwise the "numeral" extra chooses a number keyboard, and pressing
 * Enter or Back returns the text as "editortext" with RESULT_OK. The soft keyboard is toggled each
 * time the screen starts.
 */
package com.evnomex.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evnomex.model.GmGlobal;
import com.evnomex.vellalin.bltx.R;

public class EditorActivity extends CommonActivity
{
    private EditText mEditText;
    /**
     * Holds the text captured at the last Enter or Back press; it is also written to the log.
     */
    private String mTextString;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (false == GmGlobal.isGameStart)
        {
            finish();
        }
        else
        {
            setContentView(R.layout.layout_editor);

            // Without the "numeral" extra, the field keeps the input type set by the layout.
            boolean numeral = getIntent().getBooleanExtra("numeral", false);

            mEditText = (EditText)findViewById(R.id.edit_cominput);
            if (numeral)
            {
                mEditText.setInputType(InputType.TYPE_CLASS_NUMBER); // 数字键盘
            }
            // Pressing Enter or Back returns the current text and closes the screen;
            // returning false still lets the EditText handle the key.
            mEditText.setOnKeyListener(new View.OnKeyListener()
            {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event)
                {
                    // Only the key-down of Enter or Back is handled; key-up events and all other
                    // keys go to the EditText unchanged.
                    if ((keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_BACK) || event.getAction() != KeyEvent.ACTION_DOWN)
                    {
                        return false;
                    }
                    mTextString = mEditText.getText().toString();

                    Log.i("devlog", "EditorActivity text:" + mTextString);

                    Intent tent = new Intent();
                    tent.putExtra("editortext", mTextString);
                    setResult(RESULT_OK, tent);
                    EditorActivity.this.finish();

                    return false;
                }
            });

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // 切换软键盘
        InputMethodManager iMm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // toggleSoftInput flips whether the keyboard is shown, and it runs on every onStart,
        // including when the screen returns from the background.
        iMm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
