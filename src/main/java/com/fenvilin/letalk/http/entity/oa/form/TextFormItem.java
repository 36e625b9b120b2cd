/*
 * A text value with its position index, tagged as list type 1; only the value has a getter.
 */
package com.fenvilin.letalk.http.entity.oa.form;

public class TextFormItem extends FormItem2 {

    // 序列索引
    private int index;

    // 值
    private String value;

    public TextFormItem(int index, String value) {
        this.index = index;
        this.value = value;
    }

    @Override
    public int getType() {
        return 1;
    }

    public String getValue() {
        return value;
    }
}
