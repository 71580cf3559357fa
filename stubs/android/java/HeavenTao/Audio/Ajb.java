// Stand-in for the HeavenTao audio library's adaptive jitter buffer (HeavenTao.Audio.Ajb), in plain
// Java: received frames are queued in timestamp order and taken out oldest first. Java cannot
// change the caller's Integer length, so an empty buffer waits one 20 ms frame and then hands out
// a frame of silence (G.711 mu-law 0xFF, see SpeexDecoder).
package HeavenTao.Audio;

import java.util.Arrays;
import java.util.TreeMap;

public class Ajb {
    private static final int MAX_FRAMES = 50;
    private final TreeMap<Long, byte[]> frames = new TreeMap<>();

    public int Init(int sampleRate, int frameSize, int notActiveIsContinuePut) {
        frames.clear();
        return 0;
    }

    public synchronized int PutByteAudioData(byte[] data, int len, long timestamp) {
        frames.put(timestamp, Arrays.copyOf(data, len));
        while (frames.size() > MAX_FRAMES) {
            frames.pollFirstEntry();
        }
        return 0;
    }

    public int GetByteAudioData(byte[] out, Integer outLen) {
        byte[] frame;
        synchronized (this) {
            frame = frames.isEmpty() ? null : frames.pollFirstEntry().getValue();
        }
        if (frame == null) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            Arrays.fill(out, (byte) 0xFF);
            return 0;
        }
        int n = Math.min(frame.length, out.length);
        System.arraycopy(frame, 0, out, 0, n);
        Arrays.fill(out, n, out.length, (byte) 0xFF);
        return 0;
    }
}
