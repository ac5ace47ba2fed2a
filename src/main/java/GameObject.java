/*
 * Keeps a static registry of level objects and runs the per-object state that drives their
 * position, animation, collision and behaviour. loadTables reads the per-type tables first.
 * loadObjects then reads objects from GameScreen's stream into objects[] and leaves 15 extra
 * slots; respawnObjects fills those slots with pooled objects that spawnFree reuses. Each tick,
 * updateObjects rebuilds visibleObjects and collidables from the objects near the view, applyTurn
 * runs each listed object's logic with the player last, and renderAll sorts by depth and draws.
 * Behaviour is picked by type in switch dispatchers, and the tile probes share static result
 * fields. Positions are held as screen pixels and as 8.8 fixed point, and setPosition and
 * setPositionCells keep the two in step.
 */
import javax.microedition.lcdui.Graphics;

public class GameObject {
    /**
     * Number of objects read from level data. Indices below it are loaded objects; indices from it
     * up to objectCount are pool slots that spawnFree hands out.
     */
    public static int initialCount;
    /**
     * initialCount plus 15 pool slots, set in loadObjects and used as the bound of every full scan
     * of objects.
     */
    public static int objectCount;
    public static GameObject[] objects;
    /**
     * Raw shorts per loaded object from loadFrames. loadState reads flags, sequence, x, y and,
     * unless flag 32 is set, four bounds from the first eight entries. respawnObjects releases it
     * once loadState has run.
     */
    public static short[][] frameData;
    /**
     * Objects handled this tick, rebuilt by updateObjects through addVisible. loadObjects gives it
     * room for 30 entries.
     */
    public static GameObject[] visibleObjects;
    public static int visibleCount;
    /**
     * The solid subset of this tick's visible objects (flagTable bit 1). loadObjects gives it room
     * for 6 entries. Damage loops and countType read only this list.
     */
    public static GameObject[] collidables;
    public static int collidableCount;
    /**
     * Per-type tables indexed by type. typeTable gives a sprite index, where -1 makes resetObject
     * leave the sprite alone. heightTable gives the draw depth. flagTable holds the bits read by
     * getFlag.
     */
    public static byte[] flagTable;
    public static byte[] typeTable;
    public static byte[] heightTable;
    /**
     * Per-type bounds. loadState uses them when flag 32 is set, and initType uses them when no
     * bounds are pending.
     */
    public static short[][] defaultBounds;
    public static int tableSize;
    /**
     * Mask of hitBox from GameScreen.maskOf. updateObjects ANDs it with the view's mask as a cheap
     * test before the exact boxesOverlap check.
     */
    public long hitMask;
    public static Player2 player;
    /**
     * moveObject skips horizontal snapping for this object while touchingWall is set, and
     * updateHomer in sequence 13 pins itself to it.
     */
    public static GameObject anchorObject;

    public short index;
    public short type;
    /**
     * Bit field. From the code: bit 1 mirrors boxes and drawing, bit 8 lets render draw, bit 16 is
     * set by advanceAnim when a sequence passes its last frame and cleared by setFrame, bit 128
     * makes the next setFrame keep momentum, bit 16384 makes updateBehaviour skip tile probing,
     * bit 131072 marks that stopObject already ran, and bits 32768 and 65536 record whether the
     * sprite supplied frameBox and altBox.
     */
    public int flags;
    public int phase;
    /**
     * Current animation sequence, also used as the state number by most per-type updates. setFrame
     * and setTarget move the old value into previousSequence.
     */
    public int sequence;
    public int previousSequence;
    /**
     * screenX/screenY are whole pixels and posX/posY are the same point in 8.8 fixed point. For
     * example, screenX 10 pairs with posX 2560, and posX 2600 reads back as screenX 10.
     */
    public int screenX;
    public int posX;
    public int screenY;
    public int posY;
    /**
     * Draw order key. sortByZ orders higher depth first, so lower depth is drawn later and lands
     * on top; "depth = player.depth - 1" puts an object in front of the player.
     */
    public int depth;
    /**
     * World box [left, top, right, bottom] built by computeBounds from bounds. updateObjects uses
     * it for the on-view test, and touch checks use it as the object's trigger area.
     */
    public short[] hitBox = new short[4];
    /**
     * Relative bounds waiting to be applied. computeBounds consumes them and sets the field back
     * to null.
     */
    public short[] bounds;
    /**
     * Per-object parameters read by loadFrames. Each type gives the indices its own meaning:
     * sequences, linked object indices, speeds and limits.
     */
    public short[] params;
    /**
     * Lifecycle code. tryActivate refuses 4, accepts 2 as already active and runs type logic only
     * for 1 and 3. spawnFree claims slots whose status is 4, and most retire paths write 4.
     */
    public int status;
    /**
     * Per-tick velocity and acceleration in 8.8 fixed point. moveObject adds acceleration first,
     * then caps speed at 3840, which is 15 pixels per tick.
     */
    public int velX;
    public int velY;
    public int accelX;
    public int accelY;
    /**
     * Hit points for breakable types, follower max from params[8], and for a scene controller of
     * type 1 the keyframe flag byte that drawLetterbox turns into a portrait frame.
     */
    public int energy;
    /**
     * Amount handed to other objects through moveBy when this object strikes them.
     */
    public int power;
    public byte flip;
    /**
     * Meter value that addProgress keeps within 0..limit. The bar drawers turn it into a percent.
     */
    public int progress;
    /**
     * World-space box of the current sprite frame on layer 0, filled by computeHitBox. Tile probes
     * and most contact checks read it.
     */
    public short[] frameBox = new short[4];
    /**
     * Sprite layer-1 box, allocated only for some types in loadObjects and for pool slots.
     * computeFrameBox leaves it alone when it is null.
     */
    public short[] altBox;
    /**
     * Nine tile probes written by computeTiles: 0 below the centre, 1-3 front top/middle/bottom,
     * 4-6 back top/middle/bottom, 7 above the centre, 8 centre. It is static, so it holds the most
     * recent object's probes only.
     */
    public static byte[] collisionCache = new byte[9];
    public Sprite sprite;
    /**
     * Next link of a singly linked follower chain through objects[]; -1 ends it. The player heads
     * the chain, and addFollower and removeFollower walk it.
     */
    public short nextFollower;
    public int counter;
    public int timer;
    /**
     * Nine shorts written by saveState and read back by restoreState. The tenth entry is not
     * touched by either.
     */
    public short[] savedState = new short[10];
    /**
     * Scene lane index into GameScreen.frameTable for scripted playback; -1 means not scripted.
     * updateObjects lists scripted objects no matter where they are during a scene.
     */
    public int animIndex = -1;
    public int animFrame = 0;
    /**
     * Caption index taken from the scene keyframe; -1 hides the caption and portrait in
     * drawLetterbox.
     */
    public static int hudItem;
    /**
     * Running sum of amounts passed to moveBy. Several updates read it through getAnimProgress as
     * damage taken, then clear it with resetAnimProgress.
     */
    public int animProgress;
    public int frameIndex;
    /**
     * Tick counter inside the current frame. A negative value stops advanceAnim and switches
     * drawSprite to its other draw modes.
     */
    public int frameTicks;
    /**
     * Shared temporary box used by tryStep, fillBox(null) and stepMovement; its contents are only
     * good until the next such call.
     */
    public static short[] scratchBox = new short[4];

    /**
     * Results of scanTerrain, valid until the next call. leadTile and trailTile are columns just
     * past the moving and trailing edges; tileTop and tileBottom are the box's row range.
     */
    public static boolean gapAhead;
    public static boolean wallAhead;
    public static boolean groundAhead;
    public static int leadTile;
    public static int trailTile;
    public static int tileTop;
    public static int tileBottom;

    /**
     * Per-object results of updateBehaviour. grounded is true when the probed side column is
     * passable, touchingWall comes from the tile below the centre, stuck means inside solid, and
     * headClear means the tile above is passable.
     */
    public boolean grounded;
    public boolean touchingWall;
    public boolean stuck;
    public boolean headClear;

    /**
     * Static surroundings probes written by computeSurroundings, computeCeiling, computeLedge,
     * computeSlopes, computeWallNear, computeTileFlags and computeTileInfo. updateBehaviour
     * refreshes part of them only for the player.
     */
    public static boolean leftLedge;
    public static boolean rightLedge;
    public static boolean upperSlope;
    public static boolean upperSlopeLeft;
    public static boolean pitLeft;
    public static boolean pitRight;
    public static boolean ledgeClimb;
    public static boolean ledgeBlocked;
    public static boolean slopeLeft;
    public static boolean slopeRight;
    public static boolean wallNear;
    public static boolean pitNear;
    public static boolean hazardBelow;
    public static boolean waterBelow;
    public static boolean ledgeBelow;
    public static boolean safeBelow;
    public static boolean hazardAbove;
    public static boolean iceSide;
    public static boolean wetSide;
    public static boolean hotSide;
    public static boolean surfaceBelow;
    public static int hazardCount;
    public static int ledgeX;
    public static int ledgeY;
    public static int upperX;
    public static int upperY;
    public static int pitX;
    public static int slopeTarget;

    /**
     * Passed to GameScreen.slideOnSlope when the object is stuck.
     */
    public short floorType;
    /**
     * Current 8.8 position of a mover's carried object, stepped toward posX/posY by updateMover.
     */
    public int followX;
    public int followY;
    /**
     * Index of the object a mover carries or links to; -1 when none.
     */
    public short partnerIndex;
    /**
     * For type 4, the object index whose position updateAttachment follows; -1 stops following.
     */
    public short target;

    /**
     * Follower type state: the leader object it re-runs, how many re-runs are left, and the
     * leader's start position handed to replan.
     */
    public GameObject leader;
    public byte followCount;
    public int anchorX;
    public int anchorY;
    /**
     * Tile read from the middle of the covered area when writeTiles clears it, and written back by
     * writeTiles when restoring.
     */
    public byte coveredTile = 0;
    /**
     * Reused per type: projectile kind for type 16, rest Y and swing speed for type 42.
     */
    public int kind;
    /**
     * Letterbox level for the scene controller; drawLetterbox multiplies it by 42 pixels per bar.
     */
    public int letterbox;

    /**
     * Set by registerPlayer when a type 19 object activates, cleared by stopObject. Crushers,
     * rolling traps and updateFighter test contact against it.
     */
    public static GameObject focusObject;

    /**
     * Reads initialCount objects, one type code each, and builds the class that code needs, then
     * loadFrames pulls each object's data. heightTable is read here, so loadTables must run first.
     * The stream order (count, skipped short, objects, trailing short) must match the level data
     * exactly.
     */
    public static void loadObjects() throws Exception {
        initialCount = GameScreen.readShort();
        // The 15 extra slots hold pooled objects that respawnObjects creates and spawnFree hands
        // out.
        objectCount = initialCount + 15;
        // Read and discarded to keep the stream in step.
        GameScreen.readShort();

        frameData = new short[objectCount][];
        objects = new GameObject[objectCount];
        visibleObjects = new GameObject[30];
        collidables = new GameObject[6];

        for (int i = 0; i < initialCount; i++) {
            short objType = GameScreen.readShort();
            GameObject obj;
            // Type 0 becomes the single Player2 instance and the listed enemy types become Enemy.
            // Only the listed types get an altBox, so computeFrameBox and canBeHitBy-based strikes
            // work only for them.
            switch (objType) {
                case 0: {
                    player = new Player2();
                    obj = player;
                    obj.altBox = new short[4];
                    break;
                }
                case 2:
                case 3:
                case 23:
                case 33:
                case 39: {
                    obj = new Enemy();
                    obj.altBox = new short[4];
                    break;
                }
                case 6:
                case 19:
                case 32:
                case 34:
                case 35:
                case 38:
                case 42: {
                    obj = new GameObject();
                    obj.altBox = new short[4];
                    break;
                }
                default: {
                    obj = new GameObject();
                    break;
                }
            }
            objects[i] = obj;
            // index must be set before loadFrames, which stores into frameData[index].
            objects[i].index = (short) i;
            objects[i].type = objType;
            objects[i].loadFrames();
            objects[i].depth = heightTable[objects[i].type];
        }
        // Trailing short, read and discarded so the next reader starts at the right place.
        GameScreen.readShort();
    }

    /**
     * Drops every reference the level held, including Player2's static targets and focusObject,
     * then resets the level in GameScreen. It dereferences player, so it must run while a player
     * exists.
     */
    public static void unloadObjects() {
        defaultBounds = null;
        for (int i = 0; i < objectCount; i++) {
            if (objects != null) {
                objects[i] = null;
            }
        }

        objects = null;

        if (visibleObjects != null) {
            for (int i = 0; i < visibleObjects.length; i++) {
                visibleObjects[i] = null;
            }
        }

        if (collidables != null) {
            for (int i = 0; i < collidables.length; i++) {
                collidables[i] = null;
            }
        }

        visibleObjects = null;
        collidables = null;
        player.attachedObject = null;
        player = null;
        anchorObject = null;
        objectCount = 0;
        initialCount = 0;
        // Zeroing the counts makes a later renderAll or countType see empty lists.
        resetVisible();
        Player2.grabbed = null;
        Player2.platform = null;
        Player2.bumpTarget = null;
        Player2.pendingTarget = null;
        Player2.pendingAltTarget = null;
        focusObject = null;
        GameScreen.resetLevel();
    }

    /**
     * Rebuilds the visible and collidable lists for this tick, scanning from the highest index
     * down so pool objects are listed first. An object qualifies when its status isn't 4 and
     * either flag 4 or 64 keeps it awake, or its mask and hitBox meet the view without flag 2.
     * Qualifying objects are listed only if tryActivate accepts them. Others get stopObject once,
     * because stopObject sets flag 131072 and only a successful tryActivate clears it.
     */
    public static void updateObjects() {
        resetVisible();
        // The mask test comes first so boxesOverlap runs only for objects near the view.
        long mask = GameScreen.maskOf(GameScreen.viewBox);
        short[] box = GameScreen.viewBox;

        // While a scene runs, scripted objects are listed as they are. Pool objects can activate
        // only during scene sequence 7.
        boolean inScene = GameScreen.activeObject != null;
        if (inScene) {
            for (int i = objectCount - 1; i >= 0; i--) {
                GameObject obj = objects[i];
                boolean scripted = obj.animIndex != -1;

                if (scripted) {
                    addVisible(obj);
                } else if (obj.status != 4 && (obj.hasFlag(68) || (obj.hitMask & mask) != 0L && !obj.hasFlag(2) && boxesOverlap(box, obj.hitBox))) {
                    if ((i < initialCount || GameScreen.activeObject.sequence == 7) && obj.tryActivate()) {
                        addVisible(obj);
                    }
                } else if (!obj.hasFlag(131072)) {
                    obj.stopObject(false);
                }
            }
        } else {
            for (int i = objectCount - 1; i >= 0; i--) {
                GameObject obj = objects[i];
                if (obj.status != 4 && (obj.hasFlag(68) || (obj.hitMask & mask) != 0L && !obj.hasFlag(2) && boxesOverlap(box, obj.hitBox))) {
                    if (obj.tryActivate()) {
                        addVisible(obj);
                    }
                } else if (!obj.hasFlag(131072)) {
                    obj.stopObject(false);
                }
            }
        }
    }

    /**
     * Reads the table length byte, then three byte arrays of that length in the order type,
     * height, flags. It must run before loadObjects, which reads heightTable.
     */
    public static void loadTables() throws Exception {
        tableSize = GameScreen.readByte();
        typeTable = new byte[tableSize];
        heightTable = new byte[tableSize];
        flagTable = new byte[tableSize];
        GameScreen.readBytes(typeTable);
        GameScreen.readBytes(heightTable);
        GameScreen.readBytes(flagTable);
    }

    /**
     * Tests bits of a type's flagTable entry. Bit 1 drives isSolid, and bits 2 and 4 pick who may
     * damage a breakable in updatePlayer.
     */
    public static boolean getFlag(int index, int mask) {
        return (flagTable[index] & mask) != 0;
    }

    /**
     * Runs one turn for every listed object and then for the player. The player is skipped in the
     * loop so it runs once per tick, after everything else, and it still runs when it isn't in the
     * list.
     */
    public static void applyTurn(boolean inScene, boolean runLogic) {
        for (int i = 0; i < visibleCount; i++) {
            GameObject obj = visibleObjects[i];
            if (obj != player) {
                obj.setFacing(inScene, runLogic);
            }
        }
        player.setFacing(inScene, runLogic);
    }

    /**
     * Inside a scene, a scripted object follows its keyframes and other objects either run full
     * logic when runLogic is set or only animate. Outside a scene every object runs update.
     */
    public final void setFacing(boolean inScene, boolean runLogic) {
        if (inScene) {
            if (animIndex != -1) {
                onAnimationEnd();
                return;
            }
            if (runLogic) {
                update();
                return;
            }
            advanceAnim(true);
            return;
        }
        update();
    }

    /**
     * Sorts the listed objects by depth and draws them in that order. Higher depth goes first, so
     * lower depth ends up on top.
     */
    public static void renderAll(Graphics g, int x, int y) {
        if (visibleCount <= 0) {
            return;
        }
        sortByZ(visibleObjects, 0, visibleCount - 1);
        for (int i = 0; i < visibleCount; i++) {
            visibleObjects[i].render(g, x, y);
        }
    }

    /**
     * Recursive quicksort in descending depth. It uses the middle element's depth as pivot; low +
     * high >> 1 is (low + high) / 2 because + binds before >>, so low 0 and high 5 give pivot
     * index 2. Equal-depth pairs are not swapped, but both cursors still move past them.
     */
    private static void sortByZ(GameObject[] array, int low, int high) {
        int left = low;
        int right = high;
        int pivotDepth = array[low + high >> 1].depth;
        do {
            // The bounds checks keep the cursors inside [low, high] when every element compares
            // the same way as the pivot.
            while (array[left].depth > pivotDepth && left < high) {
                left++;
            }
            while (array[right].depth < pivotDepth && right > low) {
                right--;
            }
            if (left <= right) {
                if (array[left].depth != array[right].depth) {
                    GameObject swap = array[left];
                    array[left] = array[right];
                    array[right] = swap;
                }
                left++;
                right--;
            }
        } while (left <= right);
        if (low < right) {
            sortByZ(array, low, right);
        }
        if (high > left) {
            sortByZ(array, left, high);
        }
    }

    /**
     * Puts each loaded object back to its level-data state, then releases frameData. loadState
     * can't be called again until loadObjects reads a level anew. Pool slots are rebuilt as type
     * 16. resetObject first sets status 1, then the type 16 path calls markInactive and sets
     * status 4, which is what spawnFree searches for.
     */
    public static void respawnObjects() {
        for (int i = 0; i < initialCount; i++) {
            objects[i].loadState();
        }
        frameData = null;
        GameScreen.resetLevel();
        for (int j = initialCount; j < objectCount; j++) {
            objects[j] = new GameObject();
            objects[j].index = (short) j;
            // setPosition isn't called, so initType computes the slot's hitBox from position 0,0.
            objects[j].initType(16);
            objects[j].resetObject(false);
            objects[j].altBox = new short[4];
        }
        // Loaded objects are reset after the pool exists, so setup code that spawns or links
        // objects finds valid slots.
        for (int k = 0; k < initialCount; k++) {
            objects[k].resetObject(false);
        }
    }

    /**
     * Counts matches only among this tick's collidables, so the result depends on the last
     * updateObjects.
     */
    public static int countType(int objType) {
        int count = 0;
        for (int i = 0; i < collidableCount; i++) {
            if (collidables[i].type == objType) {
                count++;
            }
        }
        return count;
    }

    /**
     * Solid objects are also copied into collidables, so damage and push loops only see solid
     * objects that are near the view.
     */
    public static void addVisible(GameObject gameObject) {
        visibleObjects[visibleCount++] = gameObject;
        if (gameObject.isSolid()) {
            collidables[collidableCount++] = gameObject;
        }
    }

    public static void resetVisible() {
        visibleCount = 0;
        collidableCount = 0;
    }

    /**
     * Starts scene playback for each listed object index: object indices[i] plays lane i from its
     * first key with status 1. The caption is cleared until a keyframe sets one.
     */
    public static void assignLanes(short[] indices, byte count) {
        for (int i = 0; i < count; i++) {
            objects[indices[i]].setLane(i);
        }
        hudItem = -1;
    }

    /**
     * Ends scene playback for the listed objects. clearAnim sets animFrame to -1 and, for the
     * scene controller, flag 4096.
     */
    public static void clearAnims(short[] indices, byte count) {
        for (int i = 0; i < count; i++) {
            objects[indices[i]].clearAnim();
        }
    }

    /**
     * Retires every pool slot to status 4 with flag 64 cleared, so spawnFree can claim any of
     * them.
     */
    public static void updateAll() {
        for (int i = initialCount; i < objectCount; i++) {
            objects[i].deactivate();
        }
    }

    /**
     * Signed comparison XOR the mirror flag. With this at x 10 and the other at x 20, unmirrored
     * gives true and mirrored gives false; swapping the two positions flips both answers.
     */
    public final boolean isBehind(GameObject gameObject) {
        return screenX - gameObject.screenX < 0 ^ hasFlag(1);
    }

    /**
     * Mirrors this object when it is to the right of the other and clears the mirror otherwise; a
     * tie clears it.
     */
    public final void faceToward(GameObject gameObject) {
        setFlag(1, screenX > gameObject.screenX);
    }

