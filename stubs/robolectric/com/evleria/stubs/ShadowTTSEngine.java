/*
 * Stand-in for the native speech synthesis library libtts2 / libtts2_u (class com.evleria.tts.TTSEngine):
 * gen writes <desdir>/<number>.wav, a valid silent PCM WAV whose length follows the text (about 0.15 s a
 * character), so MediaPlayer can play it for that long; each text is kept, in order, in spoken().
 */
package com.evleria.stubs;

import com.evleria.tts.TTSEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

@Implements(TTSEngine.class)
public class ShadowTTSEngine {
	private static final int RATE = 8000;
	private static final int MS_PER_CHAR = 150;
	private static String desDir;
	private static final List<String> texts = new ArrayList<String>();

	/** The texts synthesized so far, oldest first. */
	public static synchronized List<String> spoken() {
		return new ArrayList<String>(texts);
	}

	public static synchronized void clearSpoken() {
		texts.clear();
	}

	@Implementation
	protected static void setsrcdir(String dir) {
	}

	@Implementation
	protected static void setdesdir(String dir) {
		desDir = dir;
	}

	@Implementation
	protected static void setParam(int id, int value) {
	}

	@Implementation
	protected static void clean() {
	}

	@Implementation
	protected static int gen(String text, int fileNo) {
		if (desDir == null) {
			return 0;
		}
		int ms = 200 + MS_PER_CHAR * text.length();
		int samples = RATE * ms / 1000;
		ByteBuffer b = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + samples).put("WAVE".getBytes());
		b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE)
				.putShort((short) 1).putShort((short) 8);
		b.put("data".getBytes()).putInt(samples);
		while (b.hasRemaining()) {
			b.put((byte) 0x80);
		}
		File f = new File(desDir, fileNo + ".wav");
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(b.array());
		} catch (IOException e) {
			return 0;
		}
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
		synchronized (ShadowTTSEngine.class) {
			texts.add(text);
		}
		System.out.println("TTS: " + text);
		return 1;
	}
}
