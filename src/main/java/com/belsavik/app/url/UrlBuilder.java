package com.belsavik.app.url;

import java.util.Enumeration;
import java.util.Hashtable;

public final class UrlBuilder {

    private String scheme = null;
    private String path = null;
    private Hashtable params = new Hashtable();

    public UrlBuilder() {
    }

    public UrlBuilder(String scheme) {
        setScheme(scheme);
    }

    /**
     * Returns an empty string and prints an error when no scheme is set. Pairs with an empty key
     * or value are left out.
     */
    public final String build() {
        String url = "";

        if (scheme == null || scheme.isEmpty()) {
            System.out.println("ERROR - need to set an application scheme value");
        } else {
            StringBuilder sb = new StringBuilder();

            sb.append(scheme);
            if (!scheme.contains("://")) {
                sb.append("://");
            }

            if (path != null) {
                sb.append(path);
            }

            // Parameters
            if (params != null && params.size() > 0) {
                // Hashtable enumeration order is unspecified, so parameter order in the URL can
                // differ from the order of addParam calls.
                Enumeration keys = params.keys();
                // "?" goes before the first pair that is written, "&" before each later one
                String separator = "?";
                while (keys.hasMoreElements()) {
                    String key = keys.nextElement().toString();
                    String value = params.get(key).toString();

                    if (key.length() > 0 && value.length() > 0) {
                        sb.append(separator + escape(key) + "=" + escape(value));
                        separator = "&";
                    }
                }
            }

            url = sb.toString();
        }

        return url;
    }

    /**
     * Resets scheme, path and parameters first. The returned map holds the query pairs plus the
     * path under "MA-ACTION". The instance keeps the pairs without it. Input with no "://" or an
     * empty scheme gives an empty map. A null url throws.
     */
    public final Hashtable parse(String url) {
        scheme = null;
        path = null;
        params = new Hashtable();
        Hashtable params = new Hashtable();

        // Check that it contains a scheme
        if (url.contains("://")) {
            String[] schemeSplit = url.split("://");

            // Check that the scheme isn't empty
            if (!schemeSplit[0].isEmpty()) {
                setScheme(schemeSplit[0]);

                // Check that there is something after the scheme
                if ((schemeSplit.length > 1) && schemeSplit[1].length() > 0) {
                    String remains = schemeSplit[1];

                    // Check for the path and/or url parameters
                    String[] pathSplit = remains.split("\\?");

                    // Check that the path is there
                    if (pathSplit[0].length() > 0) {
                        String action = pathSplit[0];
                        if (action != null && action.length() > 0) {
                            // A query pair named MA-ACTION is put later and overwrites this entry.
                            params.put("MA-ACTION", action);
                        }
                        this.path = action;
                    }

                    // Check for any url parameters
                    if (pathSplit.length > 1) {
                        String[] paramSplit = pathSplit[1].split("&");
                        for (int i = 0; i < paramSplit.length; i++) {
                            String[] keyValue = paramSplit[i].split("=");

                            // Pairs without exactly one "=" are dropped, e.g. "a", "a=b=c" and
                            // "a=" (the trailing empty piece is removed).
                            if (keyValue.length == 2) {
                                String key = unescape(keyValue[0]);
                                String value = unescape(keyValue[1]);

                                if (key != null && value != null) {
                                    params.put(key, value);
                                }
                            }
                        }
                    }
                    // A copy without MA-ACTION, so a later build() does not emit the path as a
                    // parameter.
                    this.params = new Hashtable();
                    this.params.putAll(params);
                    this.params.remove("MA-ACTION");
                }
            }
        }
        return params;
    }

    private void setScheme(String schemeUrl) {
        if (schemeUrl != null && schemeUrl.contains("://")) {
            scheme = schemeUrl.split("://")[0];
        } else {
            scheme = schemeUrl;
        }
    }

    /**
     * Also carries the caller's package name as the "ABI" parameter, which PackageHandler reads back.
     */
    public final void setScheme(String schemeUrl, String packageName) {
        setScheme(schemeUrl);
        addParam("ABI", packageName);
    }

    public final void setFrom(String from) {
        addParam("from", from);
    }

    public final void setTo(String to) {
        addParam("to", to);
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final void addParam(String key, String value) {
        if (params != null) {
            params.put(key, value);
        }
    }

    /**
     * Encodes "%" and exactly the delimiters parse splits on, e.g. "a/b=c" becomes "a%2Fb%3Dc".
     */
    private static String escape(String value) {
        return value.replace("%", "%25").replace("/", "%2F").replace("=", "%3D").replace("?", "%3F").replace("&", "%26");
    }

    /**
     * Matches only the uppercase forms that escape produces; "%25" goes last, so a decoded "%" is
     * not read again.
     */
    private static String unescape(String value) {
        return value.replace("%2F", "/").replace("%3D", "=").replace("%3F", "?").replace("%26", "&").replace("%25", "%");
    }
}
