// Stand-in for the HeavenTao audio library's decoder (HeavenTao.Audio.SpeexDecoder). Not Speex: the
// stand-in codec is G.711 mu-law, one byte per 16-bit sample (a 160-byte frame = 20 ms at 8 kHz).
// The sending side's encoder stand-in must use the same codec.
package HeavenTao.Audio;

public class SpeexDecoder {
    public int Init(int sampleRate) {
        return 0;
    }

    public int Decode(byte[] in, int len, short[] out) {
        int n = Math.min(len, Math.min(in.length, out.length));
        for (int i = 0; i < n; i++) {
            int u = ~in[i] & 0xFF;
            int t = (((u & 0x0F) << 3) + 0x84) << ((u & 0x70) >> 4);
            out[i] = (short) ((u & 0x80) != 0 ? 0x84 - t : t - 0x84);
        }
        return 0;
    }

    public void Destory() {
    }
}
