package com.norvabex.sspsdk.ssp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.norvabex.sspsdk.IQYNative;
import com.norvabex.sspsdk.IQyBanner;
import com.norvabex.sspsdk.QyAdSlot;
import com.norvabex.sspsdk.QyClient;
import com.norvabex.sspsdk.R;

import host.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class NativeAdLoaderTest {
    private AdServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = AdServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        QyClient.init(activity, server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bannerLoadsFromTheAdServerIntoAView() throws Exception {
        final IQyBanner[] banner = new IQyBanner[1];
        final boolean[] rendered = new boolean[2];
        QyClient.createAdNative(activity).loadBannerAd(new QyAdSlot.Builder().codeId("banner_image").build(),
                new IQYNative.BannerAdListener() {
                    @Override
                    public void onBannerAdLoad(IQyBanner ad) {
                        banner[0] = ad;
                    }

                    @Override
                    public void onError(int code, @NonNull String message) {
                        throw new AssertionError(code + " " + message);
                    }
                });
        waitFor(() -> banner[0] != null);
        banner[0].setBannerInteractionListener(new Listener() {
            @Override
            public void onRenderSuccess() {
                rendered[0] = true;
            }

            @Override
            public void onAdShow() {
                rendered[1] = true;
            }
        });
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        root.addView(banner[0].getBannerView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 400));

        waitFor(() -> rendered[0] && rendered[1] && !server.hits("/track/impression?ad=101").isEmpty());
        View view = banner[0].getBannerView();
        assertEquals("image", banner[0].getRenderType());
        assertNotNull(((ImageView) view.findViewById(R.id.qy_banner_core)).getDrawable());
        assertNotNull(view.findViewById(R.id.qy_banner_close_icon));
        assertFalse(server.hits("/ad?type=banner&slot=banner_image").isEmpty());
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private abstract static class Listener implements IQyBanner.IAdInteractionListener {
        @Override
        public void onAdClick() {
        }

        @Override
        public void onAdClose() {
        }

        @Override
        public void onAdStart() {
        }

        @Override
        public void onAdStop() {
        }

        @Override
        public void onAdComplete() {
        }

        @Override
        public void onAdPlayError() {
        }
    }
}
