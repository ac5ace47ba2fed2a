/*
 * Runs the per-tick behaviour of the enemy types 2, 3, 23, 33 and 39, each with its own init
 * routine, state machine and, for some, motion routine, chosen by switching on type. update
 * advances the animation, runs the shared behaviour hook and the type's state machine, and then
 * moveObject, so speeds a state sets move the object in the same tick. Each state machine reads
 * quit's position and bounds, takes damage through computeThreat and onEvent, and changes state
 * with setTarget or setFrame, mostly once isPressed(16) reports true. The static fields
 * lastPickTime and lockedTargetIndex, and Game fields such as riderMount, grabbingEnemy,
 * pendingTarget and pendingBullet, are shared by all enemies and with other code.
 */
import javax.microedition.lcdui.Graphics;

public final class Enemy extends GameObject {

   // Behavior state booleans
   public boolean
   inCloseRange, canHit, beyondDetect,
   	hasFloorAhead, reverse, lastFacingLeft, hasLedge;

   /**
    * These ints mean different things per type. targetIndex selects quit's bounds for types 2 and
    * 3 but is a hit cooldown for the grab cannon. holdTicks is an idle counter for the lance,
    * accumulated damage for type 23, the high/low shot toggle for type 33 and a shot counter for
    * cannons. delayTicks is the lance cooldown and the grab cannon's bob period. targetX and
    * targetY are the flyer's aim point or the boss's landing spot, where a targetX of 0 means no
    * spot.
    */
   public int
   targetIndex,
   detectRange, closeRange,
   counter,
   holdTicks,
   delayTicks,
   targetX, targetY;
   public boolean targetOnLeft;
   /**
    * Gap in pixels between the facing edges of this object and quit's selected bounds, negative
    * when the boxes overlap; measureTargetHeight reuses it for a bottom-to-top height difference.
    */
   public int distanceToTarget;
   /**
    * Shared by every enemy: the tick at which the last pause handed out by pickInterval ends, so
    * that pauses stay at least 12 ticks apart.
    */
   public static int lastPickTime;
   /**
    * Rise countdown for the lance's thrown state 6, set to 5 by performDash or to 8 on leaving
    * state 5, and decremented in updateLanceMotion.
    */
   public int waitTicks;
   /**
    * Shared by every type 23 enemy and reset to -1 by each initWarper; holds the
    * GameObject.objects index of the spot a warper flies to, or -1 when there is none.
    */
   public static int lockedTargetIndex;


   // ==================== Lifecycle ====================

   public final void onEnter( boolean isNewObj) {
      super.onEnter( isNewObj);
      this.setFlag( 512, true);
      switch ( this.type) {
         case 2 -> this.initLance();
         case 3 -> this.initFlyer();
         case 23 -> this.initWarper();
         case 33 -> this.initFinalBoss( isNewObj);
         case 39 -> this.initCannon();
      }
   }

   /**
    * Re-arms types 2, 3 and 33 at a new position: health goes back to params[0], a starting state
    * is set, and type 33 also gets a random mode. The common tail clears flag 4096, sets animPhase
    * 2 and re-enters the current state through setTarget, so types 23 and 39 restart whatever
    * state they held.
    */
   public final void replan( int screenX, int screenY) {
      super.replan( screenX, screenY);
      switch ( this.type) {
         case 2:
            this.health = this.params[0];
            this.state = 0;
            break;

         case 3:
            this.health = this.params[0];
            this.timer = GameScreen.randomInt( 15, 20);
            this.state = 2;
            break;

         case 33:
         {
        	  this.health = this.params[0];
        	  // A roll of 0..32 gives mode 0, 33..65 gives mode 2 and 66..99 gives mode 1, about a
        	  // third each; mode 3 is never chosen here. params[1] is overwritten, so later
        	  // chooseMode calls keep using this mode.
        	  int roll = GameScreen.randomInt( 0, 99);
        	  if ( roll < 33) this.params[1] = 0;
              else if ( roll < 66) this.params[1] = 2;
              else this.params[1] = 1;
              this.chooseMode( this.params[1]);
              break;
           }
      }

      this.setFlag( 4096, false);
      this.animPhase = 2;
      this.setTarget( this.state, this.state);
      this.setFlag( 2, false);
      this.setPosition( screenX, screenY);
   }	 // end replan

   // ==================== Update ====================

   public final void update() {
      // The animation advances before the flag 1024 bail-out, so such an object still animates but
      // neither thinks nor moves.
      this.advanceAnim( true);
      if ( this.isPressed( 1024)) return;
      this.updateBehaviour();
      // moveObject runs after this switch, so speeds set by a state this tick take effect at once.
      switch ( this.type) {
         case 2:
            if ( this.isInteractable()) this.updateLanceSpecial();
            else this.updateLance();
            break;
         case 3:
            this.updateFlyer();
            break;
         case 23:
            this.updateWarper();
            break;
         case 33:
            this.updateFinalBoss();
            break;
         case 39:
            this.updateCannon();
            break;
      }
      this.moveObject();
   }

   /**
    * Chooses physics per type. Type 2 outside states 22–26, 29 and 31–41 runs updateLanceMotion
    * and the edge check; in those states it gets only the base move. Type 3 moves only through
    * moveFlyer. Type 33 gets updateBossMotion and the edge check. Types 23 and 39 return without
    * moving here, because their state machines move them directly.
    */
   public final void moveObject() {
      boolean axialPhysics = false;
      switch ( this.type) {
         case 2:

        	 switch ( this.state) {

            case 22:
            case 23:
            case 25: case 24: case 29: case 26:
				break;
            default:
               if ( this.isInteractable()) break;
               this.updateLanceMotion();
               axialPhysics = true;
				break;
           }	 // end switch

        	 // A false axialPhysics means a listed or interactable state: those take the base move
        	 // and return before the ground-edge check below.
        	 if ( axialPhysics) break;
        	 else {
        		 super.moveObject();
        		 return;
        	 }

         case 3:
            this.moveFlyer();
            return;
         case 33:
            this.updateBossMotion();
            axialPhysics = true;
            break;
         default:
            return;
      }
      // stop horizontal motion when there is no ground in the direction of travel
      if ( !GameScreen.isGround( GameObject.collisionCache[6]) && ((this.isPressed( 1) && this.speedX < 0) || (!this.isPressed( 1) && this.speedX > 0))) this.speedX = 0;
      super.moveObject();
   }

   // Keeps the object inside the visible map area and stops it at the edges.
   private void clampToMap() {
      // The right limit is mapRight + 176. Example: screenX 500 with bounds[2] 520 and maxX 510
      // gives newX 510 - 20 = 490, which puts the right edge on the limit; the left case shifts by
      // minX - bounds[0] in the same way. If both edges cross, the left correction wins because it
      // is assigned last.
      int newX = this.screenX;
      int maxX = GameScreen.mapRight + 176;
      int minX = GameScreen.mapLeft;
      if ( this.bounds[2] >= maxX) {
         newX = maxX - (this.bounds[2] - this.screenX);
         this.speedX = 0;
      }
      if ( this.bounds[0] <= minX) {
         newX = this.screenX - this.bounds[0] + minX;
         this.speedX = 0;
      }
      this.setPosition( newX, this.screenY);
   }

   /**
    * Only type 2 reacts; every other type ignores the request.
    */
   public final void startDash( boolean reverse) {
      switch ( this.type) {
         case 2:
            this.performDash( reverse);
			break;

         default:
            break;
      }
   }

   /**
    * Stat 0 is allowed for every type, stats 1–4 and 6 only for types 2 and 33, stat 5 only for
    * type 33, and any other value is refused. These are the same stat codes that chooseAction
    * turns into states.
    */
   public final boolean canPerform( int stat) {
      boolean flag = false;
      switch ( stat) {
         case 0:
            flag = true;
            break;
         case 1:
         case 2:
         case 3:
         case 4:
         case 6:
            flag = (this.type == 2) || (this.type == 33);
			break;
         case 5:
            flag = this.type == 33;
            break;
      }
      return flag;
   }

   public final boolean isActive() {
      boolean result;
      result = super.isActive();
      return result;
   }

   /**
    * Subtracts the damage from health with no lower bound, so health can go negative; render
    * clamps the bar.
    */
   public final void onEvent( int damage) {
      this.health -= damage;
      // On a positive hit quit gains moveSpeed stamina, capped at maxStamina, unless quit.state is
      // 30. A latched action is turned into a released one with invincibility, and while quit is
      // invincible every hit raises hitCombo.
      if ( damage > 0) {
         if ( quit.state != 30) {
            quit.stamina += quit.moveSpeed;
            if ( quit.stamina > quit.maxStamina) quit.stamina = quit.maxStamina;
         }
         if ( quit.actionLatched) {
            quit.actionLatched = false;
            quit.actionReleased = true;
            quit.flashTimer = 0;
            quit.invincible = true;
         }

         if ( quit.invincible) quit.hitCombo++;
      }

      // In quit's special mode an object of type 18 is spawned 25 px above this one, offset by -14
      // when flag 1 is set and by +14 otherwise; outside hard mode its state is raised by 3.
      if ( quit.isInSpecialMode()) {
         boolean flipped = isPressed( 1);
         int spawnX = flipped ? -14 : 14;
         GameObject hit = spawnObject( 18, this.screenX + spawnX + 0, this.screenY - 25 + 0, 0);
         if ( hit != null) {
            if ( !GameScreen.hardMode) hit.state += 3;
            hit.index = 0;
            if ( flipped) hit.setFlag( 1, true);
         }
      }
      // resetAction(-1) fires when quit is not riding, the type is 2, 23, 33 or 39, and the hit
      // did not kill. It also fires for a lance in state 23 or a boss in state 7, whatever their
      // health.
      if ( !quit.isRiding() && (this.type == 2 || this.type == 23 || this.type == 39 || this.type == 33) && (this.health > 0 || (this.type == 2 && this.state == 23) || (this.type == 33 && this.state == 7))) GameScreen.resetAction( -1);
   }

   /**
    * Draws only a health bar; percent is health * 100 / params[0], so params[0] must be non-zero
    * for types 2, 3 and 33. Example: health 30 of 60 gives 50. Types 23 and 39 draw nothing, and a
    * type without a case draws a 1 percent bar in colour 0 at its top bound.
    */
   public final void render( Graphics g, int camX, int camY) {
      int barX = this.screenX - camX;
      int barY = this.bounds[1] - camY;

      int percent = 1;
      int color = 0;
      switch ( this.type) {
         case 2:
            barY = this.screenY - camY - 50;
            percent = this.health * 100 / this.params[0];
            barX = barX - 12;
            barY = barY - 14;
            color = 65316;
            // Every state listed here is also one in which updateLance ignores incoming damage.
            if ( this.state == 7 || this.state == 22 || this.state == 23 || this.state == 28 || this.state == 29 || this.state == 25 || this.state == 24 || this.state == 16) return;
			break;

         case 23:
        	 return;

         case 3:
            barY = this.screenY - camY - 30;
            percent = this.health * 100 / this.params[0];
            barX = barX - 12;
            barY = barY - 7;
            color = 65316;
            break;

         case 39:
            return;

         case 33:
            // In these boss states the bar moves 30 px before the common offset: -30 when flag 1
            // is set, +30 otherwise.
            if ( this.state == 6 || this.state == 7 || this.state == 9 || (this.state == 8 && this.phase < 4) || this.state == 13 || this.state == 14 || this.state == 15) {
               barX = (this.isPressed( 1) ? barX - 30 : barX + 30);
            }
            barY = this.screenY - camY - 50;
            percent = this.health * 100 / this.params[0];
            barX = barX - 12;
            barY = barY - 14;
            color = 65316;

            // Mode 3 bosses and bosses in state 18 show no bar.
            if ( this.params[1] == 3 || this.state == 18) return;
            break;
      }

      // A negative or zero percent draws nothing, so a defeated object loses its bar at once.
      if ( percent < 0) percent = 0;
      if ( percent == 0) return;
      GameObject.drawBar( g, barX, barY, percent, color);
   }

   // ==================== State Machine ====================

   // ---- Sensors ----

