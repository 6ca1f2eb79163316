/*
 * Keeps an EditText's text split into groups of four characters separated by single spaces while
 * the user types, pastes or deletes. A TextWatcher classifies each change and hands it to an
 * insert, bulk insert or delete handler. Each handler rebuilds the text through the shared digits
 * buffer with regroup and joinDigits, writes it back with setText and then places the cursor.
 * lastAction, reformatPending and spaceDeleted carry state between these calls and between nested
 * watcher callbacks.
 */
package com.fentenix.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class DigitGroupingField {
	private final String tag = DigitGroupingField.class.getSimpleName();
    private final static int ACTION_NONE = 0;
    private final static int ACTION_INSERT = 1;
    private final static int ACTION_SINGLE_INSERT = 2;
    private final static int ACTION_BULK_INSERT = 3;
    private final static int ACTION_DELETE = 4;

    /**
     * Set by each handler and reset to ACTION_NONE in afterTextChanged; while it is set, the
     * bulk-at-start branch ignores the change event raised by the handler's own setText.
     */
    private int lastAction = ACTION_NONE;
    /**
     * Set by a delete so that the next append at the end can regroup the whole text instead of
     * patching the buffer.
     */
    private boolean reformatPending = false;
    /**
     * Set by joinDigits when it dropped a trailing space, and read by onDelete to decide whether
     * to cut one more character.
     */
    private boolean spaceDeleted = false;

    /**
     * Holds one character per slot, and the first null marks the end; the 64 slots bound the text,
     * spaces included.
     */
    private String digits[] = new String[64];

    private class GroupingWatcher implements TextWatcher {
    	
        private EditText editText;

        public GroupingWatcher(EditText editText) {
            this.editText = editText;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String input = s.toString();
            // count 0 means characters were only removed; s.length() == start + 1 means the change
            // ends at the last character, i.e. typing at the end.
            if (count == 0) {
            	//删除
                onDelete(editText, start, count, input);
            } else if (s.length() == start + 1) {
            	//在尾部添加
                onInsert(editText, start, input);
            } else if (count == 1) {
            	//在中间添加
                onSingleInsert(editText, start, input);
            } else if (start == 0 && count > 1) {
                // For the bulk insert at the beginning of the field,
                // only handled when no other action is in progress
                if (lastAction == ACTION_NONE) {
                    // A handler's setText replaces the whole text and reports start 0 with count
                    // equal to the new length; the lastAction check keeps that echo from
                    // regrouping again.
                    onBulkInsertAtStart(editText, input);
                }
            } else if (count > 1){
                // For the bulk insert at the middle of the field
                onBulkInsert(editText, input);
            }
        }

        public void afterTextChanged(Editable s) {
        	// TextWatcher is triggered after EditText is updated.
        	// So it is safe to reset the last action.
            lastAction = ACTION_NONE;
        }

    }

    public DigitGroupingField(EditText field) {
        field.addTextChangedListener(new GroupingWatcher(field));
    }

    /**
     * 在尾部插入
     * @param editText
     * @param start
     * @param input
     */
    private void onInsert(EditText editText, int start, String input) {
        lastAction = ACTION_INSERT;
        // After a delete the buffer may not match the text, so when the length is a multiple of 5
        // the whole text is regrouped.
        if (this.reformatPending && input.length() % 5 == 0) {
            // after delete of one or more contiguous spaces or digits
            reformatPending = false;
            input = regroup(input.toString(), false);
            editText.setText(input);
            moveCursor(editText, input.length());
        } else if ((input.length() + 1) % 5 == 0) {
            // add a space after this char
            digits[start] = input.charAt(start) + "";
            digits[start + 1] = " ";
            input = joinDigits(false);
            editText.setText(input);
            moveCursor(editText, input.length());
        } else {
            digits[start] = input.charAt(start) + "";
        }
    }

    /**
     * 单插入
     * @param editText
     * @param start
     * @param input
     */
    private void onSingleInsert(EditText editText, int start, String input) {
        lastAction = ACTION_SINGLE_INSERT;
        input = this.regroup(input.toString(), false);
        editText.setText(input);

        // Starts 4, 9 and 14 are space positions: inserting "9" at 4 in "1234 5678" gives "1234
        // 9567 8", and the cursor goes to 6, just after the "9".
        if ((start - 4) % 5 == 0) {
            /*
             * The cursor is after a space.
             * After regroup, the space is inserted to the new position. 
             */
            moveCursor(editText, start + 2);
        } else {
            moveCursor(editText, start + 1);
        }
    }

    /**
     * 批量插入
     * @param editText
     * @param input
     */
    private void onBulkInsert(EditText editText, String input) {
        lastAction = ACTION_BULK_INSERT;
        input = this.regroup(input.toString(), false);
        editText.setText(input);
        moveCursor(editText, input.length());
    }

    /**
     * 批量插入 从头开始
     * @param editText
     * @param input
     */
    private void onBulkInsertAtStart(EditText editText, String input) {
        lastAction = ACTION_BULK_INSERT;
        input = this.regroup(input.toString(), false);
        editText.setText(input);
        moveCursor(editText, input.length());
    }

	private void onDelete(EditText editText, int start, int count, String input) {
        reformatPending = true;
        if (count == 0 && input.length() == 0) {
            clearDigits();
            moveCursor(editText, 0);
            reformatPending = false;
            return;
        }

        if (count == 0) {
            lastAction = ACTION_DELETE;
            String regrouped = this.regroup(input, true);
            // Deleting the space after a full group, "1234 " to "1234", regroups to "1234" with
            // the trailing space trimmed, then cuts one more character, leaving "123" with the
            // cursor at 3.
            if (spaceDeleted && (input.length() +1) %5 == 0) {
                editText.setText(regrouped.subSequence(0, regrouped.length() - 1));
                moveCursor(editText, regrouped.length() - 1);
            } else if ((regrouped.length() + 1) % 5 == 0 && start > regrouped.length()) {
                editText.setText(regrouped);
                moveCursor(editText, regrouped.length());
            } else {
                editText.setText(regrouped);
                moveCursor(editText, start);
            }
            return;
        }

    }


    /**
     * 串出连续数字之间的空格
     * @param endingSpacePending 是否删除连续数字末尾的空格
     * @return
     */
	private String joinDigits(boolean endingSpacePending) {
        StringBuffer afterRegroup = new StringBuffer();

        int i = 0;

        while (i < digits.length) {
            if (digits[i] != null) {
                afterRegroup.append(digits[i++]);
            } else {
                // Only the last filled slot is tested; deleteCharAt can reuse that index because
                // each slot holds exactly one character.
                if (endingSpacePending && digits[i - 1].equals(" ")) {
                    spaceDeleted = true;
                    // 删除末尾没用的空格
                    afterRegroup.deleteCharAt(i - 1);
                } else {
                    spaceDeleted = false;
                }
                break;
            }
        }

        return afterRegroup.toString();
    }

    /**
     * 1. 清空当前的空格
     * 2. 每四位数字后设置空格
     * @param output 输入的字符
     * @param endingSpacePending 是否删除末尾的空格
     * @return
     */
    private String regroup(String output, boolean endingSpacePending) {
    	int groupCount = 0;
    	int i = 0;
        clearDigits();
        // Spaces are stripped first, so grouping depends only on character order: "12345678 9"
        // becomes "1234 5678 9", and "12345678" becomes "1234 5678 " unless the trailing space is
        // dropped.
        output = output.replaceAll(" ", "");

        for (int j = 0; j < output.length(); j++) {
            digits[i++] = output.charAt(j) + "";
            groupCount++;
            if (groupCount % 4 == 0) {
                groupCount = 0;
                digits[i++] = " ";
            }
        }

        return joinDigits(endingSpacePending);
    }

    /**
     * 清空数字缓存
     */
    private void clearDigits() {
        for (int i = 0; i < digits.length; i++) {
            digits[i] = null;
        }
    }

    /**
     * 移动光标
     * @param editText
     * @param location 到的地方
     */
    private void moveCursor(EditText editText, int location) {
        try {
            // Negative positions are clamped to 0; other failures, such as a position beyond the
            // text, are caught and printed.
            if (location < 0) {
            	editText.setSelection(0);
            } else {
            	editText.setSelection(location);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
