/*
 * Base for Find-module list items; subclasses return an int row code.
 */
package com.fenvilin.letalk.ui.entity.find;

/**
 * 发现模块实体类超类
 */

public abstract class FindEntity {

    public abstract int getItemType();
}
