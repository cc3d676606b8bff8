/*
 * Robolectric tests that start MainActivity and fetch pages through its bridge's local server.
 * They check that a URL with a varying dynamic segment is answered with the page stored under "_",
 * first from bundled assets and then from a folder on the test machine. A shadow service worker
 * controller lets the activity be set up, and a WebView package is registered before each launch.
 */
package com.bramelor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowServiceWorkerController.class)
public class MainActivityTest {

    /** Robolectric has no WebView provider: the framework's getInstance throws. */
    @Implements(ServiceWorkerController.class)
    public static class ShadowServiceWorkerController {
        @Implementation
        protected static ServiceWorkerController getInstance() {
            // Hands back a do-nothing controller: it has no service worker settings and drops any
            // client it is given.
            return new ServiceWorkerController() {
                @Override
                public ServiceWorkerWebSettings getServiceWorkerWebSettings() {
                    return null;
                }

                @Override
                public void setServiceWorkerClient(ServiceWorkerClient client) {}
            };
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainActivity activity;

    @Before
    public void launch() {
        // Registers an installed WebView package with the shadow before setup, so a lookup of the
        // current WebView during launch finds a name and version.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "130.0.0.0";
        ShadowWebView.setCurrentWebViewPackage(webView);
        // setup() runs create, start and resume, so the bridge and its local server exist when a
        // test runs.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The body that the bridge's local server answers for a GET of url. */
    private String get(String url) throws IOException {
        // Only the URL and method matter here; the request acts as a plain main-frame GET with no
        // headers.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        WebResourceResponse response = activity.getBridge().getLocalServer().shouldInterceptRequest(request);
        // The whole response stream is read and decoded as UTF-8, so tests compare exact text.
        return new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void startPageIsTheBundledIndex() throws IOException {
        assertTrue(get("https://localhost/").contains("<body>Bramelor</body>"));
    }

    @Test
    public void dynamicPagesAreServedFromTheBundle() throws IOException {
        assertEquals("client _", get("https://localhost/admin/clients/abc-123/index.html"));
        assertEquals("{\"meeting\":\"_\"}", get("https://localhost/meetings/42.json"));
        // A real "new" page is served as is rather than mapped to the placeholder page.
        assertEquals("client new", get("https://localhost/admin/clients/new/index.html"));
        // A path with no matching page comes back with an empty body.
        assertEquals("", get("https://localhost/admin/users/5/index.html"));
        // Called directly, the processor maps the client path to the placeholder page under the
        // assets' public folder.
        assertEquals("public/admin/clients/_/index.html",
            new BundleRouteProcessor(activity.getAssets()).process("", "/admin/clients/abc-123/").getPath());
    }

    @Test
    public void dynamicPagesAreServedFromAFolderOnTheDevice() throws IOException {
        write("admin/doctors/_/index.html", "doctor _");
        write("admin/doctors/new/index.html", "doctor new");
        // Pointing the server at the temporary folder makes the pages written above the source
        // instead of the bundle.
        activity.getBridge().setServerBasePath(folder.getRoot().getPath());
        assertEquals("doctor _", get("https://localhost/admin/doctors/7/index.html"));
        assertEquals("doctor new", get("https://localhost/admin/doctors/new/index.html"));
        assertEquals("", get("https://localhost/admin/users/5/index.html"));
    }

    private void write(String path, String text) throws IOException {
        File file = new File(folder.getRoot(), path);
        // Creates the nested folders the page path needs before writing.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }
}
