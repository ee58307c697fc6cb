/*
 * Registered as a TextWatcher on one EditText, it trims the text after each change down to the
 * limit of the field's first LengthFilter. It then moves the cursor to the end. Fields without a
 * LengthFilter are left as they are.
 */
package com.cw.gamebox.common;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 输入框字数限制：内容超过输入框自身的最大长度（布局里的 maxLength）时截掉多出的部分，光标放到末尾。
 * 输入框没有设置最大长度时不做任何处理。
 */
public class EditTextLengthLimiter implements TextWatcher {

    private final EditText editText;

    public EditTextLengthLimiter(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        int max = getMaxLength();
        if (max >= 0 && s.length() > max) {
            // Deleting inside afterTextChanged calls this watcher again. On that pass the length
            // equals max, so nothing more is deleted. For example, with max 10, a 14-character
            // paste loses characters 10 to 13 and the cursor goes to 10.
            s.delete(max, s.length());
            editText.setSelection(s.length());
        }
    }

    /**
     * Only the first LengthFilter found is used. -1 means no filter is present, and the check
     * above treats that as no limit.
     */
    private int getMaxLength() {
        InputFilter[] filters = editText.getFilters();
        if (filters != null) {
            for (InputFilter filter : filters) {
                if (filter instanceof InputFilter.LengthFilter) {
                    return ((InputFilter.LengthFilter) filter).getMax();
                }
            }
        }
        return -1;
    }
}
