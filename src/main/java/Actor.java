/*
 * Runs the level's entities. One class holds each actor's position, animation, physics, tile
 * sensors and per-type behaviour, plus static tables and lists that all actors share. loadTables
 * must run before loadActors, because loadActors reads sizeTable. loadActors builds the placed
 * actors and 50 spare slots from GameScreen's data stream. resetActors then applies each record
 * and parks the spare slots in state 4, ready for spawn to reuse. Each tick, updateActors rebuilds
 * drawList and activeList, updateAll runs each listed actor's type-chosen update with the player
 * last, and drawAll sorts by zOrder and renders. Positions are kept both in pixels and in 8.8
 * fixed point, and collision reads layer 2 of a grid of 12-pixel tiles.
 */
import javax.microedition.lcdui.Graphics;

public class Actor {
  /**
   * Number of actors placed by the level data. Slots below this index hold placed actors; slots
   * from it up to maxActors form the spawn pool that spawn and deactivateSpawned walk.
   */
  public static int activeCount;
  /**
   * Set to activeCount plus 50 in loadActors and used as the bound of every loop over actors;
   * unloadActors resets it to 0.
   */
  public static int maxActors;
  public static Actor[] actors;
  /**
   * Raw record per actor index: [0] flags, [1] frame, [2] x, [3] y and, when flag 32 is clear,
   * [4..7] hit-box offsets, as applyData reads them. resetActors sets it to null once the records
   * are applied, so applyData works only before that.
   */
  public static short[][] actorData;
  /**
   * Actors in view this tick, refilled from index 0 by addToDrawList after clearLists. drawAll
   * sorts it in place, so its order after drawing is by zOrder, not by index.
   */
  public static Actor[] drawList;
  public static int drawCount;
  /**
   * Entries of drawList whose type has table flag 1 (canAct). Damage and companion code scan it
   * for possible opponents; its array holds 10 entries.
   */
  public static Actor[] activeList;
  public static int activeListCount;
  /**
   * Per-type tables filled by loadTables and indexed by type. flagBits is tested by hasTypeFlag:
   * bit 1 for canAct, bit 2 for damage from the player and bit 4 for damage from other actors, as
   * canAct and updateMain use them. frameIndexTable picks the FrameSet, and sizeTable gives the
   * base zOrder.
   */
  public static byte[] flagBits;
  public static byte[] frameIndexTable;
  public static byte[] sizeTable;
  /**
   * Default hit-box offsets per type. changeType uses them, and so does applyData when the
   * record's flag 32 is set.
   */
  public static short[][] boxTable;
  public static int tableLength;
  public static Player player;
  /**
   * An actor equal to lastTarget that stands on floor skips applyVelocity's horizontal push-back;
   * updateEffect frame 11 keeps an effect on it.
   */
  public static Actor lastTarget;
  public int index;
  public int type;
  /**
   * Bit set read by hasFlag and setFlag. The code uses bit 1 for mirrored, bit 2 to exclude the
   * actor from the view test, bit 8 for drawn, bit 16 for an animation that passed its last frame,
   * and bit 128 to keep velocity across the next animation change. It also uses bit 4096 for done
   * (triggers wait on it), bit 16384 to skip tile sensors, bit 8192 to skip them once, and bits
   * 32768 and 65536 for a box found for bounds and for altBox.
   */
  public int flags;
  /**
   * General per-type step value. Triggers use -1 to mean the marker is cleared, updateBouncer
   * treats it as the index of the actor to notify, and platforms and swings use it as their
   * movement phase.
   */
  public int phase;
  public int frame;
  public int prevFrame;
  /**
   * posX and posY mirror posXFixed >> 8 and posYFixed >> 8. Code that writes posX or posY directly
   * must call setPosition afterwards, or the fixed values go stale.
   */
  public int posX;
  public int posXFixed;
  public int posY;
  public int posYFixed;
  public int zOrder;
  /**
   * World-space box [left, top, right, bottom] rebuilt by updateHitBox from hitOffsets.
   */
  public short[] hitBox = new short [4];
  public short[] hitOffsets;
  /**
   * Type-specific settings read from the level record. The meaning of each index depends on type;
   * type 7, for example, uses [2] as its death animation.
   */
  public short[] params;
  /**
   * Lifecycle value. 4 marks a dead or free slot that spawn may reuse; updateActors never acts on
   * it. updateAction turns 1 or 3 into 2 when the type's action succeeds, and returns true at once
   * for 2.
   */
  public int state;
  /**
   * Velocities and accelerations are in 1/256 pixel per tick, and accelerations are added once per
   * motion step. applyVelocity and applyMotion cap speed at 2816, which is 11 pixels per tick.
   */
  public int velocityX;
  public int velocityY;
  public int accelX;
  public int accelY;
  /**
   * Hit points for most types. The cutscene actor (type 1) stores the current path step's flag
   * byte here, and swings in phase 3 store their radius.
   */
  public int health;
  public int damage;
  /**
   * Palette index handed to FrameSet in drawFrame. updateEffect also reads it to choose between
   * collectOrb and collectGem.
   */
  public int subMode;
  /**
   * Meter value kept between 0 and params[1] by addProgress for switches and winches.
   * drawProgressBar shows it directly as a percentage.
   */
  public int progress;
  /**
   * World box of the current animation frame, rebuilt by updateBounds. It stays all zeros plus
   * position when the frame has no box.
   */
  public short[] bounds = new short [4];
  /**
   * Second box, read from box slot 1 of the frame. Only actors given an array at load or reset
   * compute it; for the others updateAltBounds does nothing and canInteractWith would fail on
   * null.
   */
  public short[] altBox;
  /**
   * Nine tile samples written by sampleTiles. The array is static, so it holds only the samples of
   * the actor sensed most recently.
   */
  public static byte[] tileCache = new byte [9];
  public FrameSet frameSet;
  /**
   * Index of the next actor in the companion chain that starts at the player; -1 ends the chain.
   */
  public int linkNext;
  public int subCounter;
  public int counter;
  /**
   * Nine of these ten entries are written by saveState and read back by restoreState.
   */
  public short[] savedState = new short [10];
  /**
   * Index of the cutscene path this actor follows, or -1 when it follows none. pathStep is the
   * next 8-byte record to apply.
   */
  public int pathIndex = -1;
  public int pathStep = 0;
  /**
   * Caption index from the current cutscene path record, or -1 when no caption is shown;
   * drawOverlay reads it.
   */
  public static int selectedItem;
  public int pendingDamage;
  /**
   * frameIndex is the frame within the current animation, and frameTicks counts ticks spent on
   * that frame. A negative frameTicks stops advanceFrame and makes drawFrame paint a whole
   * animation or module instead.
   */
  public int frameIndex;
  public int frameTicks;
  /**
   * Shared 4-entry box buffer. computeBounds(null), applyMotion, setAnimationAligned and
   * updateRoller all overwrite it, so its contents last only until the next such call.
   */
  public static short[] scratch = new short [4];
  /**
   * Results of probeGround: wall in front, solid or kind-8 tile at the bottom row, and open space
   * 2 pixels below.
   */
  public static boolean pitAhead;
  public static boolean pitBelow;
  public static boolean supported;
  /**
   * Tile indices from probeGround. leftCol is the column in front along velocityX and rightCol the
   * one behind, whichever side they are on.
   */
  public static int leftCol;
  public static int rightCol;
  public static int topRow;
  public static int bottomRow;
  /**
   * Written by refreshSensors. floorAhead is true when the leading tiles are passable, onFloor
   * when the tile under the bottom is floor, stuck when GameScreen.isOnSlope reports a slope, and
   * nearWall when the tile above is passable.
   */
  public boolean floorAhead;
  public boolean onFloor;
  public boolean stuck;
  public boolean nearWall;
  /**
   * Player-only results of scanAhead, scanUp, scanPlatform, scanSides, scanBlocker and the tile
   * flag helpers, refreshed from refreshSensors.
   */
  public static boolean leftWallAhead;
  public static boolean leftWallStep;
  public static boolean hookAbove;
  public static boolean ceilingLeftFlag;
  public static boolean ledgeLeft;
  public static boolean ledgeRight;
  public static boolean ledgeJump;
  public static boolean ledgeEnd;
  public static boolean slotLeft;
  public static boolean slotRight;
  public static boolean ledgeNear;
  public static boolean rightWallStep;
  public static boolean tileKindFive;
  public static boolean tileKindEight;
  public static boolean tileKindSevenAhead;
  public static boolean noTileFive;
  public static boolean tileKindFiveAbove;
  public static boolean tileHazard;
  public static boolean tileWater;
  public static boolean tileBonus;
  public static boolean headroomClear;
  public static int tileValue;
  public static int ledgeTargetY;
  public static int ledgeTargetYAlt;
  public static int ceilingX;
  public static int ceilingY;
  public static int edgeTargetX;
  public static int slotTargetY;
  public int gravityOffset;
  /**
   * Fixed-point position of the carried actor for type 13. followParent moves it toward this
   * actor's own fixed position.
   */
  public int trackX;
  public int trackY;
  public int attachIndex;
  public int targetIndex;
  public Actor targetActor;
  public int repeatCount;
  /**
   * Position of type 10's target, recorded at reset; the target is respawned there.
   */
  public int lockX;
  public int lockY;
  /**
   * Tile value updateTileGrid reads from the centre of the footprint before stamping zeros, and
   * writes back over the footprint on restore.
   */
  public byte tileFill = 0;
  /**
   * Reused per type. It holds the projectile mode set by enterAction, the rest Y of a bobbing
   * swing, and the angular speed of a pendulum swing.
   */
  public int anchorY;
  /**
   * Height units of the cutscene bars drawn by drawOverlay, set by updateCameraAnchor and
   * updateCameraFollow.
   */
  public int letterbox;
  public static Actor pendingTarget;
  public int meter;
  /**
   * Crate most recently activated through activateCrate. Rollers, traps and breakables test
   * collisions against it.
   */
  public static Actor focusActor;

  /**
   * Stream layout: actor count, one skipped short, then per actor a type short followed by the
   * loadData record, and a trailing skipped short. zOrder comes from sizeTable, so loadTables must
   * already have run.
   */
  public static void loadActors() throws Exception {
    activeCount = GameScreen.readShort();
    // The fifty extra slots become the spawn pool that resetActors fills.
    maxActors = activeCount + 50;
    GameScreen.readShort();
    actorData = new short[maxActors][];
    actors = new Actor[maxActors];
    drawList = new Actor[50];
    activeList = new Actor[10];
    for (int i = 0; i < activeCount; i++) {
      short actorType;
      Actor actor;
      // Types in the first three groups get an altBox array: Player for 0, EnemyActor for the
      // listed enemy types, and a plain Actor for the rest of the group. Every other type is a
      // plain Actor without altBox.
      switch (actorType = GameScreen.readShort()) {
        case 0:
          player = new Player();
          actor = player;
          actor.altBox = new short [4];
          break;
        case 2:
        case 3:
        case 19:
        case 31:
        case 40:
        case 47:
        case 51:
          actor = new EnemyActor();
          actor.altBox = new short [4];
          break;
        case 7:
        case 23:
        case 39:
        case 41:
        case 42:
        case 45:
        case 50:
        case 54:
          actor = new Actor();
          actor.altBox = new short [4];
          break;
        default:
          actor = new Actor();
          break;
      }
      actors[i] = actor;
      actor.index = i;
      actor.type = actorType;
      actor.loadData();
      actor.zOrder = sizeTable[actor.type];
    }
    GameScreen.readShort();
  }

  /**
   * Drops every actor reference and the Player's cross-links so nothing from the old level
   * survives. player.attachedActor is cleared before player is nulled, so this needs a loaded
   * level.
   */
  public static void unloadActors() {
    boxTable = null;
    for (int i = 0; i < maxActors; i++) if (actors != null) actors[i] = null;
    actors = null;
    if (drawList != null) {
      for (int i = 0; i < drawList.length; i++) drawList[i] = null;
    }
    if (activeList != null) {
      for (int i = 0; i < activeList.length; i++) activeList[i] = null;
    }
    drawList = null;
    activeList = null;
    player.attachedActor = null;
    player = null;
    lastTarget = null;
    maxActors = 0;
    activeCount = 0;
    clearLists();
    Player.grabbedActor = null;
    Player.platformBelow = null;
    Player.interactTarget = null;
    Player.carriedActor = null;
    Player.ridingActor = null;
    focusActor = null;
    GameScreen.releaseResources();
  }

  /**
   * Rebuilds drawList and activeList for this tick. An actor not in state 4 that is in view, or
   * that has bit 4 or bit 64 set, runs updateAction and is listed when it succeeds. Every other
   * actor gets idleUpdate.
   */
  public static void updateActors() {
    clearLists();
    if (GameScreen.cutsceneActor != null) {
      // Walks from the highest index down, so spawned actors enter drawList before placed ones.
      // updateAll keeps that order; drawAll re-sorts by zOrder.
      for (int i = maxActors - 1; i >= 0; i--) {
        Actor actor = actors[i];
        // An actor following a cutscene path is always listed so updateOne can step it.
        if (actor.pathIndex != -1) addToDrawList(actor);
        else if (actor.state != 4 && (actor.hasFlag(68) || actor.touchesPlayer())) {
          // During a cutscene, spawned actors act only while the cutscene actor is on frame 7.
          if ((i < activeCount || GameScreen.cutsceneActor.frame == 7) && actor.updateAction()) {
            addToDrawList(actor);
          }
        }
        else actor.idleUpdate(false);
      }
    }
    else {
      for (int i = maxActors - 1; i >= 0; i--) {
        Actor actor = actors[i];
        if (actor.state != 4 && (actor.hasFlag(68) || actor.touchesPlayer())) {
          if (actor.updateAction()) addToDrawList(actor);
        }
        else actor.idleUpdate(false);
      }
    }
  }

  public static void loadTables() throws Exception {
    // Stream layout: one length byte, then that many bytes each for frame indices, sizes and type
    // flags.
    tableLength = GameScreen.readByte();
    frameIndexTable = new byte [tableLength];
    sizeTable = new byte [tableLength];
    flagBits = new byte [tableLength];
    GameScreen.readBytes(frameIndexTable);
    GameScreen.readBytes(sizeTable);
    GameScreen.readBytes(flagBits);
  }

  public static boolean hasTypeFlag(int actorType, int mask) {
    return (flagBits[actorType] & mask) != 0;
  }

  /**
   * The player runs after all other listed actors, whatever its place in drawList, so it sees
   * their moves from this tick.
   */
  public static void updateAll(boolean cutscene, boolean live) {
    for (int i = 0; i < drawCount; i++) {
      Actor actor;
      if ((actor = drawList[i]) != player) actor.updateOne(cutscene, live);
    }
    player.updateOne(cutscene, live);
  }

  /**
   * In a cutscene, an actor on a path only follows the path. Otherwise a live cutscene runs the
   * normal update and a frozen one only advances the animation.
   */
  public final void updateOne(boolean cutscene, boolean live) {
    if (cutscene) {
      if (pathIndex != -1) {
        stepPath();
        return;
      }
      if (live) {
        updateState();
        return;
      }
      advanceFrame(true);
      return;
    }
    updateState();
  }

  /**
   * Sorting puts higher zOrder first, so actors with lower zOrder are painted later, on top.
   */
  public static void drawAll(Graphics graphics, int cameraX, int cameraY) {
    if (drawCount <= 0) return;
    sortDrawList(drawList, 0, drawCount - 1);
    for (int i = 0; i < drawCount; i++) drawList[i].render(graphics, cameraX, cameraY);
  }

  // Quicksort by descending zOrder.
  private static void sortDrawList(Actor[] list, int low, int high) {
    int left = low;
    int right = high;
    // The pivot is the middle entry. Entries with equal zOrder are never swapped, though their
    // order can still change through other swaps.
    int pivot = list[low + high >> 1].zOrder;
    while (true) {
      if (list[left].zOrder > pivot && left < high) {
        left++;
        continue;
      }
      for (; list[right].zOrder < pivot && right > low; right--) {}
      if (left <= right) {
        if (list[left].zOrder != list[right].zOrder) {
          Actor swap = list[left];
          list[left] = list[right];
          list[right] = swap;
        }
        left++;
        right--;
      }
      if (left > right) {
        if (low < right) sortDrawList(list, low, right);
        if (high > left) sortDrawList(list, left, high);
        return;
      }
    }
  }

  /**
   * Must run after loadActors. It applies each placed record, drops actorData, builds the spawn
   * pool, and only then resets the placed actors.
   */
  public static void resetActors() {
    for (int i = 0; i < activeCount; i++) actors[i].applyData();
    actorData = null;
    GameScreen.releaseResources();
    for (int i = activeCount; i < maxActors; i++) {
      actors[i] = new Actor();
      actors[i].index = i;
      // Type 18's reset calls initProjectile, which sets state 4, so each pool slot starts free
      // for spawn.
      actors[i].changeType(18);
      actors[i].reset(false);
      actors[i].altBox = new short [4];
    }
    for (int i = 0; i < activeCount; i++) actors[i].reset(false);
  }

  /**
   * Counts only actors in activeList, meaning this tick's listed actors with table flag 1, not the
   * whole pool.
   */
  public static int countType(int actorType) {
    int count = 0;
    for (int i = 0; i < activeListCount; i++) {
      if (activeList[i].type == actorType) count++;
    }
    return count;
  }

  public static void addToDrawList(Actor actor) {
    // The actor joins activeList as well when its type has table flag 1.
    drawList[drawCount++] = actor;
    if (actor.canAct()) activeList[activeListCount++] = actor;
  }

  public static void clearLists() {
    drawCount = 0;
    activeListCount = 0;
  }

  /**
   * Each listed actor gets the path numbered by its position in ids, so ids[0] follows path 0.
   */
  public static void startPaths(short[] ids, byte count) {
    for (int i = 0; i < count; i++) actors[ids[i]].startPath(i);
    selectedItem = -1;
  }

  public static void stopPaths(short[] ids, byte count) {
    for (int i = 0; i < count; i++) actors[ids[i]].stopPath();
  }

  public static void deactivateSpawned() {
    for (int i = activeCount; i < maxActors; i++) actors[i].deactivate();
  }

  /**
   * Example: this at x 50 and other at x 80 gives a negative difference; unmirrored this returns
   * true, mirrored it returns false.
   */
  public final boolean isBehind(Actor other) {
    return posX - other.posX < 0 ^ hasFlag(1);
  }

  public final void faceTowards(Actor other) {
    // Sets the mirror bit when this is right of other, so the actor faces it under the mirrored
    // convention.
    setFlag(1, posX > other.posX);
  }

  /**
   * Reads a length byte, a parameter count byte, the record shorts, then the parameter shorts.
   */
  public final void loadData() throws Exception {
    byte dataLength = GameScreen.readByte();
    byte paramCount = GameScreen.readByte();
    actorData[index] = new short [dataLength];
    for (int i = 0; i < dataLength; i++) actorData[index][i] = GameScreen.readShort();
    params = new short [paramCount];
    for (int i = 0; i < paramCount; i++) params[i] = GameScreen.readShort();
    // Types 54 and 42 copy the record's frame, x and y into params, where initSwing and
    // initPlatform read them when placed.
    if (type == 54) {
      params[3] = actorData[index][2];
      params[4] = actorData[index][3];
      params[5] = actorData[index][1];
    }
    if (type == 42) {
      params[2] = actorData[index][2];
      params[3] = actorData[index][3];
      params[4] = actorData[index][1];
    }
  }

  /**
   * Clears every flag except drawn, then rebuilds sprite, zOrder and hit box for the new type.
   */
  public final void changeType(int newType) {
    flags = 0;
    setFlag(8, true);
    type = newType;
    frameSet = GameScreen.sprites[frameIndexTable[type]];
    subMode = 0;
    zOrder = sizeTable[type];
    counter = 0;
    health = 1;
    // Offsets are set only when none exist yet, so a pool slot keeps the offsets of the type it
    // first received.
    if (hitOffsets == null) hitOffsets = boxTable[type];
    updateHitBox();
  }

  /**
   * Tests the hit box against GameScreen.viewRect, not against the player; bit 2 excludes the
   * actor regardless.
   */
  public final boolean touchesPlayer() {
    updateHitBox();
    if (hasFlag(2)) return false;
    if (boxesOverlap(GameScreen.viewRect, hitBox)) return true;
    return false;
  }

