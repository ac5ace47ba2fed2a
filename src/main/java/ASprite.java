/*
 * Loads a packed sprite description from a byte array and draws it. Modules are rectangles of
 * pixels, frames place modules (or nested frames) at offsets, and animations list frames with a
 * time and an offset for each step. Load parses the stream into per-module, per-frame and
 * per-animation arrays. It then keeps one of three things: one patched single Image, one Image per
 * module and palette built by BuildCacheImages through DecodeImage, or palette data for direct
 * pixel drawing. Painting goes PaintAFrame → PaintFrame → PaintFModule → PaintModule,
 * XOR-combining the flip bits at each level, and _crt_pal picks the palette for both decoding and
 * painting. The same frames serve as a bitmap font for DrawString and DrawPage, which share static
 * size and substring state.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

class ASprite {

	/**
	 * Capacity of the shared int decode buffer; DecodeImage writes a whole module into it, so a
	 * module's width times height must not exceed 128*72 = 9216 pixels.
	 */
	static final int MODULE_BUFFER_SIZE = 128*72;
	/**
	 * Capacity of the shared short buffer used by DecodeImage_Nokia, so a module drawn that way
	 * may hold at most 128*56 = 7168 pixels.
	 */
	static final int MODULE_PIXEL_BUFFER_SIZE = 128*56;
	/**
	 * Shared by every instance: allocated lazily in Load, filled by DecodeImage, and set to null
	 * by ClearCompressedImageData of any sprite.
	 */
	static int[]   temp;
	static short[] temp2 = new short[MODULE_PIXEL_BUFFER_SIZE];
	
	/**
	 * With 4444 palettes, true makes Load keep the raw 16-bit colors; in any format it makes Load
	 * skip BuildCacheImages, so PaintModule falls back to drawing pixels from DecodeImage_Nokia.
	 */
	boolean m_drawPixel;
	
	static final boolean USE_MODULE_MAPPINGS = false;
	static final boolean USE_HYPER_FM = true;
	static final boolean USE_INDEX_EX_FMODULES = true;
	static final boolean USE_INDEX_EX_AFRAMES = true;
	static final boolean USE_PRECOMPUTED_FRAME_RECT = false;
	static final boolean ALWAYS_BS_NFM_1_BYTE = true;
	static final boolean ALWAYS_BS_SKIP_FRAME_RC = true;
	static final boolean ALWAYS_BS_NAF_1_BYTE = true;
	
	// Use pixel format: 
	static final boolean USE_PIXEL_FORMAT_8888 = true;
	static final boolean USE_PIXEL_FORMAT_4444 = true;
	static final boolean USE_PIXEL_FORMAT_1555 = true;
	static final boolean USE_PIXEL_FORMAT_0565 = true;
	
	// Palette encode:
	static final boolean USE_ENCODE_FORMAT_I2	= true;
	static final boolean USE_ENCODE_FORMAT_I4	= true;
	static final boolean USE_ENCODE_FORMAT_I16	= true;	 
	static final boolean USE_ENCODE_FORMAT_I256	= true;
	static final boolean USE_ENCODE_FORMAT_I64RLE	= true;
	static final boolean USE_ENCODE_FORMAT_I127RLE	= true;
	static final boolean USE_ENCODE_FORMAT_I256RLE	= true;	

	// ---------- Constants ----------------------------------------------------------------------------------------

	static final int MAX_SPRITE_PALETTES    = 0x10; // Max sprite palettes
	static final int MAX_MODULE_MAPPINGS    = 0x10;

	// Sprite File Versions
	static final  short BSPRITE_v003 = 991;

	// ######################## COMPONENTS
	static final int BS_MODULES = 0x00000001;
	static final int BS_MODULES_XY = 0x00000002;
	static final int BS_MODULES_IMG = 0x00000004;
	static final int BS_FRAMES = 0x00000100;
	static final int BS_FM_OFF_SHORT = 0x00000400;
	static final int BS_NFM_1_BYTE = 0x00000800;
	static final int BS_SKIP_FRAME_RC = 0x00001000;
	static final int BS_FRAME_COLL_RC = 0x00002000; // rectangles
	static final int BS_FRAME_RECTS = 0x00008000;
	static final int BS_ANIMS = 0x00010000;
	static final int BS_AF_OFF_SHORT = 0x00040000;
	static final int BS_NAF_1_BYTE = 0x00080000;
	static final int BS_MODULE_IMAGES = 0x01000000;
	static final int BS_PNG_CRC = 0x02000000;
	
		// Color data:
		static final int BS_KEEP_PAL = 0x04000000;
		static final int BS_TRANSP_FIRST = 0x08000000;
		static final int BS_TRANSP_LAST = 0x10000000;
	
	static final int BS_SINGLE_IMAGE = 1 << 29;
	static final int BS_IS_TILESET = 1 << 30;
	/**
	 * 1 << 31 makes this constant negative, so it is only ever tested with != 0.
	 */
	static final int BS_MODULE_Y_SHORT = 1 << 31;
	
	// ###################### PIXEL FORMAT
	static final short PIXEL_FORMAT_8888 = (short) 0x8888; // 32bit full ARGB
  static final short PIXEL_FORMAT_4444 = 0x4444; // 16bit 4-4-4-4
  static final short PIXEL_FORMAT_1555 = 0x5515; // 16bit 1-5-5-5
  static final short PIXEL_FORMAT_0565 = 0x6505; // 16bit 0-5-6-5

  // ###################### ENCODE FORMAT
  static final short ENCODE_FORMAT_I2 = 0x0200; // 1-bit indexed
  static final short ENCODE_FORMAT_I4 = 0x0400; // 2-bit indexed
  //- RC format:     <dx:int8><dy:int8><w:byte><h:byte>
  static final short ENCODE_FORMAT_I16 = 0x1600; // 4-bit indexed
  //- FM format:  <i:byte><x:int8><y:int8><f:byte>
  static final short ENCODE_FORMAT_I256 = 0x5602; // 8-bit indexed
  static final short ENCODE_FORMAT_I64RLE = 0x64F0; // indexed, run length in the high bits
  static final short ENCODE_FORMAT_I127RLE = 0x27F1; // 7-bit complex 1-bit RLE
  static final short ENCODE_FORMAT_I256RLE = 0x56F2; // 8-bit complex 8-bit RLE

  // ###################### FLAGS
  static final byte FLAG_FLIP_X = 1 << 0;
  /**
   * Transform bits; the low four bits of an aframe or fmodule flags byte are XORed into the
   * caller's Transform, so a flipped aframe drawn with a flipped Transform ends up unflipped.
   */
  static final byte FLAG_FLIP_Y = 1 << 1;
  static final byte FLAG_ROT_90 = 1 << 2;
  static final byte FLAG_USER0 = 1 << 4;
  static final byte FLAG_USER1 = 1 << 5;

  // ######################### MF_ = Modular Frames
  // ##################### Flag masks
  static final byte FLAG_HYPER_FM = 1 << 4; // hyper u16 fmodule w/h

  // ##################### Index masks
  static final int FLAG_INDEX_EX_MASK = (3 << 6);
  /**
   * Frame and module indexes reach 10 bits: the low 8 come from the index byte and bits 6-7 of the
   * flags byte (mask 0xC0) are shifted left by 2 into bits 8-9, as in GetFrameModule and
   * GetAnimFrame.
   */
  static final int INDEX_MASK = (0x03ff);
  static final int INDEX_EX_MASK = (3 << 8);
  static final int INDEX_EX_SHIFT = (2);

  // ######################### MF_ = Modular Frames
  // ##################### Flag masks
  static final byte FLAG_OFFSET_FM = 1 << 4; // fmodule base ex offset
  /**
   * In an fmodule flags byte, FLAG_OFFSET_FM (0x10) makes PaintFModule treat the index byte as a
   * frame and paint it recursively; FLAG_OFFSET_AF in the Transform passed to GetAFrameRect makes
   * it shift the limits by the aframe offsets.
   */
  static final byte FLAG_OFFSET_AF = 1 << 5; // aframe base ex offset

	// ==================== Module data
	int 	_nModules;
	/**
	 * Source x of each module inside the single image; _modules_y holds one byte per module, or
	 * two little-endian bytes per module when BS_MODULE_Y_SHORT is set.
	 */
	byte[]  _modules_x;
	byte[]  _modules_y;
	byte[]  _modules_w;
	byte[]  _modules_h;
	/**
	 * Number of fmodules per frame, read back unsigned (0..255).
	 */
	byte[]  _frames_nfm;
	/**
	 * Index of each frame's first fmodule record; the byte offset is that index times 6 or times
	 * 4, depending on m_bFmodulesOffShort.
	 */
	short[]  _frames_fm_start;
	/**
	 * Holds one entry more than there are frames, as running totals of rectangle counts, so frame
	 * f owns rectangles start[f] to start[f+1]-1; for counts 2, 0, 1 the entries are 0, 2, 2, 3.
	 */
	short[] _frames_rc_start;
	/**
	 * Four bytes per rectangle: signed x, signed y, unsigned width, unsigned height.
	 */
	byte[]  _frames_rc;
	/**
	 * Records of 4 bytes (index, signed x, signed y, flags) or, with m_bFmodulesOffShort, 6 bytes
	 * (index, x low, x high, y low, y high, flags).
	 */
	byte[]  _fmodules;
	byte[]	_anims_naf;
	short[]	_anims_af_start;
	/**
	 * Five bytes per aframe: frame low byte, time, signed x offset, signed y offset, flags (low
	 * four bits transform, top two bits frame index bits 8-9).
	 */
	byte[]	_aframes;
	/**
	 * Each row maps a module index to a replacement module index; rows are filled by
	 * SetModuleMapping.
	 */
	int[][] _map;
	private int	_cur_map;
	/**
	 * Colors per [palette][index], ARGB or raw 4444; once ClearCompressedImageData nulls it,
	 * decoding returns null.
	 */
	int[][] _pal;
	int		_palettes;
	private int     _crt_pal;
	/**
	 * Set by Load when any palette color is not fully opaque; passed to drawPixels so transparency
	 * is honored.
	 */
	boolean _alpha;

	short _data_format;
	/**
	 * Split of an I64RLE byte into color index (low bits) and run length (high bits), derived in
	 * Load from the palette size.
	 */
	int   _i64rle_color_mask;
	int   _i64rle_color_bits;
	byte[] _modules_data;
	/**
	 * Start offset of each module's encoded pixels within _modules_data.
	 */
	int[]  _modules_data_off;
	/**
	 * Indexed [palette][module] for per-module images but [0][palette] for a single image;
	 * PaintModule reads it accordingly.
	 */
	Image[][] _modules_image;
	
	// file flag
	int m_fileFlag;
	boolean m_bFmodulesOffShort;
	/**
	 * Tiles per row of a tileset image, computed as image width / 24.
	 */
	int m_tilePerLine;

	// ////////////////////////
	// Operation Flags
	// ////////////////////////
	static final int AL_FLAG_HAS_DRAW_PIXEL_FLAG = 0x0002;
	static final int AL_FLAG_PARTLY_DRAW_PIXEL = 0x0004;
	static final int AL_FLAG_FORCE_DRAW_PIXEL = 0x0008;
	static final int AL_FLAG_TILESET = 0x0010;
	
	/**
	 * collision_index values for GetAFrameBox: the position of the rectangle within the frame's
	 * list.
	 */
	static final int FRAME_BOX_INDEX_COLLIDE = 0;
	static final int FRAME_BOX_INDEX_ATTACK = 1;
	
	/**
	 * Output size of the last ScaleImageI256 call.
	 */
	int newSizeX;
	int newSizeY;

	//  ==================== Runtime data ===============================

	static int _text_w;
	/**
	 * _text_w and _text_h are written by UpdateStringSize and read by DrawString for anchoring;
	 * being static, they are shared by all sprites.
	 */
	static int _text_h;
	static int _page_height;
	private int _line_spacing = 0; //set equal to 0 for default.
	public int _char_spacing = 0; //set equal to 0 for default.
	/**
	 * Substring bounds for the text routines; -1 means start or end of the string. DrawPage sets
	 * them per line and resets them to -1.
	 */
	static int	_index1 = -1;
	static int	_index2 = -1;

	// ##################### Constructor
	ASprite() {
		m_tilePerLine = 0;
	}
	
	/**
	 * Parses from offset, all multi-byte values little-endian: an optional draw-pixel byte,
	 * version, flag word, then module, frame and animation blocks as the flags allow, then either
	 * a single image or per-module encoded pixels. A palette below 0 builds every palette,
	 * otherwise only that one. Any exception is rethrown as a RuntimeException carrying its text.
	 */
	void Load(byte[] byCompressedArray, int offset, int palette, int Flag) {
		try
		{
			CGame.gc();
			
			int 	i, j, k, f;
			int 	read_pointer		= offset;
			int 	index_set_pointer;
			
			m_drawPixel = false;
			
			if ((Flag & AL_FLAG_HAS_DRAW_PIXEL_FLAG) != 0) {
				// The draw-pixel byte is present only when the caller says so; a value of 1
				// enables it.
				m_drawPixel = ((byCompressedArray[read_pointer++] & 0xff) == 1);
			}
			
			if ((Flag & AL_FLAG_FORCE_DRAW_PIXEL) != 0)
				m_drawPixel = true;
			
			// sprite format version
			short ver = (short) ((byCompressedArray[read_pointer++] & 0xFF) + ((byCompressedArray[read_pointer++] & 0xFF) << 8));

			// Four bytes little-endian; for example 01 01 00 00 gives 0x101, that is BS_MODULES |
			// BS_FRAMES.
			int flag = (byCompressedArray[read_pointer++] & 0xff)
					+ ((byCompressedArray[read_pointer++] & 0xff) << 8)
					+ ((byCompressedArray[read_pointer++] & 0xff) << 16)
					+ ((byCompressedArray[read_pointer++] & 0xff) << 24);

			m_fileFlag = flag;
			
			// The tileset bit goes into m_fileFlag only, not the local flag, so the parsing below
			// ignores it while PaintModule sees it.
			if ((Flag & AL_FLAG_TILESET) != 0)
				m_fileFlag |= BS_IS_TILESET;
						
			m_bFmodulesOffShort = (m_fileFlag & BS_FM_OFF_SHORT) != 0;

			// Load module data
			if ((flag & BS_MODULES) != 0) {
				_nModules = (byCompressedArray[read_pointer++] & 0xff) + ((byCompressedArray[read_pointer++] & 0xff) << 8);
				// A zero count ends the load here, so frames, animations and image data are not
				// read.
				if (_nModules <= 0)
				{
					CGame.gc();
					return;
				}

				if (_nModules > 0) {
					if ((flag & BS_MODULES_XY) != 0) {
						_modules_x = new byte[_nModules];
						
						if ((m_fileFlag & BS_MODULE_Y_SHORT) != 0)
							_modules_y = new byte[(_nModules << 1)];
						else
							_modules_y = new byte[_nModules];
					}

					_modules_w = new byte[_nModules];
					_modules_h = new byte[_nModules];

					for (i = 0; i < _nModules; i++) {
						if ((flag & BS_MODULES_XY) != 0) {
							_modules_x[i] = byCompressedArray[read_pointer++];
							
							if ((m_fileFlag & BS_MODULE_Y_SHORT) != 0) {
								_modules_y[(i << 1)] = byCompressedArray[read_pointer++];
								_modules_y[(i << 1) + 1] = byCompressedArray[read_pointer++];
							}
							else
								_modules_y[i] = byCompressedArray[read_pointer++];
						}

						_modules_w[i] = byCompressedArray[read_pointer++];
						_modules_h[i] = byCompressedArray[read_pointer++];
					}
				}
			}

			// Load fmodules and frames
			if ((flag & BS_FRAMES) != 0) {
				// j counts fmodule records; the block is j*6 bytes with short offsets, else j*4.
				j = (byCompressedArray[read_pointer++] & 0xff) + ((byCompressedArray[read_pointer++] & 0xff) << 8);
			
				if (j > 0) {
					if (m_bFmodulesOffShort)
						_fmodules = new byte[j * 6];
					else
						_fmodules = new byte[j << 2];
					
					System.arraycopy(byCompressedArray, read_pointer, _fmodules, 0, _fmodules.length);
					read_pointer += _fmodules.length;
				}

				if ((flag & BS_FRAME_RECTS) != 0) {
					// The rectangle count is read as signed 16-bit, then times 4 bytes per
					// rectangle.
					k = (((short) ((byCompressedArray[read_pointer++] & 0xff) + ((byCompressedArray[read_pointer++] & 0xff) << 8))) << 2);
					_frames_rc = new byte[k];

					for (i = 0; i < k; i++) {
						_frames_rc[i] = byCompressedArray[read_pointer++];
					}
				}

				// Each frame record is an nfm byte and a u16 fmodule start, plus a rectangle-count
				// byte when rectangles are present.
				f = (byCompressedArray[read_pointer++] & 0xff) + ((byCompressedArray[read_pointer++] & 0xff) << 8);

				if (f > 0) {
					_frames_nfm = new byte[f];
					_frames_fm_start = new short[f];
					k = 0;
					
					if ((flag & BS_FRAME_RECTS) != 0) {
						_frames_rc_start = new short[f + 1];
						_frames_rc_start[0] = (short) k;
					}

					// Load frames data
					for (i = 0; i < f; i++) {
						_frames_nfm[i] = byCompressedArray[read_pointer++];
						_frames_fm_start[i] = (short) ((byCompressedArray[read_pointer++] & 0xff) + ((byCompressedArray[read_pointer++] & 0xff) << 8));
						
						if ((flag & BS_FRAME_RECTS) != 0) {
							// The count byte is added as signed; the running total becomes the
							// next frame's start.
							k += byCompressedArray[read_pointer++]; 
							_frames_rc_start[i + 1] = (short) k;
						}
					}
				}
			}

			// Load animation and aframe data
			if ((flag & BS_ANIMS) != 0) {
				// Aframe count, then 5-byte records copied unchanged; then the animation count
				// with an naf byte and u16 start per animation.
				f = (byCompressedArray[read_pointer++] & 0xff) + ((byCompressedArray[read_pointer++] & 0xff) << 8);

				if (f > 0) {
					_aframes = new byte[f * 5];
					System.arraycopy(byCompressedArray, read_pointer, _aframes, 0, _aframes.length);
					read_pointer += _aframes.length;
				}

				f = (byCompressedArray[read_pointer++] & 0xff) + ((byCompressedArray[read_pointer++] & 0xff) << 8);
			
				if (f > 0) {
					_anims_naf = new byte[f];
					_anims_af_start = new short[f];

					for (i = 0; i < f; i++) {
						_anims_naf[i] = byCompressedArray[read_pointer++];
						_anims_af_start[i] = (short) ((byCompressedArray[read_pointer++] & 0xff) + ((byCompressedArray[read_pointer++] & 0xff) << 8));
					}

				}
			}
			
			int dataLength;
			
			if ((flag & BS_SINGLE_IMAGE) != 0) {
				// Length of the single image data as an unsigned 16-bit value.
				dataLength = ((short) ((byCompressedArray[read_pointer++] & 0xff) + ((byCompressedArray[read_pointer++] & 0xff) << 8))) & 0xFFFF;
				byte[] data = new byte[dataLength];
				System.arraycopy(byCompressedArray, read_pointer, data, 0, dataLength);
				read_pointer += dataLength;
				
				// impl data
				_palettes = (byCompressedArray[read_pointer++] & 0xFF);
				_modules_image = new Image[1][_palettes];
				
				// A color count byte of 0 stands for 256 colors.
				int numColor = byCompressedArray[read_pointer++] & 0xFF;	
				if (numColor == 0)
					numColor = 256;

				for (i = 0; i < _palettes; i++) {	
					CGame.gc();
					
					// Each palette contributes numColor*3+4 and numColor+4 bytes; 16 colors gives
					// 52 and 20 bytes.
					byte[] imgPalData = new byte[(numColor * 3) + 4];
					System.arraycopy(byCompressedArray, read_pointer, imgPalData, 0, (numColor * 3) + 4);
					read_pointer += (numColor * 3) + 4;
					
					byte[] alphaPalData = new byte[numColor + 4];
					System.arraycopy(byCompressedArray, read_pointer, alphaPalData, 0, numColor + 4);
					read_pointer += numColor + 4;

					// patch the palette chunks into the image data
					System.arraycopy(imgPalData, 0, data, 0x29, imgPalData.length);
					// The second block goes 8 bytes past the first, for 16 colors at 0x29+52+8 =
					// 101.
					System.arraycopy(alphaPalData, 0, data, 0x29 + imgPalData.length + 8, alphaPalData.length);
					
				// The one data buffer is patched again for each palette before createImage, so
				// each Image gets its own colors; palettes not requested stay null.
				if(_modules_image[0][i]==null)		
						if(palette < 0 || palette == i)
						{
							_modules_image[0][i] = Image.createImage(data, 0, data.length);
							
							// With 24-pixel tiles, a 240-pixel-wide image gives 10 tiles per line.
							if((Flag & AL_FLAG_TILESET) != 0)
								m_tilePerLine = _modules_image[0][i].getWidth() / 24;
						}
				}

				// Also nulls the shared static decode buffer.
				ClearCompressedImageData();
				CGame.gc();
				
				return;
			}
			else
			if ((flag & BS_MODULE_IMAGES) != 0) {
				// Block header: u16 pixel format, palette count byte, color count byte (0 means
				// 256).
				int format  = (short) ((byCompressedArray[read_pointer++] & 0xff) + ((byCompressedArray[read_pointer++] & 0xff) << 8));
				_palettes         = ((byCompressedArray[read_pointer++] & 0xFF));
				
				// [num_colors]
				int    l2 = (byCompressedArray[read_pointer++] & 0xFF);
				
				if (l2 == 0) l2 = 256;

				_pal = new int[_palettes][];

				for (i = 0; i < _palettes; ++i) {
					_pal[i] = new int[l2];

					// Each 4-bit channel is copied into both nibbles of an 8-bit channel: 0xF8A3
					// becomes 0xFF88AA33.
					if (format == PIXEL_FORMAT_4444) {																				
						// Read palete color						
						for (j = 0; j < l2; j++) {
							int col = (byCompressedArray[read_pointer++] & 0xff) + ((byCompressedArray[read_pointer++] & 0xff) << 8);
															
							// An alpha nibble below F marks the sprite as translucent.
							if (((col & 0xF000) != (0x0F << 12))) {
								_alpha = true;
							}
							
							// Raw 4444 values are kept for drawPixels; the other branches expand
							// to ARGB only for the palettes that will be cached.
							if (m_drawPixel)
								_pal[i][j] = col & 0xFFFF;
							else
							if (palette < 0)
								_pal[i][j] = ((col & 0xf000) << 16) | ((col & 0xf000) << 12) 
																		| ((col & 0xf00)  << 12) | ((col & 0xf00)  << 8)
																		| ((col & 0xf0)   << 8)  | ((col & 0xf0)   << 4)
																		| ((col & 0xf)    << 4)  | col & 0xf;
							else
							if (i == palette)			
								_pal[i][j] = ((col & 0xf000) << 16) | ((col & 0xf000) << 12) 
																		| ((col & 0xf00)  << 12) | ((col & 0xf00)  << 8)
																	| ((col & 0xf0)   << 8)  | ((col & 0xf0)   << 4)
																		| ((col & 0xf)    << 4)  | col & 0xf;
							else
							if ((Flag & AL_FLAG_PARTLY_DRAW_PIXEL) != 0) {
								// For palettes other than the requested one, the partly flag keeps
								// raw values; without it the row is dropped.
								_pal[i][j] = col & 0xFFFF;
							}
							else
								_pal[i] = null;
						}
					} 
					else if (format == PIXEL_FORMAT_0565) {
						// Read palete color						
						for (j = 0; j < l2; j++) {
							int col = (byCompressedArray[read_pointer++] & 0xff) + ((byCompressedArray[read_pointer++] & 0xff) << 8);

							// 0565 to 8888
							int color_alpha = 0;
					
							// Only this one color value becomes fully transparent; every other
							// color is opaque.
							if (col == 0xF81F) {
								// Alpha
								_alpha = true;
								color_alpha = 0;
							} else {
								color_alpha = 0xFF000000;
							}

							// Channels are moved to the top of each byte without filling the low
							// bits: 0xFFFF becomes 0xFFF8FCF8.
							int color_red  = (col & 0xF800);
							int color_green = (col & 0x07E0) << 5;
							int color_blue = (col & 0x001F) << 3;
							
							_pal[i][j] = color_alpha | (color_red << 8) | (color_green) | (color_blue);
						}
					} 
					else if (format == PIXEL_FORMAT_8888) {
																	
						// Read palete color						
						for (j = 0; j < l2; j++) {
							// Four bytes little-endian, stored unchanged as ARGB.
							int col = (byCompressedArray[read_pointer++] & 0xff) + ((byCompressedArray[read_pointer++] & 0xff) << 8) 
																																			+ ((byCompressedArray[read_pointer++] & 0xff) << 16)
																																				+ ((byCompressedArray[read_pointer++] & 0xff) << 24);
																	
							if (((col & 0xff000000) != 0xFF000000)) {
								_alpha = true;
							}
														
								_pal[i][j] = col;
						}
					}						
					else if (format == PIXEL_FORMAT_1555) {

						// Read palete color						
						for (j = 0; j < l2; j++) {
							int col = (byCompressedArray[read_pointer++] & 0xff) + ((byCompressedArray[read_pointer++] & 0xff) << 8);

								// 1555 to 8888
								int color_alpha = 0;	
														
								// A clear top bit means transparent; 0xFFFF becomes 0xFFF8F8F8 and
								// 0x7FFF gets alpha 0.
								if ((col & 0x8000) != 0x8000)
								{
									// Alpha
									_alpha = true;
									color_alpha = 0;
								} 
								else {
									color_alpha = 0xFF000000;
								}

								int color_red  = (col & 0x7C00);
								int color_green = (col & 0x003E0) << 6;
								int color_blue = (col & 0x001F) << 3;

								_pal[i][j] = color_alpha | (color_red << 9) | (color_green) | (color_blue);
					
						}
					}			
				}

				// Encoding of the module pixels, matched against the ENCODE_FORMAT_* values.
				_data_format         = (short) ((byCompressedArray[read_pointer++] & 0xff) + ((byCompressedArray[read_pointer++] & 0xff) << 8));
				
				if (_data_format == ENCODE_FORMAT_I64RLE) {
					// Counts the bits of colors-1: 16 colors gives 15 → 4 bits, mask 15; 256
					// colors gives 8 bits, mask 255, so every run has length 0; 1 color gives 0
					// bits, mask 0.
					for (i = l2 - 1, _i64rle_color_mask = 1, _i64rle_color_bits = 0; i != 0; i >>= 1, _i64rle_color_mask <<= 1, _i64rle_color_bits++);
					_i64rle_color_mask--;
				}

				// Number of modules
				if (_nModules > 0) {
					_modules_data_off = new int[_nModules];
						
					j            = 0;
					// A first pass over the length prefixes, with its own pointer, finds each
					// module's offset and the total; lengths 10 and 6 give offsets 0 and 10 and a
					// 16-byte array. The second pass copies.
					index_set_pointer = read_pointer;

					for (i = 0; i < _nModules; i++) {
						// Module's data length
						l2 = ((short) ((byCompressedArray[index_set_pointer++] & 0xff) + ((byCompressedArray[index_set_pointer++] & 0xff) << 8)));

						_modules_data_off[i] = j;
						index_set_pointer += l2;
						j += l2;
					}

					_modules_data = new byte[j];

					for (i = 0; i < _nModules; i++) {
						// Module's data length
						l2 = ((short) ((byCompressedArray[read_pointer++] & 0xff) + ((byCompressedArray[read_pointer++] & 0xff) << 8)));
						System.arraycopy(byCompressedArray, read_pointer, _modules_data, _modules_data_off[i], l2);
						read_pointer += l2;
					}
				}
				
				// -1 means no module mapping is active.
				_cur_map = -1;

				// Cached images use the shared int buffer, which is allocated here if a previous
				// ClearCompressedImageData dropped it.
				if (!m_drawPixel) {
					if (temp == null)
						temp = new int[MODULE_BUFFER_SIZE];
														
					if(palette < 0)
					{
						// Build image
						for (i = 0; i < _palettes; ++i)
							BuildCacheImages(i, 0, -1, -1);
					}
					else
						BuildCacheImages(palette, 0, -1, -1);
					
					// With the partly flag the encoded data and palettes stay, so other palettes
					// can still be decoded later.
					if ((Flag & AL_FLAG_PARTLY_DRAW_PIXEL) == 0)
						ClearCompressedImageData();	
				}				
				
				CGame.gc();
			}
			else
				CGame.gc();
		} catch(Exception e) {
			throw new RuntimeException("ASprite.Load: " + e.toString());
		}
	}

	/**
	 * Drops one palette's row of cached images; BuildCacheImages can rebuild it only while encoded
	 * data and palettes are still held.
	 */
	void ClearModuleImagesOfPalette(int pal) {
		if (_modules_image != null && _modules_image[pal] != null)
			_modules_image[pal] = null;
		
		CGame.gc();
	}
	
	/**
	 * After this, DecodeImage and DecodeImage_Nokia return null and BuildCacheImages cannot create
	 * new images.
	 */
	void ClearCompressedImageData() {
		_modules_data            = null;
		_modules_data_off        = null;
		_pal = null;
		temp = null;		
		CGame.gc();
	}
	
	/**
	 * Fills _modules_image[pal] for modules fModIdx..toFModIdx (-1 means the last module), either
	 * by sharing fromPal's images when fromPal >= 0 or by decoding. Modules that already have an
	 * image, or have zero size, are skipped.
	 */
	void BuildCacheImages(int pal, int fModIdx, int toFModIdx, int fromPal) {
		if (_nModules == 0)
			return;

		if (toFModIdx == -1) {
			toFModIdx = _nModules - 1;
		}

		if (_modules_image == null)
			_modules_image = new Image[_palettes][];
		
		if (_modules_image[pal] == null)
			_modules_image[pal] = new Image[_nModules];

		int i, _width, _height, curPal;

		// Copies references only, so both palettes show the same Image objects.
		if (fromPal >= 0) {
			for (i = fModIdx; i <= toFModIdx; ++i) {
				_modules_image[pal][i] = _modules_image[fromPal][i];
			}
		} else {
			// DecodeImage reads _pal[_crt_pal], so the current palette is switched to pal during
			// decoding and restored afterwards.
			curPal = _crt_pal;
			_crt_pal = pal;
			CGame.gc();
			
			for (i = fModIdx; i <= toFModIdx; ++i) {
				if (_modules_image[pal][i] == null) {
					_width  = (_modules_w[i] & 0xFF);
					_height = (_modules_h[i] & 0xFF);

					if (_width <= 0 || _height <= 0)
						continue;
					
					// Decode image
					int[] buffer = DecodeImage(i, 0);
					if(buffer == null)
						continue;

					boolean	alpha = false;
					int		pixel_count = _width * _height;
					
					// Stops at the first pixel whose alpha is not 0xFF; fully opaque modules are
					// created without alpha processing.
					for (int pixel = 0; pixel < pixel_count; pixel++) {
						if (( buffer[pixel] & 0xff000000) != 0xff000000) {
							alpha = true;
							break;
						}
					}
									
					_modules_image[pal][i] = Image.createRGBImage(buffer, _width, _height, alpha);
						buffer = null;
				}
			}
			
			CGame.gc();
			_crt_pal = curPal;
		}

		CGame.gc();
	}

	/**
	 * Drops the loaded arrays so the sprite can be collected; _nModules and the module coordinates
	 * keep their values, so methods reading the dropped arrays need a new Load first.
	 */
	void ReleaseAll() {
		_pal = null;
		_modules_data            = null;
		_modules_data_off        = null;
		_modules_image           = null;
		_modules_w               = null;
		_modules_h               = null;
		_frames_nfm            = null;
		_frames_fm_start        = null;
		_frames_rc_start            = null;
		_frames_rc               = null;
		_fmodules         = null;
		_anims_naf         = null;
		_anims_af_start       = null;
		_aframes               = null;
		_map                 = null;
		CGame.gc();
	}

	private void MODULE_MAPPING___() {
	}

	/**
	 * Starts a mapping row as the identity (module i → i), then reads 4-byte pairs of u16 values
	 * from lang_idx in the range fm_start..fm_start+seglen, each setting module a to b; seglen 8
	 * gives two pairs. Needs a row slot for mappingID in _map.
	 */
	void SetModuleMapping(int mappingID, byte[] lang_idx, int fm_start, int seglen) {
		if (_map[mappingID] == null) {
			_map[mappingID] = new int[_nModules];
			
			for (int i = 0; i < _nModules; i++)
				_map[mappingID][i] = i;
		}

		if (lang_idx == null)
			return;

		for (int i = fm_start, end = fm_start + seglen, a, b; i < end;) {
			a = (lang_idx[i++] & 0xff) + ((lang_idx[i++] & 0xff) << 8);
			b = (lang_idx[i++] & 0xff) + ((lang_idx[i++] & 0xff) << 8);
			_map[mappingID][a] = b;
		}
	}

	/**
	 * Reads 4-byte pairs (a, b) and makes module a of palette pal show the cached image of module
	 * b of fromPal; both rows must already exist.
	 */
	void ApplyModuleMapping(int pal, int fromPal, byte[] map) {
		int a, b;

		for (int m = 0; m < map.length;) {
			a = (map[m++] & 0xFF) + ((map[m++] & 0xFF) << 8);
			b = (map[m++] & 0xFF) + ((map[m++] & 0xFF) << 8);
			_modules_image[pal][a] = _modules_image[fromPal][b];
		}

		CGame.gc();
	}

	void SetCurrentMMapping(int mappingID) {
		_cur_map = mappingID;
	}

	int GetCurrentMMapping() {
		return _cur_map;
	}

	private void ___MODULE_MAPPING() {
	}

	// ##################### Animations and frames

	int GetAFrameTime(int anim, int aframe) {
		// Byte 1 of the 5-byte aframe record, read unsigned.
		return (_aframes[((_anims_af_start[anim] + aframe) * 5) + 1] & 0xff);
	}

	int GetAFrames(int anim) {
		return (_anims_naf[anim] & 0xff);
	}

	// ################## MF_ = Modular Frames
	int GetFModules(int Frame) {
		return _frames_nfm[Frame] & 0xff;
	}

	int GetModuleWidth(int Module) {
		return (_modules_w[Module] & 0xFF);
	}
	
	int GetModuleHeight(int Module) {
		return (_modules_h[Module] & 0xFF);
	}	

	private int GetFrameLeft(int Frame) {
		// The start is counted in rectangles, so it is times 4 bytes; the result is the signed x
		// of the frame's first rectangle.
		int i_rc = _frames_rc_start[Frame] << 2; // *4;
		return _frames_rc[i_rc + 0]; // x0 = rc[-,0]
	}

	private int GetFrameWidth(int Frame) {
		int i_rc = _frames_rc_start[Frame] << 2; // *4
		return _frames_rc[i_rc + 2] & 0xff; // w = rc[-,2]
	}

	private int GetFrameHeight(int Frame) {
		int i_rc = _frames_rc_start[Frame] << 2; // *4
		return _frames_rc[i_rc + 3] & 0xff; // h = rc[-,3]
	}

	// /////////////////////////////////////////////
	// Frame modules
	// /////////////////////////////////////////////
	int GetFrameModuleX(int Frame, int FModule) {
		// Six-byte records keep x in two bytes; the high byte is masked, so the result is read as
		// 0..65535.
		if (m_bFmodulesOffShort) {
			int ofs = (_frames_fm_start[Frame] + FModule) * 6;
			return (_fmodules[ofs + 1] & 0xff) + ((_fmodules[ofs + 2] & 0xff) << 8);
		}
		else
		{
			int ofs = (_frames_fm_start[Frame] + FModule) << 2;
			// Four-byte records keep x as a signed byte, -128..127.
			return (_fmodules[ofs + 1]);
		}
	}

	int GetFrameModuleY(int Frame, int FModule) {
		if (m_bFmodulesOffShort) {
			int ofs = (_frames_fm_start[Frame] + FModule) * 6;
			return (_fmodules[ofs + 3] & 0xff) + ((_fmodules[ofs + 4] & 0xff) << 8);
		} else {
			int ofs = (_frames_fm_start[Frame] + FModule) << 2;
			return (_fmodules[ofs + 2]);
		}
	}

	int GetFrameModuleWidth(int Frame, int FModule) {
		int ofs, module;
		
		if (m_bFmodulesOffShort)		
			ofs = (_frames_fm_start[Frame] + FModule) * 6;
		else
			ofs = (_frames_fm_start[Frame] + FModule) << 2;

		// Only the index byte is used here, without the extended bits from the flags byte.
		module = _fmodules[ofs] & 0xff;

		return (_modules_w[module] & 0xFF);
	}

	int GetFrameModuleHeight(int Frame, int FModule) {
		int ofs, module;
		
		if (m_bFmodulesOffShort)
			ofs = (_frames_fm_start[Frame] + FModule) * 6;
		else
			ofs = (_frames_fm_start[Frame] + FModule) << 2;
		
		module = _fmodules[ofs] & 0xff;
		
		return (_modules_h[module] & 0xFF);
	}

	int GetAnimFrame(int Anim, int AFrame) {
		int i = (_anims_af_start[Anim] + AFrame) * 5;
		// The top two flag bits extend the index: byte 0 = 0x10 and byte 4 = 0x40 give 0x10 |
		// 0x100 = 272.
		return (_aframes[i] & 0xff) | ((_aframes[i + 4] & 0xC0) << 2);
	}

	int GetFrameModule(int Frame, int FModule) {
		int module_idx, f;
		
		if (m_bFmodulesOffShort) {
			int ofs = (_frames_fm_start[Frame] + FModule) * 6;
			module_idx = (_fmodules[ofs] & 0xff);
			f = (_fmodules[ofs + 5] & 0xff);
		} else {
			int ofs = (_frames_fm_start[Frame] + FModule) << 2;
			module_idx = (_fmodules[ofs] & 0xff);
			f = (_fmodules[ofs + 3] & 0xff);
		}

		// Same 10-bit index as GetAnimFrame, taken from the fmodule index byte and its flags byte.
		return (module_idx) | ((f & 0xC0) << 2);
	}
		
	/**
	 * Resolves the aframe to its frame and, when FLAG_OFFSET_AF is set, moves Limit_Left by the x
	 * offset and Limit_Right by the y offset, adding when flipped and subtracting otherwise. Then
	 * it measures the frame with the aframe's own flip bits applied.
	 */
	void GetAFrameRect(int[] rect, int Anim, int AFrame, int X, int Y, int Transform, int Limit_Left, int Limit_Right) {
		int i_af, Frame;
		i_af = (_anims_af_start[Anim] + AFrame) * 5;
		Frame = (_aframes[i_af] & 0xff) | ((_aframes[i_af + 4] & 0xC0) << 2);

		if ((Transform & FLAG_OFFSET_AF) != 0) {
			if ((Transform & FLAG_FLIP_X) != 0)
				Limit_Left += _aframes[i_af + 2];
			else
				Limit_Left -= _aframes[i_af + 2];

			if ((Transform & FLAG_FLIP_Y) != 0)
				Limit_Right += _aframes[i_af + 3];
			else
				Limit_Right -= _aframes[i_af + 3];
		}

		GetFrameRect(rect, Frame, X, Y, Transform ^ (_aframes[i_af + 4] & 0xF), Limit_Left, Limit_Right);
	}

	/**
	 * Joins all fmodule rectangles into one box in 1/256 units; x, y, w and h start at 0, so the
	 * box always contains the frame origin. The limits are shifted into the same units, then the
	 * box is placed relative to X and Y.
	 */
	void GetFrameRect(int[] rect, int Frame, int X, int Y, int Transform, int Limit_Left, int Limit_Right) {
		int x, y, w, h, x0, y0;
		x = y = w = h = 0;

		for (int fm = 0, fms = GetFModules(Frame); fm < fms; ++fm) {
			GetFModuleRect(rect, Frame, fm, X, Y, Transform, Limit_Left, Limit_Right);

			if (rect[0] < x) {
				w += x - rect[0];
				x = rect[0];
			}

			if (rect[1] < y) {
				h += y - rect[1];
				y = rect[1];
			}

			if (rect[2] > x + w) {
				w = rect[2] - x;
			}

			if (rect[3] > y + h) {
				h = rect[3] - y;
			}
		}

		Limit_Left <<= 8;
		Limit_Right <<= 8;

		
		// When flipped, the box's far edge is used so it mirrors around the origin: with limit 0,
		// x = -256 and w = 1024, unflipped x0 = 256 and flipped x0 = 768.
		x0 = (((Transform & FLAG_FLIP_X) != 0) ? (Limit_Left + x + w) : (Limit_Left - x));			
		y0 = (((Transform & FLAG_FLIP_Y) != 0) ? (Limit_Right + y + h) : (Limit_Right - y));

		rect[0] = X - x0;
		rect[1] = Y - y0;
		rect[2] = rect[0] + w;
		rect[3] = rect[1] + h;
	}

	/**
	 * Gives the fmodule's rectangle relative to the frame origin in 1/256 units, with position and
	 * size each shifted left by 8.
	 */
	void GetFModuleRect(int[] rect, int Frame, int fm, int X, int Y, int Transform, int Limit_Left, int Limit_Right) {
		int x0, y0, w, h;
		x0 = GetFrameModuleX(Frame, fm) << 8;
		y0 = GetFrameModuleY(Frame, fm) << 8;
		w  = GetFrameModuleWidth(Frame, fm) << 8;
		h  = GetFrameModuleHeight(Frame, fm) << 8;

		rect[0] = x0;
		rect[1] = y0;
		rect[2] = rect[0] + w;
		rect[3] = rect[1] + h;
	}

	/**
	 * x and y are used as given; only the module size is shifted into 1/256 units, so a 16-pixel
	 * width adds 4096.
	 */
	void GetModuleRect(int[] rect, int module, int x, int y, int flip) {
		rect[0] = x;
		rect[1] = y;
		rect[2] = x + ((_modules_w[module] & 0xFF) << 8);
		rect[3] = y + ((_modules_h[module] & 0xFF) << 8);
	}


	// Returns false if the frame has no such box or the box is empty
	boolean GetAFrameBox(short[] rc, int anim, int aframe, boolean flip, int collision_index) {
		if (_frames_rc == null)
			return false;

		int i_af, f;
		i_af = (_anims_af_start[anim] + aframe) * 5;
		f = (_aframes[i_af] & 0xff) | ((_aframes[i_af + 4] & 0xC0) << 2);
		// The running totals give the rectangle count: starts 2 and 5 mean three rectangles.
		int len = _frames_rc_start[f + 1] - _frames_rc_start[f];
		if (len < collision_index + 1)
			return false;

		// Calculate box location
		int i_rc = (((_frames_rc_start[f] + collision_index) << 2));
		int x = _frames_rc[i_rc++]; // x0 = rc[-,0]
		int y = _frames_rc[i_rc++]; // y0 = rc[-,1]
		int w = _frames_rc[i_rc++] & 0xff; // x1 = x0 + rc[-,2], w = rc[-,2]
		int h = _frames_rc[i_rc++] & 0xff; // y1 = y0 + rc[-,3], h = rc[-,3]
		byte ax = _aframes[i_af + 2];
		byte ay = _aframes[i_af + 3];

		x += ax;
		y += ay;

		// Calculate box location
		if (!flip) {
			rc[0] = (short) x; // x0
			rc[2] = (short) (x + w); // x1 = x0 + rc[-,2]
			
			rc[1] = (short) y; // y0
			rc[3] = (short) (y + h); // y1 = y0 + rc[-,3]
		} else {
			// Flipping mirrors around x = 0: x = 5, w = 10 gives 5..15 unflipped and -15..-5
			// flipped; y is unchanged.
			rc[0] = (short) -(x + w); // -x1
			rc[2] = (short) -x; // -x0
			rc[1] = (short) y; // y0
			rc[3] = (short) (y + h); // y1 = y0 + rc[-,3]
		}

		// The box is still written when empty; the result is false only when both width and height
		// are 0.
		return w != 0 || h != 0;
	}
	
	/**
	 * Moves X by the aframe's x offset, in the direction set by the flip: offset 3 gives X + 3
	 * unflipped and X - 3 flipped. getAFramePosY does the same with the y offset and FLIP_Y.
	 */
	int getAFramePosX(int Anim, int AFrame, int X, int Y, int Transform) {
		int left = 0;
		int i_af = (_anims_af_start[Anim] + AFrame) * 5;
		int Frame = (_aframes[i_af] & 0xff) | ((_aframes[i_af + 4] & 0xC0) << 2);

		if ((Transform & FLAG_FLIP_X) != 0)
			left += _aframes[i_af + 2];
		else
			left -= _aframes[i_af + 2];

		return X - left;
	}
	
	int getAFramePosY(int Anim, int AFrame, int X, int Y, int Transform) {
		int right = 0;
		int i_af = (_anims_af_start[Anim] + AFrame) * 5;
		int Frame = (_aframes[i_af] & 0xff) | ((_aframes[i_af + 4] & 0xC0) << 2);

		if ((Transform & FLAG_FLIP_Y) != 0)
			right += _aframes[i_af + 3];
		else
			right -= _aframes[i_af + 3];

		return Y - right;
	}

	/**
	 * Applies the aframe offsets to the position and the aframe's flip bits to Transform, then
	 * paints the frame.
	 */
	void PaintAFrame(Graphics g, int Anim, int AFrame, int X, int Y, int Transform, int Limit_Left, int Limit_Right) {
		int i_af, Frame; // Anim, AFrame -> Frame
		i_af = (_anims_af_start[Anim] + AFrame) * 5;
		Frame = (_aframes[i_af] & 0xff) | ((_aframes[i_af + 4] & 0xC0) << 2);
						
		// Paint frame
		int posX = getAFramePosX(Anim, AFrame, X, Y, Transform);	
		PaintFrame(g, Frame, posX, getAFramePosY(Anim, AFrame, posX, Y, Transform), Transform ^ (_aframes[i_af + 4] & 0xF), Limit_Left, Limit_Right);
	}

	/**
	 * Paints fmodules in record order, so later ones draw over earlier ones.
	 */
	void PaintFrame(Graphics g, int Frame, int X, int Y, int Transform, int Limit_Left, int Limit_Right) {
		for (int fm = 0, fms = GetFModules(Frame); fm < fms;++fm) {
			PaintFModule(g, Frame, fm, X, Y, Transform, Limit_Left, Limit_Right);
		}
	}

	/**
	 * Reads one fmodule record, mirrors its offset around X and Y for the flip bits, then draws
	 * either a nested frame or a module with the combined flip bits.
	 */
	void PaintFModule(Graphics g, int Frame, int fm, int X, int Y, int Transform, int Limit_Left, int Limit_Right) {
		int m;
		int ofs;
		int module_idx;		
		int offX;
		int offY;
		int f;

		if (m_bFmodulesOffShort) {
			ofs = (_frames_fm_start[Frame] + fm) * 6;
			f = _fmodules[ofs + 5] & 0xff;
			module_idx = _fmodules[ofs] & 0xff;

			// The high byte is not masked here, so the 16-bit offset is signed.
			offX = ((_fmodules[ofs + 1] & 0xff) + (_fmodules[ofs + 2] << 8));
			offY = ((_fmodules[ofs + 3] & 0xff) + (_fmodules[ofs + 4] << 8));
						
			if ((Transform & FLAG_FLIP_X) != 0)
				offX = X - offX;
			else
				offX = X + offX;

			if ((Transform & FLAG_FLIP_Y) != 0)
				offY = Y - offY;
			else
				offY = Y + offY;
		}
		else
		{
			ofs = (_frames_fm_start[Frame] + fm) << 2;
			f          = (_fmodules[ofs + 3] & 0xff);
			module_idx = (_fmodules[ofs] & 0xff);

			// The unflipped position is computed first and replaced when a flip bit is set.
			offX = X + _fmodules[ofs + 1];
			offY = Y + _fmodules[ofs + 2];

			if ((Transform & FLAG_FLIP_X) != 0)
				offX = X - _fmodules[ofs + 1];
			
			if ((Transform & FLAG_FLIP_Y) != 0)
				offY = Y - _fmodules[ofs + 2];
		}
		
		// A nested frame is painted at the offset point with the combined transform; only the
		// 8-bit index byte selects it.
		if ((f & FLAG_OFFSET_FM) != 0) {
			PaintFrame(g, module_idx, offX, offY, Transform ^ (f & 0xf), Limit_Left, Limit_Right);
		} else {
			// For a flipped module the width is subtracted so its right edge lands on the mirrored
			// point: X = 100, offset 10, width 16 gives 74..90, the mirror of 110..126.
			m  = module_idx;

			// Call to repaint module
			if ((Transform & FLAG_FLIP_X) != 0)
				offX -= _modules_w[m] & 0xFF;
			
			if ((Transform & FLAG_FLIP_Y) != 0)
				offY -= _modules_h[m] & 0xFF;
			
			PaintModule(g, m, offX, offY, Transform ^ (f & 0xf));
		}
	}	

	/**
	 * Finds the image for the current palette and draws the module region with the flip bits
	 * applied. Without an image it draws decoded pixels directly, and with neither it draws
	 * nothing.
	 */
	void PaintModule(Graphics g, int module, int x, int y, int Transform) {
		int w   = 0;
		int h  = 0;
		Image	img	= null;

		// Module sizes are only read when the file has a modules block; zero-size modules are
		// skipped.
		if ((m_fileFlag & BS_MODULES) != 0) {
			w = (_modules_w[module] & 0xFF);
			h = (_modules_h[module] & 0xFF);

			if (w <= 0 || h <= 0)
				return;
		}
			
		if ((m_fileFlag & BS_MODULE_IMAGES) != 0) {
			if (_modules_image != null) {
				// A palette index beyond the cached rows draws nothing from the cache.
				if (_crt_pal < _modules_image.length && _modules_image[_crt_pal] != null)
					img = _modules_image[_crt_pal][module];
			}
		}
		else
		if ((m_fileFlag & BS_SINGLE_IMAGE) != 0) {
			// A single image is indexed by palette, not by module.
			img = _modules_image[0][_crt_pal];
			if(img == null) 
				return;
		}
		else
			return;

		if (img == null) {
			// No cached image: draw the decoded 4444 pixels directly
			short[] pixels = DecodeImage_Nokia(module);
			if (pixels == null)
				return;

		// Pixels are drawn in 4444 form at full module size; the flip bits pick the drawPixels
		// manipulation values.
		CGame.s_dg.drawPixels(pixels, _alpha, 0, w, x, y, w, h, (((Transform & FLAG_FLIP_X) != 0) ? 0x2000 : 0x0)
																							| (((Transform & FLAG_FLIP_Y) != 0) ? 0x4000 : 0x0), 4444);

			return;
		}

		int srcX = 0;
		int srcY = 0;

		// Tileset modules are 24x24 cells in reading order: with 10 per line, module 23 is at 72,
		// 48. Other single images use the stored module coordinates.
		if ((m_fileFlag & BS_SINGLE_IMAGE) != 0) {
			if ((m_fileFlag & BS_IS_TILESET) != 0) {
				// tiles are 24x24 cells laid out row by row
				srcX       = (module % m_tilePerLine) * 24;
				srcY       = (module / m_tilePerLine) * 24;
				w = 24;
				h = 24;
			} 
			else if ((m_fileFlag & BS_MODULES_XY) != 0) {
				srcX = (_modules_x[module] & 0xFF);
			
				if ((m_fileFlag & BS_MODULE_Y_SHORT) != 0)
					srcY = (_modules_y[module << 1] & 0xff) | ((_modules_y[(module << 1) + 1] & 0xff) << 8);
				else
					srcY = (_modules_y[module] & 0xFF);
			}
		}
				
		// Only the two flip bits choose the transform: both give TRANS_ROT180, X alone gives
		// TRANS_MIRROR, and Y alone gives TRANS_MIRROR_ROT180, a vertical mirror.
		if ((Transform & FLAG_FLIP_X) != 0) {
			if ((Transform & FLAG_FLIP_Y) != 0) {
				g.drawRegion(img, srcX, srcY, w, h, Sprite.TRANS_ROT180, x, y, 0);
			} else {
				g.drawRegion(img, srcX, srcY, w, h, Sprite.TRANS_MIRROR, x, y, 0);
			}
		} else {
			if ((Transform & FLAG_FLIP_Y) != 0) {
				g.drawRegion(img, srcX, srcY, w, h, Sprite.TRANS_MIRROR_ROT180, x, y, 0);
			} else {
				g.drawRegion(img, srcX, srcY, w, h, Sprite.TRANS_NONE, x, y, 0);				
			}
		}
	}	
	
	// ||||||||||||||||||||||||||||||||||||||||||| DECODE |||||||||||||||||||||
	
	public  byte[] ScaleImageI256(int module, int newSize, int maxSize) {
		// Nearest-neighbour scales a module's raw I256 color indices by newSize/maxSize into a new
		// 5000-byte buffer, so the result must fit in 5000 bytes; the new size is left in newSizeX
		// and newSizeY. It returns indices, not colors.
		byte [] temp = new byte[5000];
		if (_modules_data == null || _modules_data_off == null)
			return null;
		
		int _width = (_modules_w[module] & 0xFF);
		int _height = (_modules_h[module] & 0xFF);		
		int a, b;
		
		newSizeX = (_width * newSize) / maxSize;
		newSizeY = (_height * newSize) / maxSize;
		
				
			byte[] bs     		= _modules_data;			
			int    idx   = _modules_data_off[module];
			int		p;
				
					// I256, nearest neighbour
					for (int i = 0; i < newSizeY; i++)
					{
						 // For a 20x10 module scaled 1/2 to 10x5, row 2 reads source row 2*10/5 =
						 // 4 and column 3 reads source column 3*20/10 = 6.
						 a = (i* _height /newSizeY) * _width;
						 p = i * newSizeX;					
						 
						 for (int j = 0; j < newSizeX; j++)
						 {
								 b = j *_width / newSizeX;																			
								 temp[j+p] = bs[idx+b+a];
																		
						 }
							
					}
			
		return temp;
	}
	
	/**
	 * Decodes a module into the shared short buffer using the current palette's raw values. It
	 * handles the I64RLE and I127RLE encodings and returns null when encoded data or the palette
	 * row is gone.
	 */
	private short[] DecodeImage_Nokia(int module) {
		if (_modules_data == null || _modules_data_off == null)
			return null;
		
		int _width = (_modules_w[module] & 0xFF);
		int _height = (_modules_h[module] & 0xFF);
		
		int        t      = 0;
		int        len_pixel    = 0;
		short[] temp   = temp2;

		final int[] pal          = _pal[_crt_pal];
		
		if(pal == null)
			return null;
		
		byte[] bs     = _modules_data;
		int    idx   = _modules_data_off[module];
		int    len;					

		if (_data_format == ENCODE_FORMAT_I64RLE) {
			for (len_pixel = 0; len_pixel < _width * _height;) {
				t = (bs[idx++] & 0xff);

				// #### Read color index and run length
				len = t >> _i64rle_color_bits;
				// Each byte holds length and index; with 4 color bits, 0x35 gives len 3, index 5,
				// and four pixels of pal[5], since the loop writes len + 1 pixels.
				t   = pal[t & _i64rle_color_mask];

				while (len-- >= 0) {
					temp[len_pixel++] = (short) t;
				}
			}
		} else if (_data_format == ENCODE_FORMAT_I127RLE) {
						for (len_pixel = 0; len_pixel < _width * _height;) {
							t = (bs[idx++] & 0xff);
							
							// Bytes above 0x7F start a run of (byte - 0x80) pixels in the color of
							// the next byte's index: 0x83 0x05 gives three pixels of pal[5].
							// Smaller bytes are a single index.
							if((t & 0xff) > 0x7f){
								len = (t & 0xff) - 0x80;
								t = pal[(bs[idx++] & 0xff)]; 
																
								while (len-- > 0) {
									temp[len_pixel++] = (short) t;
								}
							}
							else
								temp[len_pixel++] = (short) pal[t & 0xff];
						}						
		}

		return temp;
	}

	// ---------- Decode image ------------------------------------------------

	int[] DecodeImage(int module, int mf_module) {
		// Expands one module's encoded bytes through the current palette into the shared int
		// buffer, row by row, and returns that buffer. It returns null when encoded data or the
		// palette row has been released.
		if (_modules_data == null || _modules_data_off == null)
			return null;
		
		int _width = (_modules_w[module] & 0xFF);
		int _height = (_modules_h[module] & 0xFF);
		
		int len, t, len_pixel;
		int[] temp         = ASprite.temp;
		final int[] pal          = _pal[_crt_pal];
		
		if(pal == null)
			return null;

		byte[] bs     = _modules_data;
		int    idx_ptr = _modules_data_off[module];

		len_pixel      = 0;

		// Same run rule as DecodeImage_Nokia: each byte gives len + 1 pixels.
		if (_data_format == ENCODE_FORMAT_I64RLE) {
			for (; len_pixel < _width * _height;) {
				t = (bs[idx_ptr++] & 0xff);

				// #### Read color index and run length
				len = t >> _i64rle_color_bits;

				// #### Fill
				t   = pal[t & _i64rle_color_mask];

				while (len-- >= 0) {
					temp[len_pixel++] = t;
				}
			}
		} else if (_data_format == ENCODE_FORMAT_I127RLE) {				
				for (; len_pixel < _width * _height;) {
					t = (bs[idx_ptr++] & 0xff);
					
					if((t & 0xff) > 0x7f){
						len = (t & 0xff) - 0x80;
						t = pal[(bs[idx_ptr++] & 0xff)]; 
														
						while (len-- > 0) {
							temp[len_pixel++] = t;
						}
					}
					else
						temp[len_pixel++] = pal[t];
				}		
		} else if (_data_format == ENCODE_FORMAT_I256RLE) {				
					for (; len_pixel < _width * _height;) {
						t = (bs[idx_ptr++] & 0xff);
						
						// The opposite of I127RLE: a high bit starts a literal run where each
						// following byte is an index (0x82 0x01 0x02 gives pal[1], pal[2]);
						// otherwise the byte is a repeat count for the next index (0x04 0x07 gives
						// four of pal[7]).
						if((t & 0xff) > 0x7f){
							// literal run: one index per pixel
							len = (t & 0xff) - 0x80;
															
							while (len-- > 0) {
								temp[len_pixel++] = pal[(bs[idx_ptr++] & 0xff)];
							}
						}
						else {
							// repeated run of one color
							len = t;
							t = pal[(bs[idx_ptr++] & 0xff)];

							while (len-- > 0) {
								temp[len_pixel++] = t;
							}
						}
					}						
		} else if (_data_format == ENCODE_FORMAT_I16) {				
					for (; len_pixel < _width * _height;) {						
							// Two pixels per byte, high nibble first; the shift is done on the
							// signed byte and then masked.
							temp[len_pixel++] =  pal[(bs[idx_ptr] >> 4) & 15];
							temp[len_pixel++] =  pal[ bs[idx_ptr] & 15];
							idx_ptr++;
					}								
		} 
		else if(_data_format == ENCODE_FORMAT_I4) {				
					for (; len_pixel < _width * _height;) {						
						// Four 2-bit indices per byte, most significant pair first.
						temp[len_pixel++] =  pal[(bs[idx_ptr] >> 6) & 3];
						temp[len_pixel++] =  pal[(bs[idx_ptr] >> 4) & 3];
						temp[len_pixel++] =  pal[(bs[idx_ptr] >> 2) & 3];
						temp[len_pixel++] =  pal[(bs[idx_ptr] & 3) ];
						idx_ptr++;
					}							
		} 
		else if (_data_format == ENCODE_FORMAT_I2) {							
					for (; len_pixel < _width * _height;) {						
							// Eight 1-bit indices per byte, most significant bit first.
							temp[len_pixel++] =  pal[ (bs[idx_ptr] >> 7) & 1] ;
							temp[len_pixel++] =  pal[ (bs[idx_ptr] >> 6) & 1] ;
							temp[len_pixel++] =  pal[(bs[idx_ptr] >> 5) & 1] ;
							temp[len_pixel++] =  pal[ (bs[idx_ptr] >> 4) & 1] ;
							temp[len_pixel++] =  pal[(bs[idx_ptr] >> 3) & 1] ;
							temp[len_pixel++] =  pal[(bs[idx_ptr] >> 2) & 1] ;
							temp[len_pixel++] =  pal[(bs[idx_ptr] >> 1) & 1];
							temp[len_pixel++] =  pal[ (bs[idx_ptr] & 1) ];
							idx_ptr++;
					}							
		}
		else if (_data_format == ENCODE_FORMAT_I256) {
			// One index byte per pixel.
			for ( ; len_pixel < _width * _height;  ) {		
					temp[len_pixel++] =  pal[ (bs[idx_ptr++] & 0xFF)];
															
			}			
		}
			

		return temp;
	}

	// ##################### Palette
	
	void SetCurrentPalette(int palette) {
		// Any index at or above the palette count falls back to palette 0.
		_crt_pal = palette;
		
		if (_crt_pal >= _palettes)
			_crt_pal = 0;
	}

	int GetCurrentPalette() {
		return _crt_pal;
	}
	// ==================== Runtime data ===============================

	// ---------- DrawString --------------------------------------------------
	int GetLineSpacing() {
		return _line_spacing;
	}

	int GetCharSpacing() {
		return _char_spacing;
	}
	
	void SetLineSpacing(int max_spacing) {
		_line_spacing = max_spacing;
	}
	
	void SetCharSpacing(int max_spacing) {
		_char_spacing = max_spacing;
	}
	
	static void SetSubString(int idx1, int idx2) {
		_index1 = idx1;
		_index2 = idx2;
	}
	
	
	/**
	 * Measures the string (or the _index1.._index2 part) for the font frames: width is the widest
	 * line and height counts every line break. Frame 0 gives the space width and the line height.
	 */
	void UpdateStringSize(String s) {
		_text_w = 0;
		_text_h = GetFrameHeight(0);

		int		c;
		int		idxW		= 0;
		
		int		index1		= (_index1 >= 0)? _index1 : 0;
		int		index2		= (_index2 >= 0)? _index2 : s.length();
		
		for (int index = index1; index < index2; index++) {
			// Character data
			c = s.charAt(index);		

			/* ####CHARACTER */
			if (c == 0x20) {
				// A space advances by frame 0's width without drawing anything.
				idxW += _char_spacing + GetFrameWidth(0);
			} else
			if (c == '|') {
				// '|' is a line break: the widest line so far is kept and height grows by one line
				// plus spacing.
				if (idxW > _text_w)
					_text_w = idxW;

				idxW        = 0;
				_text_h += _line_spacing + GetFrameHeight(0);
			} else if (c == '^') {
				// skip the palette digit
				index++;
			} else {
				if (c == '\u00a1')
					c = '@';
				else if (c == '\u00ae')
					c = 130;
				else {
					if (c >= 0x0410) {
						if (c >= 0x0430 && c <= 0x044F)
							c -= 0x0020;
						
						c = c  - 0x0410 + 98;
					} else {
						if (c >= 0xBf) {
							if (c >= 0xe0 && c <= 0xff)
								c -= 0x0020;
							
							c = c - 0xBf + 65;
						} else if (c > ' ') {
							if (c >= 'a' && c <= 'z')
								c -= 0x20;
							
							c = (c - 32);
						} else
							CDebug._assert(false, "Error: Character encode out of rage!!! c=" + c);
					}
				}

				// Each glyph advances by its frame's width plus its first rectangle's signed left
				// offset, plus the character spacing.
				idxW += _char_spacing + GetFrameWidth(c) + GetFrameLeft(c);
			}
		}

		if (idxW > _text_w)
			_text_w = idxW;
	}

	/**
	 * Draws the string, or the _index1.._index2 part, with font frames at x, y. It measures first
	 * only when the anchor needs the size, handles '|' breaks and '^' palette changes, and
	 * restores the palette afterwards.
	 */
	void DrawString(Graphics g, String s, int x, int y, int anchor) {
		// Uses byte 2 of the fmodule array, the y of the first 4-byte record.
		y -= _fmodules[2]; // - fmodule[0].y

		// RIGHT moves left by the full width and HCENTER by half; BOTTOM and VCENTER do the same
		// vertically.
		if ((anchor & (Graphics.VCENTER | Graphics.HCENTER | Graphics.RIGHT | Graphics.BOTTOM)) != 0) {
			UpdateStringSize(s);

			if ((anchor & Graphics.RIGHT) != 0) {
				x -= _text_w;
			} else if ((anchor & Graphics.HCENTER) != 0) {
				x -= _text_w >> 1;
			}

			if ((anchor & Graphics.BOTTOM) != 0) {
				y -= _text_h;
			} else if ((anchor & Graphics.VCENTER) != 0) {
				y -= _text_h >> 1;
			}
		}

		int		c;
		int		idX         		= x;
		int		idY         		= y;
		int		temp_pal_idx		= _crt_pal;
		int		index1				= (_index1 >= 0)? _index1 : 0;
		int		index2				= (_index2 >= 0)? _index2 : s.length();
		
		for (int i = index1; i < index2; i++) {			
			// Character data
			c = s.charAt(i);

			/* ####CHARACTER */
			if (c == 0x20) {
				idX += _char_spacing + GetFrameWidth(0);
				continue;
			} else if (c == '|') {
				// Each new line restarts at the anchor-adjusted x.
				idX = x;
				idY += _line_spacing + GetFrameHeight(0);
			} else if (c == '^') {
				// '^' followed by a digit selects the palette
				_crt_pal = (s.charAt(++i) - '0');
			} else {
				if (c == '\u00a1')
					c = '@';
				else if (c == '\u00ae')
					c = 130;
				else {
					if (c >= 0x0410) {
						if (c >= 0x0430 && c <= 0x044F)
								c -= 0x0020;
							
						c = c  - 0x0410 + 98;
					} else {
						if (c >= 0xBf) {
							if (c >= 0xe0 && c <= 0xff)
								c -= 0x0020;
							
							c = c - 0xBf + 65;
						} else if (c > ' ') {
							if (c >= 'a' && c <= 'z')
								c -= 0x20;
							
							c = (c - 32);
						} else
							CDebug._assert(false,
									"Error: Character encode out of rage!!! c=" + c);
					}
				}

				// c now holds a frame index, not a character, so the tests below compare frame
				// numbers 88, 70 and 69.
				PaintFrame(g, c, idX, idY, 0, 0, 0);
				idX += _char_spacing + GetFrameWidth(c) + GetFrameLeft(c);

				if (c == 'X' || c == 'F')
					idX -= 2;
				else if (c == 'E')
					idX += 1;
			}
		}

		// #### Restore palette
		_crt_pal = temp_pal_idx;
	}	
	
	/**
	 * Breaks text into lines no wider than w, at spaces and '|', storing each line's end index in
	 * parts (room for 150 lines). It returns the total height and, unless testonly is set, draws
	 * each line through DrawString.
	 */
	int DrawPage(Graphics g, String s, int x, int y, int w, int anchor, int testonly) {
		int		len         	= s.length();
		int[]	parts       	= new int[150]; // end index of each line
		int		lines			= 0;
		int		idxW			= 0; // current width of line
		int		idxH			= 0; 
		int		last_space_w	= 0;
		int		c;
		int		i;

		for (i = 0; i < len; ++i) {
			c = s.charAt(i);

			/* ####CHARACTER */
			if (c == 0x20) {
				// A space is a possible break: its index and the width before it are remembered.
				last_space_w = idxW;
				parts[lines] = i;
				idxW += _char_spacing + GetFrameWidth(0);
			} else if (c == '|') {
				idxW				= 0;
				last_space_w		= 0;
				// '|' closes the line at this index and resets the width.
				parts[lines++]	= i;
				idxH += _line_spacing + GetFrameHeight(0);
			} else if (c == '^') {
				i++;
			} else {
				if (c == '\u00a1')
					c = '@';
				else if (c == '\u00ae')
					c = 130;
				else {
					if (c >= 0x0410) {
						if (c >= 0x0430 && c <= 0x044F)
									c -= 0x0020;
							
						c = c  - 0x0410 + 98;
					} else {
						if (c >= 0xBf) {
							if (c >= 0xe0 && c <= 0xff)
								c -= 0x0020;
							
							c = c - 0xBf + 65;
						} else if (c > ' ') {
							if (c >= 'a' && c <= 'z')
								c -= 0x20;
							
							c = (c - 32);
						} else
							CDebug._assert(false,
									"Error: Character encode out of rage!!! c=" + c);
					}
				}

				idxW += _char_spacing + GetFrameWidth(c) + GetFrameLeft(c);

				// wrap at the last space
				if (idxW > w) {
					// On overflow the line ends at the last space, and the text after it carries
					// over: width 130 with the space at 100 and spacing 1 leaves 29 on the new
					// line.
					idxW = idxW - last_space_w - _char_spacing;
					last_space_w = 0;
					lines++;
					idxH += _line_spacing + GetFrameHeight(0);
				}
			}
		}

		// The last line ends at the string's end.
		parts[lines++]  = len;

		int xh	= _line_spacing + GetFrameHeight(0);
		// Lines times (height + spacing), minus one spacing: three lines of height 10 with spacing
		// 2 give 34.
		idxH = xh * lines - _line_spacing;
		_page_height = idxH;
		
		if (testonly == 0) {
			// ---------- Draw string
			if ((anchor & Graphics.VCENTER) != 0) {
				y -= idxH >> 1;
			} else if ((anchor & Graphics.BOTTOM) != 0) {
				y -= idxH;
			}
			
			for (int j = 0; j < lines; j++) {
				// Each line starts one past the previous end, skipping the space or '|' there.
				_index1 = ((j > 0) ? (parts[j - 1] + 1) : 0);
				_index2 = parts[j];

				// Vertical anchoring is already applied, so each line keeps HCENTER, LEFT and
				// RIGHT (13) and is drawn TOP-anchored (0x10).
				int lineY = y + (j * xh);

				// draw only lines that can be on screen
				if (lineY + xh > 0 && lineY < 320)
					DrawString(g, s, x, lineY, (anchor & 13/* 0x0D */) | 0x10);
			}

			// Reset so later DrawString calls cover whole strings again.
			_index1           = -1;
			_index2           = -1;
		}

		return _page_height;
	}
	
	void DrawPage(Graphics g, String s, int x, int y, int w, int anchor) {
		DrawPage(g, s, x, y, w, anchor, 0);
	}

	int GetPageHeight(String s, int w) {
		// Measures only: a testonly of 1 skips drawing, so no Graphics is needed.
		return DrawPage(null, s, 0, 0, w, Graphics.TOP | Graphics.LEFT, 1);
	}
	
	/**
	 * A negative type returns the input palette and 0 returns null; type 4 gives a new grayscale
	 * palette with alpha kept.
	 */
	static int[] GenPalette(int nType, int[] pPalette) {
		if (nType < 0)
			return pPalette;
		
		if (nType == 0)
			return null;

		int[] pNewPalette = new int[pPalette.length];
		
		switch (nType) {			
			case 4:
			// Grayscale
			{
				for (int j = 0; j < pPalette.length;j++) {
					int t = pPalette[j] & 0xff000000;

					// Averages the three channels: 0xFF306090 gives (48+144+96)/3 = 96, so
					// 0xFF606060.
					t |= (((pPalette[j] & 0x00ff0000) >> 16) + (pPalette[j] & 0xff) + ((pPalette[j] & 0x0000ff00) >> 8)) / 3;
					t |= (t << 8) | (t << 16);
					pNewPalette[j] = t;
				}
			}
				break;
		}
		
		return pNewPalette;
	}	
}
