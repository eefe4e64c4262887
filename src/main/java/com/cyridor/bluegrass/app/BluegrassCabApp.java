/*
 * Application subclass that sets the API server host before the base application's onCreate runs.
 */
package com.cyridor.bluegrass.app;

import com.cyridor.api.ServerConfig;
import com.cyridor.app.base.CyriDorAppBase;

public class BluegrassCabApp extends CyriDorAppBase {

    @Override
    public void onCreate() {
        // Set the server host.
        ServerConfig.setHost("server.dispatch.example");
        super.onCreate();
    }
}