  public final boolean updateAction() {
    boolean result = true;
    if (state == 4) return false;
    if (state == 2) return true;
    if (state != 1 && state != 3) return false;
    // Per-type entry action. A false result leaves state unchanged, so updateActors retries next
    // tick and the actor is not listed.
    switch (type) {
      case 1:
      case 3:
      case 8:
      case 10:
      case 12:
      case 15:
      case 22:
      case 48:
      case 52:
        setFlag(64, true);
        break;
      case 2:
        // A type 2 actor is collected only in frames 7 and 16; that frees it and reports it to the
        // player.
        if (frame != 7 && frame != 16) break;
        player.clearCompanion(this);
        state = 4;
        setFlag(4096, true);
        setFlag(64, false);
        player.onCollected(this);
        result = false;
        break;
      case 4:
      case 6:
        result = checkFollow();
        break;
      case 9:
        result = prepareTrigger();
        break;
      case 11:
        result = linkWith();
        break;
      case 13:
        result = handleCarry();
        break;
      case 14:
        result = setFlagsByFrame();
        break;
      case 17:
        randomizeDepth();
        setFlag(64, true);
        break;
      case 18:
        result = isNoClip();
        break;
      case 23:
        activateCrate();
        break;
      case 31:
        Player.interactTarget = this;
        setFlag(64, true);
        if (params[6] == 0) {
          GameScreen.triggerScript(this, params[4]);
        }
        break;
      case 40:
        if (params[1] == 3) {
          GameScreen.triggerScript(this, params[0]);
        }
        break;
      case 46:
        resetCooldown();
        break;
      case 47:
        if (params[0] == 2) {
          GameScreen.triggerScript(this, params[4]);
        }
        setFlag(64, true);
        break;
      case 51:
        GameScreen.playSound(-1);
        if (params[0] == 3) {
          GameScreen.triggerScript(this, params[2]);
        }
        setFlag(64, true);
        break;
      default:
        break;
    }
    // Success moves the actor to state 2, which later calls accept at once.
    if (result) state = 2;
    return result;
  }

  /**
   * Runs for actors outside the view; it mainly drops references that Player and focusActor still
   * hold to this actor.
   */
  public final void idleUpdate(boolean unused) {
    switch (type) {
      case 4:
      case 6:
        clearTarget();
        return;
      case 7:
      case 16:
        markInactive();
        return;
      case 9:
        releaseTrigger();
        return;
      case 11:
        onRelease();
        return;
      case 14:
        onPlayerHit();
        return;
      case 21:
        // Spawned effects leaving the view are freed; placed ones stay.
        if (state != 4 && index >= activeCount) state = 4;
        break;
      case 23:
        if (Player.platformBelow == this) Player.platformBelow = null;
        if (Player.interactTarget == this) Player.interactTarget = null;
        if (focusActor == this) {
          focusActor = null;
          return;
        }
        break;
      case 31:
        if (Player.interactTarget == this) {
          Player.interactTarget = null;
          return;
        }
        break;
      case 40: {
        short mode = params[1];
        // A type 40 actor in mode 2 that falls moving downward with its top below the view's
        // bottom counts as collected.
        if (state != 4 && velocityY > 0 && !onFloor && mode == 2 && bounds[1] > GameScreen.viewRect[3]) {
          state = 4;
          setFlag(4096, true);
          setFlag(64, false);
          player.onCollected(this);
        }
        if (Player.companion == this) {
          Player.companion = null;
          return;
        }
        break;
      }
      default:
        break;
    }
  }

  /**
   * Frees the actor when its next vertical step would put its top at or past the height of layer
   * 2. Example: top 470, velocityY 3072 (12 px) and height 480 gives 482, so it is freed.
   */
  public final boolean isAnimDone() {
    if (bounds[1] + (velocityY >> 8) >= GameScreen.layerHeights[2]) {
      state = 4;
      setFlag(4096, true);
      setFlag(64, false);
      return true;
    }
    return false;
  }

  /**
   * Per-tick behaviour chosen by type; types not listed do nothing here.
   */
  public void updateState() {
    switch (type) {
      case 1:
        updateCutsceneTrigger();
        return;
      case 4:
      case 6:
        updateFollowTarget();
        return;
      case 5:
      case 29:
      case 38:
      case 49:
        advanceFrame(true);
        return;
      case 7:
      case 16:
        updateMain();
        return;
      case 8:
        updateCombat();
        return;
      case 9:
        updateTrigger();
        return;
      case 10:
        updateCarry();
        return;
      case 12:
        checkCombo();
        return;
      case 13:
        followParent();
        return;
      case 14:
        tryStrike();
        return;
      case 15:
        updateHoldSwitch();
        return;
      case 17:
        updateCompanion();
        return;
      case 18:
        updateProjectile();
        return;
      case 20:
        updatePickup();
        return;
      case 21:
        updateEffect();
        return;
      case 22:
        updateRideable();
        return;
      case 23:
        updateCrate();
        return;
      case 24:
        updateWinch();
        return;
      case 27:
        updateGrabbable();
        return;
      case 28:
        updateBreakable();
        return;
      case 30:
        updateThrowable();
        return;
      case 32:
        updateHazardShot();
        return;
      case 33:
        updateToggleProp();
        return;
      case 35:
        updateSpring();
        return;
      case 36:
        updateDebris();
        return;
      case 37:
        updateFlyAway();
        return;
      case 39:
        updateCrusher();
        return;
      case 41:
        updateRoller();
        return;
      case 42:
        updatePlatform();
        return;
      case 43:
        updateOneShot();
        return;
      case 44:
        updateDropper();
        return;
      case 45:
        updateBlast();
        return;
      case 46:
        updateEmitter();
        return;
      case 48:
        updateBouncer();
        return;
      case 50:
        updateFaller();
        return;
      case 52:
        updateDropBomb();
        return;
      case 53:
        updateBell();
        return;
      case 54:
        updateSwing();
        return;
      case 55:
        updateTrap();
        break;
      default:
        break;
    }
  }

  public void render(Graphics graphics, int cameraX, int cameraY) {
    if (!hasFlag(8)) return;
    // hideDecor suppresses types 38, 29 and 4 entirely.
    if (GameScreen.hideDecor && (type == 38 || type == 29 || type == 4)) return;
    int screenX = posX - cameraX;
    int screenY = posY - cameraY;
    if (type == 54) {
      short anchorId;
      // With an anchor, the chain runs from the anchor actor to 26 pixels above this actor.
      if ((anchorId = params[0]) != -1) {
        Actor anchor = actors[anchorId];
        drawChain(graphics, anchor.posX, anchor.posY, posX, posY - 26, 15, 17, 4);
      }
      else {
        // Without an anchor, the chain rises from this actor toward a point params[2] + 62 pixels
        // above anchorY. The clip starts there so the chain does not show above it.
        int top = anchorY - params[2] - 52 - 10;
        graphics.setClip(0, top - GameScreen.cameraY, 132, 156 - top + GameScreen.cameraY);
        drawChain(graphics, posX, posY - 26, posX, top - 13, 15, 16, 13);
      }
    }
    drawFrame(graphics, screenX, screenY);
    // Status bars show only outside a cutscene or while the cutscene actor is on frame 7.
    if (hasFlag(512) && (GameScreen.cutsceneActor == null || GameScreen.cutsceneActor.frame == 7)) drawStatus(graphics, cameraX, cameraY + 14);
  }

  /**
   * With keepState true, state, velocities, health and subMode survive, as restoreState needs.
   * Counters, damage and transient flags always reset, then type setup runs.
   */
  public void reset(boolean keepState) {
    zOrder = sizeTable[type];
    if (frameIndexTable[type] != -1) {
      frameSet = GameScreen.sprites[frameIndexTable[type]];
      setAnimation(frame);
    }
    if (!keepState) {
      state = 1;
      velocityX = 0;
      velocityY = 0;
      accelX = 0;
      accelY = 0;
      health = 0;
      subMode = 0;
    }
    counter = -1;
    subCounter = -1;
    damage = 1;
    setFlag(1024, false);
    setFlag(4096, false);
    setFlag(512, false);
    linkNext = -1;
    phase = 0;
    clearPendingDamage();
    switch (type) {
      case 1:
        setFlag(16384, true);
        return;
      case 3:
        setFlag(16384, true);
        return;
      case 4:
      case 6:
        maybeRestart(keepState);
        setFlag(16384, true);
        return;
      case 7:
      case 16:
        onSpawnAnim();
        setFlag(16384, true);
        return;
      case 8:
        onSpawnBoost();
        return;
      case 9:
        updateTriggerFlags();
        setFlag(16384, true);
        return;
      case 10:
        setCarryTarget();
        setFlag(16384, true);
        return;
      case 11:
        setFlag(16384, true);
        return;
      case 12:
        setFlag(16384, true);
        return;
      case 13:
        attachTo();
        setFlag(16384, true);
        return;
      case 15:
        initHoldSwitch();
        setFlag(16384, true);
        return;
      case 17:
        initCompanion();
        return;
      case 18:
        initProjectile();
        return;
      case 20:
        initPickup();
        return;
      case 21:
        // With reduced effects, effect animations 0 to 2 are swapped for 3 to 5; stepPath applies
        // the same shift.
        if (!GameScreen.fullEffects && frame <= 2) {
          frame += 3;
        }
        setFlag(16384, true);
        return;
      case 22:
        initRideable();
        return;
      case 23:
        initCrate();
        return;
      case 24:
        initWinch();
        return;
      case 27:
        progress = 0;
        return;
      case 28:
        initBlocker();
        setFlag(16384, true);
        return;
      case 30:
        progress = 0;
        damage = 70;
        return;
      case 39:
        initCrusher();
        setFlag(16384, true);
        return;
      case 42:
        initPlatform(keepState);
        setFlag(16384, true);
        return;
      case 53:
        initSwitchBlock();
        setFlag(16384, true);
        break;
      case 54:
        initSwing(keepState);
        setFlag(16384, true);
        return;
      default: break;
    }
  }

  /**
   * In Actor this ignores x and y and only clears pending damage and the held bit.
   */
  public void spawnAt(int x, int y) {
    clearPendingDamage();
    setFlag(1024, false);
  }

  /**
   * Activation from another actor, such as a switch or trigger. Type-specific work runs first,
   * then updateAction, which may move the actor into state 2.
   */
  public final void trigger() {
    switch (type) {
      case 1:
        startCutscene();
        break;
      case 2:
        spawnAt(posX, posY);
        break;
      case 3:
        spawnAt(posX, posY);
        break;
      case 4:
      case 6:
        advanceTo();
        break;
      case 7:
      case 16:
        onDamageFrame();
        break;
      case 8:
        mountPlayer();
        break;
      case 10:
        reset(false);
        break;
      case 13:
        releaseCarried();
        break;
      case 14:
        tryUseItem();
        break;
      case 15:
        fireTargets();
        break;
      case 19:
        spawnAt(posX, posY);
        break;
      case 20:
        activatePickup();
        break;
      case 22:
        ejectRider();
        break;
      case 24:
        finishWinch();
        break;
      case 34:
        // Type 34 on frame 5 clears bit 2; on any other frame it is only marked done.
        if (frame == 5) {
          setFlag(2, false);
          break;
        }
        setFlag(4096, true);
        break;
      case 45:
        activateBlast();
        break;
      case 54:
        activateSwing();
        break;
      default:
        break;
    }
    updateAction();
  }

  public void onSignal(boolean enabled) {}

  /**
   * Claims the first free slot at or above activeCount and returns its index, or -1 when the pool
   * is full.
   */
  public static int spawn(int newType, int x, int y, int extraFlags, int animation) {
    int slot = -1;
    for (int i = activeCount; i < maxActors; i++) {
      if (actors[i].state == 4) {
        // State becomes 1 before setup, so updateAction below can run the new type's entry action.
        actors[i].state = 1;
        slot = actors[i].index;
        break;
      }
    }
    if (slot != -1) {
      Actor actor = actors[slot];
      actor.setPosition(x, y);
      actor.changeType(newType);
      // extraFlags are added after changeType cleared the flags; updateBell uses this to pass the
      // mirror bit.
      actor.setFlag(extraFlags, true);
      actor.setAnimation(animation);
      actor.updateAction();
    }
    return slot;
  }

  public final Actor spawnAndGet(int newType, int x, int y, int animation) {
    int slot;
    if ((slot = spawn(newType, x, y, 0, animation)) == -1) return null;
    return actors[slot];
  }

  /**
   * True when other has an altBox this frame and it overlaps this actor's bounds.
   * player.canInteractWith(x), for example, tests x's attack box against the player.
   */
  public boolean canInteractWith(Actor other) {
    return other.hasFlag(65536) && boxesOverlap(bounds, other.altBox);
  }

  public boolean canPerform(int action) {
    return false;
  }

  /**
   * Only types 15, 17, 22, 24, 27 and 30 draw a bar.
   */
  public void drawStatus(Graphics graphics, int cameraX, int cameraY) {
    switch (type) {
      case 15:
        drawHoldBar(graphics, cameraX, cameraY);
        return;
      case 17:
        drawCompanionHealth(graphics, cameraX, cameraY);
        return;
      case 22:
        drawMeter(graphics, cameraX, cameraY);
        return;
      case 24:
        drawWinchBar(graphics, cameraX, cameraY);
        return;
      case 27:
        drawProgressBar(graphics, cameraX, cameraY, 0, -25);
        return;
      case 30:
        drawProgressBar(graphics, cameraX, cameraY, -10, -50);
        break;
      default:
        break;
    }
  }

  public boolean canAct() {
    return hasTypeFlag(type, 1);
  }

  /**
   * Reads the record kept by loadData. Flag 32 picks the shared per-type offsets; otherwise
   * offsets come from entries 4 to 7.
   */
  public final void applyData() {
    flags = actorData[index][0];
    frame = actorData[index][1];
    posX = actorData[index][2];
    posY = actorData[index][3];
    setPosition(posX, posY);
    if (hasFlag(32)) {
      hitOffsets = boxTable[type];
      return;
    }
    hitOffsets = new short [4];
    hitOffsets[0] = actorData[index][4];
    hitOffsets[1] = actorData[index][5];
    hitOffsets[2] = actorData[index][6];
    hitOffsets[3] = actorData[index][7];
  }

  public void saveState() {
    // Every value is narrowed to a short, and flags are split into high and low halves.
    savedState[0] = (short)frame;
    savedState[1] = (short)prevFrame;
    savedState[2] = (short)subMode;
    savedState[3] = (short)(flags >> 16 & 0xFFFF);
    savedState[4] = (short)(flags & 0xFFFF);
    savedState[5] = (short)posX;
    savedState[6] = (short)posY;
    savedState[7] = (short)health;
    savedState[8] = (short)state;
  }

  public void restoreState() {
    frame = savedState[0];
    // Type 7 saved in frame 8 or 26 comes back one frame earlier, at 7 or 25.
    if (type == 7 && frame == 8) frame = 7;
    if (type == 7 && frame == 26) frame = 25;
    prevFrame = savedState[1];
    subMode = savedState[2];
    // Masks the high half to its own 16 bits and the low half to its own, so a negative low short
    // does not spill into the high bits.
    flags = savedState[3] << 16 & ~0xFFFF | savedState[4] & 0xFFFF;
    posX = savedState[5];
    posY = savedState[6];
    setPosition(posX, posY);
    health = savedState[7];
    state = savedState[8];
    // An actor saved mid-action returns to state 1 so its entry action can run again.
    if (state == 2) state = 1;
    // The player is moved to the respawn actor's position on frame 0 when a respawn point is set.
    if (this == player && GameScreen.respawnPoint[0] != -1) {
      Actor spawnPoint = actors[GameScreen.respawnPoint[0]];
      frame = 0;
      setPosition(spawnPoint.posX, spawnPoint.posY);
    }
    reset(true);
  }

  private static final boolean bit2Set(int value) {
    if ((value & 0x02) != 0) return true;
    return false;
  }

  private static final boolean bit1Set(int value) {
    if ((value & 0x01) != 0) return true;
    return false;
  }

  private static final boolean bit4Set(int value) {
    if ((value & 0x04) != 0) return true;
    return false;
  }

  private static final boolean bit8Set(int value) {
    if ((value & 0x08) != 0) return true;
    return false;
  }

  /**
   * Reads the signed big-endian short at bytes 3 and 4 of a record and scales it to 8.8. Example:
   * bytes 0x01, 0x2C give 300, returned as 76800; 0xFF, 0xF6 give -10, returned as -2560.
   */
  public static final int readCoordA(byte[] data, int offset) {
    return (data[offset+3] << 8 | data[offset+3+1] & 0xFF) << 8;
  }

  public static final int readCoordB(byte[] data, int offset) {
    return (data[offset+5] << 8 | data[offset+5+1] & 0xFF) << 8;
  }

  // Path records are 8 bytes: time, animation, caption, x, y, flags.
  public final void stepPath() {
    // The animation advances before the path check, so an actor whose path ended still animates.
    advanceFrame(true);
    if (pathIndex == -1) return;
    int pathSet = GameScreen.pathSetIndex;
    byte[] path = GameScreen.pathData[pathSet][pathIndex];
    byte pathLength = GameScreen.pathLengths[pathSet][pathIndex];
    int offset = pathStep * 8;
    byte stepFlags = path[offset+7];
    int stepTime = path[offset+0] & 0xFF;
    int endTime = path[(pathLength-1)*8+0] & 0xFF;
    // At path time 0, when the first record is timed later, velocity is set to reach the first
    // record's position exactly by that time.
    if (GameScreen.pathTime == 0 && (path[0] & 0xFF) != 0) {
      int firstTime = path[0] & 0xFF;
      int targetX = readCoordA(path, 0);
      int targetY = readCoordB(path, 0);
      if (firstTime > 0) {
        velocityX = (targetX - posXFixed) / firstTime;
        velocityY = (targetY - posYFixed) / firstTime;
      }
    }
    if (type == 23 && Player.platformBelow == this) Player.platformBelow = null;
    // A record applies only on the exact tick its time byte matches GameScreen.pathTime.
    if (GameScreen.pathTime == stepTime) {
      boolean facing = false;
      // For ordinary actors the flag byte works as follows: bit 2 hides, bit 4 ends the path and
      // frees the actor, bit 8 ends the path but keeps it, and bit 1 mirrors.
      if (type != 1) {
        if (bit2Set(stepFlags)) setFlag(8, false);
        else setFlag(8, true);
        if (bit4Set(stepFlags)) {
          pathIndex = -1;
          state = 4;
          setFlag(64, false);
          idleUpdate(false);
          return;
        }
        setFlag(2, false);
        if (bit8Set(stepFlags)) {
          pathIndex = -1;
          return;
        }
        facing = bit1Set(stepFlags);
      }
      int animation = path[offset+1] & 0xFF;
      if (!GameScreen.fullEffects && type == 21 && animation <= 2) {
        animation += 3;
      }
      setFrameKeep(animation, animation);
      posXFixed = readCoordA(path, offset);
      posYFixed = readCoordB(path, offset);
      // The last record points at itself, so the actor stops instead of reading past the path.
      int nextOffset = stepTime < endTime ? offset + 8 : offset;
      int nextTime = path[nextOffset+0] & 0xFF;
      int nextX = readCoordA(path, nextOffset);
      int nextY = readCoordB(path, nextOffset);
      // The cutscene actor instead takes a caption, shakes the screen for the span when bit 2 is
      // set, and keeps the flag byte in health for drawOverlay's portrait.
      if (type == 1) {
        selectedItem = path[offset+2];
        updateCameraAnchor();
        if (bit2Set(stepFlags)) Player.screenShakeTimer = nextTime > stepTime ? nextTime - stepTime : 0;
        else Player.screenShakeTimer = 0;
        health = stepFlags;
      }
      // Velocity covers the gap to the next record over the ticks between them. Example: x 100 at
      // time 10 and x 160 at time 40 give (40960 - 25600) / 30 = 512, which is 2 pixels per tick.
      if (nextTime > stepTime) {
        velocityX = (nextX - posXFixed) / (nextTime - stepTime);
        velocityY = (nextY - posYFixed) / (nextTime - stepTime);
      }
      else {
        velocityX = 0;
        velocityY = 0;
      }
      setFlag(1, facing);
      setPositionFixed(posXFixed, posYFixed);
      if (pathStep < pathLength - 1) pathStep++;
    }
    // Between records the actor moves by its velocity until the last record's time; the cutscene
    // actor also moves the camera.
    if (GameScreen.pathTime < endTime) {
      if (type == 1) {
        setPositionFixed(posXFixed + velocityX, posYFixed + velocityY);
        updateCameraFollow();
        return;
      }
      setPositionFixed(posXFixed + velocityX, posYFixed + velocityY);
    }
  }

