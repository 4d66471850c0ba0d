package com.dialog.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.splits.installer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DlgTwoBtnTest {

    @Test
    public void settersAndClicksReachTheirButton() {
        DlgTwoBtn dlg = (DlgTwoBtn) LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.dlg_two_btn, null);
        TextView cancel = dlg.findViewById(R.id.dlg_two_btn_cancel);
        TextView sure = dlg.findViewById(R.id.dlg_two_btn_sure);
        dlg.setCancelText("No");
        dlg.setSureText("Yes");
        dlg.setCancelColor(Color.RED);
        dlg.setSureColor(Color.BLUE);
        StringBuilder clicks = new StringBuilder();
        dlg.setCancelClick(v -> clicks.append("cancel "));
        dlg.setSureClick(v -> clicks.append("sure"));
        cancel.performClick();
        sure.performClick();

        assertEquals("No", cancel.getText().toString());
        assertEquals("Yes", sure.getText().toString());
        assertEquals(Color.RED, cancel.getCurrentTextColor());
        assertEquals(Color.BLUE, sure.getCurrentTextColor());
        assertEquals("cancel sure", clicks.toString());
    }
}