    /**
     * maxDistance shrinks to each accepted distance, so a later candidate must be at least as
     * close. An equal distance therefore goes to the later object. With limit 100 and candidates
     * at 60 then 60, the second one is returned.
     */
    public final GameObject findNearestOfType(int objType, int maxDistance) {
        if (visibleCount <= 0) {
            return null;
        }
        GameObject nearest = null;
        for (int i = 0; i < visibleCount; i++) {
            GameObject other = visibleObjects[i];
            int distance;
            if (other.type == objType && other != this && (distance = GameScreen.distance(posX - other.posX, posY - other.posY)) <= maxDistance) {
                maxDistance = distance;
                nearest = other;
            }
        }
        return nearest;
    }

    /**
     * Reads a count byte and a param-count byte, then that many shorts into frameData[index] and
     * into params. index must be set first. For types 42 and 35 the start x, y and sequence are
     * copied into params, which setupSlider and setupRoller read back when keepState is true.
     */
    public final void loadFrames() throws Exception {
        byte frameCount = GameScreen.readByte();
        byte paramCount = GameScreen.readByte();
        frameData[index] = new short[frameCount];
        for (int i = 0; i < frameCount; i++) {
            frameData[index][i] = GameScreen.readShort();
        }
        this.params = new short[paramCount];
        for (int j = 0; j < paramCount; j++) {
            this.params[j] = GameScreen.readShort();
        }
        // frameData entries 2 and 3 are x and y and entry 1 is the sequence, the same layout
        // loadState uses.
        if (type == 42) {
            this.params[3] = frameData[index][2];
            this.params[4] = frameData[index][3];
            this.params[5] = frameData[index][1];
        }
        if (type == 35) {
            this.params[2] = frameData[index][2];
            this.params[3] = frameData[index][3];
            this.params[4] = frameData[index][1];
        }
    }

    /**
     * Turns a slot into a fresh object of objType. Only flag 8 survives the flag reset, so the
     * object is drawn. When no bounds are pending the type's defaultBounds are used, and
     * computeBounds then consumes them. Call setPosition first, because hitBox is built from the
     * current screen position.
     */
    public final void initType(int objType) {
        flags = 0;
        setFlag(8, true);
        type = (short) objType;
        sprite = GameScreen.sprites[typeTable[type]];
        flip = 0;
        depth = heightTable[type];
        timer = 0;
        energy = 1;
        if (bounds == null) {
            bounds = defaultBounds[type];
        }
        computeBounds();
    }

    /**
     * Gatekeeper for activation. Status 4 is refused and status 2 passes at once. Statuses 1 and 3
     * run per-type logic, which may veto the activation or set flag 64 to keep the object awake
     * off view. On success the status becomes 2 and flag 131072 is cleared so stopObject can run
     * again later.
     */
    public final boolean tryActivate() {
        boolean activated = true;
        if (status == 4) {
            return false;
        }
        if (status == 2) {
            return true;
        }
        if (status != 1 && status != 3) {
            return false;
        }
        switch (type) {
            case 1:
            case 3:
            case 7:
            case 9:
            case 11:
            case 14:
            case 40:
                setFlag(64, true);
                break;
            // In sequences 7 or 16, a type 2 object isn't activated. It is retired instead: the
            // player's partner link and flag 64 are dropped and the event is recorded.
            case 2:
                if (sequence != 7 && sequence != 16) {
                    break;
                }
                player.clearPartner(this);
                status = 4;
                setFlag(4096, true);
                setFlag(64, false);
                player.recordEvent(this);
                activated = false;
                break;
            // Types 4, 8, 10, 12 and 13 decide activation through their own checks, which can
            // return false and leave the status as it is.
            case 4:
                activated = checkAttachment();
                break;
            case 8:
                activated = checkPlayerOverlap();
                break;
            case 10:
                activated = resolveLink();
                break;
            case 12:
                activated = updateLink();
                break;
            case 13:
                activated = updateSensor();
                break;
            case 15:
                decayTimer();
                setFlag(64, true);
                break;
            case 16:
                activated = checkRelay();
                break;
            case 19:
                registerPlayer();
                break;
            // A type 23 object becomes Player2's bumpTarget and is bound to params[4] only when
            // params[6] is 0.
            case 23:
                Player2.bumpTarget = this;
                setFlag(64, true);
                if (params[6] == 0) {
                    GameScreen.bindObject(this, params[4]);
                }
                break;
            case 33:
                if (params[1] == 3) {
                    GameScreen.bindObject(this, params[0]);
                }
                break;
            case 37:
                resetTimer();
                break;
            // A type 39 object clears the current command before it optionally binds to params[2].
            case 39:
                GameScreen.setCommand(-1);
                if (params[0] == 3) {
                    GameScreen.bindObject(this, params[2]);
                }
                setFlag(64, true);
                break;
            default:
                break;
        }
        if (activated) {
            status = 2;
            setFlag(131072, false);
        }
        return activated;
    }