   private void updateSensors() {
      // The two boxes must share at least one row, tested by comparing each top with the other's
      // bottom.
      boolean verticalOverlap = this.bounds[1] <= quit.bounds[3] && this.bounds[3] >= quit.bounds[1];
      this.inCloseRange = this.distanceToTarget <= this.closeRange && verticalOverlap;
      this.canHit = quit.overlaps( this.reachBox, false) && verticalOverlap;
      this.beyondDetect = this.distanceToTarget >= this.detectRange;
      short footX = 0;
      short headX = 0;
      short side = 0;
      int footY = (int) (this.bounds[3] + 1);
      // With flag 1 set the probes start at the right edge and step +16, and footX is the left
      // edge. Otherwise they start at the left edge and step -16, with footX the right edge. Every
      // probe sits one pixel below the bottom edge.
      if ( this.isPressed( 1)) {
         headX = this.bounds[2];
         footX = this.bounds[0];
         side = 16;
      }
      else {
         headX = this.bounds[0];
         footX = this.bounds[2];
         side = -16;
      }

      byte tileL = GameScreen.tileAt( headX, footY);
      // headX is advanced in place, so afterwards it is two steps past the leading edge; below,
      // headX - side*2 is the edge itself and headX - side is the middle probe.
      byte tileM = GameScreen.tileAt( headX += side, footY);
      byte tileR = GameScreen.tileAt( headX += side, footY);
      byte tileUnder = GameScreen.tileAt( footX, footY);
      // There is floor ahead on a slope, when the edge cell is blocked, or when the edge tile is
      // solid and each of the next two probes is a solid tile or blocked.
      this.hasFloorAhead = this.onSlope || GameScreen.isBlockedAt( this, headX - side * 2, footY) || (GameScreen.isSolid( tileL) && (GameScreen.isSolid( tileM) || GameScreen.isBlockedAt( this, headX - side, footY)) && (GameScreen.isSolid( tileR) || GameScreen.isBlockedAt( this, headX, footY)));
      // Needs a solid tile under the trailing edge and a ground value in collisionCache[6]; the
      // lance's push in state 4 stops without it.
      this.hasLedge = GameScreen.isSolid( tileUnder) && GameScreen.isGround( GameObject.collisionCache[6]);
   }	 // method end

   /**
    * dx compares posX with quit.getBoundX for targetIndex. A positive dx takes this object's left
    * edge minus the target's right edge; a negative dx takes the target's left edge minus this
    * object's right edge and sets targetOnLeft. Equal x gives 0. Example: own bounds 100..120 and
    * target 60..90 with dx > 0 give 100 - 90 = 10.
    */
   private void measureTargetDistance() {
      int dx = this.posX - quit.getBoundX( this.targetIndex);
      int dx2 = 0;
      int dy = 0;

      this.targetOnLeft = false;
      short[] qh = quit.getBounds( this.targetIndex);
      if ( dx > 0) {
         dx2 = this.bounds[0] - qh[2];
         this.distanceToTarget = dx2;
         return;
      }
      if ( dx < 0) {
         dx2 = qh[0] - this.bounds[2];
         this.targetOnLeft = true;
         this.distanceToTarget = dx2;
         return;
      }
      this.distanceToTarget = 0;
   }

   /**
    * Unlike measureTargetDistance, this sets targetOnLeft when posX is greater than the target's
    * x. distanceToTarget becomes this object's bottom minus the target's top.
    */
   private void measureTargetHeight() {
      this.targetOnLeft = this.posX - quit.getBoundX( this.targetIndex) > 0;
      short[] qh = quit.getBounds( this.targetIndex);
      this.distanceToTarget = this.bounds[3] - qh[1];
   }

   // Random pause, spread out so that enemies do not act at the same tick.
   private static int pickInterval() {
	   // A pause of 3..12 ticks is proposed, ending at tickBase + delay. If that end is less than
	   // 12 ticks after the last one handed out, it is pushed to lastPickTime + delay + 10..30,
	   // and the value returned is measured from lastPickTime. Example: tickBase 100, lastPickTime
	   // 95 and delay 5 give an end of 105, only 10 after 95; with a roll of 20 the end becomes
	   // 120 and 25 is returned.
	   int cur  = GameScreen.tickBase;
      int delay = GameScreen.randomInt( 3, 12);
      int speed = cur + delay;
      // When getMode(2) is 1 the spacing is skipped and lastPickTime is left as it was.
      if ( GameObject.getMode( 2) == 1) return delay;
      if ( speed - lastPickTime < 12) {
         speed = lastPickTime + delay + GameScreen.randomInt( 10, 30);
         delay = speed - lastPickTime;
      }
      lastPickTime = speed;
      return delay;
   }

   /**
    * Maps a stat code from quit.collisionCost to a state: type 2 maps 6→22, 2→24 and 1→25, and
    * type 33 maps 6→6, 2→8 and 1→9. Any other pairing enters state 0.
    */
   public final void chooseAction( int stat) {
      this.computeHitBox();
      int nextState = 0;
      switch ( this.type) {
         case 2:
            if ( stat == 6) nextState = 22;
            else if ( stat == 2) nextState = 24;
            else if ( stat == 1) nextState = 25;
			break;

         case 33:
            if ( stat == 6) nextState = 6;
            else if ( stat == 2) nextState = 8;
            else if ( stat == 1) nextState = 9;
            break;
      }

      // Stat 6 makes this object Game.riderMount and snaps it onto quit's position. Stats 1, 2, 4
      // and 5 release the mount, except for type 33, whose release happens in updateFinalBoss
      // instead.
      if ( stat == 6) {
         Game.riderMount = this;
         Game.riderMount.setPosition( quit.screenX, quit.screenY);
      }
      else if ( this.type != 33 && Game.riderMount == this && (stat == 5 || stat == 2 || stat == 1 || stat == 4)) Game.riderMount = null;

      this.setTarget( nextState, nextState);
   }

   /**
    * Adds up three sources: GameObject.partner's damage, counted only while its speedX is
    * non-zero, quit.computeDamage, and the base threat. A kind-3 cannon in stage 3 returns only
    * the base threat, so quit and partner damage are not counted there.
    */
   public final int computeThreat() {

      int h2 = 0;
      if ( this.type == 39 && this.params[0] == 3 && this.stage == 3) return super.computeThreat();
      if ( GameObject.partner != null && GameObject.partner.speedX != 0) {
         int p2 = GameObject.partner.damageFrom( this);
         h2 += p2;
      }

      int h1 = quit.computeDamage( this);

      int total = h1 + h2 + super.computeThreat();
      return total;
   }

   // ==================== Player Detection ====================

   private boolean isNearPlayer() {
      // Tests quit against a point 30 px above this object. It is near when less than 143 px apart
      // vertically and at most 168 px horizontally, with the horizontal gap measured by
      // GameScreen.distance with 0 as the second argument.
      int xa = this.screenX;
      int ya = this.screenY;
      int xb = quit.screenX;
      int yb = quit.screenY;
      ya = ya - 30;
      if ( Math.abs( yb - ya) >= 143) return false;
      if ( GameScreen.distance( xa - xb, 0) > 168) return false;
      return true;
   }

   private boolean isTurning() {
      // Only the 168 px horizontal test of isNearPlayer, with no vertical limit.
      if ( GameScreen.distance( this.screenX - quit.screenX, 0) > 168) return false;
      return true;
   }

   // Remembers the closest enemy on each side of the player.
   private void registerTarget() {
      // Enemies with posX less than quit's compete for Game.pendingTarget, the others for
      // pendingAltTarget. The slot is taken only by an enemy strictly closer than its holder; on a
      // tie the holder stays.
      GameObject oppositeTarget = null;
      if ( this.posX < quit.posX) oppositeTarget = Game.pendingTarget;
      else oppositeTarget = Game.pendingAltTarget;
      if ( oppositeTarget != null && GameScreen.distance( quit.posX - oppositeTarget.posX, quit.posY - oppositeTarget.posY) <= GameScreen.distance( quit.posX - this.posX, quit.posY - this.posY)) return;
      if ( this.posX < quit.posX) Game.pendingTarget = this;
      else Game.pendingAltTarget = this;
   }

   // ---- Enemy type init functions ----

   private void initFlyer() {
      // The hover timer starts at 15..20 ticks and the aim point is the spawn position, so
      // moveFlyer holds still until a state aims somewhere else.
      this.health = this.params[0];
      this.timer = GameScreen.randomInt( 15, 20);
      this.targetIndex = this.params[1];
      this.targetX = this.screenX;
      this.targetY = this.screenY;
      this.attackPower = 2;
   }


   /**
    * Cycle: state 2 hovers until its timer runs out, 3 winds up, 4 dives at quit's centre and
    * pushes it on contact, 1 flies to a point beside and above quit, and 0 waits before aiming
    * again. States 5 and 6 are hit reactions, and damage is ignored while in them, so one reaction
    * plays through.
    */
   private void updateFlyer() {
      this.computeHitBox();

      this.measureTargetHeight();
      int hp2 = this.computeThreat();
      this.computeTiles();
      if ( hp2 > 0 && this.state != 5 && this.state != 6) {
         this.onEvent( hp2);
         if ( this.isHolding()) this.setTarget( 5, 5);
         else this.setTarget( 6, 6);
      }

      // Facing is refreshed every tick from measureTargetHeight.
      this.setFlag( 1, !this.targetOnLeft);
      if ( this.state == 2) {
         if ( --this.timer < 0) this.setTarget( 3, 3);
         else this.aimTarget( false);
         // While hovering, isTurning_check can re-aim each tick at a point 60 px beside and above
         // quit, so the flyer follows it.
         if ( this.isTurning_check()) {
            this.aimTarget( true);
            return;
         }
      }
      else if ( this.state == 0) {
         if ( --this.timer < 0) {
            this.aimTarget( true);
            this.setTarget( 1, 1);
            return;
         }
      }
      else if ( this.state == 1) {
         // Both else-if branches bind to the inner prevState test, so all three apply only once
         // the flyer has reached its aim point. After a dive (prevState 4) it waits in 0 for
         // 15..25 ticks; after a hit (5) or a wait (0) it hovers again for 15..20.
         if ( this.isAtTarget()) if ( this.prevState == 4) {
            this.timer = GameScreen.randomInt( 15, 25);
            this.setTarget( 0, 0);
            return;
         }
         else if ( this.prevState == 5) {
            this.timer = GameScreen.randomInt( 15, 20);
            this.setTarget( 2, 2);
            return;
         }
         else if ( this.prevState == 0) {
            this.timer = GameScreen.randomInt( 15, 20);
            this.setTarget( 2, 2);
            return;
         }
      }
      else if ( this.state == 3) {
         if ( this.isPressed( 16)) {
            this.aimAtCenter();
            this.setTarget( 4, 4);
            return;
         }
      }
      else if ( this.state == 4) {
         // During the dive, contact pushes quit by attackPower, which initFlyer set to 2.
         if ( quit.canHitCheck( this)) quit.moveBy( this.attackPower, !this.targetOnLeft);
         if ( this.isAtTarget()) {
            // After the dive the next point is 40 px right of quit's centre and 30 px above its
            // top, which state 1 flies to.
            this.aimAboveCenter();
            this.setTarget( 1, 1);
            return;
         }
      }
      else if ( this.state == 7) {
         if ( quit.canHitCheck( this)) {
            quit.moveBy( this.attackPower, !this.targetOnLeft);
            return;
         }
      }
      else if ( this.state == 5) {
         if ( this.isPressed( 16)) {
            this.aimTarget( true);
            this.setTarget( 1, 1);
            return;
         }
      }
      else if ( this.state == 6) if ( this.isPressed( 16)) {
         this.setFlag( 64, false);
         this.animPhase = 4;
         this.setFlag( 4096, true);
         quit.recordEvent( this);
      }
   }	 // end updateFlyer()

   // Moves object3 toward its target point with a capped step per tick

