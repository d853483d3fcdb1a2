package com.flyco.dialog.widget.base;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Stand-in for FlycoDialog's BaseDialog (not on Maven Central): a plain android.app.Dialog whose
 * subclass builds its content view in onCreateView() and wires it up in setUiBeforShow(), both
 * run by show() the first time the dialog is shown.
 */
public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {

    protected Context mContext;
    private boolean uiBuilt;

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
    }

    public abstract View onCreateView();

    public abstract void setUiBeforShow();

    @Override
    public void show() {
        if (!uiBuilt) {
            uiBuilt = true;
            setContentView(onCreateView());
            setUiBeforShow();
        }
        super.show();
    }
}
