/*
 * Each audio call goes to a DefaultAndroidAudio that is created on first use. The constructor
 * ignores its asset manager, and pause, resume and dispose do nothing until that first use.
 */
package barsoosayque.libgdxoboe;

import android.content.Context;
import android.content.res.AssetManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.AudioDevice;
import com.badlogic.gdx.audio.AudioRecorder;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidAudio;
import com.badlogic.gdx.backends.android.AndroidMusic;
import com.badlogic.gdx.backends.android.DefaultAndroidAudio;
import com.badlogic.gdx.files.FileHandle;

/**
 * Stand-in for libgdx-oboe's OboeAudio, which no registry here serves: it hands its work on to
 * the backend's DefaultAndroidAudio, made on first use with the application as context; pause,
 * resume and dispose do nothing before that.
 */
public class OboeAudio implements AndroidAudio {
	private DefaultAndroidAudio audio;

	public OboeAudio(AssetManager assetManager) {
	}

	private DefaultAndroidAudio audio() {
		if (audio == null) audio = new DefaultAndroidAudio((Context)Gdx.app, new AndroidApplicationConfiguration());
		return audio;
	}

	@Override
	public void pause() {
		if (audio != null) audio.pause();
	}

	@Override
	public void resume() {
		if (audio != null) audio.resume();
	}

	@Override
	public void dispose() {
		if (audio != null) audio.dispose();
	}

	@Override
	public void notifyMusicDisposed(AndroidMusic music) {
		audio().notifyMusicDisposed(music);
	}

	@Override
	public AudioDevice newAudioDevice(int samplingRate, boolean isMono) {
		return audio().newAudioDevice(samplingRate, isMono);
	}

	@Override
	public AudioRecorder newAudioRecorder(int samplingRate, boolean isMono) {
		return audio().newAudioRecorder(samplingRate, isMono);
	}

	@Override
	public Sound newSound(FileHandle fileHandle) {
		return audio().newSound(fileHandle);
	}

	@Override
	public Music newMusic(FileHandle file) {
		return audio().newMusic(file);
	}

	@Override
	public boolean switchOutputDevice(String deviceIdentifier) {
		return audio().switchOutputDevice(deviceIdentifier);
	}

	@Override
	public String[] getAvailableOutputDevices() {
		return audio().getAvailableOutputDevices();
	}
}
