package com.cw.gamebox.listener;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shared mute state of the video players: {@link #silent} for players in lists, a separate one
 * for the player on a detail page. Players register to hear when either changes.
 */
public class VolumeManager {

    public interface VolumeChangeListener {
        void onVolumeChanged(int volume, int maxVolume);

        void onListSilentChanged(boolean isSilent);

        void onDetailSilentChanged(boolean isSilent);
    }

    /** Whether list players play without sound. */
    public static boolean silent = true;

    /** Whether the detail page player plays without sound. */
    public static boolean detailSilent = false;

    private static final List<VolumeChangeListener> LISTENERS = new CopyOnWriteArrayList<VolumeChangeListener>();

    public static void addListener(VolumeChangeListener listener) {
        if (!LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    public static void removeListener(VolumeChangeListener listener) {
        LISTENERS.remove(listener);
    }

    public static void setSilent(Context context, boolean isSilent) {
        silent = isSilent;
        for (VolumeChangeListener listener : LISTENERS) {
            listener.onListSilentChanged(isSilent);
        }
    }

    public static void setDetailSilent(Context context, boolean isSilent) {
        detailSilent = isSilent;
        for (VolumeChangeListener listener : LISTENERS) {
            listener.onDetailSilentChanged(isSilent);
        }
    }
}
