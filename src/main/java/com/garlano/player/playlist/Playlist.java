package com.garlano.player.playlist;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries read from a playlist file, in file order.
 */
public class Playlist {
    private final List<PlaylistEntry> entries = new ArrayList<>();

    public void addEntry(PlaylistEntry entry) {
        entries.add(entry);
    }

    public List<PlaylistEntry> getPlaylistEntries() {
        return entries;
    }
}
