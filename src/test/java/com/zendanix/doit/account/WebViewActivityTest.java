/*
 * Opens the user agreement from the login screen and checks that WebViewActivity loads its url and
 * treats back as a walk through the page history, closing only when no history is left. back sends
 * a key down and key up pair, as a real back press does.
 */
package com.zendanix.doit.account;

import static com.zendanix.doit.account.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.zendanix.doit.activity.LoginActivity;
import com.zendanix.doit.activity.WebViewActivity;
import com.zendanix.doit.widget.CustomWebView;
import com.zendanix.meirizuodao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** J6: the user agreement from the login screen in WebViewActivity; back walks the page history, then closes. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static void back(WebViewActivity web) {
        // A back press is a down and an up event; both are sent, since a screen may act on either
        // one.
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void agreementLoads_backWalksHistoryThenCloses() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_phone, "1");
        click(login, R.id.tv_go_to_agreement);
        Intent intent = nextScreen();
        assertScreen(WebViewActivity.class, intent);
        String url = "https://host.example/html/protocol.html";
        // The agreement's url reaches WebViewActivity as the "url" extra.
        assertEquals(url, intent.getStringExtra("url"));

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        ViewGroup root = web.findViewById(R.id.ll_root);
        // The web view is the last child of the root layout, where the screen adds it in code.
        CustomWebView webView = (CustomWebView) root.getChildAt(root.getChildCount() - 1);
        ShadowWebView page = shadowOf(webView);
        assertEquals(url, page.getLastLoadedUrl());
        assertNotNull(page.getWebViewClient());
        // the user follows a link inside the page
        page.pushEntryToHistory(url);
        // Two history entries let the page go back once.
        page.pushEntryToHistory("https://host.example/html/privacy.html");

        back(web);
        // The first back goes back one page and leaves the screen open.
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(web.isFinishing());
        back(web);
        // With no page left to go back to, the second back does not call goBack again and closes
        // the screen.
        assertEquals(1, page.getGoBackInvocations());
        assertTrue(web.isFinishing());
    }
}
