/**
 * Names a bit for each device key and the key masks that menu and gameplay code test against. Each
 * GK_ constant is its own power of two, so several held keys can be ORed into one int. The STD_
 * values are raw key codes. The k_KeyMenu_ and k_KeyAction_ masks OR an arrow bit with a keypad
 * digit, so either key sets a bit of the same mask. Several actions share the mask GK_M | GK_NUM5
 * (0x40200), so the key alone does not tell them apart.
 */
public interface DKeyInput {
	// key value definition

	public final static int GK_UP = 0x0001;
	/**
	 * Bits 0x0001 to 0x8000 cover the arrows, digits 0–9, star and pound; the soft keys and GK_M
	 * take the three bits above, 19 flags in all.
	 */
	public final static int GK_DOWN = 0x0002;
	public final static int GK_LEFT = 0x0004;
	public final static int GK_RIGHT = 0x0008;
	public final static int GK_NUM0 = 0x0010;
	public final static int GK_NUM1 = 0x0020;
	public final static int GK_NUM2 = 0x0040;
	public final static int GK_NUM3 = 0x0080;
	public final static int GK_NUM4 = 0x0100;
	public final static int GK_NUM5 = 0x0200;
	public final static int GK_NUM6 = 0x0400;
	public final static int GK_NUM7 = 0x0800;
	public final static int GK_NUM8 = 0x1000;
	public final static int GK_NUM9 = 0x2000;
	public final static int GK_STAR = 0x4000;
	public final static int GK_POUND = 0x8000;

	public final static int GK_LEFT_SOFT = 0x10000;
	public final static int GK_RIGHT_SOFT = 0x20000;
	public final static int GK_M = 0x40000;

	/**
	 * The raw arrow, M and soft-key codes are negative, so they cannot collide with the positive
	 * character codes below.
	 */
	public final static int STD_UP_ARROW   = -1;
	public final static int STD_DOWN_ARROW = -2;
	public final static int STD_LEFT_ARROW = -3;
	public final static int STD_RIGHT_ARROW= -4;
	public final static int STD_M          = -5;
	public final static int STD_LEFT_SOFT  = -6;
	public final static int STD_RIGHT_SOFT = -7;

	/**
	 * Digit codes 48 to 57, pound 35 and star 42 are the ASCII codes of '0' to '9', '#' and '*'.
	 */
	public final static int STD_KEY_NUM0   = 48;
	public final static int STD_KEY_NUM1   = 49;
	public final static int STD_KEY_NUM2   = 50;
	public final static int STD_KEY_NUM3   = 51;
	public final static int STD_KEY_NUM4   = 52;
	public final static int STD_KEY_NUM5   = 53;
	public final static int STD_KEY_NUM6   = 54;
	public final static int STD_KEY_NUM7   = 55;
	public final static int STD_KEY_NUM8   = 56;
	public final static int STD_KEY_NUM9   = 57;
	public final static int STD_KEY_POUND  = 35;
	public final static int STD_KEY_STAR   = 42;

	/**
	 * Select and Back reuse the bits of GK_LEFT_SOFT and GK_RIGHT_SOFT, so a mask built from
	 * either name tests the same key.
	 */
	public final static int k_softkey_Select = 0x10000;
	public final static int k_softkey_Back = 0x20000;
	public final static int k_callInGameMenu = k_softkey_Select;

	/**
	 * Each direction pairs an arrow bit with its keypad digit. For example, Left is 0x0004 |
	 * 0x0100 = 0x0104, so the arrow and 4 act alike.
	 */
	public final static int k_KeyMenu_Left = GK_LEFT | GK_NUM4;
	public final static int k_KeyMenu_Right = GK_RIGHT | GK_NUM6;
	public final static int k_KeyMenu_Up = GK_UP | GK_NUM2;
	public final static int k_KeyMenu_Down = GK_DOWN | GK_NUM8;
	/**
	 * OK is 0x10000 | 0x40000 | 0x0200 = 0x50200: the left soft key, M or 5.
	 */
	public final static int k_KeyMenu_OK = k_softkey_Select | GK_M | GK_NUM5;

	public final static int k_KeyAction_Left = GK_LEFT | GK_NUM4;
	public final static int k_KeyAction_Right = GK_RIGHT | GK_NUM6;
	public final static int k_KeyAction_Up = GK_UP | GK_NUM2;
	public final static int k_KeyAction_UpLeft = GK_NUM1;
	public final static int k_KeyAction_UpRight = GK_NUM3;
	public final static int k_KeyAction_Down = GK_DOWN | GK_NUM8;
	public final static int k_KeyAction_DownLeft = GK_NUM7;
	public final static int k_KeyAction_DownRight = GK_NUM9;
	/**
	 * Jump includes the GK_NUM1 and GK_NUM3 bits, the same bits as LeftJump, RightJump, UpLeft and
	 * UpRight, so a press of 1 or 3 also sets a Jump bit.
	 */
	public final static int k_KeyAction_Jump = GK_UP | GK_NUM1 | GK_NUM2 | GK_NUM3;
	public final static int k_KeyAction_LeftJump = GK_NUM1;
	public final static int k_KeyAction_RightJump = GK_NUM3;
	public final static int k_KeyAction_Spuat = GK_DOWN | GK_NUM8;
	public final static int k_KeyAction_Attack = GK_M | GK_NUM5;
	public final static int k_KeyAction_HeavyAttack = GK_M | GK_NUM5;
	public final static int k_KeyAction_SpecialAttack = GK_NUM0;
	public final static int k_KeyAction_ThrowAxe = GK_STAR;
	public final static int k_KeyAction_BackClimbSpuat = GK_DOWN | GK_NUM7 | GK_NUM8 | GK_NUM9;
	public final static int k_KeyAction_StartOperation = GK_M | GK_NUM5;
	public final static int k_KeyAction_Operating = GK_M | GK_NUM5;
	/**
	 * Every arrow and the digits 2, 4, 6 and 8 form this mask: 0x000F | 0x1540 = 0x154F.
	 */
	public final static int k_KeyAction_StopOperation = GK_UP | GK_DOWN | GK_LEFT | GK_RIGHT | GK_NUM2 | GK_NUM4 | GK_NUM6 | GK_NUM8;
	public final static int k_KeyAction_OperatingIronDoor = GK_M | GK_NUM5;
	public final static int k_KeyAction_StartHO = GK_M | GK_NUM5;
	public final static int k_KeyAction_OperatingHO = GK_M | GK_NUM5;
	public final static int k_KeyAction_Ceiling = GK_M | GK_NUM5;
	public final static int k_KeyAction_SkipTrailer = k_softkey_Select;
	public final static int k_KeyAction_ride_grendel = GK_M | GK_NUM5;
	/**
	 * Adds the up and 2 bits to the M/5 mask, so this mask overlaps both the attack keys and Up.
	 */
	public final static int k_KeyAction_leave_slipeRope = GK_M | GK_NUM5 | GK_UP | GK_NUM2;
	public final static int k_KeyAction_resist_serpentHead = GK_M | GK_NUM5;
	public final static int k_KeyQueueLength = 10;

}
