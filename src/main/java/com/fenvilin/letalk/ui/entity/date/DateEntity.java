/*
 * Base for date-picker items; subclasses return an int row code.
 */
package com.fenvilin.letalk.ui.entity.date;

/**
 * 时间选择器实体类超类
 */

public abstract class DateEntity {

    public abstract int getItemType();
}
