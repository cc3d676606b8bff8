/*
 * Starts the Capacitor activity with a route processor that serves placeholder pages for missing
 * dynamic routes, then gives it the built bridge.
 */
package com.bramelor.app;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

    private BundleRouteProcessor routeProcessor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        routeProcessor = new BundleRouteProcessor(getAssets());
        bridgeBuilder.setRouteProcessor(routeProcessor);
        // The processor is registered before super.onCreate, which builds the bridge from
        // bridgeBuilder; the bridge is passed in afterwards so that empty base paths can use its
        // server base path.
        super.onCreate(savedInstanceState);
        routeProcessor.setBridge(getBridge());
    }
}
