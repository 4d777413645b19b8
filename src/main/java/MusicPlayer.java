/*
 * Plays one MIDI track at a time through the single shared instance returned by getInstance. play
 * either resumes the current track or closes the old Player and builds a new one from a resource;
 * stop closes the Player and drops it. currentTrack is static, and -99 means no track is loaded.
 * GameWorld.musicOn is set when play is called for a track and cleared when -1 stops playback.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MusicPlayer {

	/**
	 * 做音乐播放的类
	 */
	GameCanvas canvas = null;
	static MusicPlayer instance = null;
	static byte currentTrack = -99;
	static int volume = 10;
	Player player = null;
	VolumeControl volumeControl;



	public static MusicPlayer getInstance(GameCanvas canvas)
    {
        if(MusicPlayer.instance == null)
            MusicPlayer.instance = new MusicPlayer(canvas);
        return MusicPlayer.instance;
    }

    /**
     * Clamps the value to 0..100, so 150 becomes 100. The new level reaches the Player only on the
     * next play call.
     */
    public void setVolume(int vol)
    {
        volume = vol;
        if(volume < 0)
        {
            volume = 0;
        } else
        if(volume > 100)
        {
            volume = 100;
        }
    }

    /**
     * A musicID of -99 picks track 0 when canvas.inCity is set and track 1 otherwise. -1 stops
     * playback without closing the Player. While canvas.backPrompt is set, the track is prepared
     * but not started.
     */
    public void play(byte musicID, int loopCount)
    {
        if(musicID == -99)
        {
            musicID = 0;
            if(!canvas.inCity)
                musicID = 1;
        }
        if(musicID == -1)
        {
            if(player != null)
                try
                {
                    if(GameWorld.musicOn)
                    {
                        player.stop();
						GameWorld.musicOn = false;
                    }
                }
                catch(Exception _ex) { }
            return;
        }
		if(!GameWorld.musicOn)
        {
			GameWorld.musicOn = true;
        }
        if(currentTrack == musicID) {
			if(player != null) {
				try
				{
					volumeControl.setLevel(volume);
                    if (!canvas.backPrompt){
                        player.start();
                    }
				}
				catch(Exception _ex) { }
			}
		} else {
			stop();

			currentTrack = musicID;
			String midFile = "";
			// Only tracks 0 to 2 have files; any other ID leaves the file name empty.
			switch(currentTrack)
			{
            case 0:
				midFile = "/1.mid";
                break;
            case 1:
				midFile = "/2.mid";
                break;
            case 2:
				midFile = "/3.mid";
                break;
			}
			InputStream is = null;
			try
			{
				player = Manager.createPlayer(is = canvas.midlet.getClass().getResourceAsStream(midFile), "audio/midi");
				player.setLoopCount(loopCount);
				player.realize();
				player.prefetch();
				volumeControl = (VolumeControl)player.getControl("VolumeControl");
				volumeControl.setLevel(volume);
                if (!canvas.backPrompt){
                    player.start();
                }
				is.close();
			}
			catch(Exception _ex) {
				// currentTrack is reset so that the next play of this track rebuilds the Player
				// instead of resuming one that does not exist.
				stop();
				currentTrack = -99;
				try { if(is != null) is.close(); } catch(Exception _e) { }
			}
		}
    }

    public MusicPlayer(GameCanvas canvas)
    {
        this.canvas = canvas;
    }

    public void stop()
    {
        if(player != null)
            try
            {
                player.stop();
				player.close();
				player = null;
            }
            catch(Exception _ex) { }
    }
}
