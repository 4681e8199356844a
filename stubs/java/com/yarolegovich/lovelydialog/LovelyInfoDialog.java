// Stand-in for the LovelyDialog library (not served here): a plain information dialog with an
// icon, a title and a message. The plain dialog has no coloured top bar, so setTopColorRes keeps
// the platform's colours.
package com.yarolegovich.lovelydialog;

import android.app.AlertDialog;
import android.content.Context;

public class LovelyInfoDialog {

    private final AlertDialog.Builder builder;

    public LovelyInfoDialog(Context context) {
        builder = new AlertDialog.Builder(context).setPositiveButton(android.R.string.ok, null);
    }

    public LovelyInfoDialog setTopColorRes(int colorRes) {
        return this;
    }

    public LovelyInfoDialog setIcon(int iconRes) {
        builder.setIcon(iconRes);
        return this;
    }

    public LovelyInfoDialog setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public LovelyInfoDialog setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public AlertDialog show() {
        return builder.show();
    }
}
