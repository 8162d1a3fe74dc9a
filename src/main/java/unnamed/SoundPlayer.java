/*
 * Plays one MIDI track at a time: play closes any previous player, records the track and loop
 * count, and unless muted builds, realizes and starts a new player at the stored volume.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays /music/<track>.mid through MMAPI; while muted a track is only remembered. A failure to
 * play is caught and leaves the game silent.
 */
public final class SoundPlayer {
    public int currentTrack = -1;
    public int currentLoop = -1;
    private Player player;
    private boolean muted = false;
    private int level = 90;

    public final void play(int track, int loop) {
        // Closing first keeps at most one player; the track and loop stay recorded even when muted
        // or when creation fails.
        stop();
        currentTrack = track;
        currentLoop = loop;
        if (muted) {
            return;
        }
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(new StringBuffer().append("/music/").append(track).append(".mid").toString()), "audio/midi");
            player.realize();
            player.setLoopCount(loop);
            // Comes after realize because the volume control is looked up on the player.
            setVolume(level);
            player.start();
        } catch (Exception e) {
            player = null;
        }
    }

    /**
     * Halts playback but keeps the player, unlike stop, which closes and drops it.
     */
    public final void pause() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception e) {
        }
    }

    public final void stop() {
        if (player != null) {
            player.close();
            player = null;
        }
    }

    /** 0 to 100. */
    public final void setVolume(int level) {
        // Kept even with no player, so the next play applies it.
        this.level = level;
        if (player != null) {
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(level);
            }
        }
    }

    public final boolean isMuted() {
        return muted;
    }

    /**
     * Only the flag changes; a playing track goes on until the next play call.
     */
    public final void setMuted(boolean muted) {
        this.muted = muted;
    }
}