  public final void startPath(int path) {
    pathIndex = path;
    pathStep = 0;
    state = 1;
  }

  /**
   * The cutscene actor is marked done when its paths are stopped.
   */
  public final void stopPath() {
    pathIndex = -1;
    pathStep = -1;
    if (type == 1) setFlag(4096, true);
  }

  public final boolean hasFlag(int mask) {
    if ((flags & mask) != 0) return true;
    return false;
  }

  public final void setFlag(int mask, boolean on) {
    if (on) flags |= mask;
    else flags &= ~mask;
  }

  /**
   * Unless bit 128 was set, velocity and acceleration are zeroed; bit 128 is consumed by this
   * call. The animation restarts and the finished bit clears.
   */
  public void setAnimation(int animation) {
    prevFrame = frame;
    frame = animation;
    setFlag(16, false);
    if (!hasFlag(128)) {
      accelY = 0;
      accelX = 0;
      velocityY = 0;
      velocityX = 0;
    }
    else setFlag(128, false);
    frameIndex = 0;
    frameTicks = 0;
  }

  /**
   * Behaves as setAnimation; the second argument is not read.
   */
  public void setFrameKeep(int animation, int unused) {
    prevFrame = frame;
    frame = animation;
    setFlag(16, false);
    if (!hasFlag(128)) {
      accelY = 0;
      accelX = 0;
      velocityY = 0;
      velocityX = 0;
    }
    else setFlag(128, false);
    frameIndex = 0;
    frameTicks = 0;
  }

  // Switches animation while keeping the given box edges in place.
  public final void setAnimationAligned(int animation, int xEdge, int yEdge) {
    // Example with xEdge 2 (right): old right offset 10, posX 100, becomes 110; the new right
    // offset 14 brings it to 96. The right edge stays at 110. Without a box the switch happens
    // with no adjustment.
    if (frameSet.getBox(scratch, frame, hasFlag(16) && frameIndex == 0 ? frameSet.frameCount(frame) - 1 : frameIndex, hasFlag(1), 0)) {
      if (xEdge != -1) posX += scratch[xEdge];
      if (yEdge != -1) posY += scratch[yEdge];
      setAnimation(animation);
      frameSet.getBox(scratch, frame, hasFlag(16) && frameIndex == 0 ? frameSet.frameCount(frame) - 1 : frameIndex, hasFlag(1), 0);
      if (xEdge != -1) posX -= scratch[xEdge];
      if (yEdge != -1) posY -= scratch[yEdge];
      setPosition(posX, posY);
      return;
    }
    setAnimation(animation);
  }

  public final boolean isAlive() {
    if (health > 0) return true;
    return false;
  }

  /**
   * Draws a 14 by 4 frame with a 12-pixel fill; percent 50 fills 6 pixels. Values over 100 draw
   * wider than the frame.
   */
  public static void drawBar(Graphics graphics, int x, int y, int percent, int color) {
    int width = percent * 12 / 100;
    graphics.setColor(255);
    graphics.fillRect(x, y, 14, 4);
    graphics.setColor(0);
    graphics.fillRect(x + 1, y + 1, 12, 2);
    graphics.setColor(color);
    graphics.fillRect(x + 1, y + 1, width, 2);
  }

  /**
   * Draws a 20 by 3 bar with an 18-pixel fill; percent 50 fills 9 pixels.
   */
  public static void drawSmallBar(Graphics graphics, int x, int y, int percent, int color) {
    int width = percent * 18 / 100;
    graphics.setColor(173);
    graphics.fillRect(x, y, 20, 3);
    graphics.setColor(11316396);
    graphics.fillRect(x + 1, y + 1, 18, 1);
    graphics.setColor(color);
    graphics.fillRect(x + 1, y + 1, width, 1);
  }

  public void addDamage(int amount, boolean fromLeft) {
    // Bit 2048 records the direction of the most recent hit, while amounts add up until
    // clearPendingDamage.
    setFlag(2048, fromLeft);
    pendingDamage += amount;
  }

  public int getPendingDamage() {
    return pendingDamage;
  }

  public final void clearPendingDamage() {
    pendingDamage = 0;
  }

  /**
   * Walks down the centre column from the bottom row to the bottom of layer 2. It returns the
   * pixel distance from the bottom to the top of the first tile of kind 0, or -1 when none is
   * found.
   */
  public final int findFloorY() {
    updateBounds();
    short bottom = bounds[3];
    int column = posX / 12;
    int startRow = bottom / 12;
    int endRow = GameScreen.layerHeights[2] / 12;
    for (int row = startRow; row < endRow; row++) {
      if (GameScreen.tileAt(column, row) == 0) return row * 12 - bottom;
    }
    return -1;
  }

  public final void snapToFloor() {
    // Moves the bottom to the last pixel of its current tile row. Example: bottom 40 is in row 3,
    // target 47, so the actor moves down 7 pixels.
    updateBounds();
    short bottom = bounds[3];
    int row = bottom / 12;
    int target = row * 12 + 12 - 1;
    setPositionFixed(posXFixed, posYFixed + (target - bottom << 8));
  }

  public final void drawProgressBar(Graphics graphics, int cameraX, int cameraY, int offsetX, int offsetY) {
    // Multiplying and dividing by 100 leaves progress unchanged, so progress is read as a
    // percentage.
    int percent = progress * 100 / 100;
    drawBar(graphics, posX - cameraX + offsetX, posY - cameraY + offsetY, percent, 16711680);
  }

  /**
   * The clip is reset to 132 by 176 because render may have narrowed it for chains.
   */
  public final void drawFrame(Graphics graphics, int x, int y) {
    if (frameSet == null) return;
    graphics.setClip(0, 0, 132, 176);
    frameSet.palette = subMode;
    int flip = hasFlag(1) ? 1 : 0;
    if (frameTicks >= 0) {
      frameSet.paintFrame(graphics, frame, frameIndex, x, y, flip, 0, 0);
      return;
    }
    if (frame >= 0) {
      frameSet.paintAnimation(graphics, frame, x, y, flip);
      return;
    }
    if (frameIndex >= 0) frameSet.paintModule(graphics, frameIndex, x, y, flip, 0, 0);
  }

  /**
   * Each frame stays for its duration in calls. With duration 3, ticks go 1, 2 and then advance on
   * 3. Passing the last frame sets bit 16, then wraps or holds on the last frame. A duration of 0
   * forces holding.
   */
  public final void advanceFrame(boolean loop) {
    if (frameSet == null) return;
    if (frameTicks < 0) return;
    int duration;
    if ((duration = frameSet.frameDuration(frame, frameIndex)) == 0) loop = false;
    frameTicks++;
    if (duration > frameTicks) return;
    frameTicks = 0;
    frameIndex++;
    if (frameIndex >= frameSet.frameCount(frame)) {
      setFlag(16, true);
      if (loop) {
        frameIndex = 0;
        return;
      }
      frameIndex--;
    }
  }

  /**
   * Out-of-range indices wrap to 0 or clamp to the last frame; negative indices are not checked.
   */
  public final void setFrameIndex(int newIndex, boolean wrap) {
    if (frameSet == null) return;
    frameIndex = newIndex;
    int count = frameSet.frameCount(frame);
    if (frameIndex >= count) {
      if (wrap) {
        frameIndex = 0;
        return;
      }
      frameIndex = count - 1;
    }
  }

  public final void updateBounds() {
    if (frameSet == null) return;
    int current = frameIndex;
    // After a looped animation wraps to frame 0, the box of the last frame is used so the finished
    // pose's box stays in effect.
    if (hasFlag(16) && frameIndex == 0) current = frameSet.frameCount(frame) - 1;
    boolean found;
    // A frame without a box collapses bounds onto the position point; bit 32768 records whether a
    // box was found.
    if (!(found = frameSet.getBox(bounds, frame, current, hasFlag(1), 0))) {
      for (int i = 0; i < 4; i++) bounds[i] = 0;
    }
    setFlag(32768, found);
    bounds[0] += posX;
    bounds[2] += posX;
    bounds[3] += posY;
    bounds[1] += posY;
  }

  public final void updateAltBounds() {
    if (frameSet != null && altBox != null) {
      int current = frameIndex;
      if (hasFlag(16) && frameIndex == 0) current = frameSet.frameCount(frame) - 1;
      // Box slot 1 of the frame fills altBox, and bit 65536 records whether it exists this frame.
      setFlag(65536, frameSet.getBox(altBox, frame, current, hasFlag(1), 1));
      altBox[0] += posX;
      altBox[2] += posX;
      altBox[3] += posY;
      altBox[1] += posY;
    }
  }

  /**
   * Offsets are negated and swapped when mirrored. Example: offsets [-5, -20, 10, 0] at posX 100
   * give x 95..110, and mirrored give 90..105.
   */
  public final void updateHitBox() {
    hitBox[1] = (short)(posY + hitOffsets[1]);
    hitBox[3] = (short)(posY + hitOffsets[3]);
    if (!hasFlag(1)) {
      hitBox[0] = (short)(posX + hitOffsets[0]);
      hitBox[2] = (short)(posX + hitOffsets[2]);
      return;
    }
    hitBox[0] = (short)(posX - hitOffsets[2]);
    hitBox[2] = (short)(posX - hitOffsets[0]);
  }

  /**
   * Like updateBounds, but it writes into the given box (or scratch) and does not touch bounds or
   * bit 32768.
   */
  public final short[] computeBounds(short[] box) {
    if (box == null) box = scratch;
    for (int i = 0; i < 4; i++) box[i] = 0;
    if (frameSet == null) return box;
    int current = frameIndex;
    if (hasFlag(16) && frameIndex == 0) current = frameSet.frameCount(frame) - 1;
    frameSet.getBox(box, frame, current, hasFlag(1), 0);
    box[0] += posX;
    box[2] += posX;
    box[3] += posY;
    box[1] += posY;
    return box;
  }

  /**
   * Reads the box produced by computeBounds, tests the column ahead along velocityX, the centre
   * column at the bottom row and 2 pixels below, then refreshes the tile cache and onFloor.
   */
  public final void probeGround(short[] box) {
    pitAhead = false;
    pitBelow = false;
    supported = true;
    short left = box[0];
    short right = box[2];
    short top = box[1];
    short bottom = box[3];
    int frontX;
    int backX;
    if (velocityX > 0) {
      frontX = right + 1;
      backX = left - 1;
    }
    else {
      frontX = left - 1;
      backX = right + 1;
    }
    // Negative pixels map to column -1 rather than dividing toward zero.
    leftCol = frontX < 0 ? -1 : frontX/12;
    rightCol = backX < 0 ? -1 : backX/12;
    topRow = top/12;
    bottomRow = bottom/12;
    for (int row = topRow; row <= bottomRow; row++) {
      if (!GameScreen.isPassable(GameScreen.tileAt(leftCol, row))) {
        pitAhead = true;
        break;
      }
    }
    int centerCol = ((left < 0 ? 0 : left/12) + (right < 0 ? 0 : right/12))/2;
    // Reaching the last map row counts as blocked below.
    if (bottomRow >= GameScreen.layerRows[2] - 1 || !GameScreen.isPassable(GameScreen.tileAt(centerCol, bottomRow)) || GameScreen.tileAt(centerCol, bottomRow) == 8) {
      pitBelow = true;
    }
    int belowRow = (bottom + 2)/12;
    // supported stays true only when the centre tile 2 pixels below the box is passable and not of
    // kind 8; checkCrateFall treats that as open space under a crate.
    if (!GameScreen.isPassable(GameScreen.tileAt(centerCol, belowRow)) || GameScreen.tileAt(centerCol, belowRow) == 8) supported = false;
    stuck = GameScreen.isOnSlope(this, posX, posY);
    sampleTiles();
    onFloor = hasFloorBelow();
  }

  /**
   * Moving down, the top goes height + 2 pixels above row's top. Example: row 5 and height 30 give
   * top 28 and bottom 58, 2 pixels above pixel 60. Moving up, the top goes to (row + 1) * 12 + 1.
   * Row -1 means the map's bottom.
   */
  public final void snapBelow(short[] box, int row, int direction) {
    short top = box[1];
    short bottom = box[3];
    int height = bottom - top;
    int newTop;
    if (direction < 0) newTop = (row + 1) * 12 + 1;
    else newTop = row == -1 ? GameScreen.mapPixelHeight - height - 2 : row * 12 - height - 2;
    setPosition(posX, posY + (newTop - top));
  }

  /**
   * Moving right, the box goes width + 1 pixels left of the column. Example: column 5 and width 20
   * give left 39 and right 59, just before pixel 60. Moving left, the left edge goes to (column +
   * 1) * 12 + 1.
   */
  public final void snapBeside(short[] box, int column, int direction) {
    short left = box[0];
    short right = box[2];
    int width = right - left;
    int newLeft;
    if (direction < 0) newLeft = (column + 1) * 12 + 1;
    else newLeft = column == -1 ? GameScreen.mapPixelWidth - width - 1 : column * 12 - width - 1;
    setPosition(posX + (newLeft - left), posY);
  }

  /**
   * Simpler mover used by crates. Upward speed is never capped, a slope forces a fixed fall speed,
   * and the optional collision pass stops motion at walls and at the ground.
   */
  public final void applyMotion(boolean collide) {
    velocityX += accelX;
    velocityY += accelY;
    // 1920 is 7.5 pixels per tick; slopeY then places the actor on the slope surface.
    if (stuck) velocityY = 1920;
    int speedX = Math.abs(velocityX);
    int speedY = Math.abs(velocityY);
    if (speedX > 2816) velocityX = (velocityX > 0 ? 2816 : -2816);
    if (speedY > 2816) velocityY = (velocityY > 0 ? 2816 : velocityY);
    setPositionFixed(posXFixed + velocityX, posYFixed + velocityY);
    if (stuck) {
      posY = GameScreen.slopeY(gravityOffset, posX, posY, velocityY);
      setPosition(posX, posY);
    }
    // A wall ahead snaps the box beside it and kills horizontal motion; ground below snaps it onto
    // the row and kills vertical motion.
    if (collide) {
      computeBounds(scratch);
      probeGround(scratch);
      if (pitAhead) {
        snapBeside(scratch, leftCol, velocityX > 0 ? 1 : -1);
        velocityX = 0;
        accelX = 0;
      }
      if (velocityY != 0 && pitBelow) {
        snapBelow(scratch, bottomRow, 1);
        velocityY = 0;
        accelY = 0;
      }
    }
  }

  // Samples the tiles around the bounds: 1-3 front, 4-6 back, 0 below, 7 above, 8 center.
  public final void sampleTiles() {
    // Pixel position is re-derived from fixed point first, because callers may have changed only
    // the fixed values.
    posX = posXFixed >> 8;
    posY = posYFixed >> 8;
    short left = bounds[0];
    short right = bounds[2];
    short bottom = bounds[3];
    short top = bounds[1];
    int middle = top + bottom >> 1;
    int centerX = posX;
    int frontX;
    int backX;
    // Types 0 and 8 face right when not mirrored, and other types face right when mirrored, so
    // front and back swap between the two groups.
    if (isFacingLeft() && !hasFlag(1) || !isFacingLeft() && hasFlag(1)) {
      frontX = right + 1;
      backX = left - 1;
    }
    else {
      frontX = left - 1;
      backX = right + 1;
    }
    tileCache[1] = GameScreen.tileAtPixel(frontX, top);
    tileCache[3] = GameScreen.tileAtPixel(frontX, bottom);
    tileCache[2] = GameScreen.tileAtPixel(frontX, middle);
    tileCache[4] = GameScreen.tileAtPixel(backX, top);
    tileCache[6] = GameScreen.tileAtPixel(backX, bottom);
    tileCache[5] = GameScreen.tileAtPixel(backX, middle);
    tileCache[0] = GameScreen.tileAtPixel(centerX, bottom + 1);
    tileCache[7] = GameScreen.tileAtPixel(centerX, top - 1);
    tileCache[8] = GameScreen.tileAtPixel(centerX, middle);
  }

  /**
   * Checks the back samples, 4 to 6, from the last sampleTiles call.
   */
  public static boolean isGroundClear() {
    return GameScreen.isPassable(tileCache[4]) && GameScreen.isPassable(tileCache[5]) && GameScreen.isPassable(tileCache[6]);
  }

  public final boolean hasFloorBelow() {
    byte below = tileCache[0];
    boolean floor = type == 18 ? GameScreen.isProjectileFloor(below) : GameScreen.isFloor(below);
    // On a slope, slope support replaces the tile test.
    if (stuck) floor = GameScreen.slopeSupports(this);
    return floor;
  }

  /**
   * Player ledge probe along the top edge. It sets ledge targets when a kind-9 tile sits ahead
   * with an unread (-1) tile 36 pixels down inside the box, and looks up to two tiles further when
   * the first test fails.
   */
  public final void scanAhead() {
    leftWallAhead = false;
    leftWallStep = false;
    rightWallStep = false;
    short top = bounds[1];
    short left = bounds[0];
    short right = bounds[2];
    int frontX;
    if (!hasFlag(1)) frontX = right + 1;
    else frontX = left - 1;
    byte frontTile = tileCache[1];
    byte lowTile = GameScreen.tileAtPixel(hasFlag(1) ? left + 1 : right - 1, top + 36);
    if (frontTile == 9 && lowTile == -1) {
      leftWallAhead = true;
      // Target aligns the top to 6 pixels into its tile row. Example: posY 80 and top 50 (50 % 12
      // = 2) give 84, and ledgeTargetYAlt gives 54.
      ledgeTargetY = posY - top % 12 + 6;
      if (GameScreen.tileAtPixel(frontX, top - 12) != -1) {
        leftWallStep = true;
        ledgeTargetYAlt = top - top % 12 + 6;
      }
    }
    if (frontTile == 9 && lowTile == 0) {
      rightWallStep = true;
      ledgeTargetY = posY - top % 12 + 6;
    }
    if (leftWallAhead) return;
    // In frame 13 with no kind-9 tile ahead at or 12 below the top, the player drops to frame 8
    // with downward acceleration.
    if (frame == 13 && GameScreen.tileAtPixel(frontX, top + 12) != 9 && frontTile != 9) {
      setFrameKeep(8, 8);
      accelY = 768;
    }
    int step = 1;
    while (step < 3) {
      int probeX;
      if (hasFlag(1)) probeX = left - step*12;
      else probeX = right + step*12;
      byte probeTile = GameScreen.tileAtPixel(probeX, top);
      byte aboveTile = GameScreen.tileAtPixel(probeX, top - 12);
      if (probeTile != 9 || lowTile != -1) {
        step++;
        continue;
      }
      leftWallAhead = true;
      ledgeTargetY = posY - top % 12 + 6;
      if (aboveTile != -1) {
        leftWallStep = true;
        ledgeTargetYAlt = top - top % 12 + 6;
        return;
      }
      break;
    }
  }

  /**
   * Looks for a kind-10 tile just above the head, then one row higher. ceilingX is the tile
   * centre: posX 100 gives 96 + 6 = 102. ceilingLeftFlag tells whether the tile 48 pixels ahead is
   * also kind 10.
   */
  public final void scanUp() {
    int top = bounds[1];
    int centerX = posX;
    int aheadX = centerX + (hasFlag(1) ? -48 : 48);
    byte aheadTile = GameScreen.tileAtPixel(aheadX, top - 1);
    hookAbove = tileCache[7] == 10;
    if (hookAbove) {
      ceilingX = centerX - centerX % 12 + 6;
      // Example: top 50 and posY 80 give 80 - (49 % 12) + 11 = 90.
      ceilingY = posY - (top - 1) % 12 + 12 - 1;
      ceilingLeftFlag = false;
      if (aheadTile == 10) ceilingLeftFlag = true;
      return;
    }
    top -= 12;
    hookAbove = GameScreen.tileAtPixel(centerX, top - 1) == 10;
    if (hookAbove) {
      ceilingX = centerX - centerX % 12 + 6;
      ceilingY = posY - (top - 1) % 12 - 1;
      ceilingLeftFlag = false;
      if (GameScreen.tileAtPixel(aheadX, top) == 10) ceilingLeftFlag = true;
    }
  }

