/*
 * Callback that ConfirmDialog invokes once per button press, after closing itself.
 */
package com.ralvodor.view.dialog;

import android.view.View;

/**
 * A ConfirmDialog button was pressed: state 1 confirm, 0 cancel.
 */
public interface DialogClickListener {

    void onClick(View v, int state);
}
