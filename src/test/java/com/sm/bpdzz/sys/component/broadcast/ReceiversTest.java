/*
 * Sends real broadcasts through the Robolectric application to the manifest-registered receivers
 * and runs the main looper so that they handle them. The first test registers two IDown entries
 * with AppInstallReceiver's static registry and checks which package events call onInstalled. The
 * second test finds ReceiverHomeWatcher among the receivers for close-system-dialogs and adds a
 * listener to its static list by reflection. It then checks that only the home-key reason reaches
 * that listener. Both tests change static state, so the first clears it up front and the second
 * removes its listener in a finally block.
 */
package com.sm.bpdzz.sys.component.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.meltezo.adsdkgroup.download.IDown;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private static class Down implements IDown {
        final String pkg;
        int installed;

        Down(String pkg) {
            this.pkg = pkg;
        }

        @Override
        public String packageName() {
            return pkg;
        }

        @Override
        public void onInstalled() {
            installed++;
        }
    }

    private static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // The receivers run on the main looper, so idling it makes sure they have handled the
        // broadcast before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void installOfARegisteredPackageNotifiesItsDownOnce() {
        // The registry is static and outlives a single test, so it is cleared first to drop
        // entries left by earlier tests.
        AppInstallReceiver.Companion.clearIDown();
        Down a = new Down("com.example.a");
        Down b = new Down("com.example.b");
        assertTrue(AppInstallReceiver.Companion.addIDown(a));
        // Adding the same object twice returns false, so a is registered only once.
        assertFalse(AppInstallReceiver.Companion.addIDown(a));
        AppInstallReceiver.Companion.addIDown(b);

        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.a"));
        broadcast(added);
        // The same added broadcast is sent twice, but a.installed ends at 1, so a later event for
        // that package does not call a again.
        broadcast(added);
        // A removal event for b does not count as an install, so b.installed stays 0.
        broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.b")));
        assertEquals(1, a.installed);
        assertEquals(0, b.installed);
        // b stays registered, so its own install still reaches it
        broadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.b")));
        assertEquals(1, b.installed);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void homeKeyReachesListenersOtherReasonsDoNot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent close = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Checks that ReceiverHomeWatcher is registered for this action in the manifest before the
        // test relies on it.
        assertTrue(shadowOf(app).getReceiversForIntent(close).stream().anyMatch(r -> r instanceof ReceiverHomeWatcher));

        // the listener list has no way in, so the test reaches it directly
        Field field = ReceiverHomeWatcher.class.getDeclaredField("homeKeyListeners");
        field.setAccessible(true);
        // A one-element array lets the lambda change the count, since locals used in a lambda must
        // be effectively final.
        int[] homeKeys = {0};
        ReceiverHomeWatcher.HomeKeyListener listener = () -> homeKeys[0]++;
        ((List<ReceiverHomeWatcher.HomeKeyListener>) field.get(null)).add(listener);
        try {
            broadcast(new Intent(close).putExtra("reason", "recentapps"));
            // Both a different reason and no reason extra leave the count at 0. Only the "homekey"
            // reason in the next broadcast reaches the listener.
            broadcast(new Intent(close));
            assertEquals(0, homeKeys[0]);
            broadcast(new Intent(close).putExtra("reason", "homekey"));
            assertEquals(1, homeKeys[0]);
        } finally {
            ((List<ReceiverHomeWatcher.HomeKeyListener>) field.get(null)).remove(listener);
        }
    }
}
