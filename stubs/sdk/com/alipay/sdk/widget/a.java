// Stand-in for an Alipay SDK loading dialog that H5AuthActivity names: a plain ProgressDialog, a() shows, b() dismisses.
package com.alipay.sdk.widget;

import android.app.ProgressDialog;
import android.content.Context;

public class a {
    private final ProgressDialog dialog;

    public a(Context _context, String _message) {
        dialog = new ProgressDialog(_context);
        dialog.setMessage(_message);
    }

    public void a() {
        dialog.show();
    }

    public void b() {
        dialog.dismiss();
    }
}
