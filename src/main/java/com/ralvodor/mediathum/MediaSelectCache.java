/*
 * Keeps picked paths in one static list shared by the whole process; clear empties it for every
 * caller.
 */
package com.ralvodor.mediathum;

import java.util.ArrayList;
import java.util.List;

/**
 * The media picked for the publish in progress.
 */
public class MediaSelectCache {
    private static final List<String> selectedPaths = new ArrayList<>();

    public static void clear() {
        selectedPaths.clear();
    }
}
