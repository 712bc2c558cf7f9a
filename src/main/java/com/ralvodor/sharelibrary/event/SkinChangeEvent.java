/*
 * Carries one StyleBean to the main screen; the reference is kept as given, not copied.
 */
package com.ralvodor.sharelibrary.event;

import com.ralvodor.sharelibrary.bean.SkinStyleBean;

/**
 * A new skin style arrived; the main screen applies it.
 */
public class SkinChangeEvent {

    public SkinStyleBean.StyleBean style;

    public SkinChangeEvent(SkinStyleBean.StyleBean style) {
        this.style = style;
    }
}
