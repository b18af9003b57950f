package com.cydelor.challenge.setting;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydelor.challenge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeleteAccountReasonActivityTest {

    @Test
    public void pickingAReasonChecksItAndMakesSubmitClickable() {
        DeleteAccountReasonActivity screen =
                Robolectric.buildActivity(DeleteAccountReasonActivity.class).setup().get();
        TextView submit = screen.findViewById(R.id.tv_delete_reason_submit);

        ViewGroup reasons = screen.findViewById(R.id.ll_delete_reason_item);
        reasons.getChildAt(0).performClick();

        assertEquals(View.VISIBLE, reasons.getChildAt(0).findViewById(R.id.iv_item_check).getVisibility());
        assertEquals(screen.getResources().getColor(R.color.text_color_delete_account_submit_clickable),
                submit.getCurrentTextColor());
    }
}