   private void moveFlyer() {
      // Each axis moves at most 7 px per tick, or 14 across and 18 down in the dive. The last step
      // equals the remainder, so the flyer lands exactly on the point and isAtTarget's exact
      // comparison succeeds. Example: 20 px away moves 7, then 7, then 6.
      int dx = this.targetX - this.screenX;
      int dy = this.targetY - this.screenY;
      int m_s = 7;
      int m_v = 7;
      if ( this.state == 4) {
         m_s = 14;
         m_v = 18;
      }
      if ( dx > 0) this.screenX += dx > m_s ? m_s : dx;
      else this.screenX -= -dx > m_s ? m_s : -dx;
      if ( dy > 0) this.screenY += dy > m_v ? m_v : dy;
      else this.screenY -= -dy > m_v ? m_v : -dy;
      this.setPosition( this.screenX, this.screenY);
   }

   /**
    * With ignore true, the point is 60 px above quit's top and 60 px from its centre: to the left
    * when quit has flag 1, otherwise to the right.
    */
   private void aimTarget( boolean ignore) {
      short[] qh = quit.bounds;
      int cx = (qh[2] + qh[0]) / 2;
      int cy = (int) qh[1];
      boolean left = quit.isPressed( 1);
      if ( ignore) {
         this.targetX = left ? cx - 60 : cx + 60;
         this.targetY = cy - 60;
      }
   }

   /**
    * Aims at quit's horizontal centre and top edge; this is the dive point.
    */
   private void aimAtCenter() {
      short[] qh = quit.bounds;
      int cx = (qh[2] + qh[0]) / 2;
      int cy = (int) qh[1];
      this.targetX = cx;
      this.targetY = cy;
   }

   private void aimAboveCenter() {
      short[] qh = quit.bounds;
      int cx = (qh[2] + qh[0]) / 2;
      int cy = (int) qh[1];
      this.targetX = cx + 40;
      this.targetY = cy - 30;
   }

   private boolean isTurning_check() {
      boolean left = quit.isPressed( 1);
      if ( (left && this.targetOnLeft) || (!left && quit.isPressed( 1))) return true;
      return false;
   }

   private boolean isAtTarget() {
      if ( this.targetX == this.screenX && this.targetY == this.screenY) return true;
      return false;
   }

   /**
    * Turns the lance's state into speeds before the base move. The sensors are read first because
    * states 4 and later updateLance decisions use hasLedge and hasFloorAhead.
    */
   private void updateLanceMotion() {
      this.updateSensors();
      if ( this.state == 2) {
         // Walking: on a slope speedY is held at 1536, otherwise at 0, and speedX grows by 1792
         // each tick, positive when flag 1 is set.
         if ( this.onSlope) this.speedY = 1536;
         else this.speedY = 0;
         this.speedX += this.isPressed( 1) ? 1792 : -1792;
      }
      else if ( this.state == 6) {
         // Thrown: while waitTicks stays above zero speedY is held at -2048, then gravity 1792
         // takes over. speedX is 3072 when exactly one of reverse and lastFacingLeft is true, and
         // -3072 otherwise.
         if ( --this.waitTicks > 0) this.speedY = -2048;
         else this.gravity = 1792;
         if ( this.reverse) {
            if ( this.lastFacingLeft) this.speedX = -3072;
            else this.speedX = 3072;
         }
         else if ( this.lastFacingLeft) this.speedX = 3072;
         else this.speedX = -3072;
         this.accelX = 0;
      }
      else if ( this.state == 4) {
         // Pushed: a drift of 256, positive with flag 2048. If Game.stomped is set, the edge
         // difference to quit shifted left by 8 replaces it when that is above 256. Example:
         // quit.bounds[2] - bounds[0] = 4 gives 1024.
         this.speedX = this.isPressed( 2048) ? 256 : -256;
         int dx;
         int speed;
         if ( Game.stomped && (speed = (dx = this.isPressed( 2048) ? quit.bounds[2] - this.bounds[0] : this.bounds[2] - quit.bounds[0]) << 8) > 256) this.speedX = this.isPressed( 2048) ? speed : -speed;
         // With no ledge under the trailing edge the push stops.
         if ( !this.hasLedge) this.speedX = 0;
      }
      else if ( this.state == 43) {
         // State 43 keeps the leap velocity set in state 42 and only clamps to the map.
         this.clampToMap();
         return;
      }
      else {
         this.speedX = 0;
         this.speedY = 0;
         this.accelX = 0;
         this.gravity = 0;
      }
      // Airborne lances get gravity 1792 and grounded ones lose vertical speed; the map clamp then
      // runs.
      if ( !this.grounded) this.gravity = 1792;
      else this.speedY = 0;
      this.clampToMap();
   }	 // end updateLanceMotion()

   /**
    * Each tick it measures the distance to quit, handles falling out of view or reaching
    * floorY[2], takes damage, refreshes sensors, then runs one state. Main loop: 0 or 9 idle, 2
    * walk, 3 attack, 1 a cooldown of pickInterval ticks; lances with params[3] == 1 leap through
    * 42 and 43 instead of walking. Hit handling uses 4 stagger, 5, 6 and 10 for being thrown and
    * recovering, and 17–21 reactions. States 7, 16, 21, 24, 27 and 29 end in removal.
    */
   private void updateLance() {

      int hp2 = 0;
      this.measureTargetDistance();

      // Only lances with params[3] == 1 register as the nearest target.
      if ( this.params[3] == 1 && this.isHolding() && this.isNearPlayer()) this.registerTarget();
      // && binds tighter than ||, so the view check applies only when params[3] is 1, while the
      // floorY[2] check applies to every lance. speedY >> 8 predicts next tick's top edge in the
      // units of bounds.
      if ( this.params[3] == 1 && GameScreen.viewBounds[3] + 32 < this.bounds[1] || this.bounds[1] + (this.speedY >> 8) >= GameScreen.floorY[2]) {
         this.animPhase = 4;
		  this.setFlag( 4096, true);
		  this.setFlag( 64, false);
         return;
      }
      hp2 = this.computeThreat();
      this.computeTiles();
      this.updateSensors();
      boolean strongHit = false;
      // A hit of at least params[0], the starting health, knocks the lance out whatever its
      // remaining health.
      if ( hp2 >= this.params[0]) strongHit = true;
      // Damage is ignored in the listed states, which are reactions already playing or states that
      // end in removal.
      if ( hp2 > 0 && this.state != 4 && this.state != 7 && this.state != 22 && this.state != 23 && this.state != 28 && this.state != 29 && this.state != 25 && this.state != 24 && this.state != 16 && this.state != 20 && this.state != 19 && this.state != 21) {
         this.onEvent( hp2);
         // The elses bind inward. In states 17 or 18, a holding lance goes to 20 when quit.state
         // is 110 and to 19 otherwise, and a non-holding one resets the action and goes to 21. In
         // other states it goes to 4 when holding, to 16 with knock-back on a strong hit, or else
         // asks quit.collisionCost for a stat.
         if ( this.state == 17 || this.state == 18) if ( this.isHolding()) if ( quit.state == 110) this.setFrame( 20);
         else this.setFrame( 19);
         else {
        	 GameScreen.resetAction( 0);
            this.setFrame( 21);
         }
         else if ( this.isHolding()) this.setTarget( 4, 4);
         else if ( strongHit) {
        	 GameScreen.resetAction( 0);
            this.setFrame( 16);
            // Knock-back of 3840 away from quit's x with speedY 1280; the return skips the state
            // logic for this tick.
            this.speedX = this.screenX < quit.screenX ? -3840 : 3840;
            this.speedY = 1280;
            return;
         }
         else {
            int reason = quit.collisionCost( this);
            if ( reason != 0) this.chooseAction( reason);
            else {
            	GameScreen.resetAction( 0);
               this.setTarget( 7, 7);
            }
         }

      }
      // holdTicks counts idle ticks only, so leaving states 0 and 9 restarts the count.
      if ( this.state != 0 && this.state != 9) this.holdTicks = 0;
      if ( this.state == 0 || this.state == 9) {
         // Idle reacts only when quit is within reach. In close range it attacks at once, and a
         // leaping lance starts state 42. Beyond detectRange it walks at once if there is floor
         // ahead; nearer, it waits until holdTicks passes 3, on the fourth idle tick.
         if ( this.canHit) {
            if ( this.inCloseRange) {
               this.setFlag( 1, this.targetOnLeft);
               this.setTarget( 3, 3);
               return;
            }
            else {
               if ( this.params[3] == 1) {
                  this.setFrame( 42);
                  return;
               }
               if ( this.beyondDetect) {
                  if ( this.hasFloorAhead) {
                     this.setFlag( 1, this.targetOnLeft);
                     this.setTarget( 2, 2);
                     return;
                  }
               }
               else {
                  this.holdTicks++;
                  if ( this.holdTicks > 3 && this.hasFloorAhead) {
                     this.setFlag( 1, this.targetOnLeft);
                     this.setTarget( 2, 2);
                     return;
                  }
               }
            }
         }
      }
      else if ( this.state == 2) {
         // Losing reach returns to idle. The floor check runs after that, so with no floor ahead
         // the lance ends in state 0 even when 3 was just chosen.
         if ( this.canHit) {
            if ( this.inCloseRange) {
               this.setFlag( 1, this.targetOnLeft);
               this.setTarget( 3, 3);
            }
         }
         else this.setTarget( 0, 0);
         if ( !this.hasFloorAhead) {
            this.setTarget( 0, 0);
            return;
         }
      }
      else if ( this.state == 42) {
         // On the animation flag it enters 43 with speedX ±5120 (positive with flag 1), speedY
         // -5120 and gravity 768.
         if ( this.isPressed( 16)) {
            this.setFrame( 43);
            this.speedX = this.isPressed( 1) ? 5120 : -5120;
            this.gravity = 768;
            this.speedY = -5120;
            return;
         }
      }
      else if ( this.state == 43) {
         if ( quit.canHitCheck( this)) quit.moveBy( this.attackPower, this.targetOnLeft);
         // && binds tighter than ||, so landing means grounded, or on a slope while moving down.
         if ( this.grounded || this.onSlope && this.speedY > 0) {
            this.setFlag( 1, this.targetOnLeft);
            this.setFrame( 0);
            return;
         }
      }
      else if ( this.state == 3) {
         // Contact pushes quit every tick. When the animation flag comes, the lance enters
         // cooldown 1 with a pause spaced out by pickInterval.
         if ( this.isPressed( 16)) {
            this.setTarget( 1, 1);
            this.delayTicks = pickInterval();
            return;
         }
         else {
            this.setFlag( 1, this.targetOnLeft);
            if ( quit.canHitCheck( this)) {
               quit.moveBy( this.attackPower, this.targetOnLeft);
               return;
            }
         }
      }
      else if ( this.state == 11) {
         if ( GameObject.boxesOverlap( quit.bounds, this.bounds)) {
            quit.moveBy( this.attackPower, this.targetOnLeft);
            return;
         }
      }
      else if ( this.state == 1) {
         // The cooldown ends when delayTicks drops below zero. The lance then attacks if close;
         // walks or leaps if in reach, beyond detectRange and with floor ahead; otherwise it
         // idles.
         if ( --this.delayTicks < 0) {
            if ( !this.inCloseRange) {
               if ( this.canHit && this.beyondDetect && this.hasFloorAhead) {
                  if ( this.params[3] == 1) {
                     this.setFrame( 42);
                     return;
                  }
                  this.setFlag( 1, this.targetOnLeft);
                  this.setTarget( 2, 2);
                  return;
               }
               else {
                  this.setTarget( 0, 0);
                  return;
               }
            }
            else {
               this.setFlag( 1, this.targetOnLeft);
               this.setTarget( 3, 3);
               return;
            }
         }
      }
      else if ( this.state == 4) {
         if ( this.isPressed( 16)) {
            this.setFlag( 1, this.targetOnLeft);
            this.setTarget( 0, 0);
            return;
         }
      }
      else if ( this.state == 5) {
         // State 5 turns away from quit and enters 6 with waitTicks 8, which updateLanceMotion
         // counts down as the rise. On landing after that, the lance takes quit.attackPower as
         // damage.
         if ( this.isPressed( 16)) {
            this.setFlag( 1, !this.targetOnLeft);
            this.setTarget( 6, 6);
            this.waitTicks = 8;
            return;
         }
      }
      else if ( this.state == 6) {
         if ( this.grounded && this.waitTicks <= 0) {
            this.onEvent( quit.attackPower);
            // A holding lance recovers through 10; any other resets the action and ends in 7.
            if ( this.isHolding()) this.setTarget( 10, 10);
            else {
            	GameScreen.resetAction( 0);
               this.setTarget( 7, 7);
            }
            return;
         }
      }
      else if ( this.state == 10) {
         // clearPartner is called on every tick these states last.
         quit.clearPartner( this);
         if ( this.isPressed( 16)) {
            this.setTarget( 0, 0);
            return;
         }
      }
      else if ( this.state == 7 || this.state == 16) {
         quit.clearPartner( this);
         if ( this.isPressed( 16)) {
            this.animPhase = 4;
            this.setFlag( 4096, true);
            this.setFlag( 64, false);
            quit.recordEvent( this);
            return;
         }
      }
      else if ( this.state == 22) {
         if ( this.isPressed( 16)) {
            this.setFrame( 23);
            quit.clearPartner( this);
            return;
         }
      }
      else if ( this.state == 28) {
         if ( this.isPressed( 16)) {
            this.setFrame( 23);
            return;
         }
      }
      else if ( this.state == 25) {
         // Launches at -4608 with flag 1 set and 4608 otherwise, and zeroes timer for state 26.
         if ( this.isPressed( 16)) {
            this.setFrame( 26);
            this.speedX = this.isPressed( 1) ? -4608 : 4608;
            this.timer = 0;
            this.setFlag( 4096, true);
            return;
         }
      }
      else if ( this.state == 26) {
         // While in 26 it pushes overlapping lances and bosses every tick; timer++ > 8 first holds
         // on the tenth tick, which moves it to 27.
         this.alertOthers();
         if ( this.timer++ > 8) {
            this.timer = 0;
            this.setFrame( 27);
            return;
         }
      }
      else if ( this.state == 24 || this.state == 29 || this.state == 27) {
         quit.clearPartner( this);
         if ( this.isPressed( 16)) {
            this.animPhase = 4;
            this.setFlag( 4096, true);
            this.setFlag( 64, false);
            quit.recordEvent( this);
            return;
         }
      }
      else if ( this.state == 17) {
         if ( this.isPressed( 16)) {
            this.setFrame( 18);
            return;
         }
      }
      else if ( this.state == 20) {
      }
      else if ( this.state == 19) {
         if ( this.isPressed( 16)) {
            this.setFrame( 18);
            return;
         }
      }
      else if ( this.state == 18) {
      }
      else if ( this.state == 21) {
         if ( this.isPressed( 16)) {
            this.animPhase = 4;
            this.setFlag( 4096, true);
            this.setFlag( 64, false);
            quit.recordEvent( this);

            // If quit is in one of states 108–110 when this lance is removed, quit goes back to
            // frame 0.
            if ( quit.state == 108 || quit.state == 109 || quit.state == 110) quit.setFrame( 0);
         }
      }

   }	 // end updateLance()