  /**
   * Probes kind-11 tiles under the centre at 17 and 41 pixels ahead. A kind-11 tile far ahead with
   * a gap near sets ledgeJump and edgeTargetX; no kind-11 tile far ahead sets ledgeEnd.
   */
  public final void scanPlatform() {
    short top = bounds[1];
    short bottom = bounds[3];
    int centerX = posX;
    ledgeJump = false;
    ledgeEnd = false;
    ledgeLeft = GameScreen.tileAtPixel(centerX, top) == 11 && GameScreen.tileAtPixel(centerX + 12, top) != 0 && GameScreen.tileAtPixel(centerX - 12, top) != 0;
    ledgeRight = GameScreen.tileAtPixel(centerX, bottom) == 11;
    if (!ledgeLeft && !ledgeRight) return;
    int nearX = centerX + (hasFlag(1) ? -17 : 17);
    byte nearTop = GameScreen.tileAtPixel(nearX, top);
    byte nearBottom = GameScreen.tileAtPixel(nearX, bottom);
    if (ledgeLeft && nearTop != -1 || ledgeRight && nearBottom != -1) return;
    int farX = centerX + (hasFlag(1) ? -41 : 41);
    byte farTop = GameScreen.tileAtPixel(farX, top);
    byte farBottom = GameScreen.tileAtPixel(farX, bottom);
    if (ledgeLeft && farTop == 11 || ledgeRight && farBottom == 11) {
      ledgeJump = true;
      int margin = ledgeLeft ? 24 : 23;
      if (hasFlag(1)) {
        // Example: centre 100 with ledgeLeft. Mirrored gives farX 59 and 59 - 11 + 24 + 24 = 96;
        // unmirrored gives farX 141 and 141 - 9 - 12 - 24 = 96.
        edgeTargetX = farX - farX % 12 + 24 + margin;
        return;
      }
      edgeTargetX = farX - farX % 12 - 12 - margin;
      return;
    }
    if (ledgeLeft && farTop != 11 || ledgeRight && farBottom != 11) {
      ledgeEnd = true;
    }
  }

  /**
   * Detects a three-column gap bounded by kind-11 tiles at the top edge (slotLeft) or the bottom
   * edge (slotRight).
   */
  public final void scanSides() {
    slotLeft = false;
    slotRight = false;
    short top = bounds[1];
    short left = bounds[0];
    short right = bounds[2];
    short bottom = bounds[3];
    int middle = (left + right)/2;
    byte topLeft = GameScreen.tileAtPixel(left, top);
    byte topRight = GameScreen.tileAtPixel(right, top);
    byte topMiddle = GameScreen.tileAtPixel(middle, top);
    byte bottomLeft = GameScreen.tileAtPixel(left, bottom);
    byte bottomRight = GameScreen.tileAtPixel(right, bottom);
    byte bottomMiddle = GameScreen.tileAtPixel(middle, bottom);
    if (topMiddle == -1) {
      int leftX = left;
      int rightX = right;
      if (topLeft == -1) {
        leftX -= 12;
        topLeft = GameScreen.tileAtPixel(leftX, top);
      }
      if (topRight == -1) {
        rightX += 12;
        topRight = GameScreen.tileAtPixel(rightX, top);
      }
      // Example: left 25 and right 47 with both corners -1 widen to 13 and 59, columns 1 and 4, a
      // difference of 3. With kind 11 at both, slotTargetY is 36 or 48 from middle 36.
      if (rightX/12 - leftX/12 == 3 && topLeft == 11 && topRight == 11) {
        slotLeft = true;
        slotTargetY = GameScreen.tileAtPixel(middle - 12, top) == -1 ? middle - middle%12 : middle - middle%12 + 12;
      }
    }
    if (bottomMiddle == -1) {
      int leftX = left;
      int rightX = right;
      if (bottomLeft == -1) {
        leftX -= 12;
        bottomLeft = GameScreen.tileAtPixel(leftX, bottom);
      }
      if (bottomRight == -1) {
        rightX += 12;
        bottomRight = GameScreen.tileAtPixel(rightX, bottom);
      }
      if (rightX/12 - leftX/12 == 3 && bottomLeft == 11 && bottomRight == 11) {
        slotRight = true;
        slotTargetY = GameScreen.tileAtPixel(middle - 12, bottom) == -1 ? middle - middle%12 : middle - middle%12 + 12;
      }
    }
  }

  /**
   * Sets ledgeNear when a kind-11 tile lies 25 pixels ahead at the top or bottom edge.
   */
  public final void scanBlocker() {
    ledgeNear = false;
    short top = bounds[1];
    short bottom = bounds[3];
    int probeX = posX + (hasFlag(1) ? -25 : 25);
    if (GameScreen.tileAtPixel(probeX, top) == 11 || GameScreen.tileAtPixel(probeX, bottom) == 11) {
      ledgeNear = true;
    }
  }

  /**
   * Reads cache entries 5, 7 and 8, so sampleTiles must have run for this actor.
   */
  public static void updateTileFlags() {
    tileKindFive = tileCache[7] == 5;
    tileKindEight = tileCache[7] == 8;
    noTileFive = tileCache[5] != 5 && tileCache[7] != 5;
    tileKindFiveAbove = tileCache[8] == 5;
  }

  public static void updateTileScores() {
    byte below = tileCache[0];
    byte above = tileCache[7];
    // Scores and kinds come from the tiles just below and just above the box.
    tileHazard = GameScreen.isHazard(below);
    tileWater = GameScreen.isWater(below);
    tileValue = GameScreen.tileScore(below);
    tileValue += GameScreen.tileScore(above);
    tileBonus = GameScreen.isBonus(below) || GameScreen.isBonus(above);
  }

  /**
   * Per-motion sensor pass: bounds, altBox, slope, tile cache and the derived flags. Types flagged
   * 16384 keep only the boxes, and bit 8192 skips the tile part once.
   */
  public final void refreshSensors() {
    updateBounds();
    updateAltBounds();
    if (hasFlag(16384)) return;
    if (hasFlag(8192)) {
      setFlag(8192, false);
      return;
    }
    stuck = GameScreen.isOnSlope(this, posX, posY);
    sampleTiles();
    boolean flipped = hasFlag(1);
    byte top, middle, bottom;
    // Picks the three samples on the side the actor moves toward. Zero velocity uses the front
    // side.
    if (isFacingLeft()) {
      if ((flipped && velocityX <= 0) || (!flipped && velocityX >= 0)) {
        top = tileCache[1];
        middle = tileCache[2];
        bottom = tileCache[3];
      }
      else {
        top = tileCache[4];
        middle = tileCache[5];
        bottom = tileCache[6];
      }
    }
    else if ((!flipped && velocityX <= 0) || (flipped && velocityX >= 0)) {
      top = tileCache[1];
      middle = tileCache[2];
      bottom = tileCache[3];
    }
    else {
      top = tileCache[4];
      middle = tileCache[5];
      bottom = tileCache[6];
    }
    // Type 20 pickups test only the top sample, so they pass under low overhangs.
    if (type == 20) floorAhead = GameScreen.isPassable(top);
    else floorAhead = GameScreen.isPassable(top) && GameScreen.isPassable(middle) && GameScreen.isPassable(bottom);
    byte below = tileCache[0];
    onFloor = type == 18 ? GameScreen.isProjectileFloor(below) : GameScreen.isFloor(below);
    if (stuck && !onFloor) onFloor = GameScreen.slopeSupports(this);
    nearWall = GameScreen.isPassable(tileCache[7]);
    // Only the player runs the extra climb, ledge and tile-score scans.
    if (this == player) {
      player.scanClimb();
      scanAhead();
      updateTileFlags();
      tileKindSevenAhead = tileCache[1] == 7;
      headroomClear = GameScreen.isPassable(GameScreen.tileAtPixel(posX, bounds[1] - 12));
      updateTileScores();
    }
  }

  /**
   * Main mover. It integrates velocity, refreshes sensors, pushes the box back out of walls, floor
   * or ceiling on the axis of motion, resolves embedding when still, and places the actor on
   * slopes.
   */
  public void applyVelocity() {
    velocityX += accelX;
    velocityY += accelY;
    int speedX = Math.abs(velocityX);
    int speedY = Math.abs(velocityY);
    if (speedX > 2816) velocityX = (velocityX > 0 ? 2816 : -2816);
    if (speedY > 2816) {
      // These player frames and types 40 and 18 keep any upward speed and cap only falling speed.
      if ((this == player && (frame == 104 || frame == 103 || frame == 133)) || type == 40 || type == 18) velocityY = (velocityY > 0 ? 2816 : velocityY);
      else velocityY = (velocityY > 0 ? 2816 : -2816);
    }
    setPositionFixed(posXFixed + velocityX, posYFixed + velocityY);
    refreshSensors();
    if (velocityX > 0) {
      // Non-player actors are also blocked when their back samples are not clear.
      if ((!floorAhead || (this != player && !isGroundClear())) && (lastTarget != this || !onFloor)) {
        int edge = bounds[2] + 1;
        if (edge > GameScreen.layerWidths[2]) posX = GameScreen.layerWidths[2] - (bounds[2] - posX);
        else {
          // Example moving right: right edge 29 gives edge 30 and overlap 30 % 12 - 1 = 5, so posX
          // moves back 5.
          int overlap = edge % 12 - 1;
          posX -= overlap;
        }
      }
    }
    else if (velocityX < 0 && (!floorAhead || (this != player && !isGroundClear())) && (lastTarget != this || !onFloor)) {
      int edge = bounds[0] - 1;
      // This puts the box's left edge on 0; it does not clamp posX to 0.
      if (edge < 0) posX = posX - bounds[0];
      else {
        // Example moving left: left edge 13 gives edge 12 and overlap 11, so the left edge moves
        // to 24.
        int overlap = 11 - edge % 12;
        posX += overlap;
      }
    }
    if (velocityY > 0) {
      // Example falling: bottom 40 gives 41 % 12 = 5, so the bottom is raised to 35, the last
      // pixel of row 2. Hazards and slopes skip this.
      if (onFloor && !tileHazard && !stuck) {
        int edge = bounds[3] + 1;
        if (edge > GameScreen.layerHeights[2]) posY = GameScreen.layerHeights[2] - (bounds[3] - posY);
        else posY -= edge % 12;
      }
    }
    else if (velocityY < 0) {
      // A blocked tile above on the way up pushes the top to the next row boundary: top 30 moves
      // down 6 to 36.
      if (!nearWall) {
        short top = bounds[1];
        if (top < 0) posY = posY - bounds[1];
        else posY += 12 - top % 12;
      }
      else if (onFloor) {
        int edge = bounds[3] + 1;
        if (edge > GameScreen.layerHeights[2]) posY = GameScreen.layerHeights[2] - (bounds[3] - posY);
        else posY -= edge % 12;
      }
    }
    // When still, the actor is lifted out of floor tiles by up to 20 pixels; deeper overlap is
    // treated as embedded.
    boolean embedded = false;
    if (velocityY == 0 && velocityX == 0) {
      int depth = pushOutY(posX, posX, bounds[3], 2);
      if (depth <= 20) posY -= depth;
      else embedded = true;
    }
    if (velocityY != 0 || embedded) {
      updateBounds();
      // A zero-sized box (no box for the frame) skips the sideways push-out.
      if (bounds[1] != posY || bounds[3] != posY || bounds[0] != posX || bounds[2] != posX) {
        int pushLeft = pushOutX(bounds[1], bounds[3], bounds[0], 1);
        int pushRight = pushOutX(bounds[1], bounds[3], bounds[2], 0);
        int push;
        if (pushLeft == 0) push = pushRight;
        else if (pushRight == 0) push = pushLeft;
        else push = Math.abs(pushLeft) < Math.abs(pushRight) ? pushLeft : pushRight;
        // The smaller non-zero push wins; pushes over 48 pixels are dropped.
        if (Math.abs(push) <= 48) posX += push;
      }
    }
    if (stuck) posY = GameScreen.slopeY(gravityOffset, posX, posY, velocityY);
    setPosition(posX, posY);
  }

  /**
   * Boxes are [left, top, right, bottom] with inclusive edges, so boxes sharing an edge pixel
   * overlap.
   */
  public static final boolean boxesOverlap(short[] first, short[] second) {
    if (first[2] < second[0]) return false;
    if (first[0] > second[2]) return false;
    if (first[3] < second[1]) return false;
    if (first[1] > second[3]) return false;
    return true;
  }

  public static boolean boxContainsPoint(short[] box, int x, int y) {
    if (box[0] <= x && box[2] >= x && box[1] <= y && box[3] >= y) return true;
    return false;
  }

  // 1 when first touches second from the left, 2 from the right, else -1.
  public static int sideOfBox(short[] first, short[] second) {
    if (first[3] < second[1]) return -1;
    if (first[1] > second[3]) return -1;
    if (first[2] == second[0] - 1) return 1;
    if (second[2] == first[0] - 1) return 2;
    return -1;
  }

  /**
   * Slides the actor horizontally to the nearest column containing the wanted tile kind, then
   * refreshes sensors. No movement happens when none is found.
   */
  public final void nudge(boolean forward, int tileKind, int mode) {
    updateBounds();
    int probeX = 0;
    switch (mode) {
      case 0: probeX = !forward ? (int)bounds[0] : (int)bounds[2]; break;
      case 1: probeX = posXFixed >> 8; break;
      default: break;
    }
    int shift = scanForTile(bounds[1], bounds[3], probeX, forward, tileKind, mode);
    posXFixed += shift << 8;
    setPositionFixed(posXFixed, posYFixed);
    refreshSensors();
  }

  // Positions are kept both in pixels and in 8.8 fixed point.
  public final void setPosition(int x, int y) {
    posX = x;
    posY = y;
    posXFixed = posX << 8;
    posYFixed = posY << 8;
  }

  public final void setPositionFixed(int x, int y) {
    posXFixed = x;
    posYFixed = y;
    posX = posXFixed >> 8;
    posY = posYFixed >> 8;
  }

  /**
   * Tile kind 65 looks for tile 9 and kind 66 for tile 5. Mode 0 steps to tile edges: x 30 goes to
   * 36 forward or 23 back. Mode 1 steps to tile centres: x 30 goes to 42 or 18. At most 10 extra
   * columns are tried, and the result is 0 when nothing is found.
   */
  public static int scanForTile(int top, int bottom, int startX, boolean forward, int tileKind, int mode) {
    int y = top;
    int x = startX;
    boolean done = false;
    int shift = 0;
    int attempts = 0;
    boolean found = false;
    while (!done) {
      for (; y <= bottom; y += 12) {
        byte tile = GameScreen.tileAtPixel(x, y);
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
        if (found) break;
      }
      if (!found && attempts < 10) {
        switch (mode) {
          case 0:
            shift = forward ? 12-x%12 : -(x%12 + 1);
            break;
          case 1:
            shift = forward ? 6-x%12+12 : 6-x%12-12;
            break;
          default:
            break;
        }
        x += shift;
        y = top;
      }
      else done = true;
      attempts++;
    }
    if (found) return x-startX;
    return 0;
  }

  /**
   * Side 1 steps right to the next tile start (x 30 to 36); side 0 steps left to the previous
   * tile's last pixel (x 30 to 23). It stops at a fully passable column or after 5 steps, and
   * returns the total shift, even when it stopped blocked.
   */
  public static int pushOutX(int top, int bottom, int startX, int side) {
    boolean rightSide = side == 1;
    int y = top;
    int x = startX;
    boolean done = false;
    int shift = 0;
    int attempts = 0;
    while (!done) {
      while (y <= bottom) {
        if (GameScreen.isPassable(GameScreen.tileAtPixel(x, y))) {
          y += 12;
          continue;
        }
        if (!rightSide) shift = x%12+1;
        else shift = 12-x%12;
        break;
      }
      if (shift != 0 && attempts < 5) x += !rightSide ? -shift : shift;
      else done = true;
      shift = 0;
      attempts++;
    }
    return x - startX;
  }

  /**
   * Puts the top one pixel below a row boundary, e.g. top 50 moves up 1 to 49; it runs only when
   * the tile above is passable.
   */
  public final void snapToRow() {
    if (!nearWall) return;
    int offset = (bounds[1] - 1)%12;
    setPosition(posX, posY - offset);
  }

  /**
   * Mode 2 climbs out of floor tiles (y 40 steps up 5 to 35); other modes step down past
   * impassable tiles. It gives up after 5 steps and returns the total distance moved.
   */
  public static int pushOutY(int left, int right, int startY, int mode) {
    int total = 0;
    boolean upward = mode == 2;
    int y = startY;
    int x = left;
    boolean done = false;
    int shift = 0;
    int attempts = 0;
    while (!done) {
      while (x <= right) {
        byte tile = GameScreen.tileAtPixel(x, y);
        boolean clear;
        if (upward) clear = !GameScreen.isFloor(tile);
        else clear = GameScreen.isPassable(tile);
        if (clear) {
          x += 12;
          continue;
        }
        if (upward) shift = y%12+1;
        else shift = 12-y%12;
        break;
      }
      if (shift != 0 && attempts < 5) y += upward ? -shift : shift;
      else done = true;
      total += shift;
      shift = 0;
      attempts++;
    }
    return total;
  }

  /**
   * True only for types 0 and 8; it decides the front-side convention in sampleTiles and
   * refreshSensors.
   */
  public final boolean isFacingLeft() {
    if (type != 0 && type != 8) return false;
    return true;
  }

  /**
   * Type 13 moves its carried actor toward this actor's position by at most velocity per axis each
   * tick, running the carried actor's update. It frees itself on arrival, or early when bit 1024
   * is set and the carried hit box meets the player.
   */
  public final void followParent() {
    clearStaleAttach();
    if (attachIndex == -1) {
      setFlag(4096, true);
      state = 4;
      setFlag(64, false);
      return;
    }
    Actor carried = actors[attachIndex];
    int dx = posXFixed - trackX;
    int dy = posYFixed - trackY;
    carried.setFlag(1024, true);
    carried.state = 2;
    carried.setFlag(1, hasFlag(1));
    boolean arrived = dx == 0 && dy == 0;
    if (hasFlag(1024) && boxesOverlap(carried.hitBox, player.bounds)) arrived = true;
    if (!arrived) {
      int stepX = dx > 0 ? velocityX : -velocityX;
      int stepY = dy > 0 ? velocityY : -velocityY;
      // The last step is clamped so the carried actor lands exactly on target.
      if (Math.abs(dx) < Math.abs(stepX)) stepX = dx;
      if (Math.abs(dy) < Math.abs(stepY)) stepY = dy;
      trackX += stepX;
      trackY += stepY;
      carried.setPositionFixed(trackX, trackY);
      carried.updateState();
      return;
    }
    setFlag(4096, true);
    state = 4;
    setFlag(64, false);
    carried.setFlag(1024, false);
  }

  /**
   * Velocity per axis is the offset divided by params[4] ticks, as a magnitude. Example: offset 24
   * over 12 ticks gives 6144 / 12 = 512, which is 2 pixels per tick. This actor sits at carried
   * position + offset and the track starts on the carried actor.
   */
  public final void attachTo() {
    attachIndex = params[0];
    if (attachIndex == -1) return;
    Actor carried = actors[attachIndex];
    short duration;
    if ((duration = params[4]) <= 0) duration = 1;
    velocityX = (params[2] << 8) / duration;
    velocityY = (params[3] << 8) / duration;
    velocityX = Math.abs(velocityX);
    velocityY = Math.abs(velocityY);
    posXFixed = carried.posX + params[2] << 8;
    posYFixed = carried.posY + params[3] << 8;
    setFlag(1, params[5] == 1);
    setFlag(1024, params[6] == 1);
    trackX = carried.posX << 8;
    trackY = carried.posY << 8;
  }

  /**
   * Only the first call in state 1 sets the carried actor's animation; it always succeeds.
   */
  public final boolean handleCarry() {
    if (state == 1) {
      clearStaleAttach();
      setFlag(64, true);
      if (attachIndex == -1) return true;
      Actor carried = actors[attachIndex];
      short animation = params[1];
      carried.setFrameKeep(animation, animation);
    }
    return true;
  }

