/**
 * Holds one shared static array of three marker bytes.
 */
public final class ByteConstants
{
	public static final byte markers[] = { 127, 0, 127 };
}
