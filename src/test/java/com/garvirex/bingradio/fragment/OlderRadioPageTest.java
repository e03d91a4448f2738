package com.garvirex.bingradio.fragment;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import evratix.android.activity.MainActivity;
import evratix.android.activity.R;
import evratix.android.module.radio.datamodel.RadioSource;
import evratix.android.module.radio.service.Radioservice;


import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import stubserver.AllStubs;

import static evratix.android.ScreenSteps.bindRadioService;
import static evratix.android.ScreenSteps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The radio page of the older main screen (MainActivity), on the built radio service. */
@RunWith(RobolectricTestRunner.class)
public class OlderRadioPageTest {
    private Radioservice.PlayerBinder binder;

    @Before
    public void stubs() throws Exception {
        AllStubs.install();
        binder = bindRadioService();
    }

    /** Opened on its online tab, the radio page hands the player the sources that the radio server lists. */
    @Test
    public void onlineTabLoadsTheServersSources() throws Exception {
        onRadioPage(1);

        waitUntil("the sources", () -> binder.getCategories() != null && !binder.getCategories().isEmpty());
        List<String> names = new ArrayList<>();
        for (RadioSource s : binder.getCategories()) names.add(s.getSourceName());
        List<String> listed = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/data/radio/sources.tsv"), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) listed.add(line.split("\t")[1]);
        }
        assertEquals(listed, names);
    }

    /** Opened on its online tab, the radio page takes its home page, which the page's script interface answers, over https. */
    @Test
    public void onlineTabLoadsItsHomePageOverHttps() throws Exception {
        WebView page = onRadioPage(1).get().findViewById(R.id.online_home_webview);

        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://"));
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("fmradio.onlineArticle("));
        }
    }

    /** The older main screen, made again from its saved state (as after a rotation) while it shows the radio page, comes back. */
    @Test
    public void theScreenComesBackFromItsSavedStateOnTheRadioPage() throws Exception {
        ActivityController<MainActivity> c = onRadioPage(0);

        c.recreate();
        shadowOf(c.get().getMainLooper()).idle();
        assertTrue(c.get().getSupportFragmentManager().findFragmentByTag("main") != null);
    }

    /** The older main screen, turned to the radio page with the given bottom tab. */
    private static ActivityController<MainActivity> onRadioPage(int bottomIndex) {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.newIntent(new Intent().putExtra("bottom_index", bottomIndex));
        shadowOf(c.get().getMainLooper()).idle();
        assertTrue(c.get().getSupportFragmentManager().findFragmentByTag("radio_main") instanceof BingRadioMainFragment);
        return c;
    }
}