  /**
   * Re-arms the carry from the carried actor's current position, marks the carried actor held, and
   * recomputes the target via attachTo.
   */
  public final void releaseCarried() {
    clearStaleAttach();
    setFlag(64, true);
    setFlag(2, false);
    if (attachIndex == -1) return;
    Actor carried = actors[attachIndex];
    short animation = params[1];
    carried.setFrameKeep(animation, animation);
    trackX = carried.posX << 8;
    trackY = carried.posY << 8;
    setFlag(4096, false);
    state = 2;
    carried.setFlag(1024, true);
    attachTo();
  }

  private void clearStaleAttach() {
    if (attachIndex == -1) return;
    Actor carried = actors[attachIndex];
    // A carried actor freed while this is on frame 1 is forgotten.
    if (frame == 1 && carried.state == 4) attachIndex = -1;
  }

  /**
   * Bit 256 means no prerequisite actors: the marker follows this actor while the player overlaps
   * it and is cleared when the player leaves. Otherwise it waits until all up to three listed
   * actors are done, then finishes.
   */
  public final void updateTrigger() {
    if (hasFlag(256)) {
      if (!player.overlapsBox(hitBox, true)) {
        state = 3;
        setFlag(64, false);
        GameScreen.setMarker(-1, -1, frame);
        return;
      }
      if (player.frame != 152 && player.frame != 153 && player.frame != 154 && player.frame != 155) {
        GameScreen.setMarker(posXFixed >> 8, posYFixed >> 8, frame);
        setFlag(4096, false);
      }
      return;
    }
    short first = params[0];
    short second = params[1];
    short third = params[2];
    boolean firstDone = first == -1 ? true : actors[first].hasFlag(4096);
    boolean secondDone = second == -1 ? true : actors[second].hasFlag(4096);
    boolean thirdDone = third == -1 ? true : actors[third].hasFlag(4096);
    if (firstDone && secondDone && thirdDone) {
      setFlag(4096, true);
      state = 4;
      setFlag(64, false);
      GameScreen.setMarker(-1, -1, frame);
      // phase -1 means the marker was just cleared, so a finished trigger clears it only once.
      if (phase != -1) {
        phase = -1;
        return;
      }
    }
    else if (phase == -1) {
      GameScreen.setMarker(posX, posY, frame);
      phase = 1;
    }
  }

  /**
   * Called at reset: bit 256 marks a trigger with no prerequisite actors.
   */
  public final void updateTriggerFlags() {
    short first = params[0];
    short second = params[1];
    short third = params[2];
    setFlag(256, first == -1 && second == -1 && third == -1);
  }

  /**
   * Entry action: succeeds only while the player overlaps the hit box.
   */
  public final boolean prepareTrigger() {
    phase = -1;
    if (!player.overlapsBox(hitBox, true)) return false;
    return true;
  }

  public final void releaseTrigger() {
    if (state == 2) {
      if (hasFlag(256)) setFlag(4096, true);
      GameScreen.setMarker(-1, -1, frame);
      state = 3;
      if (phase != -1) phase = -1;
    }
  }

  /**
   * Type 4 tracks its target 45 pixels above it, and when params[4] is 1 it stops once the player
   * leaves its box. params[2] chooses looping.
   */
  public final void updateFollowTarget() {
    if (state == 2) {
      advanceFrame(params[2] == 1);
      if (type == 4 && targetIndex != -1) {
        posX = actors[targetIndex].posX;
        posY = actors[targetIndex].posY - 45;
      }
      if (type == 4 && params[4] == 1) {
        updateHitBox();
        if (!player.overlapsBox(hitBox, true)) state = 3;
      }
    }
  }

  /**
   * A full reset starts the actor on animation params[0].
   */
  public final void maybeRestart(boolean keepState) {
    if (!keepState) {
      short animation = params[0];
      setFrameKeep(animation, animation);
    }
  }

  public final boolean checkFollow() {
    if (type == 4) {
      if (params[4] == 1) {
        updateHitBox();
        if (!player.overlapsBox(hitBox, true)) return false;
      }
      targetIndex = params[3];
    }
    return true;
  }

  public final void clearTarget() {
    state = 3;
    targetIndex = -1;
  }

  /**
   * Each activation toggles between animations params[0] and params[1].
   */
  public final void advanceTo() {
    short animation = params[0];
    if (frame == params[0]) animation = params[1];
    setFrameKeep(animation, animation);
  }

  /**
   * Type 14 behaviour by frame: contact frames fire tryUseItem, and frames 2 and 3 shake the
   * screen 4 pixels, alternating each tick.
   */
  public final void tryStrike() {
    switch (frame) {
      case 1:
        if (player.overlapsBox(hitBox, true)) {
          tryUseItem();
          return;
        }
        break;
      case 2:
        if (GameScreen.frameCounter % 2 > 0) {
          Player.screenShakeOffset = 4;
          return;
        }
        Player.screenShakeOffset = -4;
        return;
      case 3:
        if (GameScreen.frameCounter % 2 > 0) {
          Player.screenShakeBase = 4;
          return;
        }
        Player.screenShakeBase = -4;
        break;
      case 4:
        if (((Actor) player).pathIndex == -1 && player.overlapsBox(hitBox, false)) {
          tryUseItem();
          return;
        }
        break;
      case 5:
      case 6:
        if (player.overlapsBox(hitBox, false)) {
          tryUseItem();
          return;
        }
        break;
      default:
        break;
    }
  }