   // Snaps the lance next to the player and starts the thrown/pushed state.

   private void performDash( boolean reverse) {
      // reverse picks state 6 with a 5-tick rise; otherwise it picks state 5. The lance is then
      // placed 8 px from quit: its right edge goes 8 px left of quit's left edge when quit has
      // flag 1, otherwise its left edge goes 8 px right of quit's right edge. Example:
      // quit.bounds[2] 100 and bounds[0] 120 give pull 8 - 20 = -12, which moves that edge to 108.
      int push = 0;
      int shift = 0;

      if ( reverse) {
         this.setTarget( 6, 6);
         this.waitTicks = 5;
         this.setFlag( 1, quit.isPressed( 1));

      }
      else this.setTarget( 5, 5);
      // The box is refreshed first so that the offsets below use current bounds.
      this.computeHitBox();
      int margin = 8;
      if ( quit.isPressed( 1)) {
         push = quit.bounds[0] - this.bounds[2];
         shift = push - margin;
         this.setPosition( this.screenX + shift, this.screenY);
         this.setFlag( 1, true);
      }
      else {
         short qx = quit.bounds[2];
         short ax = this.bounds[0];
         int pull = margin - (ax - qx);
         this.setPosition( this.screenX + pull, this.screenY);
         this.setFlag( 1, false);
      }

      // Saved for state 6, whose horizontal direction depends on whether these two differ.
      this.reverse = reverse;
      this.lastFacingLeft = this.targetOnLeft;

   }

   /**
    * detectRange 72 and closeRange 16 are compared with distanceToTarget in pixels. Lances with
    * health 50 or more and params[3] == 1 hit for 3; all others hit for 2.
    */
   private void initLance() {
      this.health = this.params[0];
      this.targetIndex = this.params[1];
      this.timer = 0;
      this.detectRange = 72;
      this.closeRange = 16;
      this.counter = 0;
      if ( this.health >= 50 && this.params[3] == 1) this.attackPower = 3;
      else this.attackPower = 2;
   }

   /**
    * States 31 to 41 inclusive belong to updateLanceSpecial.
    */
   private boolean isInteractable() {
      if ( this.state < 31 || this.state > 41) return false;
      return true;
   }

   /**
    * Handles the lance states 31–41: approach in 32, wait in 31 and strike in 33. State 34 is a
    * hurt state, and 35–37 and 41 end in removal on the animation flag or on landing. Damage is
    * ignored in 34–41.
    */
   private void updateLanceSpecial() {
      int hp2 = 0;
      int dx = 0;
      int dy = 0;
      int dist = 0;

      hp2 = this.computeThreat();
      this.computeTiles();
      if ( hp2 > 0 && this.state != 34 && this.state != 35 && this.state != 36 && this.state != 37 && this.state != 41 && this.state != 38 && this.state != 39 && this.state != 40) {
         this.onEvent( hp2);
         if ( this.isHolding()) this.setFrame( 34);
         else {
            this.setFrame( 35);
            this.gravity = 1792;
         }

      }
      // When quit.isInteractableCheck fails, the lance drops back to 31 unless it is hurt or
      // dying.
      if ( !quit.isInteractableCheck() && this.state != 31 && this.state != 34 && this.state != 35 && this.state != 36 && this.state != 37 && this.state != 41) this.setFrame( 31);
      // Holding lances keep quit as their target object, except in 38–40.
      if ( this.isHolding() && this.state != 38 && this.state != 39 && this.state != 40) this.setTargetObject( quit);

      switch ( this.state) {

         case 31:
            if ( !quit.isInteractableCheck()) return;

            // dx and dy use the pos fields, so 5120 and 30720 are in those units rather than in
            // pixels.
            dx = this.posX - quit.posX;
            dy = this.posY - quit.posY;
            dist = GameScreen.distance( dx, dy);

            // Farther than 5120 and out of reach: below 30720 it steps 768 toward quit on each
            // axis through state 32, and farther away it does nothing. When close or in reach it
            // counts up and strikes with 33 on the 32nd tick.
            if ( dist > 5120 && !GameObject.boxesOverlap( quit.bounds, this.reachBox)) {
               if ( dist < 30720 && dist > 5120) {
                  this.setFrame( 32);
                  if ( dx != 0) this.speedX = dx > 0 ? -768 : 768;
                  if ( dy != 0) {
                     this.speedY = dy > 0 ? -768 : 768;
                     return;
                  }
               }
               break;
            }
            if ( this.timer++ > 30) {
               this.timer = 0;
               this.setFrame( 33);
               return;
            }
			break;

         case 32:

            if ( this.isPressed( 16)) {
               this.setFrame( 31);
               return;
            }
            break;

         case 33:
            if ( quit.canHitCheck( this)) quit.moveBy( this.attackPower, this.targetOnLeft);
            if ( this.isPressed( 16)) {
               this.setFrame( 31);
               return;
            }
            break;

         case 34:

            if ( this.isPressed( 16)) {
               this.setFrame( 31);
               return;
            }
            break;

         case 35:
         case 36:
         case 37:
         case 41:
            if ( this.isPressed( 16) || this.grounded) {
               this.animPhase = 4;
	               this.setFlag( 4096, true);
               this.setFlag( 64, false);
               quit.recordEvent( this);
            }
            break;

         case 38:
         case 39:
         case 40:
            return;
      }

   }

   // Pushes other lances and final bosses that overlap this one.
   private void alertOthers() {
      // The box is recomputed first because the overlap test compares this object's bounds with
      // each candidate's.
      this.computeHitBox();
      for ( int i = 0; i < GameObject.collidableCount; i++) {
         GameObject obj = GameObject.collidables[i];
         if ( obj.type != 2 && obj.type != 33) continue;
         if ( obj == this) continue;
         if ( !GameObject.boxesOverlap( this.bounds, obj.bounds)) continue;
         boolean left2 = (this.posX - obj.posX) < 0;
         obj.moveBy( 10, left2);
      }
   }

   // ---- type 23 behaviour (chasing, warping between spots, grab) ----

   private void initWarper() {
      // Starting health is params[4], the same maximum that state 9's step test uses.
      // lockedTargetIndex is static, so a new warper drops any lock held by another.
      this.health = this.params[4];
      this.attackPower = 3;
      this.timer = 0;
      this.holdTicks = 0;
      lockedTargetIndex = -1;
      this.resetTimers();
   }

   // 2 when the other object is clearly above or below, else 1.
   private int rangeClass( GameObject other) {
      // params[0] is also the index of the object thrown in state 10, so -1 there keeps the class
      // at 1 and state 0 never reaches the throw. Other objects in state 8 also give 1.
      int damage = 1;
      int heightDiff = Math.abs( this.screenY - other.screenY);
      if ( this.params[0] == -1 || heightDiff <= 32 || other.state == 8) damage = 1;
      else damage = 2;

      return damage;

   }

   /**
    * Counts the params[1..3] slots that are not -1 and returns one of the first count slots, or -1
    * when there are none. Example: slots 5, 9, -1 give count 2 and return 5 or 9.
    */
   private int pickRandomTarget() {
      int count = 0;
      for ( int i = 0; i < 3; i++)
         if ( this.params[1 + i] != -1) count++;
      if ( count == 0) return -1;
      int pick = GameScreen.randomInt( 0, count - 1);
      return this.params[1 + pick];
   }

