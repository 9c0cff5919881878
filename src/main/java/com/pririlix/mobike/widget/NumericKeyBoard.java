/*
 * Connects a KeyboardView loaded from R.xml.numeric_keyboard to one EditText at a time.
 * registerEditText picks the target field and hides the system input method, and onKey edits that
 * field's text at its selection. Delete removes the selection or the character before the cursor,
 * the done key fires IME_ACTION_DONE on the field, and any other code is inserted as the character
 * with that code. The remaining listener callbacks do nothing.
 */
package com.pririlix.mobike.widget;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.pririlix.mobike.R;

/**
 * 数字键盘：把KeyboardView的按键输入到注册的EditText，"完成"键触发IME_ACTION_DONE
 */
public class NumericKeyBoard implements KeyboardView.OnKeyboardActionListener {

    private Activity mActivity;
    private KeyboardView mKeyboardView;
    private EditText mEditText;

    public NumericKeyBoard(Activity activity, KeyboardView view) {
        mActivity = activity;
        mKeyboardView = view;
        mKeyboardView.setKeyboard(new Keyboard(activity, R.xml.numeric_keyboard));
        // Turns off the popup preview that KeyboardView would otherwise show above each pressed
        // key.
        mKeyboardView.setPreviewEnabled(false);
        mKeyboardView.setOnKeyboardActionListener(this);
    }

    public void registerEditText(EditText et) {
        mEditText = et;
        // 不弹出系统输入法
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // setShowSoftInputOnFocus exists only from API 21, so older versions fall back to
        // TYPE_NULL, which also keeps the soft keyboard from opening.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            et.setShowSoftInputOnFocus(false);
        } else {
            et.setInputType(InputType.TYPE_NULL);
        }
        et.requestFocus();
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        // Keys pressed before any field is registered are ignored.
        if (mEditText == null) {
            return;
        }
        Editable text = mEditText.getText();
        // The selection is -1 when the field has no cursor, and clamping it to 0 makes input go to
        // the start of the text.
        int start = Math.max(mEditText.getSelectionStart(), 0);
        int end = Math.max(mEditText.getSelectionEnd(), 0);
        if (primaryCode == Keyboard.KEYCODE_DELETE) {
            if (start != end) {
                // For a backward selection, start can be larger than end, so min and max order the
                // range.
                text.delete(Math.min(start, end), Math.max(start, end));
            } else if (start > 0) {
                text.delete(start - 1, start);
            }
        } else if (primaryCode == Keyboard.KEYCODE_DONE) {
            mEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        } else {
            // The key code is taken as a character and replaces the selection; for example, code
            // 55 inserts "7".
            text.replace(Math.min(start, end), Math.max(start, end), String.valueOf((char) primaryCode));
        }
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
