/*
 * Dialog base class that uses R.style.Theme_dialog unless a theme is given, and in onCreate sizes
 * its window to the screen width less 40dp with wrapped height. Whichever setContentView overload
 * a subclass calls, it then looks up iv_close and, if that view is present, routes its clicks to
 * onClick, which dismisses. Subclasses that override onClick should pass ids they do not handle to
 * super to keep that behaviour.
 */
package com.cydelor.pixelart.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cydelor.common.utils.DimenUtils;
import com.cydelor.pixelart.base.AppInstance;

import hk.pix.editer.R;

public abstract class BaseDialog extends Dialog implements View.OnClickListener {
    private ImageView closeButton;

    public BaseDialog(@NonNull Context context) {
        this(context, R.style.Theme_dialog);
    }

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // Touches outside the window leave the dialog open; the back key is not affected by this
        // call.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void setContentView(@NonNull View view) {
        super.setContentView(view);
        bindCloseButton();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        bindCloseButton();
    }
    /**
     * Must run after the content is set, because findViewById searches the dialog's content; a
     * layout without iv_close simply gets no close handler.
     */
    protected void bindCloseButton() {
        closeButton = findViewById(R.id.iv_close);
        if(null != closeButton){
            closeButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window sizing happens at creation, so a subclass that overrides onCreate must call super
        // to keep it.
        applyWindowSize();
    }

    public void applyWindowSize(){
        // If dpToPx turns 40dp into 120px, a 1080px wide screen gives a 960px wide dialog.
        int width = AppInstance.getInstance().getScreenWidth() - DimenUtils.dpToPx(getContext(), 40f);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = width;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }
}
