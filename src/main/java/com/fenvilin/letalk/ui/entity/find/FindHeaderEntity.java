/*
 * A Find item with no fields; its only role is row code 1.
 */
package com.fenvilin.letalk.ui.entity.find;

public class FindHeaderEntity extends FindEntity {

    @Override
    public int getItemType() {
        return 1;
    }
}
