/*
 * Caches each path's sound pool id so a path is loaded once, then plays it at the shared effects
 * volume.
 */
package com.meltavel.catchfish;

import java.util.HashMap;

/**
 * Plays the game's sound effects, by file path, through NativeInterface.sound_pool.
 */
public class SoundManager {
	private HashMap<String, Integer> effects = new HashMap<String, Integer>();
	private float effects_volume = 1.0f;

	/**
	 * Loads only on the first request for a path; later calls return the cached id.
	 */
	public int preloadEffect(String path){
		Integer sound_id = effects.get(path);
		if(sound_id == null){
			sound_id = NativeInterface.sound_pool.load(path, 1);
			effects.put(path, sound_id);
		}
		return sound_id;
	}

	public void playEffect(String path, int priority, boolean loop){
		// A loop count of -1 repeats until stopped and 0 plays once; both channels use
		// effects_volume.
		NativeInterface.sound_pool.play(preloadEffect(path), effects_volume, effects_volume, priority, loop ? -1 : 0, 1.0f);
	}

	public float getEffectsVolume(){
		return effects_volume;
	}

	public void setEffectsVolume(float volume){
		effects_volume = volume;
	}
}