  /**
   * Entry action succeeds only for frames 1 to 6.
   */
  public final boolean setFlagsByFrame() {
    boolean known = true;
    switch (frame) {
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

  public final void onPlayerHit() {
    switch (frame) {
      case 1:
        return;
      case 2:
        Player.updateQuake();
        return;
      case 3:
        Player.updateQuake();
        break;
      case 4:
        return;
      case 5:
      case 6:
        return;
      default:
        break;
    }
  }

  /**
   * Ignored once gameState is 5 or the player is dead or dying. Frame 1 collects, frame 2 reveals,
   * frame 4 ends the level into state 7, frame 5 sets state 5, and frame 6 frees the companion
   * chain.
   */
  public final void tryUseItem() {
    if (GameScreen.gameState != 5 && (player == null || player.health > 0) && (player == null || !player.isDying())) {
      switch (frame) {
        case 1:
          GameScreen.eventDelay = 10;
          setFlag(4096, true);
          state = 4;
          setFlag(64, false);
          GameScreen.collectItem(index);
          return;
        case 2:
          setFlag(2, false);
          break;
        case 4:
          GameScreen.endLevel();
          GameScreen.gameState = 7;
          GameScreen.stateTimer = 0;
          GameScreen.changeState();
          setFlag(4096, true);
          state = 4;
          setFlag(64, false);
          return;
        case 5:
          GameScreen.gameState = 5;
          GameScreen.changeState();
          setFlag(4096, true);
          state = 4;
          setFlag(64, false);
          return;
        case 6:
          releaseChain();
          setFlag(4096, true);
          state = 4;
          setFlag(64, false);
          return;
        default:
          break;
      }
    }
  }

  /**
   * Frees every actor linked after the player, reading linkNext of each freed actor to move on.
   */
  public static void releaseChain() {
    for (int i = ((Actor) player).linkNext; i != -1; i = actors[i].linkNext) {
      actors[i].health = 0;
      player.unlinkChild(actors[i].index);
      actors[i].state = 4;
      actors[i].setFlag(64, false);
    }
  }

  /**
   * Type 10 respawns its target at the recorded position each time the target is idle or free,
   * repeatCount times, then finishes once the target is freed.
   */
  public final void updateCarry() {
    if (repeatCount > 0) {
      if (targetActor.state == 4 || targetActor.state == 3 || targetActor.state == 1) {
        targetActor.spawnAt(lockX, lockY);
        targetActor.updateState();
        repeatCount--;
        return;
      }
    }
    else if (targetActor.state == 4) {
      setFlag(4096, true);
      setFlag(64, false);
      state = 4;
    }
  }

  public final void setCarryTarget() {
    targetActor = null;
    repeatCount = params[0];
    short targetId = params[1];
    targetActor = actors[targetId];
    lockX = targetActor.posX;
    lockY = targetActor.posY;
  }

  /**
   * Fires up to three target actors once both prerequisites are done, the player overlaps the hit
   * box and, on frame 1, the key mask for the facing direction is held.
   */
  public final void checkCombo() {
    short first = params[0];
    short second = params[1];
    boolean firstDone = first == -1 ? true : actors[first].hasFlag(4096);
    boolean secondDone = second == -1 ? true : actors[second].hasFlag(4096);
    boolean keyDown = true;
    if (frame == 1 && !GameScreen.isKeyPressed(hasFlag(1) ? 262672 : 193)) keyDown = false;
    if (firstDone && secondDone && keyDown) {
      updateHitBox();
      if (boxesOverlap(player.bounds, hitBox)) {
        int[] targets = {params[2], params[3], params[4]};
        for (int i = 0; i < 3; i++) {
          if (targets[i] != -1) actors[targets[i]].trigger();
        }
        setFlag(4096, true);
        state = 4;
        setFlag(64, false);
      }
    }
  }

  /**
   * Types 7 and 16 take damage, change animation, drop loot, strike with altBox on frame 13, and
   * keep their footprint stamped in the collision layer.
   */
  public final void updateMain() {
    if (state != 2) return;
    if (hasFlag(1024)) return;
    boolean damageable = params[0] == 1;
    boolean blocksGrid = params[5] == 1;
    boolean hit = false;
    boolean hurtByPlayer = hasTypeFlag(type, 2);
    boolean hurtByActors = hasTypeFlag(type, 4);
    boolean loop = false;
    if (type == 7) loop = params[6] == 1;
    if (damageable && isAlive()) {
      updateBounds();
      int amount = 0;
      // Frames 17, 18, 4 and 5 take a fixed 10 from touching the player's hit box; frame 25 also
      // takes 10 from the player landing on it in frame 8 while not drawn.
      if (frame != 17 && frame != 18 && frame != 4 && frame != 5) {
        if ((amount = player.getDamageFor(this)) == 0) amount = getPendingDamage();
        if (amount == 0 && frame == 25 && player.velocityY > 0 && player.frame == 8 && !hasFlag(8) && boxesOverlap(player.bounds, bounds)) amount = 10;
      }
      else {
        player.updateHitBox();
        if (boxesOverlap(player.hitBox, bounds)) amount = 10;
      }
      if (hurtByPlayer && amount > 0) {
        hit = true;
        health -= amount;
      }
      if (hurtByActors) {
        for (int i = 0; i < activeListCount; i++) {
          Actor other = activeList[i];
          if (canInteractWith(other)) {
            hit = true;
            health -= other.damage;
          }
        }
      }
      // A hit switches to params[1] while alive or to the death animation params[2]; death
      // animations 8 and 26 move the actor to draw over the player.
      if (hit && frame != params[2]) {
        short next;
        if (isAlive()) next = params[1];
        else {
          if ((next = params[2]) == 8 || next == 26) zOrder = player.zOrder - 1;
          setFlag(4096, true);
          short dropId;
          if ((dropId = params[4]) != -1) {
            Actor drop;
            if ((drop = actors[dropId]).type == 20 && drop.frame == 6) {
              // A coin-type drop on frame 6 becomes a burst whose size is the x distance to the
              // drop actor modulo 10; 37 pixels apart gives 7 coins.
              int count = Math.abs(posX - drop.posX) % 10;
              for (int i = 0; i < count; i++) spawnCoin(i, 0, 0);
            }
            else {
              drop.posX = posX;
              drop.posY = posY;
              drop.trigger();
            }
          }
        }
        if (next != frame) setFrameKeep(next, next);
      }
    }
    // With death animation 19, health refills to params[3] whenever the player is not overlapping.
    if (params[2] == 19 && !boxesOverlap(bounds, player.bounds)) {
      health = params[3];
      if (frame == 19) setFrameKeep(20, 20);
      else setFrameKeep(17, 17);
    }
    if (frame == 13) {
      updateAltBounds();
      if (hasFlag(65536)) {
        if (hurtByPlayer && player.canInteractWith(this)) {
          boolean fromLeft = posXFixed - player.posXFixed < 0;
          player.addDamage(damage, fromLeft);
        }
        if (hurtByActors) {
          for (int i = 0; i < activeListCount; i++) {
            Actor other = activeList[i];
            if (boxesOverlap(altBox, other.bounds)) {
              boolean fromLeft = posX - other.posX < 0;
              other.addDamage(damage, fromLeft);
            }
          }
        }
      }
    }
    switch (frame) {
      case 16:
        updateHitBox();
        if (boxesOverlap(((Actor) player).altBox, hitBox)) {
          setFlag(8, true);
          advanceFrame(loop);
          break;
        }
        if (hasFlag(16)) {
          setFlag(8, false);
          break;
        }
        advanceFrame(false);
        break;
      case 19:
        advanceFrame(false);
        break;
      case 20:
        if (hasFlag(16)) {
          setFrameKeep(17, 17);
          break;
        }
        advanceFrame(false);
        break;
      default:
        advanceFrame(loop);
        break;
    }
    // When the animation changed, the old footprint is restored and the new one stamped. Type 7 in
    // its death animation stays unstamped.
    if (blocksGrid && prevFrame != frame) {
      refreshTileGrid(true);
      updateBounds();
      if (frame != params[2] || 16 == type) refreshTileGrid(false);
    }
    prevFrame = frame;
  }

  /**
   * Sets starting health from params[3] and stamps the footprint unless already in the death
   * animation.
   */
  public final void onSpawnAnim() {
    health = params[3];
    boolean blocksGrid = params[5] == 1;
    if (blocksGrid && frame != params[2]) {
      refreshTileGrid(true);
      updateBounds();
      refreshTileGrid(false);
    }
  }

  public final void onDamageFrame() {
    health = 0;
    short animation = params[2];
    setFlag(4096, true);
    setFrameKeep(animation, animation);
  }

  public final void markInactive() {
    state = 3;
  }

  // Writes the actor's footprint into the collision layer, or restores the saved tile.
  public final void updateTileGrid(boolean restore, boolean markEdges) {
    // Example: box x 24..59, y 30..70 covers columns 2 to 4 and rows 3 and 4. The row holding the
    // top is skipped, and the bottom row is exclusive.
    int firstCol = bounds[0]/12;
    int endCol = bounds[2]/12 + 1;
    int firstRow = bounds[1]/12 + 1;
    int endRow = bounds[3]/12;
    byte fill = restore ? tileFill : (byte)0;
    int row = firstRow;
    int rowStart = firstRow * GameScreen.layerColumns[2];
    byte[] layer = GameScreen.layerTiles[2];
    if (firstRow < endRow && firstCol < endCol) {
      int midRow = (firstRow+endRow)/2;
      // Only stamping saves the centre tile, so a restore writes back the value seen at the last
      // stamp.
      if (!restore) tileFill = layer[midRow * GameScreen.layerColumns[2] + (firstCol+endCol)/2];
    }
    for (; row < endRow; row++) {
      for (int col = firstCol; col < endCol; col++) {
        if (markEdges && !restore && row == firstRow && (col == firstCol || col == endCol-1)) layer[rowStart+col] = 9;
        else layer[rowStart+col] = fill;
      }
      rowStart += GameScreen.layerColumns[2];
    }
  }

  public final void refreshTileGrid(boolean restore) {
    updateTileGrid(restore, false);
  }

  /**
   * Orders the pair left to right by fixed x before linking; linking happens when the partner is
   * not already in state 2.
   */
  public final boolean linkWith() {
    Actor partner;
    if ((partner = actors[params[0]]).state != 2) {
      int partnerX = partner.posXFixed;
      boolean linked = params[1] == 1 || partner.params[1] == 1;
      if (posXFixed > partnerX) GameScreen.linkPair(partner, this, linked);
      else GameScreen.linkPair(this, partner, linked);
    }
    return true;
  }

  public final void onRelease() {
    Actor partner;
    if ((partner = actors[params[0]]).state == 3 || partner.state == 1) GameScreen.unlinkPair(this);
    state = 3;
  }

  /**
   * Type 8 mount: the idle frame lets the player mount, the ride frame drives it and carries the
   * player 18 pixels above, and the break frame kills a player in frames 2 or 41 it overlaps
   * before freeing itself.
   */
  public final void updateCombat() {
    short idleAnim = params[3];
    short rideAnim = params[4];
    short waitAnim = params[1];
    short breakAnim = params[2];
    advanceFrame(true);
    if (hasFlag(1024)) return;
    if (frame == idleAnim) {
      if (player.overlapsBox(hitBox, false)) {
        boolean option = params[0] == 1;
        if (player.tryMount(this, option)) {
          setFrameKeep(rideAnim, rideAnim);
          player.setPosition(posX, posY - 18);
        }
        velocityX = 768;
        return;
      }
    }
    else if (frame == rideAnim) {
      updateBody();
      if (player.hasFlag(1024)) {
        player.setPosition(posX, posY - 18);
        player.ride();
      }
      if (!floorAhead) {
        setFrameKeep(breakAnim, breakAnim);
        player.setMount(this, false);
        return;
      }
    }
    else {
      if (frame == waitAnim) return;
      if (frame == breakAnim) {
        updateBounds();
        if (hasFlag(32768) && (player.frame == 2 || player.frame == 41) && boxesOverlap(bounds, player.bounds)) {
          player.addDamage(player.health, false);
          player.health = 0;
        }
        if (hasFlag(16)) {
          setFlag(4096, true);
          state = 4;
          setFlag(64, false);
        }
      }
    }
  }

  public final void onSpawnBoost() {
    short animation = params[3];
    setFrameKeep(animation, animation);
    damage = 800;
  }

  public final void mountPlayer() {
    player.setMount(this, true);
  }

  /**
   * On the ground it accelerates forward at 50 per tick; in the air it falls, with speed capped by
   * applyVelocity.
   */
  public final void updateBody() {
    short rideAnim = params[4];
    if (frame != rideAnim) return;
    refreshSensors();
    if (onFloor) {
      accelX = 50;
      if (!stuck) {
        velocityY = 0;
        accelY = 0;
      }
    }
    else accelY = 3968;
    applyVelocity();
  }

  /**
   * Type 15 switch: holding the key while overlapping starts it, pulling fills progress by
   * params[0] toward params[1], other frames drain by params[2], and a full meter fires the
   * targets.
   */
  public final void updateHoldSwitch() {
    short fillRate = params[0];
    short drainRate = params[2];
    short holdAnim = params[5];
    short idleAnim = params[4];
    short pullAnim = params[6];
    updateBounds();
    if (!hasFlag(4096) && frame == idleAnim) {
      if (player.overlapsBox(bounds, true) && GameScreen.isKeyPressed(262656) && player.canOperate(this, idleAnim)) {
        setFrameKeep(holdAnim, holdAnim);
      }
      addProgress(drainRate, params[1]);
    }
    else if (frame == holdAnim) {
      if (GameScreen.isKeyPressed(262656)) setFrameKeep(pullAnim, holdAnim);
      addProgress(drainRate, params[1]);
    }
    else if (frame == pullAnim) {
      if (!player.isHoldingAction()) setFrameKeep(holdAnim, holdAnim);
      if (addProgress(fillRate, params[1])) {
        fireTargets();
        setFrameKeep(idleAnim, idleAnim);
        player.finishOperate(pullAnim);
      }
    }
    // If the player stops operating, the switch drops back to idle.
    if (!player.isOperating() && frame != idleAnim) setFrameKeep(idleAnim, idleAnim);
    advanceFrame(true);
  }

  public final void initHoldSwitch() {
    progress = 0;
    frame = params[4];
    setFlag(512, true);
  }

  public final void fireTargets() {
    short first = params[7];
    short second = params[8];
    short third = params[9];
    if (first != -1) actors[first].trigger();
    if (second != -1) actors[second].trigger();
    if (third != -1) actors[third].trigger();
    setFlag(4096, true);
    setFlag(64, false);
  }

  /**
   * Clamps progress to 0..max and reports reaching max. Example: 55 + 10 with max 60 gives 60 and
   * true.
   */
  public final boolean addProgress(int amount, int max) {
    boolean full = false;
    progress += amount;
    if (progress <= 0) progress = 0;
    if (progress >= max) {
      progress = max;
      full = true;
    }
    return full;
  }

  public final void drawHoldBar(Graphics graphics, int cameraX, int cameraY) {
    short idleAnim = params[4];
    if (frame == idleAnim) return;
    short max = params[1];
    int percent = progress * 100 / max;
    int x = posX - cameraX;
    int y = posY - cameraY;
    x -= 7;
    y -= 25;
    drawBar(graphics, x, y, percent, 16711680);
  }

  /**
   * Type 17 companion: it joins the player's chain on touch, follows or runs to keep formation,
   * fights while activeList is non-empty, and leaves the chain after its gone animation.
   */
  public final void updateCompanion() {
    advanceFrame(true);
    short idleAnim = params[0];
    short followAnim = params[1];
    short runAnim = params[2];
    short fightAnim = params[3];
    short hurtAnim = params[4];
    short dieAnim = params[5];
    short goneAnim = params[6];
    boolean enemiesNear = activeListCount != 0;
    boolean leftSide = params[7] == 1;
    if (enemiesNear && frame != hurtAnim && frame != goneAnim && frame != dieAnim) {
      if (frame != fightAnim) setFrameKeep(fightAnim, fightAnim);
      int received = 0;
      for (int i = 0; i < activeListCount; i++) {
        Actor other = activeList[i];
        if (canInteractWith(other)) {
          // Only the first overlapping opponent's damage counts each tick, plus any pending
          // damage.
          received = other.damage;
          break;
        }
      }
      int total;
      if ((total = received + getPendingDamage()) > 0) {
        health -= total;
        if (isAlive()) setFrameKeep(hurtAnim, hurtAnim);
        else setFrameKeep(dieAnim, dieAnim);
      }
    }
    clearPendingDamage();
    if (frame == idleAnim) {
      if (boxesOverlap(player.bounds, bounds)) {
        setFrameKeep(followAnim, followAnim);
        player.linkChild(index);
      }
    }
    else if (frame == followAnim) {
      if (isOutOfFormation()) setFrameKeep(runAnim, runAnim);
    }
    else if (frame == runAnim) {
      setFlag(1, !leftSide);
      if (!isOutOfFormation()) setFrameKeep(followAnim, followAnim);
    }
    else if (frame == fightAnim) {
      if (!enemiesNear) setFrameKeep(followAnim, followAnim);
    }
    else if (frame == hurtAnim) {
      if (hasFlag(16)) setFrameKeep(fightAnim, fightAnim);
    }
    else if (frame == dieAnim) {
      if (hasFlag(16)) setFrameKeep(goneAnim, goneAnim);
    }
    else if (frame == goneAnim && hasFlag(16)) {
      player.unlinkChild(index);
      setFlag(4096, true);
      state = 4;
      setFlag(64, false);
    }
    updateCompanionMove();
  }

  public final void initCompanion() {
    health = params[8];
    frame = params[0];
    setFlag(512, true);
  }

  /**
   * Depth follows posY. Example: posY 250 and zOrder 40 give 50 * 40 / 45 - 40 = 4, so zOrder
   * becomes 36. The result is clamped to 70 at most and raised to 28 when 29 or less.
   */
  public final void randomizeDepth() {
    int depth = posY % 100;
    int shift = depth * zOrder / (zOrder + 5) - zOrder;
    zOrder -= shift;
    if (zOrder > 70) {
      zOrder = 70;
      return;
    }
    if (zOrder <= 29) zOrder = 28;
  }

  /**
   * Moves at 7 pixels per tick only in the run frame and while the way ahead is passable.
   */
  public final void updateCompanionMove() {
    short runAnim = params[2];
    refreshSensors();
    if (frame == runAnim) {
      if (floorAhead) velocityX = hasFlag(1) ? -1792 : 1792;
      else velocityX = 0;
    }
    else velocityX = 0;
    velocityY = 0;
    accelY = 0;
    accelX = 0;
    applyVelocity();
  }

  /**
   * Slot distance grows with chain position. Example: depth 2 gives offset -49, so a left-side
   * companion is out when more than 49 pixels left of the player, and a right-side one when more
   * than 49 pixels right.
   */
  public final boolean isOutOfFormation() {
    int depth = chainDepth(player.index);
    boolean leftSide = params[7] == 1;
    int offset = -32 * depth + 15;
    int slotX = player.posX + offset;
    if (leftSide) {
      if (slotX - posX > 0) return true;
      return false;
    }
    if (player.posX + -offset - posX < 0) return true;
    return false;
  }

  public final void drawCompanionHealth(Graphics graphics, int cameraX, int cameraY) {
    if (hasFlag(1024)) return;
    if (params[8] == 0) return;
    int percent = health * 100 / params[8];
    int x = posX - cameraX - 7;
    int y = posY - cameraY - 60;
    int color = 29229056;
    if (percent > 0) drawSmallBar(graphics, x, y, percent, color);
  }

  /**
   * Appends to the end of the chain through recursion; -1 and this actor's direct successor are
   * ignored.
   */
  public final void linkChild(int child) {
    if (child != -1 && child != linkNext) {
      if (linkNext == -1) {
        linkNext = child;
        return;
      }
      actors[linkNext].linkChild(child);
    }
  }

  /**
   * Removes child from the chain after this actor and returns whether it was found.
   */
  public final boolean unlinkChild(int child) {
    if (child == -1) return true;
    if (linkNext == child) {
      linkNext = actors[linkNext].linkNext;
      return true;
    }
    if (linkNext == -1) return false;
    return actors[linkNext].unlinkChild(child);
  }

  public static int findChainTail(int start) {
    for (int i = start; i != -1; i = actors[i].linkNext) {
      if (actors[i].linkNext == -1) return i;
    }
    return -1;
  }

  /**
   * Counts links from start to this actor; when absent, returns the chain length.
   */
  public final int chainDepth(int start) {
    int depth = 0;
    while (start != -1) {
      if (start == index) return depth;
      start = actors[start].linkNext;
      depth++;
    }
    return depth;
  }

  /**
   * Type 18 projectile. Mode 0 damages actors it touches, mode 1 returns and can hurt the player,
   * and it expires when the tile above is blocked or when it lands while falling.
   */
  public final void updateProjectile() {
    advanceFrame(true);
    refreshSensors();
    if (isAnimDone()) return;
    boolean returning = false;
    boolean expire = nearWall && (!onFloor || velocityY <= 0) ? false : true;
    switch (anchorY) {
      case 0: {
        updateBounds();
        for (int i = drawCount - 1; i >= 0; i--) {
          Actor other = drawList[i];
          if (other.type == 44 && other.frame == 0) {
            other.updateBounds();
            if (boxesOverlap(other.bounds, bounds)) other.setAnimation(1);
          }
          else if (other.type == 7 && (other.frame == 7 || other.frame == 25 || other.frame == 21 || other.frame == 23)) {
            other.updateBounds();
            if (boxesOverlap(other.bounds, bounds)) other.addDamage(player.damage, true);
          }
        }
        for (int i = 0; i < activeListCount; i++) {
          Actor other = activeList[i];
          // Type 51 is skipped when params[0] is 1, or when params[0] is 3 and phase is 3; type 40
          // only when vulnerable.
          if ((other.type != 51 || other.params[0] != 1 && (other.params[0] != 3 || other.phase != 3))
              && (other.type != 40 || ((EnemyActor) other).isVulnerable())) {
            other.updateBounds();
            if (boxesOverlap(bounds, other.bounds)) other.addDamage(damage, posX < other.posX);
          }
        }
        break;
      }
      case 1:
        returning = true;
        if (frame == 2 && hasFlag(16)) expire = true;
        break;
      default:
        break;
    }
    updateProjectileMotion();
    if (returning) {
      if (player.getDamageFor(this) > 0) setFrameKeep(2, 2);
      else {
        if (player.canInteractWith(this)) player.addDamage(damage, !hasFlag(1));
        notifyFollowers();
      }
    }
    if (expire) deactivate();
  }

  public final void initProjectile() {
    state = 4;
  }

  public static boolean isNoClip() {
    return false;
  }

  public final void updateProjectileMotion() {
    switch (frame) {
      case 0:
        if (!floorAhead) setFlag(1, !hasFlag(1));
        accelY = 300;
        break;
      case 1:
        accelX = 0;
        accelY = 320;
        break;
      default:
        break;
    }
    applyVelocity();
  }

  /**
   * Modes 1 and 2 launch upward at -1750 with x speed |320 * distanceX / -3500|. Example:
   * distanceX 100 gives 9. Mode 2 adds gravity at once; mode 1 gets it from
   * updateProjectileMotion.
   */
  public final void enterAction(int mode, int x, int y, int distanceX, int power, int speedX, int speedY) {
    anchorY = mode;
    velocityX = 0;
    accelX = 0;
    accelY = 0;
    velocityY = 0;
    switch (anchorY) {
      case 0:
        setAnimation(0);
        velocityX = speedX;
        velocityY = speedY;
        setFlag(1, distanceX < 0);
        break;
      case 1:
        setFrameKeep(1, 2);
        velocityY = -1750;
        velocityX = Math.abs(320 * distanceX / (velocityY * 2));
        if (distanceX < 0) velocityX *= -1;
        setFlag(1, distanceX < 0);
        break;
      case 2:
        setAnimation(0);
        velocityY = -1750;
        velocityX = Math.abs(320 * distanceX / (velocityY * 2));
        accelY = 320;
        if (distanceX < 0) velocityX *= -1;
        setFlag(1, distanceX < 0);
        break;
      default:
        break;
    }
    setFlag(64, true);
    state = 2;
    damage = power;
    setPosition(x, y);
  }

  public final void deactivate() {
    setFlag(64, false);
    state = 4;
  }

  public final void notifyFollowers() {
    for (int i = ((Actor) player).linkNext; i != -1; i = actors[i].linkNext) {
      if (actors[i].canInteractWith(this)) actors[i].addDamage(damage, !hasFlag(1));
    }
  }

  /**
   * Type 1 starts its cutscene when the player enters the hit box, or when pendingTarget has
   * finished its animation inside it.
   */
  public final void updateCutsceneTrigger() {
    if (player.overlapsBox(hitBox, false)) {
      startCutscene();
      return;
    }
    if (pendingTarget != null && pendingTarget.hasFlag(16)) {
      pendingTarget.updateBounds();
      if (boxesOverlap(hitBox, pendingTarget.bounds)) {
        startCutscene();
        pendingTarget = null;
      }
    }
  }

  /**
   * Ignored once gameState is 5 or the player is dead or dying; this actor becomes the cutscene
   * actor and is freed from normal updates.
   */
  public final void startCutscene() {
    if (GameScreen.gameState != 5 && (player == null || player.health > 0) && (player == null || !player.isDying())) {
      GameScreen.beginCutscene();
      GameScreen.pathSetIndex = GameScreen.pathSetFor(index);
      GameScreen.pathTime = 0;
      GameScreen.prepareCutscene();
      GameScreen.cutsceneActor = this;
      setFlag(64, false);
      state = 4;
      setFlag(512, true);
      if (GameScreen.cutsceneActor.frame != 7) {
        GameScreen.clearHud();
        GameScreen.setMarker(-1, -1, 0);
        GameScreen.setMarker(-1, -1, 1);
        GameScreen.setMarker(-1, -1, 2);
        GameScreen.setMarker(-1, -1, 3);
      }
    }
  }

  public final void updateCameraFollow() {
    GameScreen screen = GloftBEOW.screen;
    int shakeX = 0;
    int shakeY = 0;
    if (frame == 4) {
      if (GameScreen.frameCounter % 2 > 0) shakeX = 3;
      else shakeX = -3;
    }
    else if (frame == 5) {
      if (GameScreen.frameCounter % 2 > 0) shakeY = 3;
      else shakeY = -3;
    }
    // Frame 1 shrinks the bars one step per tick but not below 2, frame 2 grows them up to 2, and
    // frame 7 clears them.
    switch (frame) {
      case 0:
      case 6:
        letterbox = 0;
        break;
      case 1:
        if (letterbox > 2) letterbox--;
        break;
      case 2:
        letterbox++;
        if (letterbox > 2) letterbox = 2;
        break;
      case 3:
      case 4:
      case 5:
        letterbox = 2;
        break;
      case 7:
        letterbox = 0;
        break;
      default:
        break;
    }
    // Frames 4 and 5 shake the camera 3 pixels horizontally or vertically, alternating each tick;
    // frame 7 leaves the camera alone.
    if (frame != 7) screen.centerCamera(posX + shakeX, posY + shakeY);
  }

  /**
   * Called when a path record applies; frame 6 jumps to the screen's focus point.
   */
  public final void updateCameraAnchor() {
    GameScreen screen = GloftBEOW.screen;
    switch (frame) {
      case 0:
        letterbox = 0;
        setPositionFixed(posXFixed, posYFixed);
        return;
      case 1:
        letterbox = 7;
        setPositionFixed(posXFixed, posYFixed);
        return;
      case 2:
        letterbox = 0;
        setPositionFixed(posXFixed, posYFixed);
        return;
      case 3:
      case 4:
      case 5:
        letterbox = 2;
        setPositionFixed(posXFixed, posYFixed);
        return;
      case 6:
        setPositionFixed(screen.focusX << 8, screen.focusY << 8);
        return;
      case 7:
        letterbox = 0;
        break;
      default:
        break;
    }
  }

  /**
   * Draws the cutscene bars: top height is letterbox * 34 with a caption or * 10 without, and the
   * bottom is letterbox * 10. Example: letterbox 2 without caption gives 20-pixel bars at 0 and
   * 156.
   */
  public final void drawOverlay(Graphics graphics) {
    boolean captionOnly = selectedItem >= 0 && frame == 7;
    if (letterbox != 0 || captionOnly) {
      graphics.setClip(0, 0, 132, 176);
      int topHeight;
      if (captionOnly) topHeight = 34;
      else topHeight = letterbox * (selectedItem >= 0 ? 34 : 10);
      int bottomHeight = letterbox * 10;
      int bottomTop = 176 - bottomHeight;
      graphics.setColor(0);
      graphics.fillRect(0, 0, 132, topHeight);
      if (!captionOnly) graphics.fillRect(0, bottomTop, 132, bottomHeight);
      graphics.setColor(2434341);
      graphics.drawLine(0, topHeight, 132, topHeight);
      if (!captionOnly) graphics.drawLine(0, bottomTop - 1, 132, bottomTop - 1);
      graphics.setColor(5592405);
      graphics.drawLine(0, topHeight + 1, 132, topHeight + 1);
      if (!captionOnly) graphics.drawLine(0, bottomTop - 2, 132, bottomTop - 2);
      if (params[1] == 1) {
        GameScreen.font.palette = 0;
        GameScreen.showPrompt(GameScreen.texts[33], null);
      }
      if (selectedItem >= 0) {
        // Maps flag bits 1, 4 and 8 to bits 2, 1 and 0. Example: health 5 gives 4 | 2 = 6, so
        // portrait frame 16.
        int portrait = (health & 1) << 2 | (health & 4) >> 1 | (health & 8) >> 3;
        GameScreen.portraits.paintFrame(graphics, 10 + portrait, 0, 0, topHeight - 33 >> 1, 0, 0, 0);
        GameScreen.font.drawText(graphics, GameScreen.captions[selectedItem], 79, topHeight >> 1, 105, 3);
      }
    }
  }

  /**
   * Type 20 pickup by frame: 6 and 11 bounce after spawnCoin, 0 and 10 are drawn toward the player
   * within 50 pixels, 2 to 5 spawn a collect effect on touch, and 8 grants a power-up.
   */
  public final void updatePickup() {
    if (frame == 6 || frame == 11) {
      applyVelocity();
      if (onFloor) {
        velocityY = -velocityY;
        setFlag(256, true);
      }
      else if (!floorAhead) velocityX = -velocityX;
      // A bouncing coin settles after 50 ticks or once it moves slowly on the floor, keeping its
      // velocity through bit 128.
      if (counter++ > 50) {
        counter = 0;
        setFlag(128, true);
        if (frame == 6) setAnimation(7);
        else setAnimation(12);
        setFlag(256, false);
      }
      else if (Math.abs(velocityY) <= 768 && onFloor) {
        if (frame == 6) setAnimation(7);
        else setAnimation(12);
        setFlag(256, false);
      }
      if (hasFlag(256) || stuck || player.isMagnetActive()) {
        setFlag(256, false);
        tryCollect();
      }
    }
    else if (frame == 0 || frame == 10) {
      int dx = player.posX - posX;
      int dy = player.posY - 15 - posY;
      int distance = GameScreen.distance(dx, dy);
      if (distance <= 0) distance = 1;
      if (distance <= 50) {
        // Velocity is 2304 scaled by each offset over distance. Example: dx 30 and distance 50
        // give 1382.
        velocityX = 2304 * dx / distance;
        velocityY = 2304 * dy / distance;
        setPositionFixed(posXFixed + velocityX, posYFixed + velocityY);
        tryCollect();
      }
    }
    else if (frame == 1) {
      if (hasFlag(16)) {
        state = 4;
        setFlag(4096, true);
        setFlag(64, false);
        player.onCollected(this);
      }
    }
    else if (frame == 7 || frame == 12) {
      applyVelocity();
      if (!floorAhead) velocityX = -velocityX;
      if (onFloor) {
        velocityY = 0;
        velocityX = 0;
      }
      tryCollect();
      if (hasFlag(16)) {
        state = 4;
        setFlag(4096, true);
        setFlag(64, false);
      }
    }
    else if (frame == 2 || frame == 3) {
      updateBounds();
      if (!hasFlag(4096) && player.overlapsBox(bounds, true) && player.health > 0) {
        state = 4;
        setFlag(4096, true);
        spawnPickupEffect(frame, posX, posY);
      }
    }
    else if (frame == 4 || frame == 5) {
      updateBounds();
      if (!hasFlag(4096) && player.overlapsBox(bounds, true)) {
        state = 4;
        setFlag(4096, true);
        spawnPickupEffect(frame, posX, posY);
      }
    }
    else if (frame == 8) {
      updateBounds();
      if (player.overlapsBox(bounds, true)) {
        player.collectPowerup();
        setAnimation(9);
      }
    }
    else if (frame == 9 && hasFlag(16)) {
      state = 4;
      setFlag(4096, true);
      setFlag(64, false);
    }
    advanceFrame(true);
  }

  /**
   * Coins alternate left and right with count's parity. A random roll of 0 makes a 50-value coin;
   * otherwise the coin is worth 10 and uses frame 11.
   */
  public final void spawnCoin(int count, int offsetX, int offsetY) {
    Actor coin;
    if ((coin = spawnAndGet(20, posX + offsetX, posY + offsetY, 6)) == null) return;
    coin.velocityX = (count % 2 == 0 ? -1 : 1) * GameScreen.random(512, 1792);
    coin.velocityY = -GameScreen.random(5120, 8960);
    coin.accelY = 1536;
    coin.health = GameScreen.random(0, 2) != 0 ? 10 : 50;
    if (coin.health < 50) coin.frame = 11;
    coin.setFlag(64, true);
  }

  /**
   * Collection switches to frame 1, whose end reports the pickup in updatePickup.
   */
  public final boolean tryCollect() {
    updateBounds();
    if (!hasFlag(4096) && player.overlapsBox(bounds, true)) {
      GameScreen.playSound(-1);
      setFrameKeep(1, 1);
      return true;
    }
    return false;
  }

  /**
   * Records with no params are worth 10; frame 0 pickups worth under 50 use frame 10.
   */
  public final void initPickup() {
    if (frame != 6 && frame != 11) setFlag(16384, true);
    if (params == null) health = 10;
    else health = params[0];
    if (health < 50 && frame == 0) frame = 10;
  }

  public final void activatePickup() {
    setFlag(2, false);
    state = 2;
    setFlag(4096, false);
    switch (frame) {
      case 0:
      case 1:
      case 7:
        setFrameKeep(0, 0);
        break;
      default:
        break;
    }
  }

  /**
   * Kinds 2 and 4 use animation 14, kinds 3 and 5 use 13, and kinds 4 and 5 use palette 1.
   */
  public final void spawnPickupEffect(int kind, int x, int y) {
    int animation = 0;
    int palette = 0;
    if (kind == 2) animation = 14;
    else if (kind == 3) animation = 13;
    else if (kind == 4) {
      animation = 14;
      palette = 1;
    }
    else if (kind == 5) {
      animation = 13;
      palette = 1;
    }
    Actor effect;
    if ((effect = spawnAndGet(21, x, y, animation)) != null) effect.subMode = palette;
  }

  /**
   * Type 22 rideable: boarding carries the player at an offset. Holding the key changes the meter
   * by params[0], and otherwise by params[2]. An empty meter ejects and kills the player, and
   * losing floor ejects it.
   */
  public final void updateRideable() {
    short drainRate = params[0];
    short fillRate = params[2];
    short rideAnim = params[5];
    short sinkAnim = params[6];
    if (frame == 2) {
      applyRideGravity();
      player.setPosition(posX + 32, posY + 23);
      if (player.tryBoard(this, true)) {
        setFrameKeep(rideAnim, rideAnim);
        setFlag(512, true);
      }
      velocityX = 768;
    }
    else if (frame == rideAnim) {
      applyRideGravity();
      player.applyVelocity();
      if (player.stuck) player.setPosition(posX + 32, posY + 23);
      else player.setPosition(posX + 32, player.posY);
      if (GameScreen.isKeyPressed(260)) addMeter(drainRate);
      else if (addMeter(fillRate)) {
        setFlag(128, true);
        setFrameKeep(3, 3);
        setFlag(512, false);
        player.dismount(this, 145);
        player.health = 0;
      }
      else if (!player.onFloor) {
        setFlag(128, true);
        setFrameKeep(3, 3);
        setFlag(512, false);
        player.dismount(this, 8);
      }
    }
    else if (frame == sinkAnim) {
      applyRideGravity();
      if (tileBonus) {
        setFlag(4096, true);
        state = 4;
        setFlag(64, false);
      }
    }
    advanceFrame(true);
  }

  public final void initRideable() {
    meter = params[1];
    setFlag(512, false);
  }

  public final void ejectRider() {
    setFlag(128, true);
    setFrameKeep(3, 3);
    setFlag(512, false);
    player.dismount(this, 7);
  }

  /**
   * Gravity of 1088 per tick applies unless grounded off a slope.
   */
  public final void applyRideGravity() {
    refreshSensors();
    accelY = 1088;
    if (onFloor) {
      accelX = 20;
      if (!stuck) {
        velocityY = 0;
        accelY = 0;
      }
    }
    applyVelocity();
  }

  /**
   * Clamps the meter to 0..params[1] and reports true when it hits 0.
   */
  public final boolean addMeter(int amount) {
    boolean empty = false;
    short max = params[1];
    meter += amount;
    if (meter <= 0) {
      meter = 0;
      empty = true;
    }
    if (meter >= max) meter = max;
    return empty;
  }

  public final void drawMeter(Graphics graphics, int cameraX, int cameraY) {
    short max = params[1];
    int percent = meter * 100 / max;
    int x = posX - cameraX;
    int y = posY - cameraY;
    x -= 7;
    y -= 30;
    drawBar(graphics, x, y, percent, 16711680);
  }

  /**
   * Type 24 winch: the player grabs from behind, holding the key fills progress, full progress
   * releases a weight that slams after 25 ticks, and the slam hurts and pushes the player 12
   * pixels.
   */
  public final void updateWinch() {
    short fillRate = params[0];
    short drainRate = params[2];
    short idleAnim = params[4];
    short turnAnim = params[5];
    short releaseAnim = params[6];
    short fallAnim = params[7];
    short slamAnim = params[8];
    if (frame != turnAnim) advanceFrame(true);
    if (frame == idleAnim) {
      updateHitBox();
      if ((player.frame == 0 || player.frame == 5) && GameScreen.isKeyPressed(262656) && player.isBehind(this) && player.overlapsBox(hitBox, true)) {
        updateBounds();
        refreshTileGrid(true);
        Player.grabbedActor = this;
        player.setAnimation(50);
        return;
      }
    }
    else {
      if (frame == turnAnim) {
        if (GameScreen.isKeyPressed(262656)) {
          if (addProgress(fillRate, params[1])) {
            setAnimation(releaseAnim);
            progress = 0;
            counter = 0;
            Player.grabbing = false;
            Player.grabbedActor = null;
            player.setAnimation(52);
            setFlag(4096, true);
          }
        }
        else if (progress == 0 && GameScreen.isKeyPressed(260)) {
          Player.grabbing = false;
          Player.grabbedActor = null;
          player.setAnimation(0);
          setAnimation(idleAnim);
          updateBounds();
          refreshTileGrid(false);
          progress = 0;
        }
        else addProgress(drainRate, params[1]);
        // Frame shown follows progress. Example: progress 30 of 60 over 8 frames shows frame 4.
        frameIndex = progress * frameSet.frameCount(frame) / params[1];
        setFrameIndex(frameIndex, false);
        return;
      }
      if (frame == releaseAnim) {
        if (hasFlag(16)) {
          setAnimation(fallAnim);
          return;
        }
      }
      else if (frame == fallAnim) {
        if (counter++ > 25) {
          setAnimation(slamAnim);
          return;
        }
      }
      else if (frame == slamAnim) {
        if (player.overlapsBox(hitBox, true)) {
          boolean fromLeft = posXFixed - player.posXFixed < 0;
          player.addDamage(10, fromLeft);
          player.setPosition(player.posX + (fromLeft ? 12 : -12), player.posY);
        }
        if (hasFlag(16)) {
          setAnimation(idleAnim);
          updateBounds();
          refreshTileGrid(false);
        }
      }
    }
  }

  public final void initWinch() {
    progress = 0;
    frame = params[4];
    setFlag(512, true);
    refreshTileGrid(true);
    updateBounds();
    refreshTileGrid(false);
  }

  public final void finishWinch() {
    setFlag(4096, true);
    setFlag(64, false);
  }

  public final void drawWinchBar(Graphics graphics, int cameraX, int cameraY) {
    if (frame != params[5]) return;
    short max = params[1];
    int percent = progress * 100 / max;
    int x = posX - cameraX;
    int y = posY - cameraY;
    x -= 7;
    y -= 25;
    drawBar(graphics, x, y, percent, 16711680);
  }

  /**
   * Type 30 throwable: it is picked up in frame 11, thrown at the end of frame 13, lands in frame
   * 14 with a shake, and is freed after frame 15.
   */
  public final void updateThrowable() {
    if (frame == 11) {
      if (player.frame == 0) {
        updateHitBox();
        player.updateBounds();
        if (player.overlapsBox(hitBox, true)) {
          Player.grabbedActor = this;
          ((Actor) player).counter = 0;
          player.setAnimation(77);
          setFlag(512, true);
          setAnimation(12);
        }
      }
      advanceFrame(true);
      return;
    }
    if (frame == 13) {
      if (hasFlag(16)) {
        setAnimation(14);
        throwForward(true);
      }
      advanceFrame(false);
      return;
    }
    if (frame == 14) {
      applyVelocity();
      boolean landed = floorAhead && !onFloor ? false : true;
      if (landed) {
        Player.screenShakeTimer = 5;
        setAnimation(15);
      }
      advanceFrame(true);
      return;
    }
    if (frame == 15) {
      if (hasFlag(16)) {
        state = 4;
        player.thrownActor = null;
        pendingTarget = null;
      }
      advanceFrame(false);
      return;
    }
    if (frame == 16) {
      advanceFrame(false);
      return;
    }
    advanceFrame(true);
  }

  public final void throwForward(boolean launch) {
    if (launch) {
      // Launch speed is -9.5 pixels per tick up and 15 forward in the player's facing, with
      // gravity 7 per tick.
      velocityY = -2432;
      accelY = 1792;
      velocityX = player.hasFlag(1) ? -3840 : 3840;
    }
  }

  /**
   * Type 27 grabbable follows the player in frame 3; frames 5 and 9 return to 3, and frame 9
   * shakes the screen when the current frame id is 43.
   */
  public final void updateGrabbable() {
    advanceFrame(true);
    if (frame == 0) {
      if ((player.frame == 0 || player.frame == 5) && GameScreen.isKeyPressed(262656) && player.canGrab(this)) {
        Player.grabbedActor = this;
        player.setAnimation(56);
        setFlag(512, true);
        setAnimation(1);
        return;
      }
    }
    else {
      if (frame == 3) {
        posXFixed = player.posXFixed;
        posYFixed = player.posYFixed;
        applyVelocity();
        return;
      }
      if (frame == 5) {
        if (hasFlag(16)) {
          setAnimation(3);
          return;
        }
      }
      else if (frame == 9) {
        if (frameSet.getFrameId(frame, frameIndex) == 43) Player.screenShakeTimer = 6;
        if (hasFlag(16)) {
          setAnimation(3);
          return;
        }
      }
      else if (frame == 10 && hasFlag(16)) {
        state = 4;
      }
    }
  }

  public final void initBlocker() {
    refreshTileGrid(true);
    updateBounds();
    refreshTileGrid(false);
  }

  /**
   * Type 28 breaks on an impact of 70 or more from the focus crate or the player, restoring its
   * collision footprint first. Smaller player impacts stagger a grounded player.
   */
  public final void updateBreakable() {
    if (frame == 8) {
      advanceFrame(true);
      int impact = 0;
      if (focusActor != null) impact = focusActor.crateHitDamage(this);
      if (impact == 0) impact = player.getDamageFor(this);
      if (impact >= 70) {
        updateBounds();
        refreshTileGrid(true);
        GameScreen.playSound(-1);
        setAnimation(9);
        Player.screenShakeTimer = 5;
        if (params[0] == 1 && Player.grabbedActor != null && Player.grabbedActor.type == 27) {
          player.setAnimation(0);
          Player.grabbedActor.setAnimation(10);
          Player.grabbedActor = null;
          return;
        }
      }
      else if (impact > 0 && player.velocityY == 0) {
        player.stagger();
        return;
      }
    }
    else if (frame == 9) {
      advanceFrame(false);
      if (hasFlag(16)) {
        state = 4;
        setFlag(4096, true);
      }
    }
  }

  /**
   * Type 35 spring catches an airborne player, pushes it 3 pixels per tick, then launches it by
   * params[0] and params[1] pixels per tick with x mirrored by the spring's facing.
   */
  public final void updateSpring() {
    advanceFrame(true);
    if (frame == 0) {
      if (player.velocityY != 0 || player.accelY != 0) {
        updateBounds();
        if (player.frame != 36 && player.overlapsBox(bounds, true)) {
          setAnimation(1);
          player.faceTowards(this);
          player.setAnimation(102);
          player.setPosition(posX, posY);
          return;
        }
      }
    }
    else if (frame == 1) {
      Player.pushOffset += player.hasFlag(1) ? -3 : 3;
      if (hasFlag(16)) {
        Player.pushOffset = 0;
        setAnimation(2);
        if (player.frame != 36 && player.prevFrame != 36) {
          player.setAnimation(103);
          int launchX = params[0];
          if (hasFlag(1)) launchX = -launchX;
          short launchY = params[1];
          player.velocityX = launchX << 8;
          player.velocityY = launchY << 8;
          player.accelY = 1792;
          int offset = player.hasFlag(1) ? -40 : 40;
          player.setPosition(player.posX + offset, player.posY + 15);
          return;
        }
      }
    }
    else if (frame == 2 && hasFlag(16)) {
      setAnimation(0);
    }
  }

  /**
   * Type 33 switches to frame 1 when touched at the end of frame 7, and back to 7 when left at the
   * end of frame 1.
   */
  public final void updateToggleProp() {
    advanceFrame(true);
    boolean touching = false;
    updateHitBox();
    if (player.overlapsBox(hitBox, true)) touching = true;
    if (frame == 7) {
      if (touching && hasFlag(16)) {
        setAnimation(1);
        return;
      }
    }
    else if (frame == 1 && !touching && hasFlag(16)) {
      setAnimation(7);
    }
  }

  /**
   * Straight-moving shot that deals params[0] on contact and frees itself.
   */
  public final void updateHazardShot() {
    advanceFrame(true);
    setPositionFixed(posXFixed + velocityX, posYFixed + velocityY);
    updateBounds();
    if (player.overlapsBox(bounds, true)) {
      player.addDamage(params[0], isBehind(player));
      setFlag(2, false);
      state = 4;
      setFlag(64, false);
    }
  }

  /**
   * Frames 13 and 14 fly toward the camera's position at 7680 / distance per offset plus the
   * player's velocity, crediting an orb or gem within 100 pixels. Other frames free themselves
   * when done.
   */
  public final void updateEffect() {
    advanceFrame(true);
    if (frame != 13 && frame != 14) {
      if (frame == 10) setPosition(player.posX, player.posY);
      else if (frame == 11) {
        setPosition(lastTarget.posX, lastTarget.posY);
        return;
      }
      if (hasFlag(16)) {
        state = 4;
        setFlag(64, false);
      }
      return;
    }
    int dx = GameScreen.cameraX - posX;
    int dy = GameScreen.cameraY - posY;
    int distance = GameScreen.distance(dx, dy);
    velocityX = 7680 * dx / distance + player.velocityX;
    velocityY = 7680 * dy / distance + player.velocityY;
    setPositionFixed(posXFixed + velocityX, posYFixed + velocityY);
    if (distance <= 100) {
      state = 4;
      setFlag(64, false);
      if (subMode == 0) {
        player.collectOrb(frame == 14 ? 0 : 1);
        return;
      }
      if (subMode == 1) player.collectGem(frame == 14 ? 0 : 1);
    }
  }

  /**
   * Type 36 is knocked away on touch and freed after 20 ticks.
   */
  public final void updateDebris() {
    advanceFrame(true);
    if (frame == 2) {
      int speed = GameScreen.random(512, 3072);
      velocityX = hasFlag(1) ? -speed : speed;
      velocityY = -3328;
      setPositionFixed(posXFixed + velocityX, posYFixed + velocityY);
      if (++counter > 20) {
        state = 4;
        return;
      }
    }
    else {
      updateHitBox();
      if (player.overlapsBox(hitBox, true)) {
        setAnimation(2);
        velocityY = -3328;
        int speed = GameScreen.random(512, 3072);
        velocityX = hasFlag(1) ? -speed : speed;
        counter = 0;
      }
    }
  }

  /**
   * Type 37 takes off on touch and is freed after 80 ticks.
   */
  public final void updateFlyAway() {
    advanceFrame(true);
    if (frame == 1) {
      setPositionFixed(posXFixed + velocityX, posYFixed + velocityY);
      if (++counter > 80) {
        counter = 0;
        state = 4;
        return;
      }
    }
    else {
      updateHitBox();
      if (player.overlapsBox(hitBox, true)) {
        setAnimation(1);
        velocityX = hasFlag(1) ? -768 : 768;
        velocityY = -GameScreen.random(1280, 2560);
        counter = 0;
      }
    }
  }

  public final void initCrusher() {
    counter = params[2];
  }

  /**
   * Cycle 0 to 4: wait, rise, fall, hold for params[1] ticks, reset with params[0]. Cycle 5 to 9
   * is the same from frame 5. The player is hurt whenever altBox touches it.
   */
  public final void updateCrusher() {
    advanceFrame(true);
    counter--;
    updateAltBounds();
    if (player.canInteractWith(this)) player.addDamage(damage, posX < player.posX);
    switch (frame) {
      case 0:
        if (counter < 0) {
          setAnimation(1);
          return;
        }
        break;
      case 1:
        if (hasFlag(16)) {
          setAnimation(2);
          return;
        }
        break;
      case 2:
        if (hasFlag(16)) {
          setAnimation(3);
          counter = params[1];
          return;
        }
        break;
      case 3:
        if (counter < 0) {
          setAnimation(4);
          counter = params[0];
          return;
        }
        break;
      case 4:
        if (hasFlag(16)) {
          setAnimation(0);
          counter = params[0];
        }
        break;
      case 5:
        if (counter < 0) {
          setAnimation(6);
          return;
        }
        break;
      case 6:
        if (hasFlag(16)) {
          setAnimation(7);
          return;
        }
        break;
      case 7:
        if (hasFlag(16)) {
          setAnimation(8);
          counter = params[1];
          return;
        }
        break;
      case 8:
        if (counter < 0) {
          setAnimation(9);
          return;
        }
        break;
      case 9:
        if (hasFlag(16)) {
          setAnimation(5);
          counter = params[0];
          return;
        }
        break;
      default:
        break;
    }
  }

  public final void initCrate() {
    snapToFloor();
  }

  /**
   * Entry action makes this crate the player's interaction target and the focus actor.
   */
  public final void activateCrate() {
    Player.interactTarget = this;
    focusActor = this;
    setFlag(64, true);
  }

  /**
   * Type 23 crate: frame 0 waits to be grabbed or pushed, frames 7 and 8 slide, frame 9 falls, and
   * frames 10 and 19 disappear and trigger params[1].
   */
  public final void updateCrate() {
    if (frame != 10) {
      checkCrateSink();
      advanceFrame(true);
    }
    else {
      if (Player.platformBelow == this) Player.platformBelow = null;
      advanceFrame(false);
    }
    short stopId = params[0];
    switch (frame) {
      case 0:
        if (player.canPush) {
          // A grabbed crate at its stop actor's x slides off by 6 pixels per tick and lets go.
          if (!hasFlag(256) && Player.grabbedActor == this && player.frame == 115) {
            if (stopId >= 0) {
              if (player.hasFlag(1)) {
                if (posX == actors[stopId].posX) {
                  setAnimation(7);
                  velocityX = -1536;
                  player.setAnimation(125);
                  Player.grabbedActor = null;
                  setFlag(256, true);
                  return;
                }
                break;
              }
              if (posX == actors[stopId].posX) {
                setAnimation(7);
                velocityX = 1536;
                player.setAnimation(125);
                Player.grabbedActor = null;
                setFlag(256, true);
                return;
              }
            }
            break;
          }
          // Grabbing needs the player on frame 0 or 4, within 6 pixels vertically, touching the
          // side it faces.
          if (player.frame != 0 && player.frame != 4 || Math.abs(player.posY - posY) > 6) {
            break;
          }
          updateBounds();
          player.updateBounds();
          int side;
          if ((side = sideOfBox(player.bounds, bounds)) == 1 && !player.hasFlag(1) || side == 2 && player.hasFlag(1)) {
            player.setAnimation(115);
            Player.grabbedActor = this;
            return;
          }
        }
        break;
      // Sliding stops at the stop actor's x or at a wall; without a grip it stops once speed drops
      // to the acceleration's size.
      case 7:
        applyMotion(true);
        if (checkCrateFall()) return;
        if (Player.grabbedActor == this && stopId >= 0 && !hasFlag(256)) {
          if (player.hasFlag(1)) {
            if (posX < actors[stopId].posX) {
              setPosition(actors[stopId].posX, posY);
              setAnimation(0);
              player.setAnimation(115);
            }
          }
          else if (posX > actors[stopId].posX) {
            setPosition(actors[stopId].posX, posY);
            setAnimation(0);
            player.setAnimation(115);
          }
        }
        if (pitAhead) {
          setAnimation(0);
          if (Player.grabbedActor == this) {
            player.setAnimation(115);
            return;
          }
          break;
        }
        if (Player.grabbedActor != this && Math.abs(velocityX) <= Math.abs(accelX)) {
          setAnimation(0);
          return;
        }
        break;
      case 8:
        applyMotion(true);
        if (checkCrateFall()) return;
        if (Player.grabbedActor == this && stopId >= 0 && !hasFlag(256)) {
          if (player.hasFlag(1)) {
            if (posX < actors[stopId].posX) {
              setPosition(actors[stopId].posX, posY);
              setAnimation(0);
              player.setAnimation(115);
            }
          }
          else if (posX > actors[stopId].posX) {
            setPosition(actors[stopId].posX, posY);
            setAnimation(0);
            player.setAnimation(115);
          }
        }
        if (pitAhead) {
          Player.screenShakeTimer = 5;
          setAnimation(0);
          setFlag(2048, false);
          if (Player.grabbedActor == this) {
            setFlag(2048, true);
            player.setAnimation(0);
            Player.grabbedActor = null;
            return;
          }
          break;
        }
        if (Player.grabbedActor != this && Math.abs(velocityX) <= Math.abs(accelX)) {
          setAnimation(0);
          return;
        }
        break;
      // A falling crate lands when the bottom row is blocked.
      case 9:
        if (Player.platformBelow == this) Player.platformBelow = null;
        applyMotion(true);
        if (pitBelow) {
          setAnimation(0);
          Player.screenShakeTimer = 5;
          GameScreen.playSound(-1);
          return;
        }
        break;
      case 10:
        if (hasFlag(16)) {
          state = 4;
          setFlag(4096, true);
          setFlag(64, false);
          short nextId;
          if ((nextId = params[1]) >= 0) {
            actors[nextId].state = 1;
            actors[nextId].trigger();
            return;
          }
        }
        break;
      case 19:
        if (hasFlag(16)) {
          state = 4;
          setFlag(4096, true);
          setFlag(64, false);
          if (Player.interactTarget == this) Player.interactTarget = null;
          short nextId;
          if ((nextId = params[1]) >= 0) {
            actors[nextId].state = 1;
            actors[nextId].trigger();
          }
        }
        break;
      default:
        break;
    }
  }

  /**
   * True when the crate sits exactly on its stop actor's x.
   */
  public final boolean isAtStop() {
    short stopId;
    if ((stopId = params[0]) >= 0 && posX == actors[stopId].posX) return true;
    return false;
  }

  /**
   * Falls only when open below and no stop actor is set; direction follows the player's facing.
   */
  public final boolean checkCrateFall() {
    if (supported && params[0] < 0) {
      int speed;
      if (player.hasFlag(1)) speed = -1792;
      else speed = 1792;
      setAnimation(9);
      accelY = 1792;
      velocityX = speed;
      if (Player.grabbedActor == this) {
        player.setAnimation(125);
        Player.grabbedActor = null;
      }
      return true;
    }
    return false;
  }

  /**
   * Sinks when overlapping a type 34 actor on frame 5, unless bit 2 is set.
   */
  public final boolean checkCrateSink() {
    updateBounds();
    for (int i = 0; i < drawCount; i++) {
      Actor other = drawList[i];
      if (other.type == 34 && other.frame == 5 && !hasFlag(2)) {
        other.updateHitBox();
        if (boxesOverlap(bounds, other.hitBox)) {
          GameScreen.playSound(-1);
          if (Player.grabbedActor == this) {
            player.setAnimation(0);
            Player.grabbedActor = null;
          }
          setAnimation(10);
          Player.interactTarget = null;
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Returns 70 when altBox hits target. Type 28 also needs bit 2048, which is consumed, or speed
   * of at least 1536 (6 pixels per tick).
   */
  public final int crateHitDamage(Actor target) {
    updateAltBounds();
    target.updateBounds();
    if (boxesOverlap(target.bounds, altBox)) {
      if (target.type == 28) {
        if (hasFlag(2048)) {
          setFlag(2048, false);
          return 70;
        }
        if (Math.abs(velocityX) < 1536) return 0;
        return 70;
      }
      Player.screenShakeTimer = 5;
      Player.shakeStrength = 3;
      return 70;
    }
    return 0;
  }

  /**
   * Type 41 roller. Frame 16 hurts the player and ends against walls, the player or the focus
   * crate. Frame 35 deactivates on those. Both are freed beyond one screen width of the view.
   */
  public final void updateRoller() {
    advanceFrame(true);
    refreshSensors();
    applyVelocity();
    switch (frame) {
      case 16: {
        if (player.canInteractWith(this)) {
          player.addDamage(damage, posX < player.posX);
          setFlag(128, true);
          setAnimation(17);
        }
        short[] view = scratch;
        System.arraycopy(GameScreen.viewRect, 0, view, 0, 4);
        // The view is widened by 132 pixels each side, clamped to layer 2.
        view[0] = (short)(view[0] - 132 < 0 ? 0 : view[0] - 132);
        view[2] = (short)(view[2] + 132 > GameScreen.layerWidths[2] ? GameScreen.layerWidths[2] : view[2] + 132);
        if (boxesOverlap(view, bounds)) {
          if (!floorAhead || boxesOverlap(((Actor) player).altBox, bounds)) setAnimation(17);
          if (focusActor != null) {
            focusActor.updateBounds();
            updateBounds();
            if (boxesOverlap(focusActor.bounds, bounds)) {
              setAnimation(17);
              return;
            }
          }
          break;
        }
        state = 4;
        setFlag(64, false);
        return;
      }
      case 17:
        if (hasFlag(16)) {
          state = 4;
          setFlag(64, false);
        }
        break;
      case 35: {
        boolean stop = false;
        if (player.canInteractWith(this)) {
          player.addDamage(damage, posX < player.posX);
          stop = true;
        }
        short[] view = scratch;
        System.arraycopy(GameScreen.viewRect, 0, view, 0, 4);
        view[0] = (short)(view[0] - 132 < 0 ? 0 : view[0] - 132);
        view[2] = (short)(view[2] + 132 > GameScreen.layerWidths[2] ? GameScreen.layerWidths[2] : view[2] + 132);
        if (!floorAhead || !boxesOverlap(view, bounds) || boxesOverlap(((Actor) player).altBox, bounds)) stop = true;
        if (focusActor != null) {
          focusActor.updateBounds();
          updateBounds();
          if (boxesOverlap(focusActor.bounds, bounds)) stop = true;
        }
        if (stop) {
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
   * Placed platforms take position and frame from params, copied there by loadData.
   */
  public final void initPlatform(boolean placed) {
    if (placed) {
      setPosition(params[2], params[3]);
      frame = params[4];
    }
    phase = 0;
    subCounter = 0;
    counter = 15;
    if (frame == 0) zOrder--;
  }

  /**
   * Frame 0 platform: waits 15 ticks, then moves params[0] pixels per tick, alternating down and
   * up, for |params[1] / params[0]| ticks. Example: 2 and 60 give velocity 512 for 30 ticks, then
   * a shake and dust.
   */
  public final void updatePlatform() {
    advanceFrame(true);
    if (frame != 0) return;
    counter--;
    switch (phase) {
      case 0:
        if (counter < 0) {
          phase = 1;
          velocityY = (subCounter & 1) == 0 ? params[0] << 8 : -params[0] << 8;
          counter = Math.abs(params[1] / params[0]);
          subCounter++;
        }
        break;
      case 1:
        if (counter < 0) {
          phase = 0;
          velocityY = 0;
          counter = 15;
          Player.screenShakeTimer = 5;
          Player.shakeStrength = 2;
          spawnAndGet(21, posX, posY + 50, 6);
        }
        break;
      default:
        break;
    }
    movePlatform();
  }

  public final void movePlatform() {
    setPositionFixed(posXFixed + velocityX, posYFixed + velocityY);
    updateBounds();
    updateAltBounds();
    if (Player.platformBelow == this) {
      // Keeps a riding player's bottom on the platform top. Example: top 100, player bottom 98,
      // posY 90 gives 92.
      int riderY = bounds[1] - player.bounds[3] + player.posY << 8;
      player.setPositionFixed(player.posXFixed + velocityX, riderY);
    }
  }

  public final void updateOneShot() {
    advanceFrame(true);
    if (frame == 5 && hasFlag(16)) state = 4;
  }

  /**
   * Type 44 opens when the player damages it and, on its second frame, drops one of two actors.
   */
  public final void updateDropper() {
    if (frame == 0) {
      advanceFrame(true);
      updateBounds();
      if (player.getDamageFor(this) > 0) {
        setAnimation(1);
        return;
      }
    }
    else if (frame == 1) {
      advanceFrame(false);
      if (frameIndex == 1) {
        short firstDrop = params[0];
        short secondDrop = params[1];
        short dropId = firstDrop;
        // A roll of 0 chooses the second drop.
        if (GameScreen.random(0, 1) == 0) dropId = secondDrop;
        if (dropId != -1) {
          Actor drop;
          if ((drop = actors[dropId]).type != 20 || drop.frame != 6) {
            drop.posX = posX;
            drop.posY = posY;
            drop.trigger();
            return;
          }
          int count = Math.abs(posX - drop.posX) % 10;
          for (int i = 0; i < count; i++) spawnCoin(i, 0, 0);
        }
      }
      else if (hasFlag(16)) state = 4;
    }
  }

  /**
   * Type 45 deals 5 each tick while its altBox touches the player, then is freed at the
   * animation's end.
   */
  public final void updateBlast() {
    advanceFrame(false);
    updateAltBounds();
    if (player.canInteractWith(this)) player.addDamage(5, false);
    if (hasFlag(16)) state = 4;
  }

  public final void activateBlast() {
    setFlag(2, false);
    state = 2;
    setFlag(4096, false);
  }

  public final void resetCooldown() {
    counter = 0;
  }

  /**
   * Type 46 emits while the player's position is inside the hit box. Mode 0 emits every params[1]
   * ticks; other modes emit only while the player moves, every params[2] ticks.
   */
  public final void updateEmitter() {
    updateHitBox();
    if (boxContainsPoint(hitBox, player.posX, player.posY)) {
      short cooldown = params[0] == 0 ? params[1] : params[2];
      if (counter == 0 && (params[0] == 0 || player.velocityX != 0 || player.velocityY != 0)) {
        if (frame == 8) {
          Actor trail = spawnAndGet(43, player.posX, player.posY, 5);
          if (trail != null) trail.zOrder = player.zOrder - 1;
        }
        else if (frame == 9) {
          Actor effect;
          if (player.frame >= 23 && player.frame <= 25) effect = spawnAndGet(21, player.posX, player.posY, 9);
          else effect = spawnAndGet(21, player.posX, player.posY, 8);
          if (effect != null) effect.setFlag(1, player.hasFlag(1));
        }
        counter = cooldown;
      }
    }
    if (counter > 0) counter--;
  }

  /**
   * Type 48 lives at most 100 ticks, can be reflected by the player's attack box, explodes on
   * landing and hurts an overlapping player for 3.
   */
  public final void updateBouncer() {
    advanceFrame(true);
    if (counter++ > 100) {
      counter = 0;
      state = 4;
      setFlag(64, false);
      return;
    }
    applyVelocity();
    updateBounds();
    if (isAnimDone()) return;
    if (frame == 8) {
      player.updateAltBounds();
      if (boxesOverlap(bounds, ((Actor) player).altBox) && !hasFlag(2048)) {
        velocityX = -velocityX;
        velocityY = -velocityY;
        setFlag(2048, true);
        return;
      }
      if (onFloor) {
        Player.screenShakeTimer = 5;
        Player.shakeStrength = 8;
        setAnimation(9);
      }
    }
    else if (frame == 9 && hasFlag(16)) {
      state = 4;
      setFlag(64, false);
    }
    if (player.overlapsBox(bounds, true) && Player.invulnerableTimer <= 0) {
      player.addDamage(3, isBehind(player));
      spawnAndGet(21, player.posX, player.posY, 10);
    }
    // phase holds the index of an actor that switches to animation 5 when a reflected bouncer hits
    // it.
    if (phase >= 0) {
      Actor owner = actors[phase];
      owner.updateBounds();
      if (owner.frame != 5 && hasFlag(2048) && boxesOverlap(bounds, owner.bounds)) owner.setAnimation(5);
    }
  }

  /**
   * Type 50 lives at most 100 ticks, falls until blocked, then hurts through altBox.
   */
  public final void updateFaller() {
    advanceFrame(true);
    if (counter++ > 100) {
      counter = 0;
      state = 4;
      setFlag(64, false);
      return;
    }
    applyVelocity();
    updateBounds();
    if (frame == 0) {
      if (onFloor || !floorAhead || GameScreen.slopeSupports(this)) {
        setAnimation(1);
        return;
      }
    }
    else if (frame == 1) {
      updateAltBounds();
      if (player.canInteractWith(this)) player.addDamage(10, !hasFlag(1));
      if (hasFlag(16)) {
        state = 4;
        setFlag(64, false);
      }
    }
  }

  /**
   * Type 52 lives at most 50 ticks and hurts the player for 5 through altBox.
   */
  public final void updateDropBomb() {
    advanceFrame(true);
    if (counter++ > 50) {
      counter = 0;
      state = 4;
      setFlag(64, false);
      return;
    }
    applyVelocity();
    updateBounds();
    if (isAnimDone()) return;
    if (frame == 3) {
      if (onFloor) {
        Player.screenShakeTimer = 5;
        Player.shakeStrength = 4;
        setAnimation(4);
        zOrder = player.zOrder - 1;
      }
    }
    else if (frame == 2) {
      if (hasFlag(16)) {
        setFlag(128, true);
        setAnimation(3);
      }
    }
    else if (frame == 4 && hasFlag(16)) {
      state = 4;
      setFlag(64, false);
    }
    updateAltBounds();
    if (player.overlapsBox(altBox, true) && Player.invulnerableTimer <= 0 && player.health > 0) {
      player.addDamage(5, isBehind(player));
    }
  }

  public final void initSwitchBlock() {
    frame = 0;
  }

  /**
   * Type 53: a player attack spawns a hit effect and starts the linked swing's lift, phase 1 at
   * 1.5 pixels per tick up for 3 ticks.
   */
  public final void updateBell() {
    advanceFrame(true);
    Actor linked = actors[params[0]];
    counter--;
    updateBounds();
    if (player.hasFlag(65536) && boxesOverlap(((Actor) player).altBox, bounds)) {
      boolean flipped = player.hasFlag(1);
      spawn(21, posX, posY, flipped ? 1 : 0, 12);
      Player.screenShakeTimer = 5;
      Player.shakeStrength = 2;
      linked.phase = 1;
      linked.velocityY = -384;
      linked.counter = 3;
      linked.subCounter = 0;
      if (frame == 0) setAnimation(2);
      counter = 3;
    }
    if (frame == 2 && counter < 0) setAnimation(0);
  }

  /**
   * Frame 14 is a bobbing swing resting at its Y; frame 15 is a pendulum that waits in phase 2.
   */
  public final void initSwing(boolean placed) {
    if (placed) {
      setPosition(params[3], params[4]);
      frame = params[5];
      if (frame == 14) {
        phase = 0;
        subCounter = 0;
        anchorY = posY;
        return;
      }
      if (frame == 15) phase = 2;
    }
  }

  /**
   * Phase 1 rises until lift params[2] is reached or the counter runs out, holds 25 ticks, then
   * sinks at half a pixel per tick to rest. Phases 2 and 3 run the pendulum.
   */
  public final void updateSwing() {
    advanceFrame(true);
    counter--;
    updateBounds();
    switch (phase) {
      case 1: {
        short lift = params[2];
        if (subCounter == 0) {
          if (posY <= anchorY - lift) {
            velocityY = 0;
            setPosition(posX, anchorY - lift);
            subCounter = 2;
            counter = 25;
          }
          if (counter < 0) {
            velocityY = 0;
            subCounter = 2;
            counter = 25;
          }
          break;
        }
        if (subCounter == 2) {
          if (counter < 0) {
            subCounter = 1;
            velocityY = 128;
          }
          break;
        }
        if (subCounter == 1 && posY >= anchorY) {
          velocityY = 0;
          setPosition(posX, anchorY);
          subCounter = 0;
          phase = 0;
        }
        break;
      }
      case 2: {
        // With params[1] non-zero, the pendulum waits until activateSwing marks it done.
        if (params[1] != 0 && !hasFlag(4096)) break;
        phase = 3;
        Actor pivot = actors[params[0]];
        int dx = posX - pivot.posX;
        int dy = posY - pivot.posY;
        // Angle is kept in 8.8 in subCounter, radius in health, and damage is the angle's distance
        // from 64.
        subCounter = GameScreen.angle(dx, dy) << 8;
        damage = Math.abs((subCounter >> 8) - 64);
        anchorY = 0;
        health = GameScreen.distance(dx, dy);
        break;
      }
      case 3: {
        Actor pivot = actors[params[0]];
        // Angular speed in anchorY changes by 85 each tick, its sign set by the side of the pivot.
        anchorY += posX > pivot.posX ? 85 : -85;
        if (Math.abs(anchorY) <= 85) {
          damage = Math.abs(GameScreen.angle(posX - pivot.posX, posY - pivot.posY) - 64);
        }
        if (this != Player.platformBelow && player.frame != 16 && player.frame != 19 && player.frame != 18 && player.frame != 17 && player.hasFlag(65536)
            && boxesOverlap(((Actor) player).altBox, bounds)) {
          boolean flipped = player.hasFlag(1);
          spawn(21, posX, posY - 26, flipped ? 1 : 0, 12);
          Player.screenShakeTimer = 5;
          Player.shakeStrength = 2;
          // A player hit reverses a step against the player's facing, or adds a step when damage
          // is 28 or less.
          if (player.hasFlag(1) ^ anchorY > 0) {
            anchorY += anchorY > 0 ? -85 : 85;
            break;
          }
          if (damage <= 28) anchorY += anchorY > 0 ? 85 : -85;
        }
        break;
      }
      default:
        break;
    }
    moveSwing();
  }

  /**
   * Phase 3 positions the swing on its circle around the pivot, then carries a standing player
   * along.
   */
  public final void moveSwing() {
    int oldX = posX;
    int oldY = posY;
    if (phase == 1) {
      setPositionFixed(posXFixed + velocityX, posYFixed + velocityY);
    }
    else if (phase == 3) {
      Actor pivot = actors[params[0]];
      subCounter += anchorY;
      setPosition(pivot.posX + GameScreen.cosMul(health, subCounter >> 8), pivot.posY + GameScreen.sinMul(health, subCounter >> 8));
    }
    updateBounds();
    updateAltBounds();
    // The rider moves only if its feet, shifted by this tick's motion, are still inside altBox.
    if (Player.platformBelow == this && boxContainsPoint(altBox, player.posX + posX - oldX, player.bounds[3] + posY - oldY)) {
      int shiftX = 0;
      if (phase == 3) shiftX = posX - oldX << 8;
      int riderY = bounds[1] - player.bounds[3] + player.posY << 8;
      player.setPositionFixed(player.posXFixed + shiftX, riderY);
    }
  }

  public final void activateSwing() {
    setFlag(4096, true);
  }

  /**
   * Draws sprite links from one world point to another, spacing pixels apart along the angle
   * between them; nothing is drawn for a zero-length chain.
   */
  public static void drawChain(Graphics graphics, int fromX, int fromY, int toX, int toY, int spriteId, int frameId, int spacing) {
    int startX = fromX - GameScreen.cameraX;
    int startY = fromY - GameScreen.cameraY;
    int endX = toX - GameScreen.cameraX;
    int endY = toY - GameScreen.cameraY;
    int dx = endX - startX;
    int dy = endY - startY;
    int direction = GameScreen.angle(dx, dy);
    if (dx == 0 && dy == 0) return;
    int stepX = GameScreen.cosMul(spacing << 8, direction);
    int stepY = GameScreen.sinMul(spacing << 8, direction);
    // Link count comes from the larger axis, and the loop draws one more link than the count.
    int links = Math.abs(dx) > Math.abs(dy) ? (dx << 8) / stepX : (dy << 8) / stepY;
    int linkX = startX << 8;
    int linkY = startY << 8;
    FrameSet sprite = GameScreen.sprites[spriteId];
    for (int i = links; i >= 0; i--) {
      sprite.paintFrame(graphics, frameId, 0, linkX >> 8, linkY >> 8, 0, 0, 0);
      linkX += stepX;
      linkY += stepY;
    }
  }

  /**
   * Type 55 trap catches the focus crate on touch and releases the player's grip; a grounded
   * player attacking within 10 pixels springs it, and it rearms when done.
   */
  public final void updateTrap() {
    advanceFrame(true);
    switch (frame) {
      case 0:
        if (focusActor != null) {
          updateBounds();
          focusActor.updateBounds();
          if (boxesOverlap(bounds, focusActor.bounds)) {
            setAnimation(1);
            focusActor.setAnimation(18);
            if (Player.grabbedActor == focusActor) {
              Player.grabbedActor = null;
              player.setAnimation(0);
              return;
            }
          }
        }
        break;
      case 1:
        if (player.attackPressed && player.onFloor && Math.abs(player.posX - posX) <= 10) {
          setAnimation(2);
          focusActor.setAnimation(19);
          player.setAnimation(157);
          return;
        }
        break;
      case 2:
        if (hasFlag(16)) setAnimation(0);
        break;
      default:
        break;
    }
  }
}
