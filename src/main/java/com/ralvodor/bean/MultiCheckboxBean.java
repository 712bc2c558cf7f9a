/*
 * Pairs a fixed CheckinClassBean with a mutable selected flag, so a picker can toggle selection
 * without touching the class data.
 */
package com.ralvodor.bean;

import java.io.Serializable;

/**
 * A class row of the class picker and whether it is checked.
 */
public class MultiCheckboxBean implements Serializable {
    /**
     * final: only the selection can change after construction.
     */
    private final CheckinClassBean classBean;
    private boolean selected;

    public MultiCheckboxBean(CheckinClassBean classBean, boolean selected) {
        this.classBean = classBean;
        this.selected = selected;
    }

    public CheckinClassBean getClassBean() {
        return classBean;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
