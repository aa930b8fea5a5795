/*
 * Pins down small helpers with direct calls and Robolectric's log capture. It covers ad switches
 * driven by the ad helper's custom control values, debug logging behind a flag, image sample-size
 * and scale arithmetic, and a stream copy that asks a listener whether to go on. It also covers
 * id-only equality, preference defaults and plan expiry dates. Custom control values live in the
 * helper's singleton, and the base class clears them after each test.
 */
package com.tools.dminibrowser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import com.bestgo.adsplugin.ads.AdAppHelper;
import com.tools.dminibrowser.ads.AdFullControl;
import com.tools.dminibrowser.ads.AdNativeControl;
import com.tools.dminibrowser.ads.AdsCustomCtrlUtils;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import app.core.AppLogger;
import app.core.AppPrefs;
import app.core.IdentifiedBase;
import app.core.ImageSizeUtils;
import app.core.IoUtils;
import app.core.ScaleType;
import app.core.TimeUtils;
import app.core.ViewSize;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

public class HelpersTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void adSlotsFollowTheirCustomControlValues() {
        AdAppHelper ads = AdAppHelper.getInstance(app);
        assertTrue(AdFullControl.ExitVIPFull.isAdSwitch());
        // A value that cannot be parsed leaves this slot switched on; only "0" turns it off.
        ads.setCustomCtrlValue("exit_vip_full", "not hex");
        assertTrue(AdFullControl.ExitVIPFull.isAdSwitch());
        ads.setCustomCtrlValue("exit_vip_full", "0");
        assertFalse(AdFullControl.ExitVIPFull.isAdSwitch());
        // ExitVPNFull is off with no value set, and showFullAd then passes false to its callback.
        assertFalse(AdFullControl.ExitVPNFull.isAdSwitch());
        // Starts at true, so the check below also fails if the callback never runs.
        boolean[] shown = {true};
        AdFullControl.ExitVPNFull.showFullAd(result -> shown[0] = result);
        assertFalse(shown[0]);
        for (AdNativeControl slot : AdNativeControl.values()) {
            assertFalse(slot.isAdSwitch());
        }

