/**
 * Groups shared static constants: two arrays, whose elements stay mutable, and a null string.
 */
public final class GameConstants
{
	public static final byte[] markers = {
			127,
			0,
			127
	};

	public static final int[] delays =
	{
			500, 500, 800, 800, 800, 1000, 1000, 1000, 6000, 6000, 200000, 6000, 6000, 6000, 6000, 6000
	};

	public static final String placeholder = null;
}
