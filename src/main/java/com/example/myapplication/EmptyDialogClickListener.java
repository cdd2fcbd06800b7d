/*
 * A dialog button listener whose click does nothing beyond the dialog's own dismissal.
 */
package com.example.myapplication;

import android.content.DialogInterface;

public final class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
