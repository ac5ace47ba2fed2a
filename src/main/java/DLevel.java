/**
 * Defines the codes a level's physical map layer stores, with an injury amount and a 0xRRGGBB
 * color for zone kinds, plus the layer indexes and tile geometry. A tile byte packs a 7-bit tile
 * index with a horizontal flip bit.
 */
public class DLevel {
	public static final int k_LevelTotal = 4;
	
	/**
	 * Zone codes run 0 to 12, with -1 meaning no physics; PlatformZone is 8 even though it is
	 * listed right after Ground.
	 */
	public static final int k_MapLayerPhysical_NoPhysics = -1;
	public static final int k_MapLayerPhysical_Ground = 0;
	public static final int k_MapLayerPhysical_PlatformZone = 8;
	public static final int k_MapLayerPhysical_Mud = 1;
	public static final int k_MapLayerPhysical_DeadZone = 2;
	public static final int k_MapLayerPhysical_WoundZone = 3;
	public static final int k_MapLayerPhysical_Grade = 4;
	public static final int k_MapLayerPhysical_ClimbZone = 5;
	public static final int k_MapLayerPhysical_CrounchZone = 6;
	public static final int k_MapLayerPhysical_SlideZone = 7;
	public static final int k_MapLayerPhysical_Hang = 9;
	public static final int k_MapLayerPhysical_StickH = 10;
	public static final int k_MapLayerPhysical_EdgeZone = 11;
	public static final int k_MapLayerPhysical_OutZone = 12;
	
	public static final int k_MapLayerPhysicalInjury_WoundZone = 20;
	/**
	 * 0x00ffffff is 16777215, far above the wound amount of 20.
	 */
	public static final int k_MapLayerPhysicalInjury_DeadZone = 0x00ffffff;
	public static final int k_MapLayerPhysicalInjury_Interval = 20;
	
	/**
	 * Colors are 24-bit 0xRRGGBB with no alpha byte. Each zone kind except NoPhysics has one.
	 */
	public static final int k_ColorPhysical_Ground = 0x00aa00;
	public static final int k_ColorPhysical_Mud = 0xaa0000;
	public static final int k_ColorPhysical_DeadZone = 0x0000aa;
	public static final int k_ColorPhysical_WoundZone = 0xaaaa00;
	public static final int k_ColorPhysical_Grade = 0x00aaaa;
	public static final int k_ColorPhysical_ClimbZone = 0xaaaaaa;
	public static final int k_ColorPhysical_CrounchZone = 0x7a0000;
	public static final int k_ColorPhysical_SlideZone = 0x007A00;
	public static final int k_ColorPhysical_PlatformZone = 0x007A7A;
	public static final int k_ColorPhysical_Hang = 0x7a7a7a;
	public static final int k_ColorPhysical_StickH = 0xaa00aa;
	public static final int k_ColorPhysical_Edge = 0x7a007a;
	public static final int k_ColorPhysical_OutZone = 0x00007a;
	
	public static final int k_MapLayer_0 = 0;
	public static final int k_MapLayer_1 = 1;
	/**
	 * The physical layer is index 2, after layers 0 and 1.
	 */
	public static final int k_MapLayer_Physical = 2;

	public static final int k_TileWidth = 24;
	public static final int k_TileHeight = 24;
	/**
	 * The low 7 bits give the tile index, 0 to k_MaxTileIndex, and bit 0x80 is the flip flag. For
	 * example, a byte of 0x85 is tile 5 with the flip bit set.
	 */
	public static final int k_TileMask = 0x7f;
	public static final int k_TileFlipXMask = 0x80;
	public static final int k_MaxTileIndex = 127;
}
