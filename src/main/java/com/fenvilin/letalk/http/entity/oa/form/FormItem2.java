/*
 * Base for list entries told apart by getType: TextFormItem returns 1, FormTemplate 2.
 */
package com.fenvilin.letalk.http.entity.oa.form;

public abstract class FormItem2 {

    public abstract int getType();

}