   /**
    * params[6] == 1 freezes the warper entirely. States: 0 decides, 1 walks, 10 throws, 12 chooses
    * a warp, and 6, 7 and 8 warp out, fly or fall, and land. 13 is a grab window leading through
    * 15, 16, 17 and 19; 9 is hurt, 14 is defeat, and 5 is an attack that pushes quit by twice
    * attackPower.
    */
   private void updateWarper() {

      if ( this.params[6] == 1) return;
      this.measureTargetDistance();

      if ( this.isHolding() && this.isNearPlayer()) this.registerTarget();
      int hp2 = this.computeThreat();
      // From difficulty 2 up, damage keeps its rounded-up half: 7 becomes 7 - 3 = 4.
      if ( GameScreen.difficulty >= 2) hp2 -= hp2 >> 1;
      this.computeTiles();

      // Damage is ignored while already reacting, warping or attacking.
      if ( hp2 > 0 && this.health > 0) if ( this.state != 9 && this.state != 5 && this.state != 14 && this.state != 13 && this.state != 12 && this.state != 6 && this.state != 7 && this.state != 8) {
         this.onEvent( hp2);
         if ( this.isHolding()) {
        	 // A hit while holding adds the damage to holdTicks, which state 9 compares with a
        	 // random 50..80 to decide on a warp. A hit during this warper's own grab does not
        	 // change its state.
        	 if ( Game.grabbingEnemy != this) this.setFrame( 9);
            this.holdTicks += hp2;

         }
         else {
            // A defeating hit resets the screen and, if this warper is grabbing, releases quit
            // into frame 6.
            GameScreen.resetScreen();
            this.holdTicks = 0;
            if ( this.params[7] == 1) this.setFrame( 12);
            else this.setFrame( 14);
            quit.recordEvent( this);
            if ( Game.grabbingEnemy == this) {
               quit.setFrame( 6);
               Game.grabbingEnemy = null;

            }
         }
      }

      GameObject target = quit;
      switch ( this.state) {
         case 0:
            // Level with quit, farther than 48 px, it walks only when stuck and no lock is held;
            // within 48 px it warps through 12 on the 19th tick. Far above or below, it throws
            // through 10 on the 22nd tick.
            if ( this.rangeClass( target) == 1) {
               int dx = this.screenX - target.screenX;
               if ( Math.abs( dx) > 48) {
                  if ( this.stuck && lockedTargetIndex == -1) {
                     this.setFrame( 1);
                     this.setTargetObject( target);
                     // Walk speed -1432 with flag 1 set and 1432 otherwise.
                     this.speedX = this.isPressed( 1) ? -1432 : 1432;
                     return;
                  }
                  else break;
               }
               if ( this.timer++ > 17) {
                  this.timer = 0;
                  this.setFrame( 12);
                  this.setTargetObject( target);
                  return;
               }

            }
            else if ( this.timer++ > 20) {
               this.timer = 0;
               this.setFrame( 10);
               this.setTargetObject( target);
               return;
            }
			break;

         case 1:
            // Walking uses the base move and stops within 48 px of quit. A non-holding warper
            // walks 7 more ticks and is then removed, with no recordEvent.
            if ( this.isHolding()) {
               int dx = this.screenX - target.screenX;
               super.moveObject();
               if ( Math.abs( dx) > 48) break;
            }
            else {
               super.moveObject();
               if ( ++this.timer > 6) {
                  this.timer = 0;
                  this.animPhase = 4;
                  this.setFlag( 4096, true);
                  this.setFlag( 64, false);
                  return;
               }
               break;
            }
            this.setFrame( 0);
            return;

         case 5:
            if ( quit.canHitCheck( this)) quit.moveBy( this.attackPower * 2, this.targetOnLeft);
            if ( this.isPressed( 16)) {
               this.setFrame( 0);
               return;
            }
            break;

         case 6:
            // On the animation flag it takes off, either toward the locked spot or with a hop of
            // -1074 and gravity 1792.
            if ( this.isPressed( 16)) {
               this.setFrame( 7);
               if ( lockedTargetIndex != -1) this.setTargetObject( GameObject.objects[lockedTargetIndex]);
               else {
                  this.gravity = 1792;
                  this.speedY = -1074;
               }
               return;
            }
            break;

         case 7:
         {
            this.setFlag( 8192, true);
            if ( lockedTargetIndex != -1) {
               // fly toward the locked spot, at most 3840 per tick
               GameObject lh = GameObject.objects[lockedTargetIndex];
               int dx = Math.abs( this.posX - lh.posX);
               int dy = Math.abs( this.posY - lh.posY);
               int dist = GameScreen.distance( dx, dy);
               int stepX, stepY;
               // Steps are scaled so that their combined length, as GameScreen.distance measures
               // it, is about 3840; for example dx 7680, dy 0 and a dist of 7680 give 3840 and 0.
               // Below 3840 the whole remainder is taken, so on the next tick both steps are 0 and
               // the warper lands in state 8 snapped onto the spot.
               if ( dist < 3840) {
                  stepX = dx;
                  stepY = dy;
               }
               else {
                  stepX = dx * 3840 / dist;
                  stepY = dy * 3840 / dist;
               }

               if ( stepX == 0 && stepY == 0) {
                  this.setFrame( 8);
                  this.setPositionCells( lh.posX, lh.posY);
                  return;
               }
               else {
                  // dx and dy were made absolute, so the signs are put back here.
                  if ( this.posX > lh.posX) stepX = -stepX;
                  if ( this.posY > lh.posY) stepY = -stepY;
                  this.setPositionCells( this.posX + stepX, this.posY + stepY);
                  return;
               }

            }
            else {
               // Without a lock it falls with speed capped at 3840 per tick. The boxes are
               // refreshed and the fall ends when collisionCache[0] is solid.
               this.speedY += this.gravity;
               if ( this.speedY > 3840) this.speedY = 3840;
               this.setPositionCells( this.posX, this.posY + this.speedY);
               this.computeHitBox();
               this.computeFrameBox();
               byte tg = GameObject.collisionCache[0];
               if ( GameScreen.isSolid( tg)) {
                  int cell = this.bounds[3] >> 4;

                  // Snaps onto the 16 px row: a bottom of 165 gives cell 10 and y 159.
                  this.setPosition( this.screenX, (cell << 4) - 1);
                  this.setFrame( 8);
                  return;
               }
            }
			break;
         }

         case 8:
            if ( this.isPressed( 16)) {
               this.timer = 0;
               this.setFrame( 0);
               return;
            }
			break;

         case 9:
            if ( this.isPressed( 16)) {
               // A hit that leaves health an exact number of params[5] steps below params[4] opens
               // grab window 13; for example max 60, step 20 and health 40 give 20 % 20 == 0.
               // Otherwise enough accumulated damage warps through 12, else the warper returns to
               // 0. params[5] must not be 0.
               short hpMax = this.params[4], hpStep = this.params[5];
               if ( this.health < hpMax && (hpMax - this.health) % hpStep == 0) {
                  this.timer = 0;
                  this.setFrame( 13);
                  return;
               }
               else if ( this.holdTicks > GameScreen.randomInt( 50, 80)) {
                  this.holdTicks = 0;
                  this.setFrame( 12);
                  return;
               }
               else {
                  this.setFrame( 0);
                  return;
               }
            }
            break;

         case 10:
            if ( this.isPressed( 16)) {
               this.setFrame( 0);
               // The object at params[0] is shown again (flag 2 off, flag 64 on, animPhase 1) 56
               // px above, offset -34 with flag 1 and +34 otherwise. Its speed is a tenth of its
               // offset to quit, so with no other forces it would cover that offset in 10 ticks.
               short idx = this.params[0];
               GameObject.objects[idx].setFlag( 2, false);
	               GameObject.objects[idx].setFlag( 64, true);
               GameObject.objects[idx].animPhase = 1;
               int spawnOffX = 0;
               spawnOffX = this.isPressed( 1) ? -34 : 34;
               GameObject.objects[idx].setPosition( this.screenX + spawnOffX, this.screenY - 56);
               int vx = quit.posX - GameObject.objects[idx].posX;
               int vy = quit.posY - GameObject.objects[idx].posY;
               GameObject.objects[idx].speedX = vx / 10;
               GameObject.objects[idx].speedY = vy / 10;
               return;
            }
            break;

         case 12:
            if ( this.isPressed( 16)) {

               // Warpers with params[7] == 1 at zero health leave through state 1 with speedX
               // -3580 and flag 1 set, and clear Game.hitEnemy.
               if ( this.params[7] == 1 && this.health <= 0) {
                  this.setFrame( 1);
                  this.speedX = -3580;
                  this.setFlag( 1, true);
                  Game.hitEnemy = null;
                  this.timer = 0;
                  return;
               }
               // A lock that is still held means the warper is at a spot: it warps out again 4096
               // lower and drops the lock.
               if ( lockedTargetIndex != -1) {
                  this.setFrame( 6);
                  this.setPositionCells( this.posX, this.posY + 4096);
                  lockedTargetIndex = -1;
                  return;
               }

               lockedTargetIndex = this.pickRandomTarget();

               if ( lockedTargetIndex != -1) {
                  // A roll of 0..6 out of 0..9, about 70 percent, warps. Otherwise the lock is
                  // dropped and the warper attacks in 5, as it also does when there is no spot.
                  int roll = GameScreen.randomInt( 0, 9);
                  if ( roll < 7) {
                     this.setFrame( 6);
                     return;
                  }
                  lockedTargetIndex = -1;
               }
               this.setFrame( 5);
               return;
            }
            break;

         case 13:
            // The window lasts 36 ticks. Within it, input mask 262656, a quit with health and an
            // overlap with reachBox start a grab: quit goes to frame 80 at this position with the
            // same flag 1, and Game.grabbingEnemy points here.
            if ( this.timer++ > 35) {
               this.timer = 0;
               this.setFrame( 0);
               return;
            }
            if ( GameScreen.checkInput( 262656) && quit.health > 0 && quit.overlaps( this.reachBox, true)) {
               this.timer = 0;
               quit.setFrame( 80);
               quit.setPosition( this.screenX, this.screenY);
               quit.setFlag( 1, this.isPressed( 1));
               this.setFrame( 15);
               Game.grabbingEnemy = this;
               return;
            }
            break;

         case 14:
            if ( this.isPressed( 16)) {
               this.setFlag( 64, false);
               this.setFlag( 4096, true);
            }
            break;

         case 15:
            if ( this.isPressed( 16)) {

               this.setFrame( 16);
               return;
            }
            break;

         case 16:
            // The grab holds 51 ticks in 16 and 31 in 17. If a defeating hit cleared
            // Game.grabbingEnemy, the warper returns to 0.
            if ( this.timer++ > 50) {

               this.timer = 0;
               this.setFrame( 17);
               return;
            }
            if ( Game.grabbingEnemy == null) {
               this.setFrame( 0);
               return;
            }
            break;

         case 17:
            if ( this.timer++ > 30) {

               this.timer = 0;
               this.setFrame( 19);
               // quit frame 83 starts the throw. State 19 carries quit along each tick and, on the
               // animation flag, pushes it by 10.
               quit.setFrame( 83);
               return;
            }
            else if ( Game.grabbingEnemy == null) {
               this.setFrame( 0);
               return;
            }
			break;

         case 18:
            this.timer++;
            if ( this.isPressed( 16)) {
               this.setFrame( this.prevState);
               return;
            }
            break;

         case 19:
            quit.setPosition( this.screenX, this.screenY);
            if ( this.isPressed( 16)) {
               this.setFrame( 0);
               quit.moveBy( 10, this.isPressed( 1));
               return;
            }
            break;
      }
   }

   /**
    * params[1] holds the mode. Only a mode 3 boss created as a new object stores itself in
    * GameObject.lastEnemy and spawns a companion object 18, whose index in childIndex is finished
    * when the boss dies.
    */
   private void initFinalBoss( boolean newObj) {
      this.health = this.params[0];
      this.holdTicks = 0;
      this.attackPower = 3;
      this.targetX = 0;
      this.targetY = 0;
      short mode = this.params[1];
      this.chooseMode( mode);
      this.setFlag( 4096, false);
      if ( mode == 3 && newObj) {
         GameObject.lastEnemy = this;
         this.childIndex = GameObject.spawnIndexed( 18, quit.screenX, quit.screenY, 0, 13);
      }
   }

   // ==================== Boss 33 (final boss) Attack State Machine ====================