    /**
     * Cleanup when an object stops qualifying in updateObjects. Flag 131072 is set first so the
     * call isn't repeated every tick. Per-type branches mostly drop Player2 or focusObject
     * references that point at this object.
     */
    public final void stopObject(boolean unused) {
        setFlag(131072, true);
        switch (type) {
            case 4:
                updateExiting();
                return;
            case 6:
                stopWalker();
                return;
            case 8:
                stopSwitch();
                return;
            case 10:
                attackStep();
                return;
            case 13:
                handleBonus();
                return;
            // A pooled type 18 copy (index at or above initialCount) is retired when it leaves the
            // view, freeing its slot.
            case 18:
                if (status != 4 && index >= initialCount) {
                    status = 4;
                }
                break;
            case 19:
                if (Player2.platform == this) {
                    Player2.platform = null;
                }
                if (Player2.bumpTarget == this) {
                    Player2.bumpTarget = null;
                }
                if (focusObject == this) {
                    focusObject = null;
                    return;
                }
                break;
            case 23:
                if (Player2.bumpTarget == this) {
                    Player2.bumpTarget = null;
                    return;
                }
                break;
            case 33: {
                short mode = params[1];
                // A type 33 object in mode 2 is retired once it is falling, isn't touching below,
                // and its top is below the view's bottom.
                if (status != 4 && velY > 0 && !touchingWall && mode == 2 && frameBox[1] > GameScreen.viewBox[3]) {
                    status = 4;
                    setFlag(4096, true);
                    setFlag(64, false);
                    player.recordEvent(this);
                }
                if (Player2.riderMount == this) {
                    Player2.riderMount = null;
                    return;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Predicts the top edge one tick ahead by adding the whole-pixel part of velY; frameBox[1] 500
     * with velY 1024 tests 504. At or past the world's bottom bound, the object retires.
     */
    public final boolean reachedBottom() {
        if (frameBox[1] + (velY >> 8) >= GameScreen.worldBoundsY[2]) {
            status = 4;
            setFlag(4096, true);
            setFlag(64, false);
            return true;
        }
        return false;
    }

    /**
     * Per-type logic for one tick, called from setFacing. Types without a case do nothing, and
     * subclasses may override it.
     */
    public void update() {
        switch (type) {
            case 1:
                updateIdle();
                return;
            case 4:
                updateAttachment();
                return;
            case 5:
            case 22:
            case 30:
            case 31:
                advanceAnim(true);
                return;
            case 6:
                updatePlayer();
                return;
            case 7:
                updateCarrier();
                return;
            case 8:
                updateAlarm();
                return;
            case 9:
                updateFollower();
                return;
            case 11:
                updateGroup();
                return;
            case 12:
                updateMover();
                return;
            case 13:
                handleTrigger();
                return;
            case 14:
                updateJumper();
                return;
            case 15:
                updateSpawner();
                return;
            case 16:
                updateEnemy();
                return;
            case 17:
                updateFlyer();
                return;
            case 18:
                updateHomer();
                return;
            case 19:
                updateExit();
                return;
            case 20:
                updateRider();
                return;
            case 21:
                updateRideHost();
                return;
            case 24:
                updateLauncher();
                return;
            case 25:
                updateSwitchTrigger();
                return;
            case 27:
                updateTurret();
                return;
            case 28:
                updateFloater();
                return;
            case 29:
                updateBouncer();
                return;
            case 32:
                updateStepper();
                return;
            case 34:
                updateTrap();
                return;
            case 35:
                updateRoller();
                return;
            case 36:
                updateSpike();
                return;
            case 37:
                updateEmitter();
                return;
            case 38:
                updateDoor();
                return;
            case 40:
                updateFlyer2();
                return;
            case 41:
                updateShield();
                return;
            case 42:
                updateSlider();
                return;
            case 43:
                updateFighter();
                break;
            default:
                break;
        }
    }

    /**
     * Objects without flag 8 are skipped. In dark mode, types 30, 22 and 4 are hidden. The
     * 32-pixel offset on y matches the play-area clip that drawSprite sets.
     */
    public void render(Graphics g, int cameraX, int cameraY) {
        if (!hasFlag(8)) {
            return;
        }
        if (!GameScreen.darkMode || (type != 30 && type != 22 && type != 4)) {
            int relX = screenX - cameraX;
            int relY = 32 + screenY - cameraY;
            // Type 42 draws a dotted line to its pivot object. With no pivot (-1) it draws a
            // vertical line up to a point derived from its rest Y in kind and its rise params[2],
            // clipped from that point down.
            if (type == 42) {
                short pivotIndex = params[0];
                if (pivotIndex != -1) {
                    GameObject pivot = objects[pivotIndex];
                    drawDotLine(g, pivot.screenX, pivot.screenY, screenX, screenY - 23, 12, 17, 5);
                } else {
                    int ropeTop = kind - params[2] - 46 - 13;
                    g.setClip(0, ropeTop - GameScreen.cameraY, 176, 188 - ropeTop + GameScreen.cameraY);
                    drawDotLine(g, screenX, screenY - 23, screenX, ropeTop - 18, 12, 16, 18);
                }
            } else if (type == 35 && sequence == 1) {
                short length = params[1];
                if (length > 0) {
                    int leftX = relX - 9 + 1;
                    int rightX = relX + 9 - 1;
                    g.setClip(leftX, relY, 18, length);
                    if (leftX >= 0 && leftX < 176) {
                        g.setColor(8355711);
                        g.drawLine(leftX, relY, leftX, relY + length);
                        g.setColor(9408399);
                        g.drawLine(leftX + 1, relY, leftX + 1, relY + length);
                    }
                    if (rightX >= 0 && rightX < 176) {
                        g.setColor(8355711);
                        g.drawLine(rightX - 1, relY, rightX - 1, relY + length);
                        g.setColor(9408399);
                        g.drawLine(rightX, relY, rightX, relY + length);
                    }
                }
            }
            drawSprite(g, relX, relY);
            // The overlay (bars and meters) appears only outside scenes or during scene sequence
            // 7.
            if (hasFlag(512)) {
                if (GameScreen.activeObject == null || GameScreen.activeObject.sequence == 7) {
                    drawOverlay(g, cameraX, cameraY - 32);
                }
            }
        }
    }

    /**
     * Restores per-tick state and runs the type's setup. keepState true (from restoreState) keeps
     * status, motion, energy and flip. Most branches end by setting flag 16384, which makes
     * updateBehaviour skip tile probing for that type.
     */
    public void resetObject(boolean keepState) {
        depth = heightTable[type];
        if (typeTable[type] != -1) {
            sprite = GameScreen.sprites[typeTable[type]];
            // setFrame restarts the animation and, unless flag 128 is set, also zeroes velocity
            // and acceleration, even when keepState is true.
            setFrame(sequence);
        }
        if (!keepState) {
            status = 1;
            velX = 0;
            velY = 0;
            accelX = 0;
            accelY = 0;
            energy = 0;
            flip = 0;
            flip = 0;
        }
        timer = -1;
        counter = -1;
        power = 1;
        setFlag(1024, false);
        setFlag(4096, false);
        setFlag(512, false);
        nextFollower = -1;
        phase = 0;
        resetAnimProgress();
        switch (type) {
            case 1:
                setFlag(16384, true);
                return;
            case 3:
                setFlag(16384, true);
                return;
            case 4:
                updateAnimState(keepState);
                setFlag(16384, true);
                return;
            case 6:
                setupWalker();
                setFlag(16384, true);
                return;
            case 7:
                setupCarrier();
                return;
            case 8:
                setupSwitchLatch();
                setFlag(16384, true);
                return;
            case 9:
                setupFollower();
                setFlag(16384, true);
                return;
            case 10:
                setFlag(16384, true);
                return;
            case 11:
                setFlag(16384, true);
                return;
            case 12:
                setupMover();
                setFlag(16384, true);
                return;
            case 14:
                setupJumper();
                setFlag(16384, true);
                return;
            case 15:
                setupSpawner();
                return;
            case 16:
                markInactive();
                return;
            case 17:
                setupShooter();
                return;
            case 18:
                // When GameScreen.hardMode is false, type 18 sequences 0-2 are moved up by 3, so
                // sequence 1 becomes 4. onAnimationEnd applies the same shift to keyframes.
                if (!GameScreen.hardMode && sequence <= 2) {
                    sequence += 3;
                }
                setFlag(16384, true);
                return;
            case 19:
                setupExit();
                return;
            case 20:
                setupRider();
                return;
            case 21:
                refreshTiles();
                setFlag(16384, true);
                return;
            case 32:
                setTimer();
                setFlag(16384, true);
                return;
            case 35:
                setupRoller(keepState);
                setFlag(16384, true);
                return;
            case 41:
                resetState();
                setFlag(16384, true);
                break;
            case 42:
                setupSlider(keepState);
                setFlag(16384, true);
                return;
            default:
                break;
        }
    }

    /**
     * Base version only restarts the moveBy accumulator and clears flag 1024. The coordinates
     * aren't read here, and subclasses can override it.
     */
    public void replan(int x, int y) {
        resetAnimProgress();
        setFlag(1024, false);
    }

    /**
     * Response when another object triggers this one, such as groups, jumpers or chained blocks.
     * tryActivate runs afterwards, so a triggered object with status 1 or 3 becomes active on the
     * same tick.
     */
    public final void triggerAction() {
        switch (type) {
            case 1:
                startScene();
                break;
            case 2:
                replan(screenX, screenY);
                break;
            case 3:
                replan(screenX, screenY);
                break;
            case 4:
                toggleSequence();
                break;
            case 6:
                breakApart();
                break;
            case 7:
                releaseCarrier();
                break;
            case 9:
                resetObject(false);
                break;
            case 12:
                restartMover();
                break;
            case 13:
                fireTrigger();
                break;
            case 14:
                triggerTargets();
                break;
            case 17:
                resetShooter();
                break;
            case 20:
                finishRide();
                break;
            case 26:
                // A type 26 object in sequence 5 has flag 2 cleared, which lets updateObjects
                // consider it again; in any other sequence it gets flag 4096 instead.
                if (sequence == 5) {
                    setFlag(2, false);
                    break;
                }
                setFlag(4096, true);
                break;
            case 42:
                setBlocked();
                break;
            default:
                break;
        }
        tryActivate();
    }

    public void onBoolEvent(boolean value) {
    }

    /**
     * Claims the first pool slot with status 4, marks it 1 and configures it; returns -1 when all
     * 15 are in use. The position is set before initType because computeBounds reads it. initType
     * resets flags, so the caller's flag is applied after it, and tryActivate then runs the type's
     * activation rule.
     */
    public static int spawnFree(int objType, int x, int y, int flag, int newSequence) {
        short slot = -1;
        for (int i = initialCount; i < objectCount; i++) {
            if (objects[i].status == 4) {
                objects[i].status = 1;
                slot = objects[i].index;
                break;
            }
        }
        if (slot != -1) {
            GameObject spawned = objects[slot];
            spawned.setPosition(x, y);
            spawned.initType(objType);
            spawned.setFlag(flag, true);
            spawned.setFrame(newSequence);
            spawned.tryActivate();
        }
        return slot;
    }

    /**
     * Same as spawnFree with no extra flag, returning the object, or null when the pool is full.
     */
    public final GameObject spawnAt(int objType, int x, int y, int newSequence) {
        int slot;
        if ((slot = spawnFree(objType, x, y, 0, newSequence)) == -1) {
            return null;
        }
        return objects[slot];
    }

    /**
     * True only when the other object's altBox is valid this frame (flag 65536, set by
     * computeFrameBox) and meets this frameBox. The attacker must run computeFrameBox first.
     */
    public boolean canBeHitBy(GameObject gameObject) {
        return gameObject.hasFlag(65536) && boxesOverlap(frameBox, gameObject.altBox);
    }

    /**
     * Base objects take no kind of hit; subclasses can override it.
     */
    public boolean isVulnerableTo(int kind) {
        return false;
    }

    /**
     * Draws a type's meter above it. render calls this only for objects with flag 512.
     */
    public void drawOverlay(Graphics g, int cameraX, int cameraY) {
        switch (type) {
            case 14:
                drawHealthBar(g, cameraX, cameraY);
                return;
            case 15:
                drawEnergyBar(g, cameraX, cameraY);
                break;
            case 20:
                drawStaminaBar(g, cameraX, cameraY);
                return;
            default:
                break;
        }
    }

    /**
     * Solid types, flagTable bit 1, are the ones addVisible copies into collidables.
     */
    public boolean isSolid() {
        return getFlag(type, 1);
    }

    /**
     * Rebuilds position, flags, sequence and bounds from this object's frameData, then turns them
     * into hitBox. Flags are replaced whole, so earlier runtime bits are lost.
     */
    public final void loadState() {
        flags = frameData[index][0];
        sequence = frameData[index][1];
        screenX = frameData[index][2];
        screenY = frameData[index][3];
        setPosition(screenX, screenY);
        if (hasFlag(32)) {
            bounds = defaultBounds[type];
        } else {
            bounds = new short[4];
            bounds[0] = frameData[index][4];
            bounds[1] = frameData[index][5];
            bounds[2] = frameData[index][6];
            bounds[3] = frameData[index][7];
        }
        computeBounds();
    }

    /**
     * The 32-bit flags are split into two shorts; flags 0x00011008 store 0x0001 and 0x1008.
     * Positions and energy are narrowed to short.
     */
    public void saveState() {
        savedState[0] = (short) sequence;
        savedState[1] = (short) previousSequence;
        savedState[2] = (short) flip;
        savedState[3] = (short) (flags >> 16 & 0xFFFF);
        savedState[4] = (short) (flags & 0xFFFF);
        savedState[5] = (short) screenX;
        savedState[6] = (short) screenY;
        savedState[7] = (short) energy;
        savedState[8] = (short) status;
    }

    /**
     * Rebuilds flags from the two halves. The 0xFFFF mask on the low half undoes sign extension:
     * 0x9000 comes back as a negative short, and without the mask it would fill the high bits.
     */
    public void restoreState() {
        sequence = savedState[0];
        previousSequence = savedState[1];
        flip = (byte) savedState[2];
        flags = savedState[3] << 16 & 0xFFFF0000 | savedState[4] & 0xFFFF;
        screenX = savedState[5];
        screenY = savedState[6];
        setPosition(screenX, screenY);
        energy = savedState[7];
        status = savedState[8];
        // An object that was active must go through tryActivate again after a restore.
        if (status == 2) {
            status = 1;
        }
        // When the first player slot is set, the player restarts at sequence 0 on that slot
        // object's position instead of its saved one.
        if (this == player && GameScreen.playerSlots[0] != -1) {
            GameObject slotObject = objects[GameScreen.playerSlots[0]];
            sequence = 0;
            setPosition(slotObject.screenX, slotObject.screenY);
        }
        // keepState true keeps the restored status, energy and flip while the per-type setup runs
        // again.
        resetObject(true);
    }

    /**
     * Bit tests on a scene keyframe's flag byte: 1 mirror, 2 hide (or shake for the controller), 4
     * remove, 8 end of script.
     */
    private static final boolean hasFlag2(int value) {
        return (value & 0x2) != 0;
    }

    private static final boolean hasFlag1(int value) {
        return (value & 0x1) != 0;
    }

    private static final boolean hasFlag4(int value) {
        return (value & 0x4) != 0;
    }

    private static final boolean hasFlag8(int value) {
        return (value & 0x8) != 0;
    }

    /**
     * A keyframe is 8 bytes: time, sequence, caption, big-endian X, big-endian Y, flags. The high
     * byte is sign-extended and the result is shifted into 8.8 fixed point; bytes 0x01 0x2C give
     * 300 pixels, returned as 76800.
     */
    public static final int readPosX(byte[] data, int offset) {
        return (data[offset + 3] << 8 | data[offset + 3 + 1] & 0xFF) << 8;
    }

    public static final int readPosY(byte[] data, int offset) {
        return (data[offset + 5] << 8 | data[offset + 5 + 1] & 0xFF) << 8;
    }

    /**
     * Plays one scene tick against this object's keyframe lane, with GameScreen.animFrameNum as
     * the clock. When the clock reaches the current key's time, the key is applied and the
     * velocity to the next key is computed. Between keys the object glides by that velocity. It
     * stops moving once the clock passes the last key.
     */
    public final void onAnimationEnd() {
        advanceAnim(true);
        if (animIndex != -1) {
            int animBank = GameScreen.animBank;
            byte[] keys = GameScreen.frameTable[animBank][animIndex];
            byte keyCount = GameScreen.frameCounts[animBank][animIndex];
            int offset = animFrame * 8;
            byte keyFlags = keys[offset + 7];
            int keyTime = keys[offset + 0] & 0xFF;
            int lastTime = keys[(keyCount - 1) * 8 + 0] & 0xFF;
            // On the first scene tick, if the first key isn't at time 0, the object glides from
            // where it stands to that key instead of jumping.
            if (GameScreen.animFrameNum == 0 && (keys[0] & 0xFF) != 0) {
                int firstTime = keys[0] & 0xFF;
                int firstX = readPosX(keys, 0);
                int firstY = readPosY(keys, 0);
                if (firstTime > 0) {
                    velX = (firstX - posX) / (firstTime - 0);
                    velY = (firstY - posY) / (firstTime - 0);
                }
            }
            // A scripted type 19 object stops acting as the player's platform.
            if (type == 19 && Player2.platform == this) {
                Player2.platform = null;
            }
            if (GameScreen.animFrameNum == keyTime) {
                boolean facing = false;
                // The scene controller (type 1) skips the visibility and lifetime bits because its
                // flag byte drives portrait and shake instead.
                if (type != 1) {
                    if (hasFlag2(keyFlags)) {
                        setFlag(8, false);
                    } else {
                        setFlag(8, true);
                    }
                    // Bit 4 removes the object outright. Bit 8 ends the script and leaves the
                    // object at its current state without applying this key.
                    if (hasFlag4(keyFlags)) {
                        animIndex = -1;
                        status = 4;
                        setFlag(64, false);
                        stopObject(false);
                        return;
                    }
                    setFlag(2, false);
                    if (hasFlag8(keyFlags)) {
                        animIndex = -1;
                        return;
                    }
                    facing = hasFlag1(keyFlags);
                }
                int keySequence = keys[offset + 1] & 0xFF;
                if (!GameScreen.hardMode && type == 18 && keySequence <= 2) {
                    keySequence += 3;
                }
                setTarget(keySequence, keySequence);
                posX = readPosX(keys, offset);
                posY = readPosY(keys, offset);
                // The last key has no successor, so the same record is used; equal times then give
                // zero velocity.
                int nextOffset = keyTime < lastTime ? offset + 8 : offset;
                int nextTime = keys[nextOffset + 0] & 0xFF;
                int nextX = readPosX(keys, nextOffset);
                int nextY = readPosY(keys, nextOffset);
                if (type == 1) {
                    hudItem = keys[offset + 2];
                    updateSpriteFrame();
                    if (hasFlag2(keyFlags)) {
                        Player2.shakeTimer = nextTime > keyTime ? nextTime - keyTime : 0;
                    } else {
                        Player2.shakeTimer = 0;
                    }
                    energy = keyFlags;
                }
                // Even glide between keys: key at time 10 with X 100 and next at time 20 with X
                // 150 gives (38400 - 25600) / 10 = 1280, or 5 pixels per tick.
                if (nextTime > keyTime) {
                    velX = (nextX - posX) / (nextTime - keyTime);
                    velY = (nextY - posY) / (nextTime - keyTime);
                } else {
                    velX = 0;
                    velY = 0;
                }
                setFlag(1, facing);
                setPositionCells(posX, posY);
                // animFrame stays on the last key once reached, so further matches are checked
                // against that key only.
                if (animFrame < keyCount - 1) {
                    animFrame++;
                }
            }
            if (GameScreen.animFrameNum < lastTime) {
                if (type == 1) {
                    setPositionCells(posX + velX, posY + velY);
                    // The scene controller also moves the camera along with its glide.
                    updateCamera();
                    return;
                }
                setPositionCells(posX + velX, posY + velY);
            }
        }
    }

    /**
     * Points this object at scene lane `lane` from its first key, with status 1 so it can be
     * reactivated afterwards.
     */
    public final void setLane(int lane) {
        animIndex = lane;
        animFrame = 0;
        status = 1;
    }

    public final void clearAnim() {
        animIndex = -1;
        animFrame = -1;
        if (type == 1) {
            setFlag(4096, true);
        }
    }

    public final boolean hasFlag(int mask) {
        return (flags & mask) != 0;
    }

    /**
     * Sets or clears every bit in mask at once.
     */
    public final void setFlag(int mask, boolean on) {
        if (on) {
            flags |= mask;
            return;
        }
        flags &= ~mask;
    }

    /**
     * Switches sequence and restarts its animation. Velocity and acceleration are zeroed unless
     * flag 128 is set, and that flag is used up by this call; updateFlyer sets it to keep sliding
     * into its rest sequence.
     */
    public void setFrame(int sequence) {
        previousSequence = this.sequence;
        this.sequence = sequence;
        setFlag(16, false);
        if (!hasFlag(128)) {
            accelY = 0;
            accelX = 0;
            velY = 0;
            velX = 0;
        } else {
            setFlag(128, false);
        }
        frameIndex = 0;
        frameTicks = 0;
    }

    /**
     * Applies the same sequence switch and momentum rule as setFrame.
     */
    public void setTarget(int sequence, int unused) {
        previousSequence = this.sequence;
        this.sequence = sequence;
        setFlag(16, false);
        if (!hasFlag(128)) {
            accelY = 0;
            accelX = 0;
            velY = 0;
            velX = 0;
        } else {
            setFlag(128, false);
        }
        frameIndex = 0;
        frameTicks = 0;
    }

    // Switches sequence while keeping the chosen frame box edges at the same screen position.
    public final void tryStep(int newSequence, int xEdge, int yEdge) {
        // Adds the current frame's chosen edge offsets, switches sequence, then subtracts the new
        // frame's offsets. With screenX 100, an old left offset of -8 and a new one of -12,
        // screenX becomes 92 and then 104, so the left edge stays at 92. When flag 16 is set and
        // frameIndex is 0, the last frame's box is used.
        boolean hasBox = sprite.fillFrameBox(scratchBox, sequence, hasFlag(16) && frameIndex == 0 ? sprite.frameCount(sequence) - 1 : frameIndex, hasFlag(1), 0);
        if (hasBox) {
            if (xEdge != -1) {
                screenX += scratchBox[xEdge];
            }
            if (yEdge != -1) {
                screenY += scratchBox[yEdge];
            }
            setFrame(newSequence);
            sprite.fillFrameBox(scratchBox, sequence, hasFlag(16) && frameIndex == 0 ? sprite.frameCount(sequence) - 1 : frameIndex, hasFlag(1), 0);
            if (xEdge != -1) {
                screenX -= scratchBox[xEdge];
            }
            if (yEdge != -1) {
                screenY -= scratchBox[yEdge];
            }
            setPosition(screenX, screenY);
            return;
        }
        // With no box for the current frame there is nothing to align, so it only switches
        // sequence.
        setFrame(newSequence);
    }

    public final boolean hasEnergy() {
        return energy > 0;
    }

    /**
     * Frame of 24x8 with a 20-pixel track; the fill is percent scaled to 20, so 55% gives 11
     * pixels.
     */
    public static void drawMeter(Graphics g, int x, int y, int percent, int color) {
        int fill = percent * 20 / 100;
        g.setColor(255);
        g.fillRect(x, y, 24, 8);
        g.setColor(0);
        g.fillRect(x + 2, y + 2, 20, 4);
        g.setColor(color);
        g.fillRect(x + 2, y + 2, fill, 4);
    }

    /**
     * Thinner frame of 20x3 with an 18-pixel track; 50% fills 9 pixels.
     */
    public static void drawThinMeter(Graphics g, int x, int y, int percent, int color) {
        int fill = percent * 18 / 100;
        g.setColor(173);
        g.fillRect(x, y, 20, 3);
        g.setColor(11316396);
        g.fillRect(x + 1, y + 1, 18, 1);
        g.setColor(color);
        g.fillRect(x + 1, y + 1, fill, 1);
    }

    /**
     * Records the side the push came from in flag 2048 and adds the amount to animProgress. Target
     * updates read that sum as damage and then clear it.
     */
    public void moveBy(int amount, boolean fromLeft) {
        setFlag(2048, fromLeft);
        animProgress += amount;
    }

    public int getAnimProgress() {
        return animProgress;
    }

    public final void resetAnimProgress() {
        animProgress = 0;
    }

    /**
     * Moves the object down (or up) so frameBox's bottom sits on the last pixel row of its
     * 16-pixel tile row. A bottom at 37 is in row 2, whose last row is 47, so posY grows by 10 <<
     * 8.
     */
    public final void alignToTile() {
        computeHitBox();
        short bottom = frameBox[3];
        int tileBottomY = (bottom >> 4) << 4;
        tileBottomY += 16;
        tileBottomY--;
        setPositionCells(posX, posY + (tileBottomY - bottom << 8));
    }

    /**
     * Clips to the play area below the 32-pixel top strip. frameTicks >= 0 draws the current
     * frame. Otherwise a sequence >= 0 is drawn as a whole by the sprite, or else frameIndex is
     * drawn as a plain image.
     */
    public final void drawSprite(Graphics g, int x, int y) {
        if (sprite == null) {
            return;
        }
        g.setClip(0, 32, 176, 156);
        sprite.flip = flip;
        int mirror = hasFlag(1) ? 1 : 0;
        if (frameTicks >= 0) {
            sprite.drawFrame(g, sequence, frameIndex, x, y, mirror, 0, 0);
            return;
        }
        if (sequence >= 0) {
            sprite.drawSequence(g, sequence, x, y, mirror);
            return;
        }
        if (frameIndex >= 0) {
            sprite.drawFrameImage(g, frameIndex, x, y, mirror, 0, 0);
        }
    }

    /**
     * Counts ticks in the current frame and moves to the next frame once the duration is reached;
     * a duration of 3 advances every third call. A duration of 0 advances every call and turns
     * looping off. Past the last frame, flag 16 is set and the index wraps to 0 or stays on the
     * last frame.
     */
    public final void advanceAnim(boolean loop) {
        if (sprite == null) {
            return;
        }
        if (frameTicks < 0) {
            return;
        }
        int frameDuration;
        if ((frameDuration = sprite.frameDuration(sequence, frameIndex)) == 0) {
            loop = false;
        }
        frameTicks++;
        if (frameDuration > frameTicks) {
            return;
        }
        frameTicks = 0;
        frameIndex++;
        if (frameIndex >= sprite.frameCount(sequence)) {
            setFlag(16, true);
            if (loop) {
                frameIndex = 0;
                return;
            }
            frameIndex--;
        }
    }

    /**
     * Sets the frame directly and either wraps to 0 or clamps to the last frame when out of range;
     * 10 in an 8-frame sequence becomes 0 or 7.
     */
    public final void setFrameIndex(int frameIndex, boolean wrap) {
        if (sprite == null) {
            return;
        }
        this.frameIndex = frameIndex;
        int frameCount = sprite.frameCount(sequence);
        if (this.frameIndex >= frameCount) {
            if (wrap) {
                this.frameIndex = 0;
                return;
            }
            this.frameIndex = frameCount - 1;
        }
    }

    /**
     * Fills frameBox from the current frame's layer-0 box, moved to world space. Right after a
     * loop wrap (flag 16 with index 0) the last frame's box is used. With no box, all four values
     * become the object's position, which moveObject treats as no box for its side push.
     */
    public final void computeHitBox() {
        if (sprite == null) {
            return;
        }
        int frame = frameIndex;
        if (hasFlag(16) && frameIndex == 0) {
            frame = sprite.frameCount(sequence) - 1;
        }
        boolean hasBox;
        if (!(hasBox = sprite.fillFrameBox(frameBox, sequence, frame, hasFlag(1), 0))) {
            for (int i = 0; i < 4; i++) {
                frameBox[i] = 0;
            }
        }
        setFlag(32768, hasBox);
        frameBox[0] += screenX;
        frameBox[2] += screenX;
        frameBox[3] += screenY;
        frameBox[1] += screenY;
    }

    /**
     * Same as computeHitBox but for layer 1 into altBox, with flag 65536 set when the sprite
     * supplied a box. canBeHitBy checks that flag, so this must run before an object strikes.
     */
    public final void computeFrameBox() {
        if (sprite != null && altBox != null) {
            int frame = frameIndex;
            if (hasFlag(16) && frameIndex == 0) {
                frame = sprite.frameCount(sequence) - 1;
            }
            setFlag(65536, sprite.fillFrameBox(altBox, sequence, frame, hasFlag(1), 1));
            altBox[0] += screenX;
            altBox[2] += screenX;
            altBox[3] += screenY;
            altBox[1] += screenY;
        }
    }

    /**
     * Builds hitBox from bounds around the current position, mirroring across screenX when flag 1
     * is set. Bounds -4..10 at x 100 give 96..110, or 90..104 mirrored. bounds is then cleared, so
     * new bounds must be set before the next call.
     */
    public final void computeBounds() {
        hitBox[1] = (short) (screenY + bounds[1]);
        hitBox[3] = (short) (screenY + bounds[3]);
        if (!hasFlag(1)) {
            hitBox[0] = (short) (screenX + bounds[0]);
            hitBox[2] = (short) (screenX + bounds[2]);
        } else {
            hitBox[0] = (short) (screenX - bounds[2]);
            hitBox[2] = (short) (screenX - bounds[0]);
        }
        hitMask = GameScreen.maskOf(hitBox);
        bounds = null;
    }

    /**
     * Like computeHitBox but writes into the given box (scratchBox when null) and leaves the flags
     * alone. With no sprite the box stays all zeros and isn't moved to world space.
     */
    public final short[] fillBox(short[] box) {
        if (box == null) {
            box = scratchBox;
        }
        for (int i = 0; i < 4; i++) {
            box[i] = 0;
        }
        if (sprite == null) {
            return box;
        }
        int frame = frameIndex;
        if (hasFlag(16) && frameIndex == 0) {
            frame = sprite.frameCount(sequence) - 1;
        }
        sprite.fillFrameBox(box, sequence, frame, hasFlag(1), 0);
        box[0] += screenX;
        box[2] += screenX;
        box[3] += screenY;
        box[1] += screenY;
        return box;
    }

    /**
     * Probes the tile grid around box in 16-pixel cells. gapAhead is set when any row in the
     * column just past the moving edge is blocked; zero velX counts as moving left. wallAhead is
     * set when the centre column's bottom cell is blocked, holds 8, or is the grid's last row.
     * groundAhead is cleared when the cell 2 pixels below the bottom is blocked or holds 8.
     */
    public final void scanTerrain(short[] box) {
        gapAhead = false;
        wallAhead = false;
        groundAhead = true;
        short left = box[0];
        short right = box[2];
        short top = box[1];
        short bottom = box[3];
        int leadX;
        int trailX;
        if (velX > 0) {
            leadX = right + 1;
            trailX = left - 1;
        } else {
            leadX = left - 1;
            trailX = right + 1;
        }
        // A negative x maps to column -1 instead of shifting a negative number.
        leadTile = leadX < 0 ? -1 : leadX >> 4;
        trailTile = trailX < 0 ? -1 : trailX >> 4;
        tileTop = top >> 4;
        tileBottom = bottom >> 4;
        for (int row = tileTop; row <= tileBottom; row++) {
            if (!GameScreen.isPassable(GameScreen.tileValue(leadTile, row))) {
                gapAhead = true;
                break;
            }
        }
        // Centre column is the average of the edge columns; + binds before >>, so left 20 (column
        // 1) and right 50 (column 3) give column 2.
        int centerColumn = (left < 0 ? 0 : left >> 4) + (right < 0 ? 0 : right >> 4) >> 1;
        if (tileBottom >= GameScreen.gridSize[2] - 1 || !GameScreen.isPassable(GameScreen.tileValue(centerColumn, tileBottom)) || GameScreen.tileValue(centerColumn, tileBottom) == 8) {
            wallAhead = true;
        }
        int belowRow = bottom + 2 >> 4;
        if (!GameScreen.isPassable(GameScreen.tileValue(centerColumn, belowRow)) || GameScreen.tileValue(centerColumn, belowRow) == 8) {
            groundAhead = false;
        }
        // Also refreshes stuck, the probe cache and touchingWall, so callers of scanTerrain get
        // the full set.
        stuck = GameScreen.isInsideSolid(this, screenX, screenY);
        computeTiles();
        touchingWall = isBlockedAhead();
    }

    /**
     * Moves the object so the box clears tile row tileRow. For direction < 0 the top is placed one
     * pixel below that row. Otherwise the bottom is placed 2 pixels above it, or above the world
     * height when tileRow is -1. Row 5 with height 20 gives top 58 and bottom 78, just above pixel
     * 80.
     */
    public final void snapVertical(short[] box, int tileRow, int direction) {
        short top = box[1];
        short bottom = box[3];
        int height = bottom - top;
        int newTop;
        if (direction < 0) {
            newTop = (tileRow + 1 << 4) + 1;
        } else {
            newTop = tileRow == -1 ? GameScreen.worldHeight - height - 2 : (tileRow << 4) - height - 2;
        }
        setPosition(screenX, screenY + (newTop - top));
    }

    /**
     * Horizontal version of snapVertical. Going right, column 4 with width 12 gives a left edge of
     * 51 and a right edge of 63, one pixel short of column 4 at 64. Going left, the left edge
     * lands one pixel past the column's right edge.
     */
    public final void snapHorizontal(short[] box, int tileColumn, int direction) {
        short left = box[0];
        short right = box[2];
        int width = right - left;
        int newLeft;
        if (direction < 0) {
            newLeft = (tileColumn + 1 << 4) + 1;
        } else {
            newLeft = tileColumn == -1 ? GameScreen.worldWidth - width - 1 : (tileColumn << 4) - width - 1;
        }
        setPosition(screenX + (newLeft - left), screenY);
    }

    /**
     * Simple mover for pushed blocks. Being stuck forces a fixed downward speed, x speed is capped
     * both ways at 3840, and y speed is capped only downward. With collide set, a block in the
     * moving column snaps the object beside it and stops x motion, and a block in the bottom row
     * stops y motion after snapping above that row.
     */
    public final void stepMovement(boolean collide) {
        velX += accelX;
        velY += accelY;
        if (stuck) {
            velY = 2148;
        }
        int absX = Math.abs(velX);
        int absY = Math.abs(velY);
        if (absX > 3840) {
            velX = velX > 0 ? 3840 : -3840;
        }
        if (absY > 3840) {
            velY = velY > 0 ? 3840 : velY;
        }
        setPositionCells(posX + velX, posY + velY);
        if (stuck) {
            // While stuck, the slope helper picks the new Y from floorType and the vertical speed.
            screenY = GameScreen.slideOnSlope(floorType, screenX, screenY, velY);
            setPosition(screenX, screenY);
        }
        if (collide) {
            fillBox(scratchBox);
            scanTerrain(scratchBox);
            if (gapAhead) {
                snapHorizontal(scratchBox, leadTile, velX > 0 ? 1 : -1);
                velX = 0;
                accelX = 0;
            }
            if (velY != 0 && wallAhead) {
                snapVertical(scratchBox, tileBottom, 1);
                velY = 0;
                accelY = 0;
            }
        }
    }

    /**
     * Syncs screen coordinates from the fixed-point position, then samples the nine cells around
     * frameBox into collisionCache, so computeHitBox must have run first. Front is the right side
     * when unmirrored for types 0 and 7 and the left side for other types; the mirror flag swaps
     * it.
     */
    public final void computeTiles() {
        screenX = posX >> 8;
        screenY = posY >> 8;
        short left = frameBox[0];
        short right = frameBox[2];
        short bottom = frameBox[3];
        short top = frameBox[1];
        int middle = top + bottom >> 1;
        int centerX = screenX;
        int frontX;
        int backX;
        if (isFacingLeft() && !hasFlag(1) || !isFacingLeft() && hasFlag(1)) {
            frontX = right + 1;
            backX = left - 1;
        } else {
            frontX = left - 1;
            backX = right + 1;
        }
        collisionCache[1] = GameScreen.tileAt(frontX, top);
        collisionCache[3] = GameScreen.tileAt(frontX, bottom);
        collisionCache[2] = GameScreen.tileAt(frontX, middle);
        collisionCache[4] = GameScreen.tileAt(backX, top);
        collisionCache[6] = GameScreen.tileAt(backX, bottom);
        collisionCache[5] = GameScreen.tileAt(backX, middle);
        collisionCache[0] = GameScreen.tileAt(centerX, bottom + 1);
        collisionCache[7] = GameScreen.tileAt(centerX, top - 1);
        collisionCache[8] = GameScreen.tileAt(centerX, middle);
    }

    /**
     * Despite its name it only reads the back column (cache 4-6) and reports whether all three
     * cells are passable. computeTiles must have run for the same object.
     */
    public static boolean isFloorBelow() {
        byte topTile = collisionCache[4];
        byte middleTile = collisionCache[5];
        byte bottomTile = collisionCache[6];
        return GameScreen.isPassable(topTile) && GameScreen.isPassable(middleTile) && GameScreen.isPassable(bottomTile);
    }

    /**
     * Looks at the cell below the centre: ledge tiles for type 16, wall tiles for others. While
     * stuck, the platform test decides instead.
     */
    public final boolean isBlockedAhead() {
        byte belowTile = collisionCache[0];
        boolean blocked = type == 16 ? GameScreen.isLedgeTile(belowTile) : GameScreen.isWallTile(belowTile);
        if (stuck) {
            blocked = GameScreen.isOnPlatform(this);
        }
        return blocked;
    }

    /**
     * Player-only probe for a tile value 9 in front at head height. When the cell 48 pixels below
     * is -1, leftLedge is set, and rightLedge is also set if the cell above the front is not -1. A
     * 0 below sets pitNear instead. Otherwise it may end a sequence 13 hang and looks 16 and 32
     * pixels further ahead for the same pattern.
     */
    public final void computeSurroundings() {
        leftLedge = false;
        rightLedge = false;
        pitNear = false;
        short top = frameBox[1];
        short left = frameBox[0];
        short right = frameBox[2];
        int frontX;
        if (!hasFlag(1)) {
            frontX = right + 1;
        } else {
            frontX = left - 1;
        }
        byte frontTile = collisionCache[1];
        byte belowTile = GameScreen.tileAt(hasFlag(1) ? left + 1 : right - 1, top + 48);
        if (frontTile == 9 && belowTile == -1) {
            leftLedge = true;
            ledgeX = screenY - top % 16 + 8;
            if (GameScreen.tileAt(frontX, top - 16) != -1) {
                rightLedge = true;
                ledgeY = top - top % 16 + 8;
            }
        }
        if (frontTile == 9 && belowTile == 0) {
            pitNear = true;
            ledgeX = screenY - top % 16 + 8;
        }
        if (leftLedge) {
            return;
        }
        // In sequence 13, when neither the front cell nor the one 8 pixels lower holds 9, the
        // player switches to sequence 8 and gets downward acceleration 1792.
        if (sequence == 13 && GameScreen.tileAt(frontX, top + 8) != 9 && frontTile != 9) {
            setTarget(8, 8);
            accelY = 1792;
        }
        for (int i = 1; i < 3; i++) {
            int probeX;
            if (hasFlag(1)) {
                probeX = left - (i << 4);
            } else {
                probeX = right + (i << 4);
            }
            byte probeTile = GameScreen.tileAt(probeX, top);
            byte aboveTile = GameScreen.tileAt(probeX, top - 16);
            if (probeTile != 9 || belowTile != -1) {
                continue;
            }
            leftLedge = true;
            ledgeX = screenY - top % 16 + 8;
            if (aboveTile != -1) {
                rightLedge = true;
                ledgeY = top - top % 16 + 8;
                return;
            }
            break;
        }
    }

    /**
     * Looks for tile value 10 just above the head, then one row higher. upperX is the centre of
     * the head's column (x 37 gives 40). upperSlopeLeft is set when the cell 64 pixels ahead at
     * that height is also 10.
     */
    public final void computeCeiling() {
        int top = frameBox[1];
        int centerX = screenX;
        int aheadX = centerX + (hasFlag(1) ? -64 : 64);
        byte aheadTile = GameScreen.tileAt(aheadX, top - 1);
        upperSlope = collisionCache[7] == 10;
        if (upperSlope) {
            upperX = centerX - centerX % 16 + 8;
            upperY = screenY - (top - 1) % 16 + 16 - 1;
            upperSlopeLeft = false;
            if (aheadTile == 10) {
                upperSlopeLeft = true;
            }
            return;
        }
        top -= 16;
        upperSlope = GameScreen.tileAt(centerX, top - 1) == 10;
        if (upperSlope) {
            upperX = centerX - centerX % 16 + 8;
            upperY = screenY - (top - 1) % 16 - 1;
            upperSlopeLeft = false;
            if (GameScreen.tileAt(aheadX, top) == 10) {
                upperSlopeLeft = true;
            }
        }
    }

    /**
     * Runs only when the centre column holds tile value 11 at the top or bottom edge. The column
     * 16 pixels ahead must be -1 at the matching edge. If the column 48 pixels ahead holds 11,
     * ledgeClimb is set and pitX is computed; otherwise ledgeBlocked is set.
     */
    public final void computeLedge() {
        short top = frameBox[1];
        short bottom = frameBox[3];
        int centerX = screenX;
        ledgeClimb = false;
        ledgeBlocked = false;
        pitLeft = GameScreen.tileAt(centerX, top) == 11;
        pitRight = GameScreen.tileAt(centerX, bottom) == 11;
        if (!pitLeft && !pitRight) {
            return;
        }
        int nearX = centerX + (hasFlag(1) ? -16 : 16);
        byte nearTop = GameScreen.tileAt(nearX, top);
        byte nearBottom = GameScreen.tileAt(nearX, bottom);
        if (pitLeft && nearTop != -1 || pitRight && nearBottom != -1) {
            return;
        }
        int farX = centerX + (hasFlag(1) ? -48 : 48);
        byte farTop = GameScreen.tileAt(farX, top);
        byte farBottom = GameScreen.tileAt(farX, bottom);
        if (pitLeft && farTop == 11 || pitRight && farBottom == 11) {
            ledgeClimb = true;
            if (hasFlag(1)) {
                // pitX is the far column's start plus 64 when mirrored and minus 48 otherwise;
                // farX 100 gives 160 or 48.
                pitX = farX - farX % 16 + 32 + 32;
                return;
            }
            pitX = farX - farX % 16 - 16 - 32;
            return;
        }
        if (pitLeft && farTop != 11 || pitRight && farBottom != 11) {
            ledgeBlocked = true;
        }
    }

    /**
     * Checks at the top and bottom edges whether the box sits in an empty cell between two tile-11
     * cells three columns apart, widening an empty edge probe one column outward. Left 20 and
     * right 44 with both edges empty widen to 4 and 60, columns 0 and 3, which qualifies.
     * slopeTarget is then snapped to a column start.
     */
    public final void computeSlopes() {
        slopeLeft = false;
        slopeRight = false;
        short top = frameBox[1];
        short left = frameBox[0];
        short right = frameBox[2];
        short bottom = frameBox[3];
        int centerX = (left + right) / 2;
        byte topLeft = GameScreen.tileAt(left, top);
        byte topRight = GameScreen.tileAt(right, top);
        byte topCenter = GameScreen.tileAt(centerX, top);
        byte bottomLeft = GameScreen.tileAt(left, bottom);
        byte bottomRight = GameScreen.tileAt(right, bottom);
        byte bottomCenter = GameScreen.tileAt(centerX, bottom);
        if (topCenter == -1) {
            int spanLeft = left;
            int spanRight = right;
            if (topLeft == -1) {
                spanLeft -= 16;
                topLeft = GameScreen.tileAt(spanLeft, top);
            }
            if (topRight == -1) {
                spanRight += 16;
                topRight = GameScreen.tileAt(spanRight, top);
            }
            if (spanRight / 16 - spanLeft / 16 == 3 && topLeft == 11 && topRight == 11) {
                slopeLeft = true;
                slopeTarget = GameScreen.tileAt(centerX - 16, top) == -1 ? centerX - centerX % 16 : centerX - centerX % 16 + 16;
            }
        }
        if (bottomCenter == -1) {
            int spanLeft = left;
            int spanRight = right;
            if (bottomLeft == -1) {
                spanLeft -= 16;
                bottomLeft = GameScreen.tileAt(spanLeft, bottom);
            }
            if (bottomRight == -1) {
                spanRight += 16;
                bottomRight = GameScreen.tileAt(spanRight, bottom);
            }
            if (spanRight / 16 - spanLeft / 16 == 3 && bottomLeft == 11 && bottomRight == 11) {
                slopeRight = true;
                slopeTarget = GameScreen.tileAt(centerX - 16, bottom) == -1 ? centerX - centerX % 16 : centerX - centerX % 16 + 16;
            }
        }
    }

    /**
     * Sets wallNear when tile value 11 is 33 pixels ahead at the top or bottom of the box.
     */
    public final void computeWallNear() {
        wallNear = false;
        short top = frameBox[1];
        short bottom = frameBox[3];
        int probeX = screenX + (hasFlag(1) ? -33 : 33);
        if (GameScreen.tileAt(probeX, top) == 11 || GameScreen.tileAt(probeX, bottom) == 11) {
            wallNear = true;
        }
    }

    /**
     * Reads the cached centre, above-centre and back-middle cells for values 5 and 8. computeTiles
     * must have run for the same object.
     */
    public static void computeTileFlags() {
        hazardBelow = collisionCache[7] == 5;
        waterBelow = collisionCache[7] == 8;
        safeBelow = collisionCache[5] != 5 && collisionCache[7] != 5;
        hazardAbove = collisionCache[8] == 5;
    }

    /**
     * Classifies the cells below and above the centre through GameScreen's tile tests, summing
     * their weights into hazardCount.
     */
    public static void computeTileInfo() {
        byte belowTile = collisionCache[0];
        byte aboveTile = collisionCache[7];
        iceSide = GameScreen.isIce(belowTile);
        wetSide = GameScreen.isWet(belowTile);
        hazardCount = GameScreen.tileWeight(belowTile);
        hazardCount += GameScreen.tileWeight(aboveTile);
        hotSide = GameScreen.isHot(belowTile) || GameScreen.isHot(aboveTile);
    }

    /**
     * Refreshes boxes, then the per-object probe results. Flag 16384 skips probing entirely, and
     * flag 8192 skips it for one call only because it is cleared here. The side column is the one
     * in the direction of horizontal motion, or the front column when velX is 0. Only the player
     * also updates the static surroundings fields.
     */
    public final void updateBehaviour() {
        computeHitBox();
        computeFrameBox();
        if (hasFlag(16384)) {
            return;
        }
        if (hasFlag(8192)) {
            setFlag(8192, false);
            return;
        }
        stuck = GameScreen.isInsideSolid(this, screenX, screenY);
        computeTiles();
        boolean mirrored = hasFlag(1);
        byte topTile;
        byte middleTile;
        byte bottomTile;
        // Types 0 and 7 map front to the opposite side in computeTiles, so the condition is
        // mirrored here to pick the column the object is moving toward.
        if (isFacingLeft()) {
            if (mirrored && velX <= 0 || !mirrored && velX >= 0) {
                topTile = collisionCache[1];
                middleTile = collisionCache[2];
                bottomTile = collisionCache[3];
            } else {
                topTile = collisionCache[4];
                middleTile = collisionCache[5];
                bottomTile = collisionCache[6];
            }
        } else if (!mirrored && velX <= 0 || mirrored && velX >= 0) {
            topTile = collisionCache[1];
            middleTile = collisionCache[2];
            bottomTile = collisionCache[3];
        } else {
            topTile = collisionCache[4];
            middleTile = collisionCache[5];
            bottomTile = collisionCache[6];
        }
        // Type 17 needs only the top cell of that column to be passable.
        if (type == 17) {
            grounded = GameScreen.isPassable(topTile);
        } else {
            grounded = GameScreen.isPassable(topTile) && GameScreen.isPassable(middleTile) && GameScreen.isPassable(bottomTile);
        }
        byte belowTile = collisionCache[0];
        touchingWall = type == 16 ? GameScreen.isLedgeTile(belowTile) : GameScreen.isWallTile(belowTile);
        if (stuck && !touchingWall) {
            touchingWall = GameScreen.isOnPlatform(this);
        }
        headClear = GameScreen.isPassable(collisionCache[7]);
        if (this == player) {
            player.updatePhysicsCheck();
            computeSurroundings();
            computeTileFlags();
            ledgeBelow = collisionCache[1] == 7;
            surfaceBelow = GameScreen.isPassable(GameScreen.tileAt(screenX, frameBox[1] - 16));
            computeTileInfo();
        }
    }

    /**
     * Adds acceleration, caps speed, moves, and re-probes tiles. It then nudges screenX/screenY
     * out of blocked cells on the 16-pixel grid and commits with setPosition at the end. Until
     * that final call posX/posY still hold the unsnapped position, so the snaps in between read
     * and change only screen coordinates.
     */
    public void moveObject() {
        velX += accelX;
        velY += accelY;
        int absX = Math.abs(velX);
        int absY = Math.abs(velY);
        if (absX > 3840) {
            velX = velX > 0 ? 3840 : -3840;
        }
        if (absY > 3840) {
            // Player sequences 104, 103 and 133 and types 33 and 16 may rise faster than the cap;
            // only falling is limited.
            if (this == player && (sequence == 104 || sequence == 103 || sequence == 133) || type == 33 || type == 16) {
                velY = velY > 0 ? 3840 : velY;
            } else {
                velY = velY > 0 ? 3840 : -3840;
            }
        }
        setPositionCells(posX + velX, posY + velY);
        updateBehaviour();
        if (velX > 0) {
            // Moving right into a blocked column pulls the right edge back to the end of its tile:
            // right edge 70 gives 71 % 16 = 7, so the edge moves to 63. At the world bound, the
            // overshoot is removed instead.
            if ((!grounded || this != player && !isFloorBelow()) && (anchorObject != this || !touchingWall)) {
                int edge;
                if ((edge = frameBox[2] + 1) > GameScreen.worldBoundsX[2]) {
                    screenX -= edge - GameScreen.worldBoundsX[2];
                } else {
                    screenX -= edge % 16;
                }
            }
        } else if (velX < 0 && (!grounded || this != player && !isFloorBelow()) && (anchorObject != this || !touchingWall)) {
            short edge;
            if ((edge = frameBox[0]) < 0) {
                screenX -= frameBox[0];
            } else {
                screenX += 16 - edge % 16;
            }
        }
        if (velY > 0) {
            // Landing pulls the bottom up to a tile's last row: bottom 100 gives 101 % 16 = 5, so
            // it rises to 95. Ice or being stuck skips this.
            if (touchingWall && !iceSide && !stuck) {
                int edge;
                if ((edge = frameBox[3] + 1) > GameScreen.worldBoundsY[2]) {
                    screenY = GameScreen.worldBoundsY[2] - (frameBox[3] - screenY);
                } else {
                    int overlap = edge % 16;
                    screenY -= overlap;
                }
            }
        } else if (velY < 0) {
            // With the head blocked, the top is pushed down to the next tile start: top 33 moves
            // 15 to 48.
            if (!headClear) {
                short edge;
                if ((edge = frameBox[1]) < 0) {
                    screenY -= frameBox[1];
                } else {
                    int overlap = 16 - edge % 16;
                    screenY += overlap;
                }
            } else if (touchingWall) {
                int edge;
                if ((edge = frameBox[3] + 1) > GameScreen.worldBoundsY[2]) {
                    screenY = GameScreen.worldBoundsY[2] - (frameBox[3] - screenY);
                } else {
                    int overlap = edge % 16;
                    screenY -= overlap;
                }
            }
        }
        // At rest, scanGround measures how deep the feet are inside walls. Up to 20 pixels is
        // lifted out; deeper counts as sunk and gets the side push below.
        boolean sunk = false;
        if (velY == 0 && velX == 0) {
            int depthInGround;
            if ((depthInGround = scanGround(screenX, screenX, frameBox[3], 2)) <= 20) {
                screenY -= depthInGround;
            } else {
                sunk = true;
            }
        }
        if (velY != 0 || sunk) {
            computeHitBox();
            // When the frame box is just the object's own point (no sprite box), there is nothing
            // to push sideways.
            if (frameBox[1] != screenY || frameBox[3] != screenY || frameBox[0] != screenX || frameBox[2] != screenX) {
                int leftShift = scanHorizontal(frameBox[1], frameBox[3], frameBox[0], 1);
                int rightShift = scanHorizontal(frameBox[1], frameBox[3], frameBox[2], 0);
                int shift;
                // Uses the smaller of the left and right escape shifts, or the only nonzero one.
                // Shifts over 48 pixels are ignored.
                if (leftShift == 0) {
                    shift = rightShift;
                } else if (rightShift == 0) {
                    shift = leftShift;
                } else {
                    shift = Math.abs(leftShift) < Math.abs(rightShift) ? leftShift : rightShift;
                }
                if (Math.abs(shift) <= 48) {
                    screenX += shift;
                }
            }
        }
        if (stuck) {
            screenY = GameScreen.slideOnSlope(floorType, screenX, screenY, velY);
        }
        setPosition(screenX, screenY);
    }

    /**
     * Edges are inclusive, so boxes that share a border line count as overlapping.
     */
    public static final boolean boxesOverlap(short[] first, short[] second) {
        if (first[2] < second[0]) {
            return false;
        }
        if (first[0] > second[2]) {
            return false;
        }
        if (first[3] < second[1]) {
            return false;
        }
        if (first[1] > second[3]) {
            return false;
        }
        return true;
    }

    /**
     * Inclusive on all four edges.
     */
    public static boolean containsPoint(short[] box, int x, int y) {
        return box[0] <= x && box[2] >= x && box[1] <= y && box[3] >= y;
    }

    /**
     * Reports adjacency, not overlap. The boxes must share some rows; 1 means first's right edge
     * is exactly one pixel left of second's left edge (49 and 50), and 2 is the mirror case.
     */
    public static int sideOf(short[] first, short[] second) {
        if (first[3] < second[1]) {
            return -1;
        }
        if (first[1] > second[3]) {
            return -1;
        }
        if (first[2] == second[0] - 1) {
            return 1;
        }
        if (second[2] == first[0] - 1) {
            return 2;
        }
        return -1;
    }

    /**
     * Slides the object sideways to the nearest column holding the wanted tile (65 means value 9,
     * 66 means value 5). Mode 0 starts from the leading edge and mode 1 from the centre. A miss
     * returns 0 and leaves it in place.
     */
    public final void moveAxis(boolean toRight, int tileKind, int mode) {
        computeHitBox();
        int startX = 0;
        switch (mode) {
            case 0:
                startX = !toRight ? (int) frameBox[0] : (int) frameBox[2];
                break;
            case 1:
                startX = posX >> 8;
                break;
            default:
                break;
        }
        int shift = scanVertical(frameBox[1], frameBox[3], startX, toRight, tileKind, mode);
        posX += shift << 8;
        setPositionCells(posX, posY);
        updateBehaviour();
    }

    /**
     * Sets the pixel position and its 8.8 copy together, dropping any fraction.
     */
    public final void setPosition(int screenX, int screenY) {
        this.screenX = screenX;
        this.screenY = screenY;
        posX = this.screenX << 8;
        posY = this.screenY << 8;
    }

    /**
     * Sets the 8.8 position and derives pixels by arithmetic shift, which floors: posX 2815 gives
     * 10 and posX -1 gives -1.
     */
    public final void setPositionCells(int posX, int posY) {
        this.posX = posX;
        this.posY = posY;
        screenX = this.posX >> 8;
        screenY = this.posY >> 8;
    }

    /**
     * Scans one column top to bottom in 16-pixel steps for the wanted tile value, then moves to
     * the next column, up to 10 moves. Mode 0 steps to the next cell edge. Mode 1 jumps to the
     * centre of the neighbouring column, so x 37 going right moves by 8 - 5 + 16 = 19 to 56. The
     * result is the offset of the matching column, or 0 when none is found.
     */
    public static int scanVertical(int top, int bottom, int startX, boolean toRight, int tileKind, int mode) {
        int y = top;
        int x = startX;
        boolean done = false;
        int step = 0;
        int attempts = 0;
        boolean found = false;
        while (!done) {
            for (; y <= bottom; y += 16) {
                byte tile = GameScreen.tileAt(x, y);
                switch (tileKind) {
                    case 65:
                        found = tile == 9;
                        break;
                    case 66:
                        found = tile == 5;
                        break;
                    default:
                        break;
                }
                if (found) {
                    break;
                }
            }
            if (!found && attempts < 10) {
                switch (mode) {
                    case 0:
                        if (toRight) {
                            step = 16 - x % 16;
                            break;
                        }
                        step = -(x % 16 + 1);
                        break;
                    case 1:
                        if (toRight) {
                            step = 8 - x % 16 + 16;
                            break;
                        }
                        step = 8 - x % 16 - 16;
                        break;
                    default:
                        break;
                }
                x += step;
                y = top;
            } else {
                done = true;
            }
            attempts++;
        }
        if (found) {
            return x - startX;
        }
        return 0;
    }

    /**
     * Walks x out of blocked cells across rows top..bottom, toward the right for direction 1, and
     * stops after 5 moves or once the column is clear. Going left from x 37 steps 6 to 31, the
     * last pixel of the previous column. Returns the total offset, which is 0 when the start
     * column is clear.
     */
    public static int scanHorizontal(int top, int bottom, int startX, int direction) {
        boolean towardRight = direction == 1;
        int y = top;
        int x = startX;
        boolean done = false;
        int step = 0;
        int attempts = 0;
        while (!done) {
            while (y <= bottom) {
                if (GameScreen.isPassable(GameScreen.tileAt(x, y))) {
                    y += 16;
                    continue;
                }
                if (!towardRight) {
                    step = x % 16 + 1;
                } else {
                    step = 16 - x % 16;
                }
                break;
            }
            if (step != 0 && attempts < 5) {
                x += !towardRight ? -step : step;
            } else {
                done = true;
            }
            step = 0;
            attempts++;
        }
        return x - startX;
    }

    /**
     * Only with the head clear, moves up by (top - 1) % 16: a top of 41 moves up 8 to 33.
     */
    public final void snapToFloor() {
        if (!headClear) {
            return;
        }
        int offset = (frameBox[1] - 1) % 16;
        setPosition(screenX, screenY - offset);
    }

    /**
     * Scans a row from startX to endX in 16-pixel steps. On the first blocked cell it moves y
     * toward the next cell boundary, up when mode is 2 and down otherwise, and rescans, up to 5
     * times; the step sizes are summed into the result. In mode 2 only wall tiles block, and y 100
     * steps 5 up to 95.
     */
    public static int scanGround(int startX, int endX, int startY, int mode) {
        int total = 0;
        boolean upward = mode == 2;
        int y = startY;
        int x = startX;
        boolean done = false;
        int step = 0;
        int attempts = 0;
        while (!done) {
            while (x <= endX) {
                byte tile = GameScreen.tileAt(x, y);
                boolean passable;
                if (upward) {
                    passable = !GameScreen.isWallTile(tile);
                } else {
                    passable = GameScreen.isPassable(tile);
                }
                if (passable) {
                    x += 16;
                    continue;
                }
                if (upward) {
                    step = y % 16 + 1;
                } else {
                    step = 16 - y % 16;
                }
                break;
            }
            if (step != 0 && attempts < 5) {
                y += upward ? -step : step;
            } else {
                done = true;
            }
            total += step;
            step = 0;
            attempts++;
        }
        return total;
    }

    /**
     * Only types 0 and 7, which is what reverses front and back in computeTiles and
     * updateBehaviour.
     */
    public final boolean isFacingLeft() {
        return type == 0 || type == 7;
    }

    /**
     * Moves its carried object from followX/Y toward posX/posY by velX/velY per tick, never
     * overshooting: with 1000 left and speed 384 it steps 384, and with 100 left it steps 100. The
     * carried object gets flag 1024 and status 2 and runs its update after each step. On arrival,
     * or early when flag 1024 is set and the player touches the carried object, the mover retires
     * and releases it.
     */
    public final void updateMover() {
        checkMoverTarget();
        if (partnerIndex == -1) {
            setFlag(4096, true);
            status = 4;
            setFlag(64, false);
            return;
        }
        GameObject carried = objects[partnerIndex];
        int dx = posX - followX;
        int dy = posY - followY;
        carried.setFlag(1024, true);
        carried.status = 2;
        carried.setFlag(1, hasFlag(1));
        boolean arrived = dx == 0 && dy == 0;
        if (hasFlag(1024) && boxesOverlap(carried.hitBox, player.frameBox)) {
            arrived = true;
        }
        if (!arrived) {
            int stepX = dx > 0 ? velX : -velX;
            int stepY = dy > 0 ? velY : -velY;
            if (Math.abs(dx) < Math.abs(stepX)) {
                stepX = dx;
            }
            if (Math.abs(dy) < Math.abs(stepY)) {
                stepY = dy;
            }
            followX += stepX;
            followY += stepY;
            carried.setPositionCells(followX, followY);
            carried.update();
            return;
        }
        setFlag(4096, true);
        status = 4;
        setFlag(64, false);
        carried.setFlag(1024, false);
    }

    /**
     * Reads the partner (params[0]), pixel offset (params[2], params[3]) and step count
     * (params[4], at least 1). Offset 64 over 16 steps gives speed 1024, 4 pixels per tick. Speeds
     * are kept positive because updateMover picks the sign from the remaining distance. The
     * destination is the partner's position plus the offset.
     */
    public final void setupMover() {
        partnerIndex = params[0];
        if (partnerIndex == -1) {
            return;
        }
        GameObject carried = objects[partnerIndex];
        short steps;
        if ((steps = params[4]) <= 0) {
            steps = 1;
        }
        velX = (params[2] << 8) / steps;
        velY = (params[3] << 8) / steps;
        velX = Math.abs(velX);
        velY = Math.abs(velY);
        posX = carried.screenX + params[2] << 8;
        posY = carried.screenY + params[3] << 8;
        setFlag(1, params[5] == 1);
        setFlag(1024, params[6] == 1);
        followX = carried.screenX << 8;
        followY = carried.screenY << 8;
    }

    /**
     * On first activation, puts the carried object into sequence params[1]; activation is always
     * accepted.
     */
    public final boolean updateLink() {
        if (status == 1) {
            checkMoverTarget();
            setFlag(64, true);
            if (partnerIndex == -1) {
                return true;
            }
            GameObject carried = objects[partnerIndex];
            short carriedSequence = params[1];
            carried.setTarget(carriedSequence, carriedSequence);
        }
        return true;
    }

    /**
     * Re-arms a finished mover from the carried object's current position: revives both objects,
     * marks this one active and recomputes the speed and destination through setupMover.
     */
    public final void restartMover() {
        checkMoverTarget();
        setFlag(64, true);
        setFlag(2, false);
        if (partnerIndex == -1) {
            return;
        }
        GameObject carried = objects[partnerIndex];
        short carriedSequence = params[1];
        carried.setTarget(carriedSequence, carriedSequence);
        followX = carried.screenX << 8;
        followY = carried.screenY << 8;
        carried.setFlag(64, true);
        carried.setFlag(2, false);
        setFlag(4096, false);
        status = 2;
        carried.setFlag(1024, true);
        setupMover();
    }

    /**
     * Drops the partner once this mover is in sequence 1 and the partner has retired, so later
     * code sees -1.
     */
    private void checkMoverTarget() {
        if (partnerIndex == -1) {
            return;
        }
        GameObject carried = objects[partnerIndex];
        if (sequence == 1 && carried.status == 4) {
            partnerIndex = -1;
        }
    }

    /**
     * With flag 256 (no prerequisites) it behaves as a proximity marker: the indicator shows while
     * the player touches and clears when the player leaves. Otherwise it waits for up to three
     * objects to get flag 4096, with -1 counting as done, and then retires. phase -1 means the
     * indicator is hidden, so it is shown or hidden only when the state changes.
     */
    public final void updateAlarm() {
        if (hasFlag(256)) {
            if (!player.touches(hitBox, true)) {
                status = 3;
                setFlag(64, false);
                GameScreen.setIndicator(-1, -1, sequence);
                return;
            }
            // While the player is in sequences 152-155 the indicator position is not refreshed.
            if (player.sequence != 152 && player.sequence != 153 && player.sequence != 154 && player.sequence != 155) {
                GameScreen.setIndicator(posX >> 8, posY >> 8, sequence);
                setFlag(4096, false);
            }
            return;
        }
        short first = params[0];
        short second = params[1];
        short third = params[2];
        boolean firstDone = first == -1 ? true : objects[first].hasFlag(4096);
        boolean secondDone = second == -1 ? true : objects[second].hasFlag(4096);
        boolean thirdDone = third == -1 ? true : objects[third].hasFlag(4096);
        if (firstDone && secondDone && thirdDone) {
            setFlag(4096, true);
            status = 4;
            setFlag(64, false);
            GameScreen.setIndicator(-1, -1, sequence);
            if (phase != -1) {
                phase = -1;
                return;
            }
        } else if (phase == -1) {
            GameScreen.setIndicator(screenX, screenY, sequence);
            phase = 1;
        }
    }

    public final void setupSwitchLatch() {
        short first = params[0];
        short second = params[1];
        short third = params[2];
        // Sets flag 256 only when all three prerequisite slots are -1.
        setFlag(256, first == -1 && second == -1 && third == -1);
    }

    /**
     * Activation needs the player touching; phase is reset to -1 either way so the indicator is
     * redrawn.
     */
    public final boolean checkPlayerOverlap() {
        phase = -1;
        if (!player.touches(hitBox, true)) {
            return false;
        }
        return true;
    }

    /**
     * On stop an active switch hides its indicator and drops to status 3; a proximity-only switch
     * also counts as done.
     */
    public final void stopSwitch() {
        if (status == 2) {
            if (hasFlag(256)) {
                setFlag(4096, true);
            }
            GameScreen.setIndicator(-1, -1, sequence);
            status = 3;
            if (phase != -1) {
                phase = -1;
            }
        }
    }

    /**
     * While active, animates (looping when params[2] is 1), follows its target 49 pixels above it,
     * and with params[4] set goes inactive once the player stops touching.
     */
    public final void updateAttachment() {
        if (status == 2) {
            advanceAnim(params[2] == 1);
            if (type == 4 && target != -1) {
                screenX = objects[target].screenX;
                screenY = objects[target].screenY - 49;
            }
            if (type == 4 && params[4] == 1 && !player.touches(hitBox, true)) {
                status = 3;
            }
        }
    }

    public final void updateAnimState(boolean keepState) {
        if (!keepState) {
            short startSequence = params[0];
            setTarget(startSequence, startSequence);
        }
    }

    /**
     * With params[4] set, activation needs player contact; on success it starts following
     * params[3].
     */
    public final boolean checkAttachment() {
        if (type == 4) {
            if (params[4] == 1 && !player.touches(hitBox, true)) {
                return false;
            }
            target = params[3];
        }
        return true;
    }

    public final void updateExiting() {
        status = 3;
        target = -1;
    }

    /**
     * Alternates between params[0] and params[1]; any other current sequence goes to params[0].
     */
    public final void toggleSequence() {
        short nextSequence = params[0];
        if (sequence == params[0]) {
            nextSequence = params[1];
        }
        setTarget(nextSequence, nextSequence);
    }

    /**
     * Type 13 logic by sequence. 1, 5 and 6 fire on player contact, and 4 fires on contact only
     * while the player isn't scripted. 2 and 3 shake the view 9 pixels up/down or left/right,
     * flipping each frame by counter parity.
     */
    public final void handleTrigger() {
        switch (sequence) {
            case 1:
                if (player.touches(hitBox, true)) {
                    fireTrigger();
                    return;
                }
                break;
            case 2:
                if (GameScreen.frameCounter % 2 > 0) {
                    Player2.shakeY = 9;
                    return;
                }
                Player2.shakeY = -9;
                return;
            case 3:
                if (GameScreen.frameCounter % 2 > 0) {
                    Player2.shakeX = 9;
                    return;
                }
                Player2.shakeX = -9;
                break;
            case 4:
                if (player.animIndex == -1 && player.touches(hitBox, false)) {
                    fireTrigger();
                    return;
                }
                break;
            case 5:
            case 6:
                if (player.touches(hitBox, false)) {
                    fireTrigger();
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sequences outside 1..6 return false, so such a sensor never activates; 1, 4, 5 and 6 also
     * stay awake off view through flag 64.
     */
    public final boolean updateSensor() {
        boolean known = true;
        switch (sequence) {
            case 1:
                setFlag(64, true);
                break;
            case 2:
            case 3:
                break;
            case 4:
                setFlag(64, true);
                break;
            case 5:
            case 6:
                setFlag(64, true);
                break;
            default:
                known = false;
                break;
        }
        return known;
    }

    /**
     * Sequences 2 and 3 shake, so their shake is cleared when they stop.
     */
    public final void handleBonus() {
        switch (sequence) {
            case 2:
                Player2.resetShake();
                return;
            case 3:
                Player2.resetShake();
                break;
            default:
                break;
        }
    }

    /**
     * Runs only outside state 5, with a living and idle player. Sequence 1 sets a checkpoint, 4
     * saves and enters state 7, 5 enters state 5, and 6 drops all followers. Each of these retires
     * the trigger; 2 only clears flag 2, and 3 does nothing.
     */
    public final void fireTrigger() {
        if (GameScreen.state != 5 && (player == null || player.energy > 0) && (player == null || !player.isBusy())) {
            switch (sequence) {
                case 1:
                    GameScreen.transitionDelay = 10;
                    setFlag(4096, true);
                    status = 4;
                    setFlag(64, false);
                    GameScreen.setCheckpoint(index);
                    return;
                case 2:
                    setFlag(2, false);
                    break;
                case 4:
                    GameScreen.saveProgress();
                    GameScreen.state = 7;
                    GameScreen.stateStep = 0;
                    GameScreen.changeState();
                    setFlag(4096, true);
                    status = 4;
                    setFlag(64, false);
                    return;
                case 5:
                    GameScreen.state = 5;
                    GameScreen.changeState();
                    setFlag(4096, true);
                    status = 4;
                    setFlag(64, false);
                    return;
                case 6:
                    releaseFollowers();
                    setFlag(4096, true);
                    status = 4;
                    setFlag(64, false);
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * removeFollower relinks the player's chain but leaves the removed object's own nextFollower
     * untouched, so the loop can still step through it to the next one.
     */
    public static void releaseFollowers() {
        for (short follower = player.nextFollower; follower != -1; follower = objects[follower].nextFollower) {
            objects[follower].energy = 0;
            player.removeFollower(objects[follower].index);
            objects[follower].status = 4;
            objects[follower].setFlag(64, false);
        }
    }

    /**
     * While followCount is above 0, each tick that finds the leader not active (status 1, 3 or 4)
     * replans the leader to its start point, runs it once and spends one count. With the count
     * used up, this object retires once the leader does.
     */
    public final void updateFollower() {
        if (followCount > 0) {
            if (leader.status == 4 || leader.status == 3 || leader.status == 1) {
                leader.replan(anchorX, anchorY);
                leader.update();
                followCount--;
                return;
            }
        } else if (leader.status == 4) {
            setFlag(4096, true);
            setFlag(64, false);
            status = 4;
        }
    }

    /**
     * Takes the re-run count from params[0] and the leader from params[1], remembering where the
     * leader stood at setup.
     */
    public final void setupFollower() {
        leader = null;
        followCount = (byte) params[0];
        short leaderIndex = params[1];
        leader = objects[leaderIndex];
        anchorX = leader.screenX;
        anchorY = leader.screenY;
    }

    /**
     * Fires once: params[0] and params[1] must be done (-1 counts as done), sequence 1 also needs
     * a key whose mask depends on the mirror flag, and the player's frame must overlap. It then
     * triggers up to three targets from params[2..4] and retires.
     */
    public final void updateGroup() {
        short first = params[0];
        short second = params[1];
        boolean firstDone = first == -1 ? true : objects[first].hasFlag(4096);
        boolean secondDone = second == -1 ? true : objects[second].hasFlag(4096);
        boolean keyOk = true;
        if (sequence == 1 && !GameScreen.isKeyPressed(hasFlag(1) ? 262672 : 193)) {
            keyOk = false;
        }
        if (firstDone && secondDone && keyOk && boxesOverlap(player.frameBox, hitBox)) {
            int[] targets = {params[2], params[3], params[4]};
            for (int i = 0; i < 3; i++) {
                if (targets[i] != -1) {
                    objects[targets[i]].triggerAction();
                }
            }
            setFlag(4096, true);
            status = 4;
            setFlag(64, false);
        }
    }

    /**
     * Breakable object logic for type 6, run only while active and not carried. params: [0]
     * breakable, [1] hurt sequence, [2] broken sequence, [3] energy for refill, [4] object set off
     * on breaking, [5] writes tiles, [6] loops. flagTable bits 2 and 4 decide whether the player
     * and other solid objects can damage it.
     */
    public final void updatePlayer() {
        if (status != 2) {
            return;
        }
        if (hasFlag(1024)) {
            return;
        }
        boolean breakable = params[0] == 1;
        boolean blocksTiles = params[5] == 1;
        boolean hit = false;
        boolean hurtByPlayer = getFlag(type, 2);
        boolean hurtByOthers = getFlag(type, 4);
        boolean loop = false;
        if (type == 6) {
            loop = params[6] == 1;
        }
        if (breakable && hasEnergy()) {
            computeHitBox();
            int damage = 0;
            // Sequences 18, 19, 4 and 5 take a flat 10 when the player's hitBox overlaps. Other
            // sequences use the player's attack damage, or the moveBy sum when that is 0.
            if (sequence != 18 && sequence != 19 && sequence != 4 && sequence != 5) {
                if ((damage = player.hitDamageFrom(this)) == 0) {
                    damage = getAnimProgress();
                }
                // In sequence 26 a hidden object (flag 8 clear) also takes 10 when the player
                // falls on it in sequence 8.
                if (damage == 0 && sequence == 26 && player.velY > 0 && player.sequence == 8 && !hasFlag(8) && boxesOverlap(player.frameBox, frameBox)) {
                    damage = 10;
                }
            } else if (boxesOverlap(player.hitBox, frameBox)) {
                damage = 10;
            }
            if (hurtByPlayer && damage > 0) {
                hit = true;
                energy -= damage;
            }
            if (hurtByOthers) {
                for (int i = 0; i < collidableCount; i++) {
                    GameObject other = collidables[i];
                    if (canBeHitBy(other)) {
                        hit = true;
                        energy -= other.power;
                    }
                }
            }
            // Once already in the broken sequence, no further hit changes the sequence.
            if (hit && sequence != params[2]) {
                short nextSequence;
                if (hasEnergy()) {
                    nextSequence = params[1];
                } else {
                    // Broken sequences 8 and 27 are drawn in front of the player.
                    if ((nextSequence = params[2]) == 8 || nextSequence == 27) {
                        depth = player.depth - 1;
                    }
                    setFlag(4096, true);
                    short spawnIndex;
                    if ((spawnIndex = params[4]) != -1) {
                        GameObject spawned;
                        // When the linked object is type 17 in sequence 6, debris is spawned with
                        // a count of the x distance mod 10 (23 pixels gives 3). Any other linked
                        // object is moved here and triggered.
                        if ((spawned = objects[spawnIndex]).type == 17 && spawned.sequence == 6) {
                            int count = Math.abs(screenX - spawned.screenX) % 10;
                            for (int j = 0; j < count; j++) {
                                spawnDebris(j, 0, 0);
                            }
                        } else {
                            spawned.screenX = screenX;
                            spawned.screenY = screenY;
                            spawned.triggerAction();
                        }
                    }
                }
                if (nextSequence != sequence) {
                    setTarget(nextSequence, nextSequence);
                }
            }
        }
        // When the broken sequence is 20 and the player isn't overlapping, energy is refilled from
        // params[3] and the object switches to 21 (from 20) or 18.
        if (params[2] == 20 && !boxesOverlap(frameBox, player.frameBox)) {
            energy = params[3];
            if (sequence == 20) {
                setTarget(21, 21);
            } else {
                setTarget(18, 18);
            }
        }
        // In sequence 13 its layer-1 box pushes the player and solid objects away from its side by
        // its power.
        if (sequence == 13) {
            computeFrameBox();
            if (hasFlag(65536)) {
                if (hurtByPlayer && player.canBeHitBy(this)) {
                    boolean fromLeft = posX - player.posX < 0;
                    player.moveBy(power, fromLeft);
                }
                if (hurtByOthers) {
                    for (int i = 0; i < collidableCount; i++) {
                        GameObject other = collidables[i];
                        if (boxesOverlap(altBox, other.frameBox)) {
                            boolean fromLeft = screenX - other.screenX < 0;
                            other.moveBy(power, fromLeft);
                        }
                    }
                }
            }
        }
        // Sequence 16 stays shown while the player's altBox overlaps and hides after playing once.
        // 20 plays once, and 21 returns to 18 after playing once.
        switch (sequence) {
            case 16:
                if (boxesOverlap(player.altBox, hitBox)) {
                    setFlag(8, true);
                    advanceAnim(loop);
                    break;
                }
                if (hasFlag(16)) {
                    setFlag(8, false);
                    break;
                }
                advanceAnim(false);
                break;
            case 20:
                advanceAnim(false);
                break;
            case 21:
                if (hasFlag(16)) {
                    setTarget(18, 18);
                    break;
                }
                advanceAnim(false);
                break;
            default:
                advanceAnim(loop);
                break;
        }
        // After a sequence change, the old area's tiles are restored, the box is recomputed for
        // the new frame, and the new area is cleared again unless broken. Restoring first matters
        // because writeTiles uses whatever frameBox holds.
        if (blocksTiles && previousSequence != sequence) {
            setTiles(true);
            computeHitBox();
            if (sequence != params[2]) {
                setTiles(false);
            }
        }
        // Saved so the change test above works on the next tick.
        previousSequence = sequence;
    }

    /**
     * Starts at full energy and, unless already broken, clears tiles under the current frame when
     * params[5] is set.
     */
    public final void setupWalker() {
        energy = params[3];
        boolean blocksTiles = params[5] == 1;
        if (blocksTiles && sequence != params[2]) {
            setTiles(true);
            computeHitBox();
            setTiles(false);
        }
    }

    /**
     * Breaks at once from a trigger: energy 0, flag 4096 and the broken sequence.
     */
    public final void breakApart() {
        energy = 0;
        short brokenSequence = params[2];
        setFlag(4096, true);
        setTarget(brokenSequence, brokenSequence);
    }

    public final void stopWalker() {
        status = 3;
    }

    // Writes the object's area into the collision layer: the saved tile when restoring, empty tiles otherwise.
    public final void writeTiles(boolean restore, boolean markEdges) {
        // Covers columns left/16 through right/16 and rows top/16+1 through bottom/16-1, so the
        // top and bottom rows of the box are left alone. A box spanning x 32..63 and y 16..63
        // touches columns 2-3 in row 2 only. Clearing first saves the middle cell into
        // coveredTile, and restoring writes that one value to every cell; markEdges puts 9 in the
        // first row's end cells.
        int left = frameBox[0] / 16;
        int right = frameBox[2] / 16 + 1;
        int top = frameBox[1] / 16 + 1;
        int bottom = frameBox[3] / 16;
        byte value = restore ? coveredTile : (byte) 0;
        int row = top;
        int offset = top * GameScreen.layerWidths[2];
        byte[] layer = GameScreen.collisionLayers[2];
        // Nothing is saved when the area has no rows or columns.
        if (top < bottom && left < right) {
            int middleRow = (top + bottom) / 2;
            if (!restore) {
                coveredTile = layer[middleRow * GameScreen.layerWidths[2] + (left + right) / 2];
            }
        }
        for (; row < bottom; row++) {
            for (int column = left; column < right; column++) {
                if (markEdges && !restore && row == top && (column == left || column == right - 1)) {
                    layer[offset + column] = 9;
                } else {
                    layer[offset + column] = value;
                }
            }
            offset += GameScreen.layerWidths[2];
        }
    }

    public final void setTiles(boolean restore) {
        writeTiles(restore, false);
    }

    /**
     * Links this object with params[0] unless that one is already active, passing the one further
     * left first. The link is locked when either object's params[1] is 1.
     */
    public final boolean resolveLink() {
        GameObject other;
        if ((other = objects[params[0]]).status != 2) {
            int otherX = other.posX;
            boolean locked = params[1] == 1 || other.params[1] == 1;
            if (posX > otherX) {
                GameScreen.linkObjects(other, this, locked);
            } else {
                GameScreen.linkObjects(this, other, locked);
            }
        }
        return true;
    }

    /**
     * Unlinks when the partner is not active (status 1 or 3), then goes inactive.
     */
    public final void attackStep() {
        GameObject other;
        if ((other = objects[params[0]]).status == 3 || other.status == 1) {
            GameScreen.unlinkObjects(this);
        }
        status = 3;
    }

    /**
     * Ridable object for type 7, with idle, carry, rest and drop sequences in params[3], [4], [1]
     * and [2]. While idle, player contact tries to mount; success switches to carry and puts the
     * player 13 pixels above. Flag 1024 (being carried) skips the rest.
     */
    public final void updateCarrier() {
        short idleSequence = params[3];
        short carrySequence = params[4];
        short restSequence = params[1];
        short dropSequence = params[2];
        advanceAnim(true);
        if (hasFlag(1024)) {
            return;
        }
        if (sequence == idleSequence) {
            if (player.touches(hitBox, false)) {
                boolean locked = params[0] == 1;
                if (player.tryMount(this, locked)) {
                    setTarget(carrySequence, carrySequence);
                    player.setPosition(screenX, screenY - 13);
                }
                // velX is set to 537 on any contact while idle, whether the mount succeeded or
                // not.
                velX = 537;
                return;
            }
        } else if (sequence == carrySequence) {
            // While carrying, the player is kept on top and synced each tick. When grounded is
            // false it drops and releases the player.
            fallCarrier();
            if (player.hasFlag(1024)) {
                player.setPosition(screenX, screenY - 13);
                player.syncMount();
            }
            if (!grounded) {
                setTarget(dropSequence, dropSequence);
                player.releaseMount(this, false);
                return;
            }
        } else {
            if (sequence == restSequence) {
                return;
            }
            // In the drop sequence, a player in sequence 2 or 41 overlapping a valid frame has all
            // energy passed through moveBy and set to 0. The object retires when the animation
            // ends.
            if (sequence == dropSequence) {
                computeHitBox();
                if (hasFlag(32768) && (player.sequence == 2 || player.sequence == 41) && boxesOverlap(frameBox, player.frameBox)) {
                    player.moveBy(player.energy, false);
                    player.energy = 0;
                }
                if (hasFlag(16)) {
                    setFlag(4096, true);
                    status = 4;
                    setFlag(64, false);
                }
            }
        }
    }

    /**
     * Starts idle with power 800.
     */
    public final void setupCarrier() {
        short idleSequence = params[3];
        setTarget(idleSequence, idleSequence);
        power = 800;
    }

    public final void releaseCarrier() {
        player.releaseMount(this, true);
    }

    /**
     * Only in the carry sequence: touching below gives a slight forward push (34) and stops
     * vertical motion unless stuck; otherwise gravity 2774 applies. moveObject probes again after
     * moving.
     */
    public final void fallCarrier() {
        short carrySequence = params[4];
        if (sequence != carrySequence) {
            return;
        }
        updateBehaviour();
        if (touchingWall) {
            accelX = 34;
            if (!stuck) {
                velY = 0;
                accelY = 0;
            }
        } else {
            accelY = 2774;
        }
        moveObject();
    }

    /**
     * Hold-to-fill control for type 14. params: [0] fill step, [1] limit, [2] drain step, [4]
     * idle, [5] hold, [6] work, [7..9] targets. From idle, contact with the key and a successful
     * interaction start hold. The key moves hold to work, and leaving the interaction drops back
     * to hold. Work adds the fill step, and reaching the limit triggers the targets and returns to
     * idle.
     */
    public final void updateJumper() {
        short fillStep = params[0];
        short drainStep = params[2];
        short holdSequence = params[5];
        short idleSequence = params[4];
        short workSequence = params[6];
        computeHitBox();
        // Flag 4096, set by triggerTargets, stops a finished control from starting again.
        if (!hasFlag(4096) && sequence == idleSequence) {
            if (player.touches(frameBox, true) && GameScreen.isKeyPressed(262656) && player.startInteract(this, idleSequence)) {
                setTarget(holdSequence, holdSequence);
            }
            addProgress(drainStep, params[1]);
        } else if (sequence == holdSequence) {
            if (GameScreen.isKeyPressed(262656)) {
                setTarget(workSequence, holdSequence);
            }
            addProgress(drainStep, params[1]);
        } else if (sequence == workSequence) {
            if (!player.isInteracting()) {
                setTarget(holdSequence, holdSequence);
            }
            if (addProgress(fillStep, params[1])) {
                triggerTargets();
                setTarget(idleSequence, idleSequence);
                player.finishInteract(workSequence);
            }
        }
        // If the player can no longer interact, the control returns to idle.
        if (!player.canInteract() && sequence != idleSequence) {
            setTarget(idleSequence, idleSequence);
        }
        advanceAnim(true);
    }

    public final void setupJumper() {
        progress = 0;
        sequence = params[4];
        setFlag(512, true);
    }

    /**
     * Triggers up to three targets from params[7..9], skipping -1, then marks this object done.
     * Its status isn't changed.
     */
    public final void triggerTargets() {
        short first = params[7];
        short second = params[8];
        short third = params[9];
        if (first != -1) {
            objects[first].triggerAction();
        }
        if (second != -1) {
            objects[second].triggerAction();
        }
        if (third != -1) {
            objects[third].triggerAction();
        }
        setFlag(4096, true);
        setFlag(64, false);
    }

    /**
     * Adds and clamps to 0..limit, returning true at the limit: progress 90 plus 20 with limit 100
     * ends at 100 and returns true.
     */
    public final boolean addProgress(int amount, int limit) {
        boolean full = false;
        progress += amount;
        if (progress <= 0) {
            progress = 0;
        }
        if (progress >= limit) {
            progress = limit;
            full = true;
        }
        return full;
    }

    /**
     * Hidden while idle; otherwise shows progress as a percent of params[1], 9 pixels left of and
     * 15 above the object.
     */
    public final void drawHealthBar(Graphics g, int cameraX, int cameraY) {
        short idleSequence = params[4];
        if (sequence == idleSequence) {
            return;
        }
        short limit = params[1];
        int percent = progress * 100 / limit;
        int x = screenX - cameraX;
        int y = screenY - cameraY;
        x -= 9;
        y -= 15;
        drawMeter(g, x, y, percent, 16711680);
    }

    /**
     * Companion logic for type 15, with sequences wait, follow, walk, fight, hurt, dying and dead
     * in params[0..6], direction in params[7] and max energy in params[8]. Touching the player
     * while waiting joins the player's follower chain. Follow and walk keep it near its slot
     * behind the player. Any solid object nearby switches it to fight, and damage takes it through
     * hurt or dying to dead, which leaves the chain and retires.
     */
    public final void updateSpawner() {
        advanceAnim(true);
        short waitSequence = this.params[0];
        short followSequence = this.params[1];
        short walkSequence = this.params[2];
        short fightSequence = this.params[3];
        short hurtSequence = this.params[4];
        short dyingSequence = this.params[5];
        short deadSequence = this.params[6];
        // Any collidable this tick counts as an enemy being near.
        boolean enemiesNear = collidableCount != 0;
        boolean flipped = this.params[7] == 1;
        if (enemiesNear && sequence != hurtSequence && sequence != deadSequence && sequence != dyingSequence) {
            if (sequence != fightSequence) {
                setTarget(fightSequence, fightSequence);
            }
            int damage = 0;
            for (int i = 0; i < collidableCount; i++) {
                GameObject other = collidables[i];
                if (canBeHitBy(other)) {
                    // Only the first collidable whose strike box hits counts, plus the moveBy sum
                    // from other hits.
                    damage = 0 + other.power;
                    break;
                }
            }
            int total;
            if ((total = damage + getAnimProgress()) > 0) {
                energy -= total;
                if (hasEnergy()) {
                    setTarget(hurtSequence, hurtSequence);
                } else {
                    setTarget(dyingSequence, dyingSequence);
                }
            }
        }
        // The moveBy sum is cleared every tick, so pushes from earlier ticks aren't counted again.
        resetAnimProgress();
        if (sequence == waitSequence) {
            if (boxesOverlap(player.frameBox, frameBox)) {
                setTarget(followSequence, followSequence);
                player.addFollower(index);
            }
        } else if (sequence == followSequence) {
            if (isInFollowRange()) {
                setTarget(walkSequence, walkSequence);
            }
        } else if (sequence == walkSequence) {
            setFlag(1, !flipped);
            if (!isInFollowRange()) {
                setTarget(followSequence, followSequence);
            }
        } else if (sequence == fightSequence) {
            if (!enemiesNear) {
                setTarget(followSequence, followSequence);
            }
        } else if (sequence == hurtSequence) {
            if (hasFlag(16)) {
                setTarget(fightSequence, fightSequence);
            }
        } else if (sequence == dyingSequence) {
            if (hasFlag(16)) {
                setTarget(deadSequence, deadSequence);
            }
        } else if (sequence == deadSequence && hasFlag(16)) {
            player.removeFollower(index);
            setFlag(4096, true);
            status = 4;
            setFlag(64, false);
        }
        moveSpawner();
    }

    /**
     * Starts waiting with full energy and with flag 512 so its bar is drawn.
     */
    public final void setupSpawner() {
        energy = params[8];
        sequence = params[0];
        setFlag(512, true);
    }

    /**
     * Subtracts (screenY % 100 * depth / (depth + 5) - depth) from depth. With screenY 130 and
     * depth 10 the change is 20 - 10 = 10, giving depth 0.
     */
    public final void decayTimer() {
        int offset = screenY % 100;
        int change = offset * depth / (depth + 5) - depth;
        depth -= change;
    }

    /**
     * Only the walk sequence moves, at 1253 (about 5 pixels per tick) toward its mirror side while
     * grounded; y motion is zeroed, so there is no gravity.
     */
    public final void moveSpawner() {
        short walkSequence = params[2];
        updateBehaviour();
        if (sequence == walkSequence) {
            if (grounded) {
                velX = hasFlag(1) ? -1253 : 1253;
            } else {
                velX = 0;
            }
        } else {
            velX = 0;
        }
        velY = 0;
        accelY = 0;
        accelX = 0;
        moveObject();
    }

    /**
     * Slot offset is 23 pixels per place in the chain, less 10: place 2 gives 36 pixels. When
     * unflipped it returns true once the object is more than 36 pixels to the player's right, and
     * when flipped once it is more than 36 pixels to the left. The walk state then heads back
     * toward the player.
     */
    public final boolean isInFollowRange() {
        int place = followerDistance(player.index);
        boolean flipped = params[7] == 1;
        int offset = -23 * place + 10;
        int targetX = player.screenX + offset;
        if (flipped) {
            return targetX - screenX > 0;
        }
        return player.screenX + -offset - screenX < 0;
    }

    /**
     * Hidden while carried or when params[8] is 0; otherwise energy is shown as a percent of
     * params[8] 50 pixels above.
     */
    public final void drawEnergyBar(Graphics g, int cameraX, int cameraY) {
        if (hasFlag(1024)) {
            return;
        }
        if (params[8] == 0) {
            return;
        }
        int percent = energy * 100 / params[8];
        int x = screenX - cameraX - 9;
        int y = screenY - cameraY - 50;
        int color = 29229056;
        if (percent > 0) {
            drawThinMeter(g, x, y, percent, color);
        }
    }

    /**
     * Appends to the end of the chain by recursion, one call per link. It ignores -1 and an index
     * that is already this object's immediate next link.
     */
    public final void addFollower(int followerIndex) {
        if (followerIndex != -1 && followerIndex != nextFollower) {
            if (nextFollower == -1) {
                nextFollower = (short) followerIndex;
                return;
            }
            objects[nextFollower].addFollower(followerIndex);
        }
    }

    /**
     * Removes by recursion and returns false when the index isn't in the chain. -1 counts as
     * removed.
     */
    public final boolean removeFollower(int followerIndex) {
        if (followerIndex == -1) {
            return true;
        }
        if (nextFollower == followerIndex) {
            nextFollower = objects[nextFollower].nextFollower;
            return true;
        }
        if (nextFollower == -1) {
            return false;
        }
        return objects[nextFollower].removeFollower(followerIndex);
    }

    /**
     * Returns the tail of the chain starting at start, which may be start itself, or -1 when start
     * is -1.
     */
    public static int lastFollower(int start) {
        for (int current = start; current != -1; current = objects[current].nextFollower) {
            if (objects[current].nextFollower == -1) {
                return current;
            }
        }
        return -1;
    }

    /**
     * Counts links from start until this object is reached; with chain player → 5 → 9, object 9
     * gets 2. If this object isn't in the chain, the chain length is returned.
     */
    public final int followerDistance(int start) {
        int steps = 0;
        while (start != -1) {
            if (start == index) {
                return steps;
            }
            start = objects[start].nextFollower;
            steps++;
        }
        return steps;
    }

    /**
     * Projectile logic for pooled type 16 slots after launch. It retires at the world bottom, and
     * expires when the head is blocked or it lands while falling. Kind 0 strikes breakables and
     * solid objects; kind 1 strikes the player and the followers and expires at the end of
     * sequence 2.
     */
    public final void updateEnemy() {
        advanceAnim(true);
        updateBehaviour();
        if (reachedBottom()) {
            return;
        }
        boolean hitsPlayer = false;
        // Expires unless the head is clear and it is either not touching below or moving up.
        boolean expire = headClear && (!touchingWall || velY <= 0) ? false : true;
        switch (kind) {
            case 0: {
                computeHitBox();
                for (int i = visibleCount - 1; i >= 0; i--) {
                    GameObject other;
                    // Breakables of type 6 in sequences 7, 26, 22 or 24 take the player's power.
                    if ((other = visibleObjects[i]).type == 6 && (other.sequence == 7 || other.sequence == 26 || other.sequence == 22 || other.sequence == 24)) {
                        other.computeHitBox();
                        if (boxesOverlap(other.frameBox, frameBox)) {
                            other.moveBy(player.power, true);
                        }
                    }
                }
                for (int i = 0; i < collidableCount; i++) {
                    GameObject other;
                    // Skips type 39 objects in params mode 1, or mode 3 at phase 3, and type 33
                    // objects that aren't exposed.
                    if (((other = collidables[i]).type != 39 || other.params[0] != 1 && (other.params[0] != 3 || other.phase != 3))
                            && (other.type != 33 || ((Enemy) other).isExposed())) {
                        other.computeHitBox();
                        if (boxesOverlap(frameBox, other.frameBox)) {
                            other.moveBy(power, screenX < other.screenX);
                        }
                    }
                }
                break;
            }
            case 1:
                hitsPlayer = true;
                if (sequence == 2 && hasFlag(16)) {
                    expire = true;
                }
                break;
            default:
                break;
        }
        moveProjectile();
        if (hitsPlayer) {
            // When the player damages it, it switches to sequence 2; otherwise its strike box
            // hurts the player and followers.
            if (player.hitDamageFrom(this) > 0) {
                setTarget(2, 2);
            } else {
                if (player.canBeHitBy(this)) {
                    player.moveBy(power, !hasFlag(1));
                }
                hitFollowers();
            }
        }
        if (expire) {
            deactivate();
        }
    }

    /**
     * Leaves a pool slot at status 4 after reset, which makes it free for spawnFree.
     */
    public final void markInactive() {
        status = 4;
    }

    /**
     * Always false, so type 16 objects never activate through tryActivate; launch sets their
     * status directly.
     */
    public static boolean checkRelay() {
        return false;
    }

    /**
     * Sequence 0 gets gravity 600 and turns its mirror around whenever grounded is false. Sequence
     * 1 gets gravity 179 with no horizontal acceleration.
     */
    public final void moveProjectile() {
        switch (sequence) {
            case 0:
                if (!grounded) {
                    setFlag(1, !hasFlag(1));
                }
                accelY = 600;
                break;
            case 1:
                accelX = 0;
                accelY = 179;
                break;
            default:
                break;
        }
        moveObject();
    }

    /**
     * Configures a projectile and activates it directly. Kind 0 flies with the given speeds. Kinds
     * 1 and 2 start with upward speed -1399 and horizontal speed |179 * distance / (2 * velY)|,
     * truncated, so distance 100 gives 6, with the sign taken from distance. Kind 1 gets its
     * gravity from moveProjectile's sequence 1, while kind 2 sets gravity itself.
     */
    public final void launch(int kind, int x, int y, int distance, int damage, int speedX, int speedY) {
        this.kind = kind;
        velX = 0;
        accelX = 0;
        accelY = 0;
        velY = 0;
        switch (this.kind) {
            case 0:
                setFrame(0);
                velX = speedX;
                velY = speedY;
                setFlag(1, distance < 0);
                break;
            case 1:
                setTarget(1, 2);
                velY = -1399;
                velX = Math.abs(179 * distance / (velY * 2));
                if (distance < 0) {
                    velX *= -1;
                }
                setFlag(1, distance < 0);
                break;
            case 2:
                setFrame(0);
                velY = -1399;
                velX = Math.abs(179 * distance / (velY * 2));
                accelY = 179;
                if (distance < 0) {
                    velX *= -1;
                }
                setFlag(1, distance < 0);
                break;
            default:
                break;
        }
        // Status 2 and flag 64 keep it updated off view without passing tryActivate, which type 16
        // would refuse.
        setFlag(64, true);
        status = 2;
        power = damage;
        setPosition(x, y);
    }

    public final void deactivate() {
        setFlag(64, false);
        status = 4;
    }

    /**
     * Pushes every follower in the player's chain that this object's strike box hits.
     */
    public final void hitFollowers() {
        for (short follower = player.nextFollower; follower != -1; follower = objects[follower].nextFollower) {
            if (objects[follower].canBeHitBy(this)) {
                objects[follower].moveBy(power, !hasFlag(1));
            }
        }
    }

    /**
     * The scene controller starts its scene when the player touches its hitBox.
     */
    public final void updateIdle() {
        if (player.touches(hitBox, false)) {
            startScene();
        }
    }

    /**
     * Same guard as fireTrigger. It makes this object the scene's active object and finds its lane
     * bank from its index. It retires itself from normal activation and sets flag 512. Except for
     * the sequence 7 style, all four indicators are hidden.
     */
    public final void startScene() {
        if (GameScreen.state != 5 && (player == null || player.energy > 0) && (player == null || !player.isBusy())) {
            GameScreen.prepareScene();
            GameScreen.animBank = GameScreen.findAnimBank(index);
            GameScreen.animFrameNum = 0;
            GameScreen.beginScene();
            GameScreen.activeObject = this;
            setFlag(64, false);
            status = 4;
            setFlag(512, true);
            if (GameScreen.activeObject.sequence != 7) {
                GameScreen.hideIndicators();
                GameScreen.setIndicator(-1, -1, 0);
                GameScreen.setIndicator(-1, -1, 1);
                GameScreen.setIndicator(-1, -1, 2);
                GameScreen.setIndicator(-1, -1, 3);
            }
        }
    }

    /**
     * Scene camera driver. Sequences 4 and 5 shake 6 pixels sideways or vertically, flipping each
     * frame by counter parity. The letterbox level follows the sequence, and the camera centres on
     * this object except in sequence 7.
     */
    public final void updateCamera() {
        GameScreen game = GloftBEOW.game;
        int shakeX = 0;
        int shakeY = 0;
        if (sequence == 4) {
            if (GameScreen.frameCounter % 2 > 0) {
                shakeX = 6;
            } else {
                shakeX = -6;
            }
        } else if (sequence == 5) {
            if (GameScreen.frameCounter % 2 > 0) {
                shakeY = 6;
            } else {
                shakeY = -6;
            }
        }
        switch (sequence) {
            case 0:
            case 6:
                letterbox = 0;
                break;
            case 1:
                if (letterbox > 1) {
                    letterbox--;
                }
                break;
            case 2:
                letterbox++;
                if (letterbox > 1) {
                    letterbox = 1;
                }
                break;
            case 3:
            case 4:
            case 5:
                letterbox = 1;
                break;
            case 7:
                letterbox = 0;
                break;
            default:
                break;
        }
        if (sequence != 7) {
            game.centerCamera(screenX + shakeX, screenY + shakeY);
        }
    }

    /**
     * Applies a new key's letterbox level and syncs the pixel position. Sequence 6 jumps to the
     * current view centre, converted to 8.8.
     */
    public final void updateSpriteFrame() {
        GameScreen game = GloftBEOW.game;
        switch (sequence) {
            case 0:
                letterbox = 0;
                setPositionCells(posX, posY);
                return;
            case 1:
                letterbox = 1;
                setPositionCells(posX, posY);
                return;
            case 2:
                letterbox = 0;
                setPositionCells(posX, posY);
                return;
            case 3:
            case 4:
            case 5:
                letterbox = 1;
                setPositionCells(posX, posY);
                return;
            case 6:
                setPositionCells(game.viewCenterX << 8, game.viewCenterY << 8);
                return;
            case 7:
                letterbox = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Draws black bars of 42 pixels per letterbox level on the 176x208 screen, each with two
     * lighter edge lines. Caption mode (a caption in sequence 7) draws only an 84-pixel top band,
     * which holds the portrait and the caption text.
     */
    public final void drawLetterbox(Graphics g) {
        boolean captionMode = hudItem >= 0 && sequence == 7;
        if (letterbox != 0 || captionMode) {
            g.setClip(0, 0, 176, 208);
            int topHeight;
            if (captionMode) {
                topHeight = 84;
            } else {
                topHeight = letterbox * 42;
            }
            int bottomHeight = letterbox * 42;
            int bottomY = 208 - bottomHeight;
            g.setColor(0);
            g.fillRect(0, 0, 176, topHeight);
            if (!captionMode) {
                g.fillRect(0, bottomY, 176, bottomHeight);
            }
            g.setColor(2434341);
            g.drawLine(0, topHeight, 176, topHeight);
            if (!captionMode) {
                g.drawLine(0, bottomY - 1, 176, bottomY - 1);
            }
            g.setColor(5592405);
            g.drawLine(0, topHeight + 1, 176, topHeight + 1);
            if (!captionMode) {
                g.drawLine(0, bottomY - 2, 176, bottomY - 2);
            }
            // params[1] == 1 also shows a soft-key label during the scene.
            if (params[1] == 1) {
                GameScreen.font.flip = 0;
                GameScreen.showSoftKeys(GameScreen.texts[33], null);
            }
            if (hudItem >= 0) {
                // Reorders the portrait bits stored in energy into a frame offset.
                int portrait = (energy & 1) << 2 | (energy & 4) >> 1 | (energy & 8) >> 3;
                // The portrait frame is 3 plus bits 1, 4 and 8 of energy rearranged; energy 9
                // gives 4 | 1 = 5, so frame 8 is drawn, vertically centred in the top band.
                GameScreen.portraits.drawFrame(g, 3 + portrait, 0, 0, topHeight - 37 >> 1, 0, 0, 0);
                GameScreen.font.drawString(g, GameScreen.captions[hudItem], 103, topHeight >> 1, 136, 3);
            }
        }
    }

    /**
     * Pickup and debris logic for type 17, by sequence. 6 and 11 bounce, settle into 7 or 12 and
     * can be collected. 0 and 10 are pulled to the player within 69 pixels. 1 retires once its
     * animation ends. 2-5 spawn an effect on contact, 8 grants a special item and 9 retires.
     */
    public final void updateFlyer() {
        if (sequence == 6 || sequence == 11) {
            moveObject();
            if (touchingWall) {
                velY = -velY;
                setFlag(256, true);
            } else if (!grounded) {
                velX = -velX;
            }
            // After 51 ticks the debris settles while keeping its momentum (flag 128); it also
            // settles early when slow and touching below.
            if (timer++ > 50) {
                timer = 0;
                setFlag(128, true);
                if (sequence == 6) {
                    setFrame(7);
                } else {
                    setFrame(12);
                }
                setFlag(256, false);
            } else if (Math.abs(velY) <= 537 && touchingWall) {
                if (sequence == 6) {
                    setFrame(7);
                } else {
                    setFrame(12);
                }
                setFlag(256, false);
            }
            // A bounce this tick, being stuck, or the player's magnet makes it check for pickup.
            if (hasFlag(256) || stuck || player.hasMagnet()) {
                setFlag(256, false);
                checkPickup();
            }
        } else if (sequence == 0 || sequence == 10) {
            int dx = player.screenX - screenX;
            int dy = player.screenY - 21 - screenY;
            int distance = GameScreen.distance(dx, dy);
            int divisor;
            // Distance 0 is replaced by 1 to avoid dividing by zero. Within range the speed is
            // about 3222 toward the player's chest, 21 pixels above their position.
            if ((divisor = distance <= 0 ? 1 : distance) <= 69) {
                velX = 3222 * dx / divisor;
                velY = 3222 * dy / divisor;
                setPositionCells(posX + velX, posY + velY);
                checkPickup();
            }
        } else if (sequence == 1) {
            if (hasFlag(16)) {
                status = 4;
                setFlag(4096, true);
                setFlag(64, false);
                player.recordEvent(this);
            }
        } else if (sequence == 7 || sequence == 12) {
            moveObject();
            if (!grounded) {
                velX = -velX;
            }
            if (touchingWall) {
                velY = 0;
                velX = 0;
            }
            checkPickup();
            if (hasFlag(16)) {
                status = 4;
                setFlag(4096, true);
                setFlag(64, false);
            }
        } else if (sequence == 2 || sequence == 3) {
            computeHitBox();
            if (!hasFlag(4096) && player.touches(frameBox, true) && player.energy > 0) {
                status = 4;
                setFlag(4096, true);
                spawnEffect(sequence, screenX, screenY);
            }
        } else if (sequence == 4 || sequence == 5) {
            computeHitBox();
            if (!hasFlag(4096) && player.touches(frameBox, true)) {
                status = 4;
                setFlag(4096, true);
                spawnEffect(sequence, screenX, screenY);
            }
        } else if (sequence == 8) {
            computeHitBox();
            if (player.touches(frameBox, true)) {
                player.collectSpecial();
                setFrame(9);
            }
        } else if (sequence == 9 && hasFlag(16)) {
            status = 4;
            setFlag(4096, true);
            setFlag(64, false);
        }
        advanceAnim(true);
    }

    /**
     * Spawns one debris piece in sequence 6. Even numbers fly left and odd right, with random
     * upward speed and gravity 1074. energy gets 10 or 50, and the 10 pieces use sequence 11.
     */
    public final void spawnDebris(int number, int offsetX, int offsetY) {
        GameObject debris;
        if ((debris = spawnAt(17, screenX + offsetX, screenY + offsetY, 6)) == null) {
            return;
        }
        debris.velX = (number % 2 == 0 ? -1 : 1) * GameScreen.random(358, 1253);
        debris.velY = -GameScreen.random(3580, 6265);
        debris.accelY = 1074;
        debris.energy = GameScreen.random(0, 2) != 0 ? 10 : 50;
        if (debris.energy < 50) {
            debris.sequence = 11;
        }
        debris.setFlag(64, true);
    }

    /**
     * Collects on player contact unless already done: the command is reset and the object moves to
     * sequence 1.
     */
    public final boolean checkPickup() {
        computeHitBox();
        if (!hasFlag(4096) && player.touches(frameBox, true)) {
            GameScreen.setCommand(1);
            setTarget(1, 1);
            return true;
        }
        return false;
    }

    /**
     * Only sequences 6 and 11 keep tile probing. Energy defaults to 10 without params, and a
     * low-value item in sequence 0 uses sequence 10.
     */
    public final void setupShooter() {
        if (sequence != 6 && sequence != 11) {
            setFlag(16384, true);
        }
        if (params == null) {
            energy = 10;
        } else {
            energy = params[0];
        }
        if (energy < 50 && sequence == 0) {
            sequence = 10;
        }
    }

    /**
     * Revives a triggered pickup, putting it back in sequence 0 from 0, 1 or 7.
     */
    public final void resetShooter() {
        setFlag(2, false);
        status = 2;
        setFlag(4096, false);
        switch (sequence) {
            case 0:
            case 1:
            case 7:
                setTarget(0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Maps pickup sequences 2-5 to effect sequences 17/16, with 4 and 5 flipped; the effect is a
     * pooled type 18.
     */
    public final void spawnEffect(int pickupSequence, int x, int y) {
        int effectSequence = 0;
        int effectFlip = 0;
        if (pickupSequence == 2) {
            effectSequence = 17;
        } else if (pickupSequence == 3) {
            effectSequence = 16;
        } else if (pickupSequence == 4) {
            effectSequence = 17;
            effectFlip = 1;
        } else if (pickupSequence == 5) {
            effectSequence = 16;
            effectFlip = 1;
        }
        GameObject effect;
        if ((effect = spawnAt(18, x, y, effectSequence)) != null) {
            effect.flip = (byte) effectFlip;
        }
    }

    /**
     * Push-to-fill device for type 20. params: [0] fill, [1] limit, [2] drain, [4] idle, [5] push,
     * [6] done, [7] wait, [8] strike. Grabbing from idle restores its tiles and puts the player in
     * sequence 50. Holding the key in push fills, and full switches to done, then wait, then
     * strike, which knocks the player back and returns to idle.
     */
    public final void updateRider() {
        short fillStep = params[0];
        short drainStep = params[2];
        short idleSequence = params[4];
        short pushSequence = params[5];
        short doneSequence = params[6];
        short waitSequence = params[7];
        short strikeSequence = params[8];
        if (sequence != pushSequence) {
            advanceAnim(true);
        }
        if (sequence == idleSequence) {
            // The player must be in sequence 0 or 5, pressing the key, have this object on their
            // facing side, and touch its hitBox.
            if ((player.sequence == 0 || player.sequence == 5) && GameScreen.isKeyPressed(262656) && player.isBehind(this) && player.touches(hitBox, true)) {
                computeHitBox();
                setTiles(true);
                Player2.grabbed = this;
                player.setFrame(50);
                return;
            }
        } else {
            if (sequence == pushSequence) {
                if (GameScreen.isKeyPressed(262656)) {
                    if (addProgress(fillStep, params[1])) {
                        setFrame(doneSequence);
                        progress = 0;
                        timer = 0;
                        Player2.pushing = false;
                        Player2.grabbed = null;
                        player.setFrame(52);
                        setFlag(4096, true);
                    }
                } else if (progress == 0 && GameScreen.isKeyPressed(260)) {
                    Player2.pushing = false;
                    Player2.grabbed = null;
                    player.setFrame(0);
                    setFrame(idleSequence);
                    computeHitBox();
                    setTiles(false);
                    progress = 0;
                } else {
                    addProgress(drainStep, params[1]);
                }
                // The push animation frame follows progress rather than time: progress 30 of 60
                // over 8 frames shows frame 4.
                frameIndex = progress * sprite.frameCount(sequence) / params[1];
                setFrameIndex(frameIndex, false);
                return;
            }
            if (sequence == doneSequence) {
                if (hasFlag(16)) {
                    setFrame(waitSequence);
                    return;
                }
            } else if (sequence == waitSequence) {
                // Waits until timer passes 25, then strikes.
                if (timer++ > 25) {
                    setFrame(strikeSequence);
                    return;
                }
            } else if (sequence == strikeSequence) {
                // A strike knocks the player 10 by moveBy and moves them 16 pixels away from this
                // object.
                if (player.touches(hitBox, true)) {
                    boolean fromLeft = posX - player.posX < 0;
                    player.moveBy(10, fromLeft);
                    player.setPosition(player.screenX + (fromLeft ? 16 : -16), player.screenY);
                }
                if (hasFlag(16)) {
                    setFrame(idleSequence);
                    computeHitBox();
                    setTiles(false);
                }
            }
        }
    }

    /**
     * Starts idle with flag 512 for its bar, then restores and re-clears its tiles so coveredTile
     * is taken for the current frame.
     */
    public final void setupRider() {
        progress = 0;
        sequence = params[4];
        setFlag(512, true);
        setTiles(true);
        computeHitBox();
        setTiles(false);
    }

    public final void finishRide() {
        setFlag(4096, true);
        setFlag(64, false);
    }

    /**
     * Shown only during the push sequence, as progress over params[1].
     */
    public final void drawStaminaBar(Graphics g, int cameraX, int cameraY) {
        if (sequence != params[5]) {
            return;
        }
        short limit = params[1];
        int percent = progress * 100 / limit;
        int x = screenX - cameraX;
        int y = screenY - cameraY;
        x -= 9;
        y -= 15;
        drawMeter(g, x, y, percent, 16711680);
    }

    public final void refreshTiles() {
        setTiles(true);
        computeHitBox();
        setTiles(false);
    }

    /**
     * Breakable barrier for type 21. A hit of 70 or more, from focusObject's strike or the player,
     * restores its tiles, resets the command, starts the break (sequence 1) and shakes the view.
     * The break plays once and then retires it. A weaker hit while the player isn't moving
     * vertically bounces the player back.
     */
    public final void updateRideHost() {
        if (sequence == 0) {
            advanceAnim(true);
            int impact = 0;
            if (focusObject != null) {
                impact = focusObject.hitStrength(this);
            }
            if (impact == 0) {
                impact = player.hitDamageFrom(this);
            }
            if (impact >= 70) {
                computeHitBox();
                setTiles(true);
                GameScreen.setCommand(-1);
                setFrame(1);
                Player2.shakeTimer = 5;
                return;
            }
            if (impact > 0 && player.velY == 0) {
                player.bounceBack();
                return;
            }
        } else if (sequence == 1) {
            advanceAnim(false);
            if (hasFlag(16)) {
                status = 4;
                setFlag(4096, true);
            }
        }
    }

    /**
     * Launcher for type 27. In sequence 0 it catches an airborne player who touches it (unless in
     * sequence 36). In sequence 1 it shifts the camera 4 pixels per tick toward the player's
     * facing. When that ends it fires the player at params[0], params[1] pixels per tick with
     * gravity 1792 from an offset spot.
     */
    public final void updateTurret() {
        advanceAnim(true);
        if (sequence == 0) {
            if (player.velY != 0 || player.accelY != 0) {
                computeHitBox();
                if (player.sequence != 36 && player.touches(frameBox, true)) {
                    setFrame(1);
                    player.faceToward(this);
                    player.setFrame(102);
                    player.setPosition(screenX, screenY);
                    return;
                }
            }
        } else if (sequence == 1) {
            Player2.cameraShift += player.hasFlag(1) ? -4 : 4;
            if (hasFlag(16)) {
                Player2.cameraShift = 0;
                setFrame(2);
                if (player.sequence != 36 && player.previousSequence != 36) {
                    player.setFrame(103);
                    int speedX = params[0];
                    // A mirrored launcher fires to the left.
                    if (hasFlag(1)) {
                        speedX = -speedX;
                    }
                    short speedY = params[1];
                    player.velX = speedX << 8;
                    player.velY = speedY << 8;
                    player.accelY = 1792;
                    int offsetX = player.hasFlag(1) ? -45 : 45;
                    player.setPosition(player.screenX + offsetX, player.screenY + 28);
                    return;
                }
            }
        } else if (sequence == 2 && hasFlag(16)) {
            setFrame(0);
        }
    }

    /**
     * Switches between sequences 7 and 1 depending on contact, but only after the current
     * animation has finished.
     */
    public final void updateSwitchTrigger() {
        advanceAnim(true);
        boolean touching = false;
        if (player.touches(hitBox, true)) {
            touching = true;
        }
        if (sequence == 7) {
            if (touching && hasFlag(16)) {
                setFrame(1);
                return;
            }
        } else if (sequence == 1 && !touching && hasFlag(16)) {
            setFrame(7);
        }
    }

    /**
     * Moves by its velocity and, on touching the player, pushes them by params[0] from this side
     * and retires.
     */
    public final void updateLauncher() {
        advanceAnim(true);
        setPositionCells(posX + velX, posY + velY);
        computeHitBox();
        if (player.touches(frameBox, true)) {
            player.moveBy(params[0], isBehind(player));
            setFlag(2, false);
            status = 4;
            setFlag(64, false);
        }
    }

    /**
     * Sequences 16 and 17 fly toward the camera origin at about 5370 plus the player's velocity.
     * Within 69 pixels they retire and award score (flip 0) or bonus (flip 1), with sequence 17
     * worth 0 and 16 worth 1. Other sequences retire at animation end, and sequences 12 and 13 are
     * pinned to the player or to anchorObject.
     */
    public final void updateHomer() {
        advanceAnim(true);
        if (sequence != 16 && sequence != 17) {
            if (sequence == 12) {
                setPosition(player.screenX, player.screenY);
            } else if (sequence == 13) {
                setPosition(anchorObject.screenX, anchorObject.screenY);
                return;
            }
            if (hasFlag(16)) {
                status = 4;
                setFlag(64, false);
            }
            return;
        }
        int dx = GameScreen.cameraX - screenX;
        int dy = GameScreen.cameraY - screenY;
        int distance = GameScreen.distance(dx, dy);
        velX = 5370 * dx / distance + player.velX;
        velY = 5370 * dy / distance + player.velY;
        setPositionCells(posX + velX, posY + velY);
        if (distance <= 69) {
            status = 4;
            setFlag(64, false);
            if (flip == 0) {
                player.gainScore(sequence == 17 ? 0 : 1);
                return;
            }
            if (flip == 1) {
                player.gainBonus(sequence == 17 ? 0 : 1);
            }
        }
    }

    /**
     * Touching the player launches it upward (sequence 2) with a random sideways speed toward its
     * mirror side. It flies for 21 ticks and then retires.
     */
    public final void updateFloater() {
        advanceAnim(true);
        if (sequence == 2) {
            setPositionCells(posX + velX, posY + velY);
            if (++timer > 20) {
                status = 4;
                return;
            }
        } else if (player.touches(hitBox, true)) {
            setFrame(2);
            velY = -2327;
            int speed = GameScreen.random(358, 2148);
            velX = hasFlag(1) ? -speed : speed;
            timer = 0;
        }
    }

    /**
     * Like updateFloater with a fixed sideways speed of 537 and a random upward speed; it flies
     * for 81 ticks and then retires.
     */
    public final void updateBouncer() {
        advanceAnim(true);
        if (sequence == 1) {
            setPositionCells(posX + velX, posY + velY);
            if (++timer > 80) {
                timer = 0;
                status = 4;
                return;
            }
        } else if (player.touches(hitBox, true)) {
            setFrame(1);
            velX = hasFlag(1) ? -537 : 537;
            velY = -GameScreen.random(895, 1790);
            timer = 0;
        }
    }

    /**
     * Initial delay for the stepper's first cycle.
     */
    public final void setTimer() {
        timer = params[2];
    }

    /**
     * Timed hazard for type 32 that hurts the player through its strike box every tick. It runs
     * two loops of five sequences, 0→1→2→3→4→0 and 5→6→7→8→9→5: the timed waits use params[1]
     * after the second step and params[0] before restarting, and the other steps wait for their
     * animation to end.
     */
    public final void updateStepper() {
        advanceAnim(true);
        timer--;
        computeFrameBox();
        if (player.canBeHitBy(this)) {
            player.moveBy(power, screenX < player.screenX);
        }
        switch (sequence) {
            case 0:
                if (timer < 0) {
                    setFrame(1);
                    return;
                }
                break;
            case 1:
                if (hasFlag(16)) {
                    setFrame(2);
                    return;
                }
                break;
            case 2:
                if (hasFlag(16)) {
                    setFrame(3);
                    timer = params[1];
                    return;
                }
                break;
            case 3:
                if (timer < 0) {
                    setFrame(4);
                    timer = params[0];
                    return;
                }
                break;
            case 4:
                if (hasFlag(16)) {
                    setFrame(0);
                    timer = params[0];
                }
                break;
            case 5:
                if (timer < 0) {
                    setFrame(6);
                    return;
                }
                break;
            case 6:
                if (hasFlag(16)) {
                    setFrame(7);
                    return;
                }
                break;
            case 7:
                if (hasFlag(16)) {
                    setFrame(8);
                    timer = params[1];
                    return;
                }
                break;
            case 8:
                if (timer < 0) {
                    setFrame(9);
                    return;
                }
                break;
            case 9:
                if (hasFlag(16)) {
                    setFrame(5);
                    timer = params[0];
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts sitting on the bottom row of its tile.
     */
    public final void setupExit() {
        alignToTile();
    }

    /**
     * On activation a type 19 block becomes both Player2's bumpTarget and focusObject, which
     * crushers, traps and updateFighter look for.
     */
    public final void registerPlayer() {
        Player2.bumpTarget = this;
        focusObject = this;
        setFlag(64, true);
    }

    /**
     * Pushable block for type 19. Sequence 0 idles and can be grabbed, 7 slides, 8 is pushed, 9
     * falls and 10 and 19 are destroyed. While grabbed, the grab is dropped when the player no
     * longer sits against the side they face. In 10 and 19, once the animation ends it retires and
     * wakes and triggers params[1].
     */
    public final void updateExit() {
        if (sequence != 10) {
            checkCrusher();
            int side;
            if (Player2.grabbed == this && ((side = sideOf(player.frameBox, frameBox)) == -1 || side == 1 && player.hasFlag(1) || side == 2 && !player.hasFlag(1))) {
                player.setFrame(0);
                Player2.grabbed = null;
            }
            advanceAnim(true);
        } else {
            if (Player2.platform == this) {
                Player2.platform = null;
            }
            advanceAnim(false);
        }
        short stopIndex = params[0];
        switch (sequence) {
            case 0:
                if (player.canPush) {
                    // Pushing (player sequence 115) at its stop marker params[0] kicks it into a
                    // slide at 2560 toward the player's facing. Flag 256 stops a second kick.
                    if (!hasFlag(256) && Player2.grabbed == this && player.sequence == 115) {
                        if (stopIndex >= 0) {
                            if (player.hasFlag(1)) {
                                if (screenX == objects[stopIndex].screenX) {
                                    setFrame(7);
                                    velX = -2560;
                                    player.setFrame(125);
                                    Player2.grabbed = null;
                                    setFlag(256, true);
                                    return;
                                }
                                break;
                            }
                            if (screenX == objects[stopIndex].screenX) {
                                setFrame(7);
                                velX = 2560;
                                player.setFrame(125);
                                Player2.grabbed = null;
                                setFlag(256, true);
                                return;
                            }
                        }
                        break;
                    }
                    // Grabbing needs the player standing (sequence 0 or 4) within 8 pixels
                    // vertically and adjacent on the side they face.
                    if (player.sequence != 0 && player.sequence != 4 || Math.abs(player.screenY - screenY) > 8) {
                        break;
                    }
                    computeHitBox();
                    player.computeHitBox();
                    int side;
                    if ((side = sideOf(player.frameBox, frameBox)) == 1 && !player.hasFlag(1) || side == 2 && player.hasFlag(1)) {
                        player.setFrame(115);
                        Player2.grabbed = this;
                        return;
                    }
                }
                break;
            // While sliding, it falls when the ground gives way and there is no stop marker. A
            // grabbed slide clamps at the stop marker. A blocked column stops it, and it also
            // stops once its speed no longer exceeds its deceleration.
            case 7:
                stepMovement(true);
                if (checkFall()) {
                    return;
                }
                if (Player2.grabbed == this && stopIndex >= 0 && !hasFlag(256)) {
                    if (player.hasFlag(1)) {
                        if (screenX < objects[stopIndex].screenX) {
                            setPosition(objects[stopIndex].screenX, screenY);
                            setFrame(0);
                            player.setFrame(115);
                        }
                    } else if (screenX > objects[stopIndex].screenX) {
                        setPosition(objects[stopIndex].screenX, screenY);
                        setFrame(0);
                        player.setFrame(115);
                    }
                }
                if (gapAhead) {
                    setFrame(0);
                    if (Player2.grabbed == this) {
                        player.setFrame(115);
                        return;
                    }
                    break;
                }
                if (Player2.grabbed != this && Math.abs(velX) <= Math.abs(accelX)) {
                    setFrame(0);
                    return;
                }
                break;
            case 8:
                stepMovement(true);
                if (checkFall()) {
                    return;
                }
                if (Player2.grabbed == this && stopIndex >= 0 && !hasFlag(256)) {
                    if (player.hasFlag(1)) {
                        if (screenX < objects[stopIndex].screenX) {
                            setPosition(objects[stopIndex].screenX, screenY);
                            setFrame(0);
                            player.setFrame(115);
                        }
                    } else if (screenX > objects[stopIndex].screenX) {
                        setPosition(objects[stopIndex].screenX, screenY);
                        setFrame(0);
                        player.setFrame(115);
                    }
                }
                // A pushed block that hits a blocked column shakes the view and releases the
                // player; flag 2048 records that it happened while grabbed, which hitStrength
                // reads.
                if (gapAhead) {
                    Player2.shakeTimer = 5;
                    setFrame(0);
                    setFlag(2048, false);
                    if (Player2.grabbed == this) {
                        setFlag(2048, true);
                        player.setFrame(0);
                        Player2.grabbed = null;
                        return;
                    }
                    break;
                }
                if (Player2.grabbed != this && Math.abs(velX) <= Math.abs(accelX)) {
                    setFrame(0);
                    return;
                }
                break;
            // Falls until its bottom row is blocked, then lands with a shake and a command reset.
            case 9:
                if (Player2.platform == this) {
                    Player2.platform = null;
                }
                stepMovement(true);
                if (wallAhead) {
                    setFrame(0);
                    Player2.shakeTimer = 5;
                    GameScreen.setCommand(-1);
                    return;
                }
                break;
            case 10:
                if (hasFlag(16)) {
                    status = 4;
                    setFlag(4096, true);
                    setFlag(64, false);
                    short nextIndex;
                    if ((nextIndex = params[1]) >= 0) {
                        objects[nextIndex].status = 1;
                        objects[nextIndex].triggerAction();
                        return;
                    }
                }
                break;
            case 19:
                if (hasFlag(16)) {
                    status = 4;
                    setFlag(4096, true);
                    setFlag(64, false);
                    if (Player2.bumpTarget == this) {
                        Player2.bumpTarget = null;
                    }
                    short nextIndex;
                    if ((nextIndex = params[1]) >= 0) {
                        objects[nextIndex].status = 1;
                        objects[nextIndex].triggerAction();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * True when a stop marker is set and the block's x matches it exactly.
     */
    public final boolean isAtStop() {
        short stopIndex;
        if ((stopIndex = params[0]) >= 0 && screenX == objects[stopIndex].screenX) {
            return true;
        }
        return false;
    }

    /**
     * Starts a fall when the cell below is open and there is no stop marker. velX is saved and put
     * back because setFrame zeroes velocity.
     */
    public final boolean checkFall() {
        if (groundAhead && params[0] < 0) {
            int speed = velX;
            setFrame(9);
            accelY = 1792;
            velX = speed;
            if (Player2.grabbed == this) {
                player.setFrame(125);
                Player2.grabbed = null;
            }
            return true;
        }
        return false;
    }

    /**
     * A type 26 object in sequence 5 overlapping this block (when flag 2 is clear) crushes it: the
     * player's grab is dropped, it moves to sequence 10 and bumpTarget is cleared.
     */
    public final boolean checkCrusher() {
        computeHitBox();
        for (int i = 0; i < visibleCount; i++) {
            GameObject other;
            if ((other = visibleObjects[i]).type == 26 && other.sequence == 5 && !hasFlag(2) && boxesOverlap(frameBox, other.hitBox)) {
                GameScreen.setCommand(-1);
                if (Player2.grabbed == this) {
                    player.setFrame(0);
                    Player2.grabbed = null;
                }
                setFrame(10);
                Player2.bumpTarget = null;
                return true;
            }
        }
        return false;
    }

    /**
     * Tests this object's strike box against other's frame. Against type 21 it returns 70 once
     * after a flagged push (flag 2048, then cleared) or while moving at 2560 or more; otherwise 0.
     * Any other type gets 70 with a shake. No overlap gives 0.
     */
    public final int hitStrength(GameObject other) {
        computeFrameBox();
        other.computeHitBox();
        if (boxesOverlap(other.frameBox, altBox)) {
            if (other.type == 21) {
                if (hasFlag(2048)) {
                    setFlag(2048, false);
                    return 70;
                }
                if (Math.abs(velX) < 2560) {
                    return 0;
                }
                return 70;
            }
            Player2.shakeTimer = 5;
            Player2.shakeMode = 3;
            return 70;
        }
        return 0;
    }

    /**
     * Rolling trap for type 34. updateBehaviour runs before moveObject, which runs it again after
     * moving. In sequence 16 it switches to 17 on hitting the player, leaving ground, touching the
     * player's strike box or meeting focusObject, and it retires off screen. 17 retires at
     * animation end. 35 deactivates on any of those conditions.
     */
    public final void updateTrap() {
        advanceAnim(true);
        updateBehaviour();
        moveObject();
        switch (sequence) {
            case 16: {
                if (player.canBeHitBy(this)) {
                    player.moveBy(power, screenX < player.screenX);
                    setFlag(128, true);
                    setFrame(17);
                }
                short[] area = new short[4];
                System.arraycopy(GameScreen.viewBox, 0, area, 0, 4);
                // The view is widened by one screen width, 176 pixels, on each side and clamped to
                // the world.
                area[0] = (short) (area[0] - 176 < 0 ? 0 : area[0] - 176);
                area[2] = (short) (area[2] + 176 > GameScreen.worldBoundsX[2] ? GameScreen.worldBoundsX[2] : area[2] + 176);
                if (boxesOverlap(area, frameBox)) {
                    if (!grounded || boxesOverlap(player.altBox, frameBox)) {
                        setFrame(17);
                    }
                    if (focusObject != null) {
                        focusObject.computeHitBox();
                        computeHitBox();
                        if (boxesOverlap(focusObject.frameBox, frameBox)) {
                            setFrame(17);
                            return;
                        }
                    }
                    break;
                }
                status = 4;
                setFlag(64, false);
                return;
            }
            case 17:
                if (hasFlag(16)) {
                    status = 4;
                    setFlag(64, false);
                }
                break;
            case 35: {
                boolean finished = false;
                if (player.canBeHitBy(this)) {
                    player.moveBy(power, screenX < player.screenX);
                    finished = true;
                }
                short[] area = new short[4];
                System.arraycopy(GameScreen.viewBox, 0, area, 0, 4);
                area[0] = (short) (area[0] - 176 < 0 ? 0 : area[0] - 176);
                area[2] = (short) (area[2] + 176 > GameScreen.worldBoundsX[2] ? GameScreen.worldBoundsX[2] : area[2] + 176);
                if (!grounded || !boxesOverlap(area, frameBox) || boxesOverlap(player.altBox, frameBox)) {
                    finished = true;
                }
                if (focusObject != null) {
                    focusObject.computeHitBox();
                    computeHitBox();
                    if (boxesOverlap(focusObject.frameBox, frameBox)) {
                        finished = true;
                    }
                }
                if (finished) {
                    deactivate();
                    return;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Type 35 platform. keepState puts back the start position and sequence saved by loadFrames.
     * It begins in phase 0 with a 15-tick wait, and sequence 0 is drawn one step in front.
     */
    public final void setupRoller(boolean keepState) {
        if (keepState) {
            setPosition(params[2], params[3]);
            sequence = params[4];
        }
        phase = 0;
        counter = 0;
        timer = 15;
        if (sequence == 0) {
            depth--;
        }
    }

    /**
     * In sequence 0 it alternates between waiting 15 ticks and moving vertically at params[0]
     * pixels per tick. The direction flips each trip with counter parity. With params 2 and 48 the
     * timer is 24, and the platform moves on 25 ticks before stopping with a shake.
     */
    public final void updateRoller() {
        advanceAnim(true);
        if (sequence != 0) {
            return;
        }
        timer--;
        switch (phase) {
            case 0:
                if (timer < 0) {
                    phase = 1;
                    velY = (counter & 1) == 0 ? params[0] << 8 : -params[0] << 8;
                    timer = Math.abs(params[1] / params[0]);
                    counter++;
                }
                break;
            case 1:
                if (timer < 0) {
                    phase = 0;
                    velY = 0;
                    timer = 15;
                    Player2.shakeTimer = 5;
                    Player2.shakeMode = 2;
                }
                break;
            default:
                break;
        }
        moveRoller();
    }

    /**
     * Moves the platform and, when it is Player2's platform, keeps the player's feet on its top
     * edge and adds its horizontal speed.
     */
    public final void moveRoller() {
        setPositionCells(posX + velX, posY + velY);
        computeHitBox();
        computeFrameBox();
        if (Player2.platform == this) {
            // Places the player so their frame bottom equals this frame top: (top - playerBottom +
            // playerY) << 8.
            int riderY = frameBox[1] - player.frameBox[3] + player.screenY << 8;
            player.setPositionCells(player.posX + velX, riderY);
        }
    }

    public final void updateSpike() {
        advanceAnim(true);
        if (sequence == 5 && hasFlag(16)) {
            status = 4;
        }
    }

    public final void resetTimer() {
        timer = 0;
    }

    /**
     * Spawns while the player's position is inside the hitBox. With params[0] 0 it spawns every
     * params[1] ticks; otherwise only while the player moves, every params[2] ticks. Sequence 8
     * spawns type 36 in front of the player. Sequence 9 spawns type 18 in sequence 11 (player in
     * 23-25) or 10, mirrored like the player.
     */
    public final void updateEmitter() {
        if (containsPoint(hitBox, player.screenX, player.screenY)) {
            short delay = params[0] == 0 ? params[1] : params[2];
            if (timer == 0 && (params[0] == 0 || player.velX != 0 || player.velY != 0)) {
                if (sequence == 8) {
                    GameObject spawned = spawnAt(36, player.screenX, player.screenY, 5);
                    if (spawned != null) {
                        spawned.depth = player.depth - 1;
                    }
                } else if (sequence == 9) {
                    GameObject spawned;
                    if (player.sequence >= 23 && player.sequence <= 25) {
                        spawned = spawnAt(18, player.screenX, player.screenY, 11);
                    } else {
                        spawned = spawnAt(18, player.screenX, player.screenY, 10);
                    }
                    if (spawned != null) {
                        spawned.setFlag(1, player.hasFlag(1));
                    }
                }
                timer = delay;
            }
        }
        if (timer > 0) {
            timer--;
        }
    }

    /**
     * Falling block for type 38. In sequence 0 it breaks (sequence 1) when it touches below, loses
     * ground or is on a platform. The break hurts the player by 10 through its strike box and
     * retires when done.
     */
    public final void updateDoor() {
        advanceAnim(true);
        moveObject();
        computeHitBox();
        if (sequence == 0) {
            if (touchingWall || !grounded || GameScreen.isOnPlatform(this)) {
                setFrame(1);
                return;
            }
        } else if (sequence == 1) {
            computeFrameBox();
            if (player.canBeHitBy(this)) {
                player.moveBy(10, !hasFlag(1));
            }
            if (hasFlag(16)) {
                status = 4;
                setFlag(64, false);
            }
        }
    }

    /**
     * Short-lived hazard for type 40 that retires after 51 ticks or at the world bottom. Sequence
     * 2 turns into 3 keeping its momentum. 3 on landing shakes the view and turns into 4 in front
     * of the player, and 4 retires at animation end. Contact hurts the player by 5 unless they are
     * invulnerable or out of energy.
     */
    public final void updateFlyer2() {
        advanceAnim(true);
        if (timer++ > 50) {
            timer = 0;
            status = 4;
            setFlag(64, false);
            return;
        }
        moveObject();
        computeHitBox();
        if (reachedBottom()) {
            return;
        }
        if (sequence == 3) {
            if (touchingWall) {
                Player2.shakeTimer = 5;
                Player2.shakeMode = 5;
                setFrame(4);
                depth = player.depth - 1;
            }
        } else if (sequence == 2) {
            if (hasFlag(16)) {
                setFlag(128, true);
                setFrame(3);
            }
        } else if (sequence == 4 && hasFlag(16)) {
            status = 4;
            setFlag(64, false);
        }
        computeFrameBox();
        if (player.touches(altBox, true) && Player2.invulnerableTimer <= 0 && player.energy > 0) {
            player.moveBy(5, isBehind(player));
        }
    }

    public final void resetState() {
        sequence = 0;
    }

    /**
     * Type 41 target. When the player's strike box hits it, it spawns a spark mirrored like the
     * player and shakes the view. It kicks params[0] into phase 1, counter 0 and velY -537, which
     * starts a short rise in updateSlider, and flashes sequence 2 for about 4 ticks.
     */
    public final void updateShield() {
        advanceAnim(true);
        GameObject linked = objects[params[0]];
        timer--;
        computeHitBox();
        if (player.hasFlag(65536) && boxesOverlap(player.altBox, frameBox)) {
            boolean mirrored = player.hasFlag(1);
            spawnFree(18, screenX, screenY, mirrored ? 1 : 0, 15);
            Player2.shakeTimer = 5;
            Player2.shakeMode = 2;
            linked.phase = 1;
            linked.velY = -537;
            linked.timer = 3;
            linked.counter = 0;
            if (sequence == 0) {
                setFrame(2);
            }
            timer = 3;
        }
        if (sequence == 2 && timer < 0) {
            setFrame(0);
        }
    }

    /**
     * keepState puts back the position and sequence saved by loadFrames. Sequence 14 rests in
     * phase 0 with its rest Y in kind, and sequence 15 waits in phase 2 to start swinging.
     */
    public final void setupSlider(boolean keepState) {
        if (keepState) {
            setPosition(params[3], params[4]);
            sequence = params[5];
            if (sequence == 14) {
                phase = 0;
                counter = 0;
                kind = screenY;
                return;
            }
            if (sequence == 15) {
                phase = 2;
            }
        }
    }

    /**
     * Type 42 motion by phase. Phase 1 rises to params[2] above rest or until the timer ends,
     * holds for 25 ticks, then sinks at 179 back to rest. Phase 2 waits for params[1] to be 0 or
     * flag 4096 (set by setBlocked), then becomes a pendulum. Phase 3 swings around pivot
     * params[0], and player hits can add or remove swing.
     */
    public final void updateSlider() {
        advanceAnim(true);
        timer--;
        computeHitBox();
        switch (phase) {
            case 1: {
                short rise = params[2];
                if (counter == 0) {
                    if (screenY <= kind - rise) {
                        velY = 0;
                        setPosition(screenX, kind - rise);
                        counter = 2;
                        timer = 25;
                    }
                    if (timer < 0) {
                        velY = 0;
                        counter = 2;
                        timer = 25;
                    }
                    break;
                }
                if (counter == 2) {
                    if (timer < 0) {
                        counter = 1;
                        velY = 179;
                    }
                    break;
                }
                if (counter == 1 && screenY >= kind) {
                    velY = 0;
                    setPosition(screenX, kind);
                    counter = 0;
                    phase = 0;
                }
                break;
            }
            case 2: {
                if (params[1] != 0 && !hasFlag(4096)) {
                    break;
                }
                phase = 3;
                GameObject pivot = objects[params[0]];
                int dx = screenX - pivot.screenX;
                int dy = screenY - pivot.screenY;
                // Angle is held in 8.8 fixed point in counter, the radius in energy and the
                // angular speed in kind; power is the angle's distance from 64.
                counter = GameScreen.angle(dx, dy) << 8;
                power = Math.abs((counter >> 8) - 64);
                kind = 0;
                energy = GameScreen.distance(dx, dy);
                break;
            }
            case 3: {
                GameObject pivot = objects[params[0]];
                // Each tick the angular speed changes by 85 toward the pivot's side.
                kind += screenX > pivot.screenX ? 85 : -85;
                if (Math.abs(kind) <= 85) {
                    power = Math.abs(GameScreen.angle(screenX - pivot.screenX, screenY - pivot.screenY) - 64);
                }
                if (this != Player2.platform && player.sequence != 16 && player.sequence != 19 && player.sequence != 18 && player.sequence != 17 && player.hasFlag(65536)
                        && boxesOverlap(player.altBox, frameBox)) {
                    boolean mirrored = player.hasFlag(1);
                    spawnFree(18, screenX, screenY - 23, mirrored ? 1 : 0, 15);
                    Player2.shakeTimer = 5;
                    Player2.shakeMode = 2;
                    // A hit against the swing direction takes 85 off the speed; a hit with it adds
                    // 85 only while power is at most 28.
                    if (player.hasFlag(1) ^ kind > 0) {
                        kind += kind > 0 ? -85 : 85;
                        break;
                    }
                    if (power <= 28) {
                        kind += kind > 0 ? 85 : -85;
                    }
                }
                break;
            }
            default:
                break;
        }
        moveSlider();
    }

    /**
     * Phase 1 moves by velocity and phase 3 sets the position on a circle around the pivot. When
     * it is Player2's platform and the player's foot point, moved by this tick's shift, lands in
     * altBox, the player's feet are put on its top. In phase 3 the player is also carried
     * sideways.
     */
    public final void moveSlider() {
        int oldX = screenX;
        int oldY = screenY;
        if (phase == 1) {
            setPositionCells(posX + velX, posY + velY);
        } else if (phase == 3) {
            GameObject pivot = objects[params[0]];
            counter += kind;
            setPosition(pivot.screenX + GameScreen.polarX(energy, counter >> 8), pivot.screenY + GameScreen.polarY(energy, counter >> 8));
        }
        computeHitBox();
        computeFrameBox();
        if (Player2.platform == this && containsPoint(altBox, player.screenX + screenX - oldX, player.frameBox[3] + screenY - oldY)) {
            int shiftX = 0;
            if (phase == 3) {
                shiftX = 0 + (screenX - oldX << 8);
            }
            int riderY = frameBox[1] - player.frameBox[3] + player.screenY << 8;
            player.setPositionCells(player.posX + shiftX, riderY);
        }
    }

    /**
     * Marks it done, which is the trigger phase 2 of updateSlider waits for.
     */
    public final void setBlocked() {
        setFlag(4096, true);
    }

    /**
     * Draws dots every spacing pixels from one world point to another in screen space. The step is
     * an 8.8 vector along the line's angle, and the dot count is the longer axis divided by that
     * step, plus one. A zero-length line returns before any division.
     */
    public static void drawDotLine(Graphics g, int fromX, int fromY, int toX, int toY, int spriteIndex, int frame, int spacing) {
        int startX = fromX - GameScreen.cameraX;
        int startY = fromY - GameScreen.cameraY;
        int endX = toX - GameScreen.cameraX;
        int endY = toY - GameScreen.cameraY;
        int dx = endX - startX;
        int dy = endY - startY;
        int angle = GameScreen.angle(dx, dy);
        if (dx == 0 && dy == 0) {
            return;
        }
        int stepX = GameScreen.polarX(spacing << 8, angle);
        int stepY = GameScreen.polarY(spacing << 8, angle);
        int count = Math.abs(dx) > Math.abs(dy) ? (dx << 8) / stepX : (dy << 8) / stepY;
        int x = startX << 8;
        int y = startY << 8;
        Sprite dotSprite = GameScreen.sprites[spriteIndex];
        for (int i = count; i >= 0; i--) {
            dotSprite.drawFrame(g, frame, 0, x >> 8, y >> 8, 0, 0, 0);
            x += stepX;
            y += stepY;
        }
    }

    /**
     * Type 43 lifter. In sequence 0, catching focusObject switches both to their next sequences
     * and frees the player's grab. In sequence 1, a player ready to lift, touching below and
     * within 20 pixels starts the lift (sequence 2, block 19, player 157). Sequence 2 returns to 0
     * when done.
     */
    public final void updateFighter() {
        advanceAnim(true);
        switch (sequence) {
            case 0:
                if (focusObject != null) {
                    computeHitBox();
                    focusObject.computeHitBox();
                    if (boxesOverlap(frameBox, focusObject.frameBox)) {
                        setFrame(1);
                        focusObject.setFrame(18);
                        if (Player2.grabbed == focusObject) {
                            Player2.grabbed = null;
                            player.setFrame(0);
                            return;
                        }
                    }
                }
                break;
            case 1:
                if (player.readyToLift && player.touchingWall && Math.abs(player.screenX - screenX) <= 20) {
                    setFrame(2);
                    focusObject.setFrame(19);
                    player.setFrame(157);
                    return;
                }
                break;
            case 2:
                if (hasFlag(16)) {
                    setFrame(0);
                }
                break;
            default:
                break;
        }
    }
}
