/*
 * Provides one javax.sound mixer whose source lines play nothing: 16-bit stereo at 44100 Hz. The
 * mixer and its lines are dynamic proxies. Mixing answers mixer queries and builds a new
 * Playing-backed line on each getLine call. Playing keeps open and running flags and a frame
 * count, and sleeps in write for as long as the data would take to play. Calls not handled fall to
 * none, which returns false, 0 or NOT_SPECIFIED, an empty array, or null.
 */
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for an audio device, for the tests only: machines without a sound card have no line
 * for the phone's MIDI player. This mixer's lines take the sound and drop it, in real time.
 */
public class NullAudio extends MixerProvider
{
    /**
     * Mixer.Info's constructor is protected, so an anonymous subclass is needed to create one.
     */
    static final Mixer.Info INFO = new Mixer.Info("null audio", "tests", "drops all sound", "1") {};

    public Mixer.Info[] getMixerInfo()
    {
        return new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info)
    {
        // Each call builds a new proxy, and since equals is by identity, two mixers got this way
        // are never equal.
        return (Mixer) proxy(Mixer.class, new Mixing());
    }

    static Object proxy(Class<?> type, InvocationHandler h)
    {
        return Proxy.newProxyInstance(NullAudio.class.getClassLoader(), new Class<?>[] {type}, h);
    }

    static Object none(Method m)
    {
        Class<?> r = m.getReturnType();
        if (r == boolean.class)
            return false;
        if (r == int.class || r == long.class || r == float.class)
            return m.getName().startsWith("getMax") ? AudioSystem.NOT_SPECIFIED : 0;
        if (r.isArray())
            return java.lang.reflect.Array.newInstance(r.getComponentType(), 0);
        return null;
    }

    /**
     * The single line format offered is 44100 Hz, 16-bit, 2 channels, signed and little-endian.
     */
    static final DataLine.Info LINE =
        new DataLine.Info(SourceDataLine.class, new AudioFormat(44100, 16, 2, true, false));

    static class Mixing implements InvocationHandler
    {
        public Object invoke(Object self, Method m, Object[] a)
        {
            switch (m.getName())
            {
            case "getMixerInfo": return INFO;
            case "getLineInfo": return new Line.Info(Mixer.class);
            // A null argument list means the no-argument getSourceLineInfo(). With a Line.Info
            // argument, LINE is offered only for SourceDataLine requests.
            case "getSourceLineInfo": return a == null || ((Line.Info) a[0]).getLineClass() == SourceDataLine.class
                    ? new Line.Info[] {LINE} : new Line.Info[0];
            case "isLineSupported": return ((Line.Info) a[0]).getLineClass() == SourceDataLine.class;
            case "getLine": return proxy(SourceDataLine.class, new Playing());
            // Proxy routes hashCode and equals to the handler as well, so both are answered by
            // identity here.
            case "hashCode": return System.identityHashCode(self);
            case "equals": return self == a[0];
            default: return none(m);
            }
        }
    }

    static class Playing implements InvocationHandler
    {
        AudioFormat format = LINE.getFormats()[0];
        boolean open, running;
        long frames;

        public Object invoke(Object self, Method m, Object[] a) throws Exception
        {
            switch (m.getName())
            {
            // open with arguments takes the format from the first one, while a no-argument open
            // keeps the current format.
            case "open": if (a != null && a.length > 0) format = (AudioFormat) a[0]; open = true; return null;
            case "close": open = false; return null;
            case "isOpen": return open;
            case "start": running = true; return null;
            case "stop": running = false; return null;
            case "isRunning": case "isActive": return running;
            case "getFormat": return format;
            case "getLineInfo": return LINE;
            // Both report 4410 frames' worth of bytes: 17640 bytes at the default 4-byte frame, a
            // tenth of a second at 44100 Hz.
            case "getBufferSize": case "available": return format.getFrameSize() * 4410;
            case "getFramePosition": return (int) frames;
            case "getLongFramePosition": return frames;
            // Converts frames to microseconds, so 44100 frames at 44100 Hz gives 1000000.
            case "getMicrosecondPosition": return (long) (frames * 1000000L / format.getFrameRate());
            case "getControls": return new Control[0];
            case "write":
                // a[2] is the length argument of write(byte[], int, int). For example, 17640 bytes
                // / 4 = 4410 frames, which sleeps 4410 * 1000 / 44100 = 100 ms, so writes go at
                // real-time pace and all bytes are reported written.
                int n = (Integer) a[2] / format.getFrameSize();
                frames += n;
                Thread.sleep((long) (n * 1000L / format.getFrameRate()));
                return a[2];
            case "hashCode": return System.identityHashCode(self);
            case "equals": return self == a[0];
            default: return none(m);
            }
        }
    }
}
