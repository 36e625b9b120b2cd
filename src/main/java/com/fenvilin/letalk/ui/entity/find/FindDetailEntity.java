/*
 * A Find-list item of type 2 with a count, a content text, a name and two flags, all plain fields
 * with getters and setters and no rules between them.
 */
package com.fenvilin.letalk.ui.entity.find;

public class FindDetailEntity extends FindEntity {

    /**
     * The strings start as null and the int as 0 until set; nothing here checks the values.
     */
    private int     count;
    private String  content;
    private String  name;
    private boolean enabled;
    private boolean flagged;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    @Override
    public int getItemType() {
        return 2;
    }
}
