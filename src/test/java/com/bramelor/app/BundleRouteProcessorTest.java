/*
 * Unit tests for placeholderPath, which puts "_" in place of the dynamic segment after a known
 * prefix and returns null when a path needs no rewrite.
 */
package com.bramelor.app;

import static com.bramelor.app.BundleRouteProcessor.placeholderPath;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class BundleRouteProcessorTest {

    @Test
    public void onlyTheDynamicSegmentIsReplaced() {
        assertEquals("/admin/clients/_/meetings/", placeholderPath("/admin/clients/abc/meetings/"));
        // Only the text before the first dot is swapped, so "a.b.json" keeps ".b.json".
        assertEquals("/admin/clients/_.b.json", placeholderPath("/admin/clients/a.b.json"));
    }

    @Test
    public void aPrefixMatchesOnlyWithAllItsSegments() {
        assertEquals("/commercial/invoices/_/index.html", placeholderPath("/commercial/invoices/9/index.html"));
        assertEquals("/invoices/_/index.html", placeholderPath("/invoices/9/index.html"));
        // Both segments of "/commercial/invoices/" must be present; a lone "commercial" or another
        // parent yields null.
        assertNull(placeholderPath("/commercial/9/index.html"));
        assertNull(placeholderPath("/field/invoices/9/index.html"));
    }

    @Test
    public void pathsWithoutADynamicSegmentAreNotRewritten() {
        assertNull(placeholderPath("/admin/clients/"));
        assertNull(placeholderPath("/admin/clients/_/index.html"));
        assertNull(placeholderPath("/about/index.html"));
    }
}
