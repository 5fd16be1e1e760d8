/*
 * Drives AboutActivity through Robolectric. It checks that the activity takes its title and page
 * from the intent's extras, or from fixed text and a stored address when there are none. It also
 * checks that the web view is hidden while a page loads and that the left title button finishes
 * the activity.
 */
package com.belberen.hdkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pub.App;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    /**
     * Builds the activity with the given intent and runs it through create, start and resume, so
     * its views can be queried.
     */
    private AboutActivity open(Intent intent) {
        return Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
    }

    private String title(AboutActivity about) {
        return ((TextView) about.findViewById(R.id.titletextcenter)).getText().toString();
    }

    @Test
    public void showsTheGivenTitleAndPage() {
        Intent intent = new Intent().putExtra("title", "课程介绍").putExtra("url", "http://127.0.0.1/course");
        AboutActivity about = open(intent);
        WebView web = about.findViewById(R.id.webview);
        assertEquals("课程介绍", title(about));
        assertEquals("http://127.0.0.1/course", shadowOf(web).getLastLoadedUrl());

        // The page callbacks are called by hand on the activity's own client, to check the
        // visibility it sets at each one.
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, "http://127.0.0.1/course", null);
        assertEquals(View.GONE, web.getVisibility());
        client.onPageFinished(web, "http://127.0.0.1/course");
        assertEquals(View.VISIBLE, web.getVisibility());

        about.findViewById(R.id.titleleft).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void withoutExtrasShowsAboutUsAtTheStoredAddress() {
        // With no extras, the title falls back to a fixed text and the page to the address saved
        // under APPAboutUs.
        App.SaveValue("APPAboutUs", "http://127.0.0.1/about");
        AboutActivity about = open(new Intent());
        assertEquals("关于我们", title(about));
        assertEquals("http://127.0.0.1/about", shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