   private void updateFinalBoss() {

      // timer is decremented at the top of every tick, so values set by states count down from
      // there; idle states attack once it is negative.
      this.timer--;
      short idx = this.params[1];
      boolean hasTarget = this.isNearPlayer();
      this.measureTargetDistance();
      if ( idx != 0 && this.isHolding() && hasTarget) this.registerTarget();
      this.updateFacing();
      this.updateSensors();
      int hp2 = this.computeThreat();
      // Only mode 3 halves damage at difficulty 2 or above.
      if ( idx == 3 && GameScreen.difficulty >= 2) hp2 -= hp2 >> 1;
      this.computeTiles();
      boolean strongHit = false;
      if ( hp2 >= this.params[0]) strongHit = true;
      if ( hp2 > 0) {
         // In the charge and jump states a hit interrupts quit's action instead of hurting the
         // boss. canAct below refuses damage in the same states, except when quit is riding or in
         // state 30.
         if (
            (this.state == 24 || this.state == 21 ||
            this.state == 23 || this.state == 22 || this.state == 33 || this.state == 27 || (this.state == 28 && this.phase < 8)) && !quit.isRiding() && quit.state != 30) {
            quit.interruptAction();
         }
         if ( this.canAct()) {
            this.onEvent( hp2);
            // State 13 takes the damage but keeps playing.
            if ( this.state == 13) return;

            if ( strongHit) {

            	GameScreen.resetAction( 0);
               this.setFrame( 18);
               this.speedX = this.screenX < quit.screenX ? -3840 : 3840;
               this.speedY = 1280;
               return;

            }
            else if ( this.isHolding()) {

               // A riding quit sends the boss to 31. Above half of params[0] health it staggers in
               // 4; at half or below, quit.collisionCost may give a stat for chooseAction, and
               // otherwise it staggers in 4.
               if ( quit.isRiding()) this.setFrame( 31);
               else if ( this.health > this.params[0] / 2) this.setFrame( 4);
               else {
                  int reason = quit.collisionCost( this);
                  if ( reason != 0) this.chooseAction( reason);
                  else this.setFrame( 4);
               }
            }
            else {
            	GameScreen.resetAction( 0);
               this.setFrame( 5);
            }
         }
      }

      // Contact pushes quit by attackPower 3 every tick, except while quit is carrying and the
      // boss is in 10.
      if ( !quit.isCarrying() || this.state != 10)
         if ( quit.canHitCheck( this)) quit.moveBy( this.attackPower, this.isPressed( 1));

      // When flag 65536 is set in state 10, every other collidable whose bounds overlap attackBox
      // is moved by its own health, with the flag telling whether the boss lies left of it.
      if ( this.state == 10) if ( this.isPressed( 65536)) {
         for ( int i = 0; i < GameObject.collidableCount; i++) {
            GameObject other = GameObject.collidables[i];
            if ( other != this && GameObject.boxesOverlap( super.attackBox, other.bounds)) {
               boolean left2 = (this.posX - other.posX) < 0;
               other.moveBy( other.health, left2);
            }
         }
      }

      switch ( this.state) {
         case 0:
         case 20:
         case 26:
            if ( this.timer < 0 && hasTarget) {
               this.startAttack();
               return;
            }
            break;
         case 1:
            if ( this.isPressed( 16)) {
               // Alternating volleys: holdTicks 0 chooses state 2 and 1 chooses 3. With timer 4
               // and the decrement at the top, the shot fires on the fourth tick of the shooting
               // state, when timer is exactly 0.
               this.setFrame( this.holdTicks == 0 ? 2 : 3);
               this.timer = 4;

               return;
            }
			break;

         case 2:
         case 3:
         {
            if ( this.timer == 0) {
               // alternate between a high and a low shot
               int shootY = this.holdTicks == 0 ? -41 : -19;
               GameObject shot = this.spawnObject( 34, this.screenX, this.screenY + shootY   , 16);
               if ( shot != null) {
                  if ( this.targetOnLeft) shot.setFlag( 1, true);
                  // The shot moves at 895 per tick, positive and with flag 1 set when
                  // targetOnLeft.
                  shot.speedX = this.targetOnLeft ? 895 : -895;
                  shot.setFlag( 64, true);
               }
               // Flipped after each shot, so the next volley uses the other height: -41 after 0,
               // -19 after 1.
               this.holdTicks = this.holdTicks == 0 ? 1 : 0;
            }

            if ( this.isPressed( 16)) {
               // After the volley the idle state waits until timer, set to 15, drops below zero.
               this.timer = 15;

               this.chooseMode( idx);
               return;
            }
			break;
         }

         case 4:
            if ( this.isPressed( 16)) {
               this.chooseMode( idx);
               return;
            }
			break;

         case 5:
         case 15:
         case 18:
        	 // Mode 3 bosses reset the screen on every tick of phase 0 in these states. On the
        	 // animation flag the boss is removed, releases riderMount, records the event and, in
        	 // mode 3, finishes its companion.
        	 if (this.phase == 0 && idx == 3) {
         	   GameScreen.resetScreen();
            }

            if ( this.isPressed( 16)) {
               this.animPhase = 4;
	               this.setFlag( 4096, true);
               this.setFlag( 64, false);
               if ( Game.riderMount == this) Game.riderMount = null;
               quit.recordEvent( this);
               if ( idx == 3) {
                  GameObject.objects[this.childIndex].finishMove();
                  return;
               }
            }
			break;
         case 6:
            if ( this.isPressed( 16)) {
               this.setFrame( 7);
               return;
            }
			break;

         case 8:
         case 9:
            if ( this.isPressed( 16)) {
               // flip is flag 1 XOR being in state 8, so with the same facing, states 8 and 9 jump
               // in opposite directions; speedX is -2685 when flip is true.
               boolean flip = this.isPressed( 1) ^ this.state == 8;
               this.startAnim( 10, 0, 3);
               this.speedX = flip ? -2685 : 2685;
               this.speedY = -3222;
               this.gravity = 1074;
               if ( Game.riderMount == this) {
                  Game.riderMount = null;
                  return;
               }
            }
            break;

         case 10:
            // Horizontal motion stops in the air when the boss is not stuck or is past a map edge.
            // Landing starts the slam with a 5-tick shake of strength 4.
            if ( !this.stuck || this.bounds[0] < GameScreen.mapLeft || this.bounds[2] > GameScreen.mapRight + 176) this.speedX = 0;
            if ( this.grounded) {
               this.startAnim( 11, -1, 3);
               Game.shakeTicks = 5;
               Game.shakeAmount = 4;
               return;
            }
            break;

         case 11:
            if ( this.isPressed( 16)) {
               // The slam costs the boss 10 health when its animation ends; a boss that is still
               // holding recovers in 12, any other resets the action and dies in 5.
               this.health -= 10;
               if ( this.isHolding()) {
                  this.setFrame( 12);
                  return;
               }
               else {
            	   GameScreen.resetAction( 0);
                  this.setFrame( 5);
                  return;
               }
            }
			break;

         case 12:
         case 32:
            if ( this.isPressed( 16)) {
               this.chooseMode( idx);
               return;
            }
			break;

         case 13:
            if ( this.isPressed( 16)) {
               this.setFrame( 7);
               return;
            }
			break;

         case 14:
            if ( this.isPressed( 16)) {
               if ( this.grounded) {
                  this.chooseMode( idx);
                  if ( Game.riderMount == this) {
                     Game.riderMount = null;
                     return;
                  }
               }
            }
			break;

         case 21:
            if ( this.isPressed( 16)) {

               // More than 6 px from quit with floor ahead, it charges at 1074 with acceleration
               // 537, both positive when targetOnLeft. Otherwise it slams in place through 24.
               if ( this.distanceToTarget > 6 && this.hasFloorAhead)
               {
	               this.setFrame( 22);
	               this.speedX = this.targetOnLeft ? 1074 : -1074;
	               this.accelX = this.targetOnLeft ? 537 : -537;
	               return;
               }
               else {
            	   this.setFrame( 24);
	               Game.shakeTicks = 5;
	               Game.shakeAmount = 4;
               }
               return;
            }
			break;

         case 22:

            // Losing the floor hands control back to chooseMode, but the distance test still runs.
            // Within 20 px it sets flag 128 and brakes in 23, where under 6 px the speed is
            // zeroed.
            if ( !this.hasFloorAhead) {
               this.chooseMode( idx);
            }
            if ( this.distanceToTarget < 20) {
               this.setFlag( 128, true);
               this.setFrame( 23);
            }
            return;

         case 23:

            if ( this.distanceToTarget < 6) {
               this.speedX = 0;
               this.accelX = 0;
            }
            if ( this.isPressed( 16)) {
               this.setFrame( 24);
               Game.shakeTicks = 5;
               Game.shakeAmount = 4;
               return;
            }
			break;

         case 24:

            if ( this.isPressed( 16)) {
               this.setFrame( 25);
               return;
            }
			break;

         case 25:

            if ( this.isPressed( 16)) {
               this.chooseMode( idx);
               this.timer = 10;
               return;
            }
			break;

         case 27:

            if ( this.isPressed( 16)) {
               this.setFrame( 28);
               this.gravity = 1074;
               this.speedY = -6265;

               // With a landing spot, speedX = |(dx << 8) * gravity / (2 * speedY)|, the
               // horizontal distance divided by the flight time 2|speedY|/gravity of a jump that
               // lands at its starting height. Example: dx 100 gives 25600 * 1074 / 12530 ≈ 2194.
               if ( this.targetX > 0) {
                  // jump toward the chosen spot, or up/down to another level
                  int dx = Math.abs( this.targetX - this.screenX);
                  if ( dx > 16) {
                     this.speedX = Math.abs( (dx << 8) * this.gravity / (this.speedY * 2));

                     this.speedX = this.screenX < this.targetX ? this.speedX : -this.speedX;
                  }
                  else {
                     // At the spot the target is cleared and quit's height decides. Quit more than
                     // 80 px above gives a higher jump of -9308 with speed 1432, positive when
                     // targetOnLeft. Quit more than 80 px below jumps at -6086 toward another spot
                     // on this level, if there is one. Within 80 px, the break keeps the plain
                     // upward jump.
                     this.targetX = 0;
                     this.targetY = 0;
                     int dy = quit.screenY - this.screenY;

                     if ( dy < -80) {
                        this.speedX = 1432;
                        this.speedX = this.targetOnLeft ? this.speedX : -this.speedX;
                        this.speedY = -9308;

                     }
                     else if ( dy > 80) {
                        dx = this.findAboveTarget();
                        if ( dx > 0) {
                           this.speedX = 1432;
                           this.speedX = dx > this.screenX ? this.speedX : -this.speedX;
                           this.speedY = -6086;

                           return;
                        }
                     }
                     else break;
                     return;
                  }
               }
               else if ( this.distanceToTarget > 13 && this.hasFloorAhead) {
                  // Without a spot, farther than 13 px and with floor ahead, the same formula aims
                  // 6 px short, since - binds before <<. Example: 50 px gives 11264 * 1074 / 12530
                  // ≈ 965.
                  this.speedX = Math.abs( (this.distanceToTarget - 6 << 8) * this.gravity / (this.speedY * 2));
                  this.speedX = this.targetOnLeft ? this.speedX : -this.speedX;

               }
            }
			break;

         case 28:

            // Landing sets flag 128 and starts the 29–30 shake sequence.
            if ( this.grounded) {
               this.setFlag( 128, true);
               this.setFrame( 29);
               return;
            }
			break;

         case 29:

            if ( this.isPressed( 16)) {

               this.setFrame( 30);
               Game.shakeTicks = 5;
               Game.shakeAmount = 4;
               return;
            }
			break;

         case 30:

            if ( this.isPressed( 16)) {
               this.chooseMode( idx);
               this.timer = 10;
               return;
            }
			break;

         case 31:

            // After a hit taken while quit rides, a boss that is still holding goes to 32 and then
            // back to its mode; any other resets the action and dies in 5.
            if ( this.isPressed( 16)) {
               if ( this.isHolding()) {

                  this.setFrame( 32);

                  return;
               }
               else {

            	   GameScreen.resetAction( 0);
                  this.setFrame( 5);

                  return;
               }
            }
			break;

         case 33:

            if ( this.isPressed( 16)) {
               this.chooseMode( idx);
               this.timer = 10;
               return;
            }
			break;

         case 36:
         {
            // startAttack sets timer to 8, so with the decrement at the top this single shot
            // leaves on the eighth tick. It starts 13 px to the side given by flag 1 and moves at
            // 1432 per tick.
            if ( this.timer == 0) {
               GameObject shot = this.spawnObject( 34, this.screenX + (this.isPressed( 1) ? 13 : -13), this.screenY, 35);
               if ( shot != null) {
                  if ( this.targetOnLeft) shot.setFlag( 1, true);
                  shot.speedX = this.targetOnLeft ? 1432 : -1432;
                  shot.setFlag( 64, true);
               }
            }
            if ( this.isPressed( 16)) {
               this.chooseMode( idx);
               this.timer = 10;
            }
			break;
         }
      }

   }

   // ---- Platform collision & movement ----

   private void updateBossMotion() {
      // An airborne boss falls with gravity 1074 except while it is Game.riderMount and quit is
      // carrying. A grounded boss still moving down has all its speeds zeroed, which also ends any
      // jump drift.
      if ( !this.grounded) {
         if ( Game.riderMount != this || !quit.isCarrying()) this.gravity = 1074;
      }
      else if ( this.speedY > 0) {
         this.gravity = 0;
         this.speedY = 0;
         this.speedX = 0;
      }

      this.clampBossToMap();
   }