        assertFalse(AdsCustomCtrlUtils.fullSwitchIsOpen(app, "full_ad_switch_new"));
        // Only the exact text "1" opens this switch. "true", a padded " 1", "0" and no value at
        // all keep it closed.
        for (String closed : new String[]{"true", " 1", "0"}) {
            ads.setCustomCtrlValue("full_ad_switch_new", closed);
            assertFalse(AdsCustomCtrlUtils.fullSwitchIsOpen(app, "full_ad_switch_new"));
        }
        ads.setCustomCtrlValue("full_ad_switch_new", "1");
        assertTrue(AdsCustomCtrlUtils.fullSwitchIsOpen(app, "full_ad_switch_new"));
    }

    @Test
    public void appLoggerDropsDebugUnlessOnAndWritesExceptions() {
        AppLogger.d("quiet %d", 1);
        // Debug output is off by default, so nothing reaches the ImageLoader tag.
        assertTrue(ShadowLog.getLogsForTag("ImageLoader").isEmpty());
        AppLogger.setDebugEnabled(true);
        AppLogger.d("loud %d", 2);
        // Debug output is turned off again before the exception, which shows that exception
        // logging does not depend on the flag.
        AppLogger.setDebugEnabled(false);
        AppLogger.logException(new IllegalStateException("broken image"));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ImageLoader");
        assertEquals(2, logs.size());
        assertEquals("loud 2", logs.get(0).msg);
        assertEquals(Log.ERROR, logs.get(1).type);
        // The error entry is the exception's message, a newline, then the stack trace, which lists
        // this test's frames.
        assertTrue(logs.get(1).msg.startsWith("broken image\njava.lang.IllegalStateException: broken image"));
        assertTrue(logs.get(1).msg.contains("at com.tools.dminibrowser.HelpersTest"));
    }

    @Test
    public void imageSizesFollowTheirStatedFigures() {
        ImageSize photo = new ImageSize(4000, 3000);
        ImageSize box = new ImageSize(500, 500);
        // 4000x3000 into 500x500: fitting inside needs 4000 / 500 = 8, while cropping only needs
        // 3000 / 500 = 6.
        assertEquals(8, ImageSizeUtils.computeImageSampleSize(photo, box, ScaleType.FIT_INSIDE, false));
        assertEquals(6, ImageSizeUtils.computeImageSampleSize(photo, box, ScaleType.CROP, false));
        assertEquals(4, ImageSizeUtils.computeImageSampleSize(photo, box, ScaleType.FIT_INSIDE, true));
        // An image smaller than the box is never scaled up, so the sample size stays 1.
        assertEquals(1, ImageSizeUtils.computeImageSampleSize(new ImageSize(100, 100), box, ScaleType.CROP, false));
        assertEquals(3, ImageSizeUtils.maxSampleSizeForTexture(new ImageSize(5000, 3000)));
        // 1000x500 fitting into 200x200 scales by 200 / 1000 = 0.2, while 100x50 would need
        // enlarging and stays at scale 1.
        assertEquals(0.2f, ImageSizeUtils.computeImageScale(new ImageSize(1000, 500), new ImageSize(200, 200), ScaleType.FIT_INSIDE, false), 0.0001f);
        assertEquals(1f, ImageSizeUtils.computeImageScale(new ImageSize(100, 50), new ImageSize(200, 200), ScaleType.FIT_INSIDE, false), 0f);
        // A view width of 0 takes the image's width of 100, while the view's height of 300 is
        // kept.
        ImageSize target = ImageSizeUtils.defineTargetSize(new ViewSize(0, 300), new ImageSize(100, 100));
        assertEquals(100, target.getWidth());
        assertEquals(300, target.getHeight());
    }

    @Test
    public void aCopyStopsOnlyBelowThreeQuarters() throws Exception {
        byte[] data = new byte[1000];
        // A non-zero last byte shows that the whole array was copied, tail included.
        data[999] = 7;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 1000 bytes in 100-byte chunks. A refusal at 500 (below 750, three quarters) stops the
        // copy after 500 bytes and returns false. A refusal at 800 comes too late to stop it, and
        // every byte is copied.
        assertFalse(IoUtils.copyStream(new ByteArrayInputStream(data), out, (current, total) -> current < 500, 100));
        assertEquals(500, out.size());
        out.reset();
        assertTrue(IoUtils.copyStream(new ByteArrayInputStream(data), out, (current, total) -> current < 800, 100));
        assertArrayEquals(data, out.toByteArray());
    }

    @Test
    public void identifiedObjectsAreEqualByIdAlone() {
        IdentifiedBase one = new IdentifiedBase() {
            @Override
            public int getId() {
                return 7;
            }
        };
        IdentifiedBase same = new IdentifiedBase() {
            @Override
            public int getId() {
                return 7;
            }
        };
        IdentifiedBase other = new IdentifiedBase() {
            @Override
            public int getId() {
                return 8;
            }
        };
        // Three separate anonymous classes, so equality and hash codes can only come from getId,
        // not from the class.
        assertEquals(one, same);
        assertEquals(one.hashCode(), same.hashCode());
        assertNotEquals(one, other);
    }

    @Test
    public void preferencesGiveTheirDocumentedDefaults() {
        // Global mode is on by default; strings default to empty, the first-open time to -1, and
        // counts and purchase time to 0.
        assertTrue(AppPrefs.isVpnGlobalMode(app));
        assertEquals("", AppPrefs.getVpnList(app));
        assertEquals("", AppPrefs.getVpnLastUsedNode(app));
        assertEquals("", AppPrefs.getDisCountSku(app));
        assertEquals("", AppPrefs.getVipSku(app));
        assertEquals(-1, AppPrefs.getFirstOpenTime(app));
        assertEquals(0, AppPrefs.getVipPurchaseTime(app));
        assertEquals(0, AppPrefs.getIntoAppCount(app));
        assertFalse(AppPrefs.isForbiddenScreenshot(app));
        assertFalse(AppPrefs.isUseNewLock(app));
    }

    @Test
    public void aPlanIsValidForItsLength() {
        // The end date keeps the purchase's day of the month and adds one, six or twelve months,
        // chosen by plan id.
        long bought = 1_705_320_000_000L; // 2024-01-15 12:00 UTC
        assertEquals("2024-02-15", TimeUtils.formatValidUntil(bought, "vip_monthly"));
        assertEquals("2024-07-15", TimeUtils.formatValidUntil(bought, "vip_half_year"));
        assertEquals("2025-01-15", TimeUtils.formatValidUntil(bought, "vip_yearly"));
    }
}
