/*
 * Tests of the settings screen: the cache-size label worked out from files in the app's cache
 * directory, clearing the cache, the share popup, the push and hide switches, the about screen and
 * closing the screen. Cache files are made with RandomAccessFile.setLength, so each has an exact
 * size without writing data. Files made in one test stay in the cache directory, so the sizes add
 * up within a test.
 */
package com.norvania.cinema;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.Switch;

import com.norvania.cinema.tool.ACache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

import static com.norvania.cinema.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    /** A file of the given size in the app's cache directory. */
    private static void cacheFile(String name, long size) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Opening in "rw" mode creates the file, and setLength gives it exactly the requested
        // number of bytes.
        try (RandomAccessFile file = new RandomAccessFile(new File(app.getCacheDir(), name), "rw")) {
            file.setLength(size);
        }
    }

    @Test
    public void clearsTheCacheSharesKeepsTheSwitchesAndShowsTheVersion() throws Exception {
        TestSupport.signIn("13800000001", "123456");
        // A 2 MB file makes the label end in "MB"; after cleaning it reads "0".
        cacheFile("posters", 2 * 1024 * 1024);
        MainActivity main = TestSupport.mineTab();
        main.findViewById(R.id.ll_mine_setting).performClick();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        assertTrue(text(setting, R.id.setting_cache_tv), text(setting, R.id.setting_cache_tv).endsWith("MB"));
        setting.findViewById(R.id.setting_clean).performClick();
        assertEquals("0", text(setting, R.id.setting_cache_tv));

        setting.findViewById(R.id.setting_share).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_share_wechat).performClick();
        // Sharing to WeChat from the popup is answered with a success toast.
        assertEquals("WEIXIN 分享成功啦", ShadowToast.getTextOfLatestToast());

        assertTrue(((Switch) setting.findViewById(R.id.switch_tuisong)).isChecked());
        Switch hide = (Switch) setting.findViewById(R.id.switch_hide);
        ACache cache = ACache.get(setting);
        // Each tap on the hide switch flips the value stored under "yinshen" in ACache, first to
        // "0", then back to "1".
        hide.performClick();
        assertEquals("0", cache.getAsString("yinshen"));
        hide.performClick();
        assertEquals("1", cache.getAsString("yinshen"));

        // The latest dialog is kept so the test can show that opening the about screen shows no
        // new dialog.
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        setting.findViewById(R.id.setting_about).performClick();
        VandAActivity about = Robolectric.buildActivity(VandAActivity.class,
                shadowOf(setting).getNextStartedActivity()).setup().get();
        assertEquals("Ver 1.0", text(about, R.id.tv_version));
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void arrowAndBackKeyCloseTheScreenBeforeAnySignIn() throws Exception {
        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        setting.findViewById(R.id.rl_open_side).performClick();
        assertTrue(setting.isFinishing());
        SettingActivity again = Robolectric.setupActivity(SettingActivity.class);
        // onKeyDown returns true, so the back key is consumed by the screen, which also finishes.
        assertTrue(again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(again.isFinishing());
    }

    @Test
    public void showsTheCacheSizeBelowAKilobyteInKilobytesAndInMegabytes() throws Exception {
        // 1000 bytes, under a kilobyte, shows "0K"; adding 536 makes 1536 bytes, 1536 / 1024 =
        // 1.50KB; adding 3 MB - 1536 makes exactly 3 MB, shown as "3.00MB".
        cacheFile("a", 1000);
        assertEquals("0K", text(Robolectric.setupActivity(SettingActivity.class), R.id.setting_cache_tv));
        cacheFile("b", 536);
        assertEquals("1.50KB", text(Robolectric.setupActivity(SettingActivity.class), R.id.setting_cache_tv));
        cacheFile("c", 3 * 1024 * 1024 - 1536);
        assertEquals("3.00MB", text(Robolectric.setupActivity(SettingActivity.class), R.id.setting_cache_tv));
    }
}
