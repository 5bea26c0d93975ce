/*
 * Checks two things on a Main connected through Login to a local FTP server. The banner ad is
 * shown and requested only while no "upgrade" purchase is recorded. Menu item 9 opens an about
 * dialog from either tab, and that dialog's single link shows the consent form again. Each call to
 * open saves a fresh profile and connects anew, and the assertions after the second connect show
 * that the purchase state is read on connecting.
 */
package com.zennorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.zzcw;
import com.google.android.ump.ConsentForm;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

/** Jobs 15 and 16: the about dialog with its consent link, and the trial's banner. */
public class AboutAdsTest extends AppTestBase {
    /**
     * Started by the first open and reused by later ones in the same test; closed after each test.
     */
    Servers server;

    /**
     * Clears the faked purchases and the static upgrade flag, so the next test starts as a trial
     * again.
     */
    @After
    public void reset() {
        server.close();
        zzcw.PURCHASES.clear();
        Login.IAP_UPGRADED = false;
    }

    Main open() throws Exception {
        if (server == null)
            server = Servers.ftp(tmp.newFolder("root"), null);
        // Profiles are named p0, p1, ... by the count already saved, so a second open in one test
        // gets a new name.
        String name = "p" + Profile.getProfiles(context()).size();
        File local = tmp.newFolder();
        // The subfolder gives the local tab at least one row, which the layout check below needs.
        new File(local, "sub").mkdir();
        saveProfile(name, "FTP", server.port, Servers.PASSWORD, "", local.getPath());
        return connect(name);
    }

    @Test
    public void bannerShowsUnlessTheUpgradeWasBought() throws Exception {
        Main main = open();
        assertFalse(Login.IAP_UPGRADED);
        assertEquals(View.VISIBLE, main.adView.getVisibility());
        assertNotNull(main.adView.lastRequest);
        LocalFileChooser local = local(main); // the banner leaves the tab its rows and buttons
        // The condition holds at once, so this only idles the main looper a final time to let
        // layout run.
        waitFor("layout", () -> true);
        assertTrue(local.getListView().getChildCount() > 0 && local.backButton.getHeight() > 0);
        assertTrue(main.barText.getWidth() > main.getWindow().getDecorView().getWidth() / 2); // the typed-path field

        // Recorded before the second connect; the upgrade flag and the hidden banner then follow
        // from it.
        zzcw.PURCHASES.add("upgrade");
        main = open();
        assertTrue(Login.IAP_UPGRADED);
        assertEquals(View.GONE, main.adView.getVisibility());
        assertNull(main.adView.lastRequest);
    }

    @Test
    public void aboutFromEitherTabShowsVersionAndReopensConsent() throws Exception {
        Main main = open();
        String expected = context().getString(com.zennorel.trial.R.string.app_name_trial) + " 1.0";
        // Item 9 is sent to the remote tab here and to the local tab below, and the text is
        // expected to start with the trial app name, " 1.0" and a newline both times.
        remote(main).onOptionsItemSelected(new RoboMenuItem(9));
        assertTrue(((TextView) shadowOf(alert()).getView()).getText().toString().startsWith(expected + "\n"));
        alert().dismiss();

        local(main).onOptionsItemSelected(new RoboMenuItem(9));
        AlertDialog about = alert();
        assertEquals(main.getString(com.zennorel.trial.R.string.menu_about), shadowOf(about).getTitle());
        TextView text = (TextView) shadowOf(about).getView();
        assertTrue(text.getText().toString().startsWith(expected + "\n"));
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        // The counter is read before the click, so only the increase by one is checked.
        int shown = ConsentForm.SHOWN.get();
        links[0].onClick(text);
        assertEquals(shown + 1, ConsentForm.SHOWN.get());
    }
}
