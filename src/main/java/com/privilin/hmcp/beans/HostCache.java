/*
 * Rewrites a URL so that its host name is replaced by a resolved IP address. The DNS lookup
 * happens once, during construction, and the result is kept in url.
 */
package com.privilin.hmcp.beans;

import android.net.Uri;
import android.text.TextUtils;

import com.privilin.hmcp.business.HostCacheManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Pattern;

/**
 * @Des 缓存解析到本地的Host
 */
public class HostCache {

    private String url;

    /**
     * Resolves at once through InetAddress, which blocks on the network, so on Android this must
     * not run on the main thread.
     */
    public HostCache(String url) {
        this.url = url;
        Uri uri = Uri.parse(url);
        parse(uri);
    }

    public String getUrl() {
        return url;
    }

    private void parse(Uri uri) {
        String oldHost = uri.getHost();
        //将域名替换为解析到的IP
        if (!TextUtils.isEmpty(oldHost) && !HostCacheManager.getInstance().ipCheck(oldHost)) {
            InetAddress inetAddress = parseHost(oldHost);
            if (inetAddress != null) {
                String sIp = inetAddress.getHostAddress();

                // Pattern.quote makes the dots in the host match literally, and only the first
                // occurrence of the host text is swapped; a path that repeats the host name keeps
                // its second copy.
                if (!TextUtils.isEmpty(sIp) && HostCacheManager.getInstance().ipCheck(sIp))
                    url = url.replaceFirst(Pattern.quote(oldHost), sIp);
            }
        }
    }

    private InetAddress parseHost(String host) {
        InetAddress inetAddress = null;
        try {
            InetAddress[] addresses = InetAddress.getAllByName(host);
            if (null != addresses && addresses.length > 0) {
                if (addresses.length == 1) {
                    inetAddress = addresses[0];
                } else {
                    // Math.random() is always below 1, so the index stays in range: with 3
                    // addresses, a random value of 0.7 gives index 2.
                    int index = (int) (Math.random() * addresses.length);
                    inetAddress = addresses[index];
                }
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        return inetAddress;
    }
}
