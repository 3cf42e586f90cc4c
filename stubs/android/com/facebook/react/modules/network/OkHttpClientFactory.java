// Stand-in for React Native's com.facebook.react.modules.network.OkHttpClientFactory (JS engine/renderer not available on the JVM).
package com.facebook.react.modules.network;

import okhttp3.OkHttpClient;

/** Lets the app decide how RN's networking client is built. */
public interface OkHttpClientFactory {
    OkHttpClient createNewNetworkModuleClient();
}
