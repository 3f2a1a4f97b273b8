/*
 * Opens the facilities screen for a cinema id against a CinemaServer started before each test, and
 * checks each detail field. Cinema 1 has every field filled, while cinema 3 shows the placeholder
 * 无 in every field except the address. open returns only after the address field has text, which
 * marks the details as arrived.
 */
package com.norvania.cinema;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.norvania.cinema.TestSupport.text;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CInemaFunctionActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    private CInemaFunctionActivity open(String cinemaid) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CInemaFunctionActivity.class).putExtra("cinemaid", cinemaid);
        CInemaFunctionActivity activity = Robolectric.buildActivity(CInemaFunctionActivity.class, intent).setup().get();
        // The address is waited on because it is the one field that has real text for both
        // cinemas.
        TestSupport.waitFor(() -> text(activity, R.id.cf_address).length() > 0);
        return activity;
    }

    @Test
    public void showsTheCinemasAddressPhoneAndFacilities() throws Exception {
        CInemaFunctionActivity activity = open("1");
        assertEquals("东莞市南城区鸿福路100号", text(activity, R.id.cf_address));
        assertEquals("0769-22000001", text(activity, R.id.cf_phone));
        assertEquals("3D眼镜免费提供", text(activity, R.id.cf_3d));
        assertEquals("1.3米以下儿童免票", text(activity, R.id.cf_children));
        assertEquals("商场停车场3小时免费", text(activity, R.id.cf_parking));
        assertEquals("VIP休息区", text(activity, R.id.cf_vip));
        assertEquals("影院内设咖啡厅", text(activity, R.id.cf_coffee));
        assertEquals("免费WiFi", text(activity, R.id.cf_wifi));
    }

    @Test
    public void showsNoneForWhatTheCinemaLacks() throws Exception {
        CInemaFunctionActivity activity = open("3");
        // cf_address is left out because cinema 3 still has an address, which open waits on.
        for (int id : new int[]{R.id.cf_phone, R.id.cf_3d, R.id.cf_children, R.id.cf_parking, R.id.cf_vip, R.id.cf_coffee, R.id.cf_wifi}) {
            assertEquals("无", text(activity, id));
        }
    }
}
