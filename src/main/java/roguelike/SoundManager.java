/*
 * Keeps one shared cache of audio clips loaded from data/audio/ on the classpath and replays them
 * by file name. preloadSounds must run before playSound, because the map is created only there. A
 * clip that fails to load has its message printed and is left out, so later plays of that name
 * simply do nothing.
 */
package roguelike;

import java.io.BufferedInputStream;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

public class SoundManager {
    private static SoundManager sharedManager;
	private static final String dir = "data/audio/";
	private Map<String, Clip> sounds;

	public static SoundManager getSharedManager() {
		if (sharedManager == null) sharedManager = new SoundManager();
		return sharedManager;
	}

	public void preloadSounds() {
		// Building a new map means a second call reloads every clip from scratch.
		this.sounds = new HashMap<String, Clip>();
		String[] soundNames = new String[] { 
                    "move.wav",
                    "hit.wav",
                    "pick up.wav",
                    "swap.wav",
                    "fire burn.wav",
                    "fire throw.wav",
                    "spark.wav",
                    "dash.wav",
                    
                    };
		
		for (String soundName : soundNames) {
			try {
				Clip clip = AudioSystem.getClip();
				AudioInputStream soundFile = AudioSystem.getAudioInputStream(new BufferedInputStream(SoundManager.class.getResourceAsStream(dir + soundName)));
				clip.open(soundFile);
				sounds.put(soundName, clip);
			} catch(Exception exp) {
				System.err.println(exp.getMessage());
			}
		}
	}

	public void playSound(String name) {
		Clip clip = sounds.get(name);
		if (clip == null) return;
		// Stopping and rewinding first lets a sound restart from the beginning even while it is
		// still playing.
		clip.stop();
		clip.setFramePosition(0);
		clip.start();
	}
}
