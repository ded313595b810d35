/*
 * STAND-IN, not part of GameStats: a fake microphone and speaker for Java Sound.
 * Registered through META-INF/services/javax.sound.sampled.spi.MixerProvider, so it is active only while the
 * stubs jar is on the class path. It offers one mixer with
 * - a capture line (TargetDataLine) that delivers the PCM of the WAV file named by -Dstub.mic.wav (converted to
 *   the format the line is opened with), then silence; each open starts the file again;
 * - a playback line (SourceDataLine) that appends what is played to the WAV file named by -Dstub.speaker.wav
 *   (header rewritten on every write, so the file is always valid).
 * Both lines run in real time like a device; -Dstub.audio.realtime=false makes them run as fast as possible.
 * Only what JLayer's JavaSoundAudioDevice and util.ai.OpenAISTT call is implemented; everything else returns
 * 0 / false / empty / null.
 */
package stubs.audio;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class WavMixerProvider extends MixerProvider {
    static final Mixer.Info INFO = new Mixer.Info("GameStats WAV stand-in", "stubs",
            "mic: -Dstub.mic.wav, speaker: -Dstub.speaker.wav", "1.0") { };
    private static final Mixer MIXER = proxy(Mixer.class, WavMixerProvider::mixerCall);
    private static final boolean REALTIME = !"false".equals(System.getProperty("stub.audio.realtime"));

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] { INFO };
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info == null || info == INFO) return MIXER;
        throw new IllegalArgumentException("not a mixer of this provider: " + info);
    }

    private static Object mixerCall(Object self, Method m, Object[] a) throws Exception {
        switch (m.getName()) {
            case "getMixerInfo": return INFO;
            case "getLineInfo": return new Line.Info(Mixer.class);
            case "isLineSupported": return supported((Line.Info) a[0]);
            case "getMaxLines": return AudioSystem.NOT_SPECIFIED;
            case "getSourceLineInfo":
                return a == null || supported((Line.Info) a[0]) ? new Line.Info[] { new Line.Info(SourceDataLine.class) } : new Line.Info[0];
            case "getTargetLineInfo":
                return a == null || supported((Line.Info) a[0]) ? new Line.Info[] { new Line.Info(TargetDataLine.class) } : new Line.Info[0];
            case "getLine": {
                Line.Info info = (Line.Info) a[0];
                if (!supported(info)) throw new IllegalArgumentException("stand-in mixer does not support " + info);
                return isMic(info) ? proxy(TargetDataLine.class, new Mic(info)) : proxy(SourceDataLine.class, new Speaker(info));
            }
            default: return common(self, m, a);
        }
    }

    static boolean isMic(Line.Info info) {
        return info.getLineClass() == TargetDataLine.class;
    }

    /** Source lines take any PCM format; the capture line only formats the microphone WAV converts to. */
    static boolean supported(Line.Info info) {
        boolean mic = isMic(info);
        if (!mic && !info.getLineClass().isAssignableFrom(SourceDataLine.class)) return false;
        AudioFormat[] formats = info instanceof DataLine.Info ? ((DataLine.Info) info).getFormats() : new AudioFormat[0];
        if (formats.length == 0) return true;
        for (AudioFormat f : formats) {
            if (mic ? Mic.canDeliver(f) : isPcm(f)) return true;
        }
        return false;
    }

    static boolean isPcm(AudioFormat f) {
        return AudioFormat.Encoding.PCM_SIGNED.equals(f.getEncoding()) || AudioFormat.Encoding.PCM_UNSIGNED.equals(f.getEncoding());
    }

    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type, InvocationHandler h) {
        return (T) Proxy.newProxyInstance(WavMixerProvider.class.getClassLoader(), new Class<?>[] { type }, h);
    }

    /** Object methods, listeners, controls and anything else: harmless defaults. */
    static Object common(Object self, Method m, Object[] a) {
        switch (m.getName()) {
            case "toString": return "stub " + m.getDeclaringClass().getSimpleName() + " (" + INFO.getName() + ")";
            case "hashCode": return System.identityHashCode(self);
            case "equals": return self == a[0];
            default:
                Class<?> r = m.getReturnType();
                if (r == boolean.class) return false;
                if (r == int.class) return 0;
                if (r == long.class) return 0L;
                if (r == float.class) return 0f;
                if (r.isArray()) return Array.newInstance(r.getComponentType(), 0);
                // This default also answers getControl, which gives null here. Java Sound's
                // Line.getControl throws IllegalArgumentException for a control type that is not
                // supported.
                return null;
        }
    }

    /** State and methods shared by both lines. */
    abstract static class LineBase implements InvocationHandler {
        final Line.Info requested;
        AudioFormat format;
        int bufferSize;
        boolean open, running;
        long bytes, startNanos;

        LineBase(Line.Info requested) {
            this.requested = requested;
        }

        abstract void opened() throws Exception;

        abstract Object call(String name, Object[] a) throws Exception;

        @Override
        public Object invoke(Object self, Method m, Object[] a) throws Throwable {
            switch (m.getName()) {
                case "open":
                    if (open) return null;
                    format = a != null && a.length > 0 ? (AudioFormat) a[0] : defaultFormat();
                    int second = Math.round(format.getFrameRate()) * format.getFrameSize();
                    bufferSize = a != null && a.length > 1 ? (Integer) a[1] : second / 2;
                    bufferSize = Math.max(format.getFrameSize(), bufferSize - bufferSize % format.getFrameSize());
                    bytes = 0;
                    startNanos = System.nanoTime();
                    opened();
                    open = true;
                    return null;
                case "start": running = true; return null;
                case "stop": running = false; return null;
                case "isOpen": return open;
                case "isRunning": case "isActive": return running;
                case "getFormat": return format;
                case "getBufferSize": return bufferSize;
                // A real DataLine reports the bytes it can deliver or accept right now. Here both
                // lines always report the whole buffer size, whatever has been read or written.
                case "available": return bufferSize;
                case "getLineInfo": return requested;
                case "getFramePosition": return (int) frames();
                case "getLongFramePosition": return frames();
                case "getMicrosecondPosition": return format == null ? 0L : (long) (frames() * 1_000_000L / format.getFrameRate());
                default:
                    Object r = call(m.getName(), a);
                    return r != this ? r : common(self, m, a);
            }
        }

        AudioFormat defaultFormat() {
            AudioFormat[] f = requested instanceof DataLine.Info ? ((DataLine.Info) requested).getFormats() : new AudioFormat[0];
            return f.length > 0 && f[0].getSampleRate() > 0 ? f[0] : new AudioFormat(44100, 16, 1, true, false);
        }

        long frames() {
            return format == null ? 0 : bytes / format.getFrameSize();
        }

        /** Blocks until the device would have passed the given byte count (no-op unless real time). */
        void waitUntil(long byteCount) throws InterruptedException {
            if (!REALTIME || byteCount <= 0) return;
            long due = startNanos + (long) (byteCount / format.getFrameSize() * 1e9 / format.getFrameRate());
            long ms = (due - System.nanoTime()) / 1_000_000L;
            if (ms > 0) Thread.sleep(ms);
        }
    }

    /** Capture line: the microphone WAV, then silence. */
    static class Mic extends LineBase {
        AudioInputStream in;

        Mic(Line.Info info) {
            super(info);
        }

        static File file() {
            String p = System.getProperty("stub.mic.wav");
            return p == null || p.isBlank() ? null : new File(p);
        }

        static boolean canDeliver(AudioFormat f) {
            if (!AudioFormat.Encoding.PCM_SIGNED.equals(f.getEncoding())) return false;
            File wav = file();
            if (wav == null || !wav.isFile()) return true; // silence only
            try {
                return AudioSystem.isConversionSupported(f, AudioSystem.getAudioFileFormat(wav).getFormat());
            } catch (Exception e) {
                return true; // unreadable file: silence, warned on open
            }
        }

        @Override
        void opened() {
            File wav = file();
            in = null;
            if (wav != null) {
                try {
                    in = AudioSystem.getAudioInputStream(format, AudioSystem.getAudioInputStream(wav));
                } catch (Exception e) {
                    System.err.println("[stub audio] microphone WAV " + wav + " unusable (" + e + "), delivering silence");
                }
            }
            System.err.println("[stub audio] microphone opened: " + format + ", source " + (in != null ? wav : "silence"));
        }

        @Override
        Object call(String name, Object[] a) throws Exception {
            switch (name) {
                case "read": {
                    byte[] b = (byte[]) a[0];
                    int off = (Integer) a[1], len = (Integer) a[2];
                    // A length that is not a whole number of frames is cut down to the last full
                    // frame here. Java Sound's TargetDataLine.read throws IllegalArgumentException
                    // in that case instead. With 2-byte frames, a request for 7 bytes reads 6.
                    len -= len % format.getFrameSize();
                    int n = 0;
                    while (in != null && n < len) {
                        int r = in.read(b, off + n, len - n);
                        if (r < 0) { in.close(); in = null; } else n += r;
                    }
                    Arrays.fill(b, off + n, off + len, (byte) 0); // silence (signed PCM)
                    bytes += len;
                    waitUntil(bytes);
                    return len;
                }
                case "close":
                    if (in != null) in.close();
                    in = null;
                    open = running = false;
                    return null;
                case "drain": case "flush": return null;
                default: return this;
            }
        }
    }

    /** Playback line: appends to the speaker WAV. */
    static class Speaker extends LineBase {
        private static final Object FILE_LOCK = new Object();

        Speaker(Line.Info info) {
            super(info);
        }

        @Override
        void opened() {
            if (!isPcm(format)) throw new IllegalArgumentException("stand-in speaker plays PCM only, not " + format);
            System.err.println("[stub audio] speaker opened: " + format + ", writing to "
                    + System.getProperty("stub.speaker.wav", "nowhere (stub.speaker.wav not set)"));
        }

        @Override
        Object call(String name, Object[] a) throws Exception {
            switch (name) {
                case "write": {
                    byte[] b = (byte[]) a[0];
                    int off = (Integer) a[1], len = (Integer) a[2];
                    // As with the capture line, a partial trailing frame is dropped here.
                    // SourceDataLine.write in Java Sound throws IllegalArgumentException for such
                    // a length instead.
                    len -= len % format.getFrameSize();
                    String p = System.getProperty("stub.speaker.wav");
                    if (p != null && !p.isBlank() && len > 0) append(new File(p), format, Arrays.copyOfRange(b, off, off + len));
                    bytes += len;
                    waitUntil(bytes - bufferSize); // a device blocks only when its buffer is full
                    return len;
                }
                case "drain": waitUntil(bytes); return null;
                case "close": open = running = false; return null;
                case "flush": return null;
                default: return this;
            }
        }

        /** Appends PCM to a WAV written by this class (a foreign or broken file is started anew). */
        static void append(File f, AudioFormat lineFormat, byte[] data) throws IOException {
            synchronized (FILE_LOCK) {
                try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
                    AudioFormat fileFormat = null;
                    if (raf.length() >= 44) {
                        byte[] h = new byte[44];
                        raf.readFully(h);
                        ByteBuffer bb = ByteBuffer.wrap(h).order(ByteOrder.LITTLE_ENDIAN);
                        if (new String(h, 0, 4).equals("RIFF") && new String(h, 36, 4).equals("data") && bb.getShort(20) == 1) {
                            int bits = bb.getShort(34);
                            fileFormat = new AudioFormat(bb.getInt(24), bits, bb.getShort(22), bits > 8, false);
                        }
                    }
                    if (fileFormat == null) {
                        int bits = lineFormat.getSampleSizeInBits();
                        fileFormat = new AudioFormat(lineFormat.getSampleRate(), bits, lineFormat.getChannels(), bits > 8, false);
                        raf.setLength(0);
                        raf.write(header(fileFormat));
                    }
                    if (!lineFormat.matches(fileFormat)) {
                        AudioInputStream src = new AudioInputStream(new ByteArrayInputStream(data), lineFormat, data.length / lineFormat.getFrameSize());
                        data = AudioSystem.getAudioInputStream(fileFormat, src).readAllBytes();
                    }
                    raf.seek(raf.length());
                    raf.write(data);
                    long dataLen = raf.length() - 44;
                    raf.seek(4);
                    raf.write(le32(36 + dataLen));
                    raf.seek(40);
                    raf.write(le32(dataLen));
                }
            }
        }

        static byte[] le32(long v) {
            return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((int) v).array();
        }

        static byte[] header(AudioFormat f) {
            ByteBuffer bb = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            bb.put("RIFF".getBytes()).putInt(36).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                    .putShort((short) 1).putShort((short) f.getChannels()).putInt((int) f.getSampleRate())
                    .putInt((int) f.getSampleRate() * f.getFrameSize()).putShort((short) f.getFrameSize())
                    .putShort((short) f.getSampleSizeInBits()).put("data".getBytes()).putInt(0);
            return bb.array();
        }
    }
}
