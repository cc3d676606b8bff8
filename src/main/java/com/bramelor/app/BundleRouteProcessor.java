package com.bramelor.app;

import android.content.res.AssetManager;

import com.getcapacitor.Bridge;
import com.getcapacitor.ProcessedRoute;
import com.getcapacitor.RouteProcessor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Serves bundled pages for dynamic routes: a path such as /admin/clients/{id}/ that has no
 * file of its own is served from the placeholder page /admin/clients/_/ instead.
 *
 * The path is served as requested when it exists; it is only rewritten when the requested
 * file is missing and the placeholder file exists.
 */
public class BundleRouteProcessor implements RouteProcessor {

    private static final String ASSET_ROOT = "public";

    /**
     * Static path segments that precede a dynamic segment. All segments of a prefix must
     * match in order for the following segment to be replaced.
     */
    private static final String[][] DYNAMIC_PREFIXES = {
        { "admin", "clients" },               // /admin/clients/:id/
        { "admin", "doctors" },               // /admin/doctors/:id/
        { "admin", "users" },                 // /admin/users/:id/
        { "admin", "vouchers" },              // /admin/vouchers/:id/
        { "field", "collections" },           // /field/collections/:id/
        { "commercial", "invoices" },         // /commercial/invoices/:id/
        { "invoices" },                       // /invoices/:id/
        { "meetings" }                        // /meetings/:id/
    };

    private final AssetManager assets;
    private Bridge bridge;

    public BundleRouteProcessor(AssetManager assets) {
        this.assets = assets;
    }

    public void setBridge(Bridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public ProcessedRoute process(String basePath, String pathAndQuery) {
        String base = currentBase(basePath);
        // A base without a leading slash is treated as a path inside the APK assets; an absolute
        // base is checked on the filesystem instead.
        boolean asset = !base.startsWith("/");
        // A directory route such as /admin/clients/abc/ is served as its index.html.
        if (pathAndQuery.endsWith("/")) pathAndQuery += "index.html";

        // The placeholder is only tried when the requested file is missing, so real pages always
        // win.
        if (!exists(base, pathAndQuery, asset)) {
            String fallback = placeholderPath(pathAndQuery);
            if (fallback != null && exists(base, fallback, asset)) {
                pathAndQuery = fallback;
            }
        }

        ProcessedRoute route = new ProcessedRoute();
        route.setAsset(asset);
        // The returned path already includes the base.
        route.setIgnoreAssetPath(true);
        route.setPath(base + pathAndQuery);
        return route;
    }

    private String currentBase(String basePath) {
        // Before setBridge is called, the bridge is null, so an empty basePath falls back to
        // ASSET_ROOT.
        String base = (basePath == null || basePath.isEmpty()) && bridge != null
            ? bridge.getServerBasePath()
            : basePath;
        if (base == null || base.isEmpty()) {
            base = ASSET_ROOT;
        }
        // The trailing slash is stripped because pathAndQuery starts with "/"; otherwise "public/"
        // + "/x" would give "public//x".
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    private boolean exists(String base, String pathAndQuery, boolean asset) {
        String full = base + pathAndQuery;
        if (!asset) {
            return new File(full).isFile();
        }
        try {
            InputStream stream = assets.open(full);
            // The stream is opened only to probe existence; a missing asset throws IOException.
            if (stream != null) stream.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Rewrites the dynamic segment that follows a known static prefix to the "_" placeholder:
     *   /admin/clients/abc-123/meetings/  ->  /admin/clients/_/meetings/
     *   /admin/clients/abc-123.json       ->  /admin/clients/_.json
     * Returns null when the path does not match a known dynamic page shape.
     */
    static String placeholderPath(String pathAndQuery) {
        if (pathAndQuery == null) return null;
        // A limit of -1 keeps trailing empty strings, so a trailing slash survives the join.
        String[] parts = pathAndQuery.split("/", -1);
        for (String[] prefix : DYNAMIC_PREFIXES) {
            // parts[0] is the empty text before the leading slash. For /admin/clients/abc/, the
            // segment to replace is parts[3].
            int index = prefix.length + 1;
            if (parts.length <= index) continue;
            boolean match = true;
            for (int i = 0; i < prefix.length; i++) {
                if (!prefix[i].equals(parts[i + 1])) {
                    match = false;
                    break;
                }
            }
            if (!match) continue;

            String segment = parts[index];
            // An empty segment (the list page) or one already starting with "_" is left
            // unrewritten.
            if (segment.isEmpty() || segment.startsWith("_")) return null;
            int dot = segment.indexOf('.');
            // The text from the first dot onward is kept, so "a.b.json" becomes "_.b.json".
            parts[index] = dot >= 0 ? "_" + segment.substring(dot) : "_";
            return String.join("/", parts);
        }
        return null;
    }
}
