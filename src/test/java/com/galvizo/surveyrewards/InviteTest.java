/*
 * Checks the invite features on the main screen's Invite tab and on the invite screen: the shown
 * share code, copying it to the clipboard, and the share intents built for the invite link. The
 * expected code is the user's objectId in lower case. Installed packages are added through
 * Robolectric's package manager so the invite screen builds a row for each one.
 */
package com.galvizo.surveyrewards;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Invite & earn: the share code and link on the Invite tab and the invite screen, and a share row per installed app. */
public class InviteTest extends AppTest {

    @Test
    public void inviteTabCopiesCodeAndSharesLink() throws Exception {
        ParseUser user = login(0);
        // The code is the objectId lowercased, so an id "AbC12" would be shown and copied as
        // "abc12".
        String code = user.getObjectId().toLowerCase();
        POKKTLaunchActivity main = WalletTest.mainScreen();
        // The tab is taken as the code label's parent, so findText searches only that tab and
        // cannot hit same-named buttons elsewhere on the screen.
        View tab = (View) main.findViewById(R.id.referrer_text).getParent();
        assertEquals("Share Code: " + code, ((TextView) main.findViewById(R.id.referrer_text)).getText().toString());

        findText(tab, "Copy Share Code").performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Share code copied to Clipboard", ShadowToast.getTextOfLatestToast());

        findText(tab, "Share Invite Link").performClick();
        // The started activity wraps the real share intent in EXTRA_INTENT, which is the one
        // checked.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("invite_link?inviteSrcId=" + code));
    }

    @Test
    public void inviteScreenOffersEachInstalledApp() throws Exception {
        ParseUser user = login(0);
        // Each package gets only a package name; the rows below are expected in this order.
        for (String app : new String[]{"com.whatsapp", "com.twitter.android"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        InviteAndShareActivity screen = Robolectric.buildActivity(InviteAndShareActivity.class).setup().get();
        ViewGroup rows = (ViewGroup) screen.findViewById(R.id.container);
        // Three rows for two installed packages: one row beyond the installed apps is expected.
        assertEquals(3, rows.getChildCount());
        assertEquals("WhatsApp", ((TextView) rows.getChildAt(0).findViewById(R.id.tvAppName)).getText().toString());
        assertEquals("Twitter", ((TextView) rows.getChildAt(1).findViewById(R.id.tvAppName)).getText().toString());

        rows.getChildAt(0).performClick();
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", share.getPackage());
        // The per-app text ends with the objectId in its original case, unlike the lowercased code
        // checked on the tab.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("invite_link?inviteSrcId=" + user.getObjectId()));

        // The shared layout's code line and buttons work here as on the Invite tab.
        String code = user.getObjectId().toLowerCase();
        assertEquals("Share Code: " + code, ((TextView) screen.findViewById(R.id.referrer_text)).getText().toString());
        // Here findText searches the whole screen, since the invite screen has no second copy of
        // these buttons.
        findText(screen, "Copy Share Code").performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        findText(screen, "Share Invite Link").performClick();
        share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("invite_link?inviteSrcId=" + code));
    }
}