   /**
    * Same limits as clampToMap, but with strict comparisons and with speedX left unchanged.
    */
   private void clampBossToMap() {
      int newX = this.screenX;
      int maxX = GameScreen.mapRight + 176;
      int minX = GameScreen.mapLeft;
      if ( this.bounds[2] > maxX) newX = maxX - (this.bounds[2] - this.screenX);
      if ( this.bounds[0] < minX) newX = this.screenX - this.bounds[0] + minX;
      this.setPosition( newX, this.screenY);
   }

   // ---- Landing spots (objects named in params[2..4]) ----

   // Picks the spot on the boss's height that is horizontally closest.
   private void findNearestPlatform() {
   	     // params[2..4] must be valid object indices. Only spots within 16 px of the boss's height
   	     // count. An existing target with positive targetX and targetY is kept unless a spot is
   	     // horizontally closer; otherwise the first qualifying spot becomes the target.
   	     GameObject[] targets = new GameObject[3];
     targets[0] = GameObject.objects[this.params[2]];
     targets[1] = GameObject.objects[this.params[3]];
     targets[2] = GameObject.objects[this.params[4]];
     for ( int i = 0; i < 3; i++) {
        GameObject platform = targets[i];
        int dy = Math.abs( platform.screenY - this.screenY);
        if ( dy >= 16) continue;
        if ( this.targetX > 0 && this.targetY > 0) {

           if ( Math.abs( platform.screenX - this.screenX) < Math.abs( this.targetX - this.screenX)) {
              this.targetX = platform.screenX;
              this.targetY = platform.screenY;
           }
        }
        else {

           this.targetX = platform.screenX;
           this.targetY = platform.screenY;
        }
     }
   }

   // Returns the x of a spot on the boss's height more than 16 away, or -1.
   private int findAboveTarget() {
     // Returns the first qualifying spot in params[2], [3], [4] order, not the nearest; callers
     // treat a result that is not positive as none.
     GameObject[] targets = new GameObject[3];
     targets[0] = GameObject.objects[this.params[2]];
     targets[1] = GameObject.objects[this.params[3]];
     targets[2] = GameObject.objects[this.params[4]];
     for ( int i = 0; i < 3; i++) {
        GameObject platform = targets[i];
        int dy = Math.abs( platform.screenY - this.screenY);
        if ( dy >= 16) continue;
        if ( Math.abs( platform.screenX - this.screenX) > 16) return platform.screenX;

      }
      return -1;
   }

   // Sets the idle frame for the given boss mode; mode 3 also picks a landing spot.

   private void chooseMode( int which) {
      // Modes 0, 1 and 2 rest in idle frames 0, 20 and 26. Any other value also rests in 26, after
      // deciding whether it needs a landing spot: with quit more than 80 px away vertically it
      // searches for one, otherwise targetX is cleared so that startAttack picks an attack on the
      // spot.
      if ( which == 0) {
    	   this.setFrame( 0);
         return;
      }
      if ( which == 1) {
    	   this.setFrame( 20);
         return;
      }
      if ( which == 2) {
    	  this.setFrame( 26);
         return;
      }


      if ( Math.abs( quit.screenY - this.screenY) > 80) {

    	  this.findNearestPlatform();
      }
      else
    	  this.targetX = 0;

      this.setFrame( 26);
      return;
   }

   /**
    * Mode 3 with a landing spot always jumps (27). Otherwise a 0..99 roll above 49, half the time,
    * decides: within 55 px between 33 and a jump, farther away between a jump and a shot in 36
    * with timer 8. Other modes attack from their idle state: 0 goes to 1, 20 to 21 and 26 to 27.
    */
   private void startAttack() {
      short face = this.params[1];
      if ( face == 3) {
         if ( this.targetX > 0) {
            this.setFrame( 27);
            return;
         }
         int roll = GameScreen.randomInt( 0, 99);
         if ( this.distanceToTarget < 55) {
            if ( roll > 49) {
               this.setFrame( 33);
               return;
            }
            else {
               this.setFrame( 27);
               return;
            }
         }
         if ( roll > 49) {
            this.setFrame( 27);
            return;
         }
         this.setFrame( 36);

         this.timer = 8;
         return;
      }
      if ( this.state == 0) {
         this.setFrame( 1);
         return;
      }
      if ( this.state == 20) {
         this.setFrame( 21);
         return;
      }
      if ( this.state == 26) this.setFrame( 27);
   }

   // ==================== State Guard Helpers ====================

   // Whether a hit on the boss counts in its current state.

   public final boolean canAct() {
      // False in states 4, 5 and 18. True whenever quit is riding or in state 30. Otherwise false
      // in states 6–9, 14, 15, 21–24, 27 and 33 and in 28 before phase 8, so hits in those states
      // go to quit.interruptAction in updateFinalBoss instead.
      if ( this.state != 5 && this.state != 4 && this.state != 18) {
         if ( !quit.isRiding() && quit.state != 30) {
            if ( this.state != 6 && this.state != 7 && this.state != 14 && this.state != 8 && this.state != 9 && this.state != 15 && this.state != 18 && this.state != 24 && this.state != 21 && this.state != 23 && this.state != 22 && this.state != 27 && this.state != 33 && (this.state != 28 || this.phase >= 8)) return true;
            return false;
         }
         return true;
      }
      return false;
   }

   // Turns the boss toward its landing spot or the player outside attack states.

   private void updateFacing() {
      // Facing is frozen in the shooting, slam, landing and defeat states and in the 6–15 range.
      // Otherwise the boss faces its landing spot while 16 px or more away. At the spot, with quit
      // more than 80 px below, it faces another spot if one exists and keeps its facing if not. In
      // every other case it faces by targetOnLeft.
      if ( this.state == 3 || this.state == 2 || this.state == 4 || this.state == 24 || this.state == 23 || this.state == 25 || this.state == 30 || this.state == 28 || this.state == 29 || this.state == 5 || this.state >= 6 && this.state <= 15) return;

      int dx = Math.abs( this.targetX - this.screenX);
      if ( this.targetX > 0 && dx >= 16) this.setFlag( 1, this.screenX < this.targetX);
      else if ( this.targetX > 0 && dx < 16 && quit.screenY - this.screenY > 80) {
         dx = this.findAboveTarget();
         if ( dx > 0) {
            this.setFlag( 1, dx > this.screenX);
            return;
         }
      }
      else this.setFlag( 1, this.targetOnLeft);
   }

   // ---- Cannon (type 39) ----

   private void initCannon() {
      // Health comes from params[2], kind 1 starts with angle 90, and targetIndex starts at 0, the
      // grab cannon's hit cooldown.
      this.holdTicks = 0;
      this.timer = 0;
      this.health = this.params[2];
      if ( this.params[0] == 1) this.angle = 90;
      this.targetIndex = 0;
   }

   private void updateCannon() {
      // params[0] picks the kind. Kinds other than 0, 1 and 3 do nothing here, and since
      // moveObject returns early for type 39 they do not move.
      short cannonKind = this.params[0];
      switch ( cannonKind) {
         case 0:
            this.updateFastCannon();
            return;
         case 1:
            this.updateSlowCannon();
            return;
         case 3:
            this.updateGrabCannon();
            break;
      }

   }

   // Cannon kind 0: drives along and drops a burst of shots.

   private void updateFastCannon() {
      // State 0 drives at ±895. With flag 256 set it rises at -1432 and is removed after 26 ticks.
      // Without the flag it enters 7 after 16 ticks with timer 10, so the first ball drops on the
      // second tick and then one every 12 ticks while it moves at ±1253. After params[1] balls it
      // returns to 0 with flag 256 set.
      short maxShots = this.params[1];
      switch ( this.state) {
         case 0:
            this.speedX = this.isPressed( 1) ? 895 : -895;
            if ( this.isPressed( 256)) {
               this.speedY = -1432;
               if ( this.timer++ > 25) {
                  this.setFlag( 256, false);
	               this.animPhase = 4;

	               this.setFlag( 64, false);
	               this.setFlag( 4096, true);

               }
               break;
            }

            if ( this.timer++ > 15) {
               this.timer = 10;
               this.setFrame( 7);
            }
			break;

         case 7:
            if ( this.isTurning()) this.registerTarget();
            this.speedX = this.isPressed( 1) ? 1253 : -1253;
            if ( this.timer++ > 10) {
               this.timer = 0;
               if ( this.holdTicks >= maxShots) {
                  this.holdTicks = 0;
                  this.setFrame( 0);
                  this.setFlag( 256, true);
                  break;

               }
               GameObject ball = this.spawnObject( 40, this.screenX, this.screenY, 3);
               if ( ball != null) {
                  // Each ball gets a random 0..2048 in the facing sign added to the cannon's own
                  // speedX, and falls at 3072.
                  ball.speedX = (this.isPressed( 1) ? 1 : -1) * GameScreen.randomInt( 0, 2048) + this.speedX;
                  ball.speedY = 3072;
               }
               this.holdTicks++;
            }
			break;
      }

      // Moved directly through the pos fields with no collision, because moveObject does nothing
      // for type 39.
      this.setPositionCells( this.posX + this.speedX, this.posY + this.speedY);
   }

   // Cannon kind 1: slower variant with slower shots.

   private void updateSlowCannon() {
      // Same cycle as the fast kind using states 12 and 15: speed ±716, the first ball on the
      // second tick and then one every 32 ticks, ball spread 512..2048 and fall speed 768.
      short maxShots = this.params[1];
      switch ( this.state) {
         case 12:
            this.speedX = this.isPressed( 1) ? 716 : -716;
            if ( this.isPressed( 256)) {
               this.speedY = -1432;
               if ( this.timer++ > 25) {
                  this.setFlag( 256, false);

                  this.animPhase = 4;
	               this.setFlag( 64, false);
	               this.setFlag( 4096, true);

               }
               break;
            }

            if ( this.timer++ > 15) {
               this.timer = 30;
               this.setFrame( 15);
            }
			break;

         case 15:
            if ( this.isTurning()) this.registerTarget();
            this.speedX = this.isPressed( 1) ? 716 : -716;
            if ( this.timer++ > 30) {
               this.timer = 0;
               if ( this.holdTicks >= maxShots) {
                  this.holdTicks = 0;
                  this.setFrame( 12);
                  this.setFlag( 256, true);
                  break;

               }
               GameObject ball = this.spawnObject( 40, this.screenX, this.screenY, 2);
               if ( ball != null) {
                  ball.speedX = (this.isPressed( 1) ? 1 : -1) * GameScreen.randomInt( 512, 2048) + this.speedX;
                  ball.speedY = 768;
               }
               this.holdTicks++;
            }
			break;
      }

      this.setPositionCells( this.posX + this.speedX, this.posY + this.speedY);
   }

   // Cannon kind 3: patrols between spots and can grab the player.

