/*
 * Built through Builder, a route turns its page into the link's host part and its parameters into
 * query pairs, in the order they were added.
 */
package com.ralvodor.router;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A link to one of the app's own pages: exampleapp://page?key=value, e.g.
 * exampleapp://storydetail?id=5.
 */
public class Route {

    public static final String SCHEME = "exampleapp";

    private final String page;
    private final Map<String, String> params;

    private Route(String page, Map<String, String> params) {
        this.page = page;
        this.params = params;
    }

    public String toUri() {
        Uri.Builder builder = new Uri.Builder().scheme(SCHEME).authority(page);
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.appendQueryParameter(e.getKey(), e.getValue());
        }
        return builder.build().toString();
    }

    @Override
    public String toString() {
        return toUri();
    }

    public static class Builder {

        private String page;
        private final Map<String, String> params = new LinkedHashMap<>();

        public Builder page(String page) {
            this.page = page;
            return this;
        }

        public Builder param(String key, String value) {
            // Repeating a key replaces its value but keeps its first position.
            params.put(key, value);
            return this;
        }

        public Route build() {
            // The route shares this builder's map, so later param calls on the same builder also
            // change routes already built.
            return new Route(page, params);
        }
    }
}
