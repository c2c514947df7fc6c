/* Stand-in for com.danikula:videocache (not served): the type PromoteSDK.getProxy() names; no caching proxy, the URL is returned unchanged. */
package com.danikula.videocache;

/**
 * The library builds this class from a Context or its Builder; this stub has only the implicit
 * no-argument constructor.
 */
public class HttpProxyCacheServer {
    public String getProxyUrl(String url) {
        return url;
    }
}
