/*
 * Checks that the coupon reward popup shows the values from its intent, and that its button closes
 * the popup and opens a screen chosen by the coupon type. Each case builds the popup with show,
 * reads one label, and then uses go to tap the button and take the next started intent. Types 1
 * and 4 both lead to MyQuanActivity, type 2 to MyCouponActivity, and type 3 to NewMContentActivity
 * with the mp extra passed on unchanged.
 */
package com.norvania.cinema;

import android.content.Intent;

import com.norvania.cinema.widget.ShowDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.norvania.cinema.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShowDialogActivityTest {
    /**
     * Merchant JSON given to the popup as its mp extra; the type-3 case expects the opened screen
     * to receive this exact string.
     */
    private static final String MP = "{\"merchantId\":\"1\",\"merchantName\":\"莞香咖啡\"}";

    private static ShowDialogActivity show(int coupon, String value) {
        Intent intent = new Intent().putExtra("coupon", coupon).putExtra("value", value).putExtra("name", "莞香咖啡").putExtra("mp", MP);
        // setup() takes the activity through create, start and resume, so its labels are filled
        // before the test reads them.
        return Robolectric.buildActivity(ShowDialogActivity.class, intent).setup().get();
    }

    /** Taps the button and returns the screen it opens. */
    private static Intent go(ShowDialogActivity dialog) {
        dialog.findViewById(R.id.btn_sdialog).performClick();
        // The popup must finish itself on the tap; if it does not, the test fails here before the
        // started intent is read.
        assertTrue(dialog.isFinishing());
        return shadowOf(dialog).getNextStartedActivity();
    }

    @Test
    public void rewardOpensTheScreenOfItsCouponType() throws Exception {
        ShowDialogActivity tickets = show(1, "2张");
        assertEquals("2张", text(tickets, R.id.tv_sdialog_type));
        assertEquals(MyQuanActivity.class.getName(), go(tickets).getComponent().getClassName());

        ShowDialogActivity redPacket = show(2, "5");
        assertEquals("5", text(redPacket, R.id.tv_sdialog_value));
        assertEquals(MyCouponActivity.class.getName(), go(redPacket).getComponent().getClassName());

        ShowDialogActivity merchant = show(3, "10");
        // For type 3 the name label shows the name extra with a suffix appended.
        assertEquals("莞香咖啡专属", text(merchant, R.id.tv_sdialog_name));
        Intent opened = go(merchant);
        assertEquals(NewMContentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(MP, opened.getStringExtra("mp"));

        ShowDialogActivity cash = show(4, "10");
        // Type 4 shows the value with a unit appended, so "10" becomes "10元", and it leads to the
        // same screen as type 1.
        assertEquals("10元", text(cash, R.id.tv_sdialog_type));
        assertEquals(MyQuanActivity.class.getName(), go(cash).getComponent().getClassName());
    }
}