   private void updateGrabCannon() {

      // stage drives the outer flow: 0 patrols and shoots between the spots in params[3] and
      // params[4], 1 fires and waits for quit to land on top, 2 holds and bobs with quit, 3
      // patrols until the partner strikes, 4 dies and 5 is gone. targetIndex is a 10-tick cooldown
      // between counted hits.
      int hp2 = this.computeThreat();
      if ( GameScreen.difficulty >= 2) hp2 -= hp2 >> 1;

      this.computeTiles();
      if ( this.targetIndex > 0) this.targetIndex--;
      if ( hp2 > 0 && this.health > 0 && this.targetIndex == 0 && this.state != 6) {
         this.onEvent( hp2);

         this.targetIndex = 10;
         // A hit it survives staggers it in 6, but only from 0 or 7. A defeating hit drops a held
         // quit into frame 8 with gravity, enters 1 unless already in 13, switches to stage 4 and
         // resets angle from heightTable.
         if ( this.isHolding()) {
            if ( this.state == 0 || this.state == 7) this.setFrame( 6);
         }
         else {

            if ( this.stage == 2) {
               quit.setFrame( 8);
               quit.gravity = 1792;
               Game.grabbingEnemy = null;

            }
            if ( this.state != 13) this.setFrame( 1);
            this.stage = 4;
            this.angle = GameObject.heightTable[this.type];
            quit.recordEvent( this);

         }
      }
      // State 6 blocks the stage logic until its animation ends. It then returns to prevState,
      // except that a stage 1 cannon hit while in 7 goes to 0.
      if ( this.state == 6) {
         if ( this.isPressed( 16)) {
            if ( this.stage == 1 && this.prevState == 7) {
               this.setFrame( 0);
               return;
            }
            this.setFrame( this.prevState);
         }
         return;
      }
      switch ( this.stage) {

         case 0:

            // Every 22 ticks in state 0 it drops a ball, while fewer than params[1] have been
            // fired, and plays the 7 animation. Reaching a spot resets the count and either enters
            // 1 when flag 256 is set, or turns through 16, which flips facing and sets 256, so the
            // arrival after a turn enters 1.
            if ( this.state == 0) {
               this.speedX = this.isPressed( 1) ? 895 : -895;
               if ( this.holdTicks < this.params[1] && this.timer++ > 20) {
                  this.timer = 0;

                  GameObject ball = this.spawnObject( 40, this.screenX, this.screenY, 3);
                  if ( ball != null) {
                     ball.speedX = (this.isPressed( 1) ? 1 : -1) * GameScreen.randomInt( 0, 2048) + this.speedX;
                     ball.speedY = 3072;
                  }
                  this.holdTicks++;
	                 this.setFrame( 7);
               }
               if ( this.isOnPlatform()) {
                  this.holdTicks = 0;
                  if ( this.isPressed( 256)) {
                     this.setFlag( 256, false);
	                    this.setFrame( 1);
                  }
                  else {
		                 this.setFrame( 16);
                  }
               }
            }
            else if ( this.state == 7) {
               this.speedX = this.isPressed( 1) ? 895 : -895;
               if ( this.isPressed( 16)) this.setFrame( 0);
               if ( this.isOnPlatform()) {
                  this.holdTicks = 0;
                  if ( this.isPressed( 256)) {
                     this.setFlag( 256, false);
	                    this.setFrame( 1);
                  }
                  else {
		                 this.setFrame( 16);
                  }
               }
            }
            else if ( this.state == 16) {

               if ( this.isPressed( 16)) {
                  this.setFrame( 0);
                  this.setFlag( 1, !this.isPressed( 1));
                  this.setFlag( 256, true);
               }
            }
            else if ( this.state == 1) {
               if ( this.isPressed( 16)) {
                  this.setFlag( 1, !this.isPressed( 1));
                  this.setFrame( 2);
                  this.stage = 1;
               }
            }
            else if ( this.state == 13) {

               if ( this.isPressed( 16)) {

                  // State 13, entered after a partner hit, snaps to the params[3] spot when it
                  // exists and restarts through state 2 with flag 1 set.
                  short platformIdx = this.params[3];
                  if ( platformIdx >= 0) {

                     this.setPosition( GameObject.objects[platformIdx].screenX, GameObject.objects[platformIdx].screenY);
                  }
                  this.setFrame( 2);
                  this.setFlag( 1, true);
               }
            }
            else if ( this.state == 2) {

               if ( this.isPressed( 16)) {
                  this.setFrame( 0);

               }
            }
            this.setPositionCells( this.posX + this.speedX, this.posY + this.speedY);
            return;

         case 1:
            if ( this.isTurning()) this.registerTarget();

            if ( this.state == 2) {

               if ( this.isPressed( 16)) {
                  this.setFrame( 0);
                  // Stage 1 starts by spawning object 5 30 px right of and 35 px above the cannon.
                  // Its index is kept in Game.pendingBullet so that later stages can move or
                  // finish it.
                  Game.pendingBullet = GameObject.spawnIndexed( 5, this.screenX + 30, this.screenY - 35, 0, 25);
                  return;
               }
               break;
            }
            else if ( this.state == 0) {

               // Drops a ball every 12 ticks with a faster random spread of 1432..4475.
               if ( this.timer++ > 10) {
                  this.timer = 0;
                  GameObject ball = this.spawnObject( 40, this.screenX, this.screenY, 3);
                  if ( ball != null) {
                     ball.speedX = (this.isPressed( 1) ? 1 : -1) * GameScreen.randomInt( 1432, 4475) + this.speedX;
                     ball.speedY = 3072;
                  }
                  this.holdTicks++;
                  this.setFrame( 7);
               }
            }
            else if ( this.state == 7) {
               if ( this.isPressed( 16)) this.setFrame( 0);
            }
            // The box is refreshed because the grab test below uses these bounds.
            this.computeHitBox();

            // grab the player when it lands on the cannon from above
            if ( quit.screenY < this.screenY) if ( quit.state == 8) if ( quit.overlaps( this.bounds, true)) {

               // On a grab any pending object is finished first. quit is then put in frame 152 on
               // the cannon, targeting it, and stage 2 starts in 17 with both counters reset.
               if ( Game.pendingBullet != -1) {

                  GameObject.objects[Game.pendingBullet].finishMove();
                  Game.pendingBullet = -1;

               }
               this.stage = 2;
               this.setFrame( 17);
               this.timer = 0;
               this.holdTicks = 0;
               Game.grabbingEnemy = this;
	               quit.setFrame( 152);
               quit.setTargetObject( this);
               quit.setPosition( this.screenX, this.screenY);
               return;
            }
			break;

         case 2:

            if ( this.state == 17) {

               // After 21 ticks in 17 the bob starts: speedY -1790, quit in frame 154, and a new
               // object 5 42 px above, spawned with last argument 8 or 10 at random.
               if ( this.timer++ > 20) {

                  this.timer = 0;
                  this.setFrame( 19);
                  quit.setFrame( 154);
                  this.speedY = -1790;
                  this.delayTicks = 0;
                  Game.pendingBullet = GameObject.spawnIndexed( 5, this.screenX + 0, this.screenY - 42, 0, GameScreen.randomInt( 0, 1) == 0 ? 8 : 10);
                  return;
               }
            }
            else if ( this.state == 18) {

               if ( this.isPressed( 16) && this.isHolding()) {
                  this.setFrame( 17);
                  return;
               }
            }
            else if ( this.state == 19) {
               // Each tick moves the cannon by speedY and carries quit and the pending object
               // along; speedY reverses every 11 ticks.
               this.setPositionCells( this.posX, this.posY + this.speedY);
               quit.setPosition( this.screenX, this.screenY);
               if ( Game.pendingBullet >= 0) GameObject.objects[Game.pendingBullet].setPosition( this.screenX + 0, this.screenY - 42);
               if ( ++this.delayTicks > 10) {
                  this.speedY = -this.speedY;
                  this.delayTicks = 0;
                  // At an upward reversal with flag 256 set, the flag is cleared and counted. The
                  // third such turn drops quit into a fall (frame 8, gravity 1792) and moves to
                  // stage 3; earlier ones restart 17 with quit in 152.
                  if ( this.speedY < 0 && this.isPressed( 256)) {
                     this.setFlag( 256, false);
                     if ( ++this.holdTicks > 2) {

                        this.holdTicks = 0;
                        this.setFrame( 1);
                        this.stage = 3;
                        this.angle = 90;
                        quit.setFrame( 8);
                        quit.gravity = 1792;
                        Game.grabbingEnemy = null;
                        return;
                     }
                     else {

                        this.setFrame( 17);
                        quit.setFrame( 152);
                        this.timer = 0;
                        return;
                     }

                  }
               }
               // After 21 ticks of bobbing without flag 256, quit is launched with speedY -3938
               // and gravity 179, the pending object is finished and the cannon goes to 20.
               if ( this.timer++ > 20) {
                  if ( !this.isPressed( 256)) {
                     this.timer = 0;
                     this.setFrame( 20);
                     quit.setFrame( 155);
                     quit.speedY = -3938;
                     quit.gravity = 179;
                     Game.grabbingEnemy = null;
                     GameObject.objects[Game.pendingBullet].finishMove();
                     Game.pendingBullet = -1;
                     return;
                  }

               }
            }
            else if ( this.state == 20) {

               // State 20 ends in stage 3 at angle 90, at the height of the params[3] spot when it
               // exists.
               if ( this.isPressed( 16)) {

                  this.setFrame( 1);
                  this.stage = 3;
                  this.angle = 90;
                  short platformIdx = this.params[3];
                  if ( platformIdx >= 0) {
                     this.setPosition( this.screenX, GameObject.objects[platformIdx].screenY);
                     return;
                  }
               }
            }
			break;

         case 3:
            if ( this.isTurning()) this.registerTarget();

            // Stage 3 runs 1, 14 and then 12, patrolling at ±716 and turning at spots; away from a
            // spot it goes to 15 on the 32nd tick, and 15 drops one ball on its animation flag. A
            // partner hit at any of these moments sends it back to stage 0 through 13 with
            // moveBy(40, false).
            if ( this.state == 1) {

               if ( this.isPressed( 16)) {
                  this.setFrame( 14);
                  return;

               }
            }
            else if ( this.state == 14) {

               if ( this.isPressed( 16)) {
                  this.timer = 0;
                  this.setFrame( 12);
                  return;
               }
            }
            else if ( this.state == 12) {
               this.speedX = this.isPressed( 1) ? 716 : -716;
               if ( this.isOnPlatform()) this.setFlag( 1, !this.isPressed( 1));
               else {
                  if ( this.timer++ > 30) {

                     this.timer = 0;
                     this.setFrame( 15);
                  }
               }
               this.setPositionCells( this.posX + this.speedX, this.posY + this.speedY);
               if ( this.isHitByPartner()) {

                  this.setFrame( 13);
                  this.stage = 0;
                  this.angle = GameObject.heightTable[this.type];
                  this.moveBy( 40, false);
                  return;
               }
            }
            else if ( this.state == 15) {
               this.speedX = this.isPressed( 1) ? 716 : -716;
               this.setPositionCells( this.posX + this.speedX, this.posY + this.speedY);
               if ( this.isPressed( 16)) {
                  GameObject ball = this.spawnObject( 40, this.screenX, this.screenY, 2);
                  if ( ball != null) {
                     ball.speedX = this.speedX;
                     ball.speedY = 768;
                  }
                  this.setFrame( 12);
               }
               if ( this.isHitByPartner()) {

                  this.setFrame( 13);
                  this.stage = 0;
                  this.angle = GameObject.heightTable[this.type];
                  this.moveBy( 40, false);
                  return;
               }
            }
			break;

         case 4:
        	 // Stage 4 resets the screen on every tick until the defeat animation ends. Stage 5
        	 // has no case, so nothing runs after that.
        	 GameScreen.resetScreen();
            if ( this.isPressed( 16)) {
               this.animPhase = 4;
	               this.setFlag( 4096, true);
               this.setFlag( 64, false);
               this.setFlag( 8, false);
               this.stage = 5;
            }

            break;
      }

   }

   // Stops the cannon when it reaches the spot in its travel direction.

   private boolean isOnPlatform() {
      // A positive speedX checks the params[4] spot and a negative one the params[3] spot; a
      // negative index means none. It arrives when the remaining gap, signed by the travel
      // direction, is no more than this tick's step; the cannon is then snapped onto the spot and
      // stopped. Example: a gap of 600 with speedX 895 arrives, and so does -600 with -895.
      if ( this.speedX == 0) return false;
      short platIdx = 0;
      if ( this.speedX > 0) {
         platIdx = this.params[4];
      }
      else {
         platIdx = this.params[3];
      }
      if ( platIdx < 0) return false;
      GameObject plat = GameObject.objects[platIdx];
      int sign = this.speedX > 0 ? 1 : -1;
      if ( (plat.posX - this.posX) * sign <= this.speedX * sign) {
         this.speedX = 0;
         this.setPosition( plat.screenX, this.screenY);
         return true;
      }
      return false;
   }

   private boolean isHitByPartner() {
      // True only when the partner exists, is in state 19 with an animPhase other than 4, and its
      // refreshed bounds overlap this cannon's.
      if ( GameObject.partner == null || GameObject.partner.state != 19 || GameObject.partner.animPhase == 4) return false;
      this.computeHitBox();

      GameObject.partner.computeHitBox();
      if ( GameObject.boxesOverlap( GameObject.partner.bounds, this.bounds)) return true;
      return false;
   }

}   // end class
