/*
 * A two-button bar built from XML: once inflated, it finds its cancel and confirm text views by
 * id, then passes text, colour and click listeners set on it to one view or the other.
 */
package com.dialog.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.splits.installer.R;

public class DlgTwoBtn extends LinearLayout{
    private TextView cancelButton,sureButton;

    public DlgTwoBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both fields stay null until this runs, so every setter below needs inflation finished
        // and these ids present in the layout.
        cancelButton = findViewById(R.id.dlg_two_btn_cancel);
        sureButton = findViewById(R.id.dlg_two_btn_sure);
    }

    public void setCancelText(CharSequence text){
        cancelButton.setText(text);
    }

    public void setSureText(CharSequence text){
        sureButton.setText(text);
    }

    public void setCancelColor(int color){
        cancelButton.setTextColor(color);
    }

    public void setSureColor(int color){
        sureButton.setTextColor(color);
    }

    /**
     * 设置取消点击事件
     *
     * @param listener
     */
    public void setCancelClick(View.OnClickListener listener) {
        // Passing null clears any listener set before.
        cancelButton.setOnClickListener(listener);
    }

    /**
     * 设置确定点击事件
     *
     * @param listener
     */
    public void setSureClick(View.OnClickListener listener) {
        sureButton.setOnClickListener(listener);
    }
}
