/**
 * Runs one level's play. setupLevel frees the previous round, rebuilds the shared particle table
 * and makes an empty GameWorld. beginRound then loads a level into that world and clears the
 * per-round counters. After that, update, render and handleAction are called each frame; all three
 * dereference world.level, camera or slingshot, so beginRound must come first. update advances a
 * fixed 33 ms per call and checks for the end of the round about once per simulated second.
 * handleAction stops taking input once waveActive is set, and vertical drags recorded in
 * dragStartY and dragY become camera zoom steps in update.
 */
public final class GameScreen {

   /**
    * Stays null until the first setupLevel, which is why release tests it.
    */
   public GameWorld world;
   private GameContext host;
   /**
    * Static, so frame timing is shared by every GameScreen; 0 means render has not run yet.
    */
   private static long lastFrameTime;
   private static float averageFrameTime;
   public int birdMask;
   private boolean firstFrame;
   /**
    * 0 means idle. An end check sets it to 1, then update adds 33 every call until it reaches 3000
    * or 2000. Only beginRound sets it back to 0, even if the end conditions stop holding.
    */
   private int pendingDelay = 0;
   /**
    * Grows 33 per update. End checks run only once it passes 1000, and it then resets, so a check
    * happens every 31st update (31 × 33 = 1023, while 30 × 33 = 990 is not enough).
    */
   private int elapsedTicks;
   /**
    * Set once per round by update and cleared only by beginRound; while true, handleAction ignores
    * all input.
    */
   private boolean waveActive;
   public int twoStarScore;
   public int threeStarScore;
   public int score;
   /**
    * dragY minus dragStartY is the drag distance that update turns into zoom.
    */
   private int dragStartY = 0;
   private int dragY = 0;
   /**
    * After the first accepted drag step, this lowers update's drag threshold from 12 to 3; a
    * release clears it again.
    */
   private boolean tapPending = false;

   /**
    * Does nothing before the first world exists. Otherwise it frees the sound channels, detaches
    * Creature.context and destroys every physics body of the current world.
    */
   public final void release() {
      if(this.world != null) {
         SoundChannels.releaseAll();
         Creature.context = null;
         this.world.releaseBodies();
      }
   }

   public final void setupLevel(GameContext host) {
      // Must run before the new world replaces this.world, or the old world's bodies and channels
      // would no longer be reachable for release.
      this.release();
      this.host = host;
      SoundChannels.allocate();
      // A new 27-slot table replaces the shared one on every setup, so nothing configured for an
      // earlier level carries over.
      ParticleTypeTable.types = new ParticleType[27];

      int i;
      // Each slot starts as a default ParticleType. Slots 12 to 16 and 26 get no explicit values
      // in this method.
      for(i = 0; i < ParticleTypeTable.types.length; ++i) {
         ParticleTypeTable.types[i] = new ParticleType();
      }

      // Each entry's id equals its own index. The order in which slots are written does not
      // matter, because each block touches only its own index.
      ParticleTypeTable.types[0].id = 0;
      ParticleTypeTable.types[0].kind = 7;
      ParticleTypeTable.types[0].layer = 2;
      ParticleTypeTable.types[0].scale = 2.5F;
      ParticleTypeTable.types[0].size = 1.5F;
      ParticleTypeTable.types[0].fade = 4.0F;
      ParticleTypeTable.types[0].drag = 0.2F;
      ParticleTypeTable.types[0].lifetime = 15.0F;
      ParticleType[] types0 = ParticleTypeTable.types;
      ParticleTypeTable.types[2].id = 2;
      ParticleTypeTable.types[2].kind = 9;
      ParticleTypeTable.types[2].layer = 2;
      ParticleTypeTable.types[2].scale = 2.0F;
      ParticleTypeTable.types[2].size = 0.75F;
      ParticleTypeTable.types[2].fade = 0.7F;
      ParticleTypeTable.types[2].drag = 0.2F;
      ParticleTypeTable.types[2].lifetime = 8.0F;
      ParticleType[] types2 = ParticleTypeTable.types;
      ParticleTypeTable.types[1].id = 1;
      ParticleTypeTable.types[1].kind = 8;
      ParticleTypeTable.types[1].layer = 2;
      ParticleTypeTable.types[1].scale = 15.0F;
      ParticleTypeTable.types[1].size = 4.0F;
      ParticleTypeTable.types[1].fade = 4.0F;
      ParticleTypeTable.types[1].drag = 0.1F;
      ParticleTypeTable.types[1].lifetime = 25.0F;
      ParticleType[] types1 = ParticleTypeTable.types;
      ParticleTypeTable.types[3].id = 3;
      ParticleTypeTable.types[3].kind = 12;
      ParticleTypeTable.types[3].layer = 2;
      ParticleTypeTable.types[3].scale = 1.0F;
      ParticleTypeTable.types[3].size = 0.75F;
      ParticleTypeTable.types[3].fade = 0.7F;
      ParticleTypeTable.types[3].drag = 0.4F;
      ParticleTypeTable.types[3].lifetime = 5.0F;
      ParticleType[] types3 = ParticleTypeTable.types;
      ParticleTypeTable.types[4].id = 4;
      ParticleTypeTable.types[4].kind = 0;
      ParticleTypeTable.types[4].layer = 2;
      ParticleTypeTable.types[4].scale = 0.1F;
      ParticleTypeTable.types[4].size = 3.0F;
      ParticleTypeTable.types[4].fade = 0.3F;
      ParticleTypeTable.types[4].drag = 0.23F;
      ParticleTypeTable.types[4].lifetime = 1.0F;
      ParticleType[] types4 = ParticleTypeTable.types;
      ParticleTypeTable.types[10].id = 10;
      ParticleTypeTable.types[10].kind = 0;
      ParticleTypeTable.types[10].layer = 2;
      ParticleTypeTable.types[10].scale = 1.0F;
      ParticleTypeTable.types[10].size = 0.75F;
      ParticleTypeTable.types[10].fade = 0.7F;
      ParticleTypeTable.types[10].drag = 0.4F;
      ParticleTypeTable.types[10].lifetime = 1.0F;
      ParticleType[] types10 = ParticleTypeTable.types;
      ParticleTypeTable.types[9].id = 9;
      ParticleTypeTable.types[9].kind = 12;
      ParticleTypeTable.types[9].layer = 0;
      ParticleTypeTable.types[9].scale = 1.0F;
      ParticleTypeTable.types[9].size = 0.2F;
      ParticleTypeTable.types[9].fade = 0.8F;
      ParticleTypeTable.types[9].drag = 0.0F;
      ParticleTypeTable.types[9].lifetime = 0.1F;
      ParticleType[] types9 = ParticleTypeTable.types;
      ParticleTypeTable.types[5].id = 5;
      ParticleTypeTable.types[5].kind = 12;
      ParticleTypeTable.types[5].layer = 2;
      ParticleTypeTable.types[5].scale = -1.0F;
      ParticleTypeTable.types[5].size = 0.75F;
      ParticleTypeTable.types[5].fade = 0.7F;
      ParticleTypeTable.types[5].drag = 1.1F;
      ParticleTypeTable.types[5].lifetime = -1.0F;
      ParticleType[] types5 = ParticleTypeTable.types;
      ParticleTypeTable.types[6].id = 6;
      ParticleTypeTable.types[6].kind = 12;
      ParticleTypeTable.types[6].layer = 0;
      ParticleTypeTable.types[6].scale = -1.0F;
      ParticleTypeTable.types[6].size = 1.0F;
      ParticleTypeTable.types[6].fade = 0.8F;
      ParticleTypeTable.types[6].drag = 1.1F;
      ParticleTypeTable.types[6].lifetime = -1.0F;
      ParticleType[] types6 = ParticleTypeTable.types;
      ParticleTypeTable.types[7].id = 7;
      ParticleTypeTable.types[7].kind = 12;
      ParticleTypeTable.types[7].layer = 2;
      ParticleTypeTable.types[7].scale = -1.0F;
      ParticleTypeTable.types[7].size = 4.0F;
      ParticleTypeTable.types[7].fade = 4.0F;
      ParticleTypeTable.types[7].drag = 0.1F;
      ParticleTypeTable.types[7].lifetime = 1000.0F;
      ParticleType[] types7 = ParticleTypeTable.types;
      ParticleTypeTable.types[8].id = 8;
      ParticleTypeTable.types[8].kind = 11;
      ParticleTypeTable.types[8].layer = 2;
      ParticleTypeTable.types[8].scale = 40.0F;
      ParticleTypeTable.types[8].size = 10.0F;
      ParticleTypeTable.types[8].fade = 0.7F;
      ParticleTypeTable.types[8].drag = 0.4F;
      ParticleTypeTable.types[8].lifetime = 120.0F;
      ParticleType[] types8 = ParticleTypeTable.types;
      ParticleTypeTable.types[11].id = 11;
      ParticleTypeTable.types[11].kind = 12;
      ParticleTypeTable.types[11].layer = 2;
      ParticleTypeTable.types[11].scale = 5.0F;
      ParticleTypeTable.types[11].size = 0.75F;
      ParticleTypeTable.types[11].fade = 0.7F;
      ParticleTypeTable.types[11].drag = 0.4F;
      ParticleTypeTable.types[11].lifetime = 5.0F;
      ParticleType[] types11 = ParticleTypeTable.types;
      // Runs after slots 0 to 11 are filled and before slots 17 onward are written.
      ParticleTypeTable.initDefaults();
      ParticleTypeTable.types[17].id = 17;
      ParticleTypeTable.types[17].kind = 13;
      ParticleTypeTable.types[17].layer = 2;
      ParticleTypeTable.types[17].scale = 1.0F;
      ParticleTypeTable.types[17].size = 2.0F;
      ParticleTypeTable.types[17].fade = 0.7F;
      ParticleTypeTable.types[17].drag = 0.05F;
      ParticleTypeTable.types[17].lifetime = 4.0F;
      ParticleType[] types17 = ParticleTypeTable.types;
      ParticleTypeTable.types[18].id = 18;
      ParticleTypeTable.types[18].kind = 13;
      ParticleTypeTable.types[18].layer = 2;
      ParticleTypeTable.types[18].scale = 1.0F;
      ParticleTypeTable.types[18].size = 2.0F;
      ParticleTypeTable.types[18].fade = 0.3F;
      ParticleTypeTable.types[18].drag = 0.05F;
      ParticleTypeTable.types[18].lifetime = 10.0F;
      ParticleType[] types18 = ParticleTypeTable.types;
      ParticleTypeTable.types[19].id = 19;
      ParticleTypeTable.types[19].kind = 14;
      ParticleTypeTable.types[19].layer = 2;
      ParticleTypeTable.types[19].scale = 1.0F;
      ParticleTypeTable.types[19].size = 2.0F;
      ParticleTypeTable.types[19].fade = 0.3F;
      ParticleTypeTable.types[19].drag = 0.05F;
      ParticleTypeTable.types[19].lifetime = 20.0F;
      ParticleType[] types19 = ParticleTypeTable.types;
      ParticleTypeTable.types[20].id = 20;
      ParticleTypeTable.types[20].kind = 15;
      ParticleTypeTable.types[20].layer = 2;
      ParticleTypeTable.types[20].scale = 0.0F;
      ParticleTypeTable.types[20].size = 1.0F;
      ParticleTypeTable.types[20].fade = 0.3F;
      ParticleTypeTable.types[20].drag = 0.05F;
      ParticleTypeTable.types[20].lifetime = 100.0F;
      ParticleType[] types20 = ParticleTypeTable.types;
      ParticleTypeTable.types[22].id = 22;
      ParticleTypeTable.types[22].kind = 15;
      ParticleTypeTable.types[22].layer = 2;
      ParticleTypeTable.types[22].scale = 1.0F;
      ParticleTypeTable.types[22].size = 1.0F;
      ParticleTypeTable.types[22].fade = 0.3F;
      ParticleTypeTable.types[22].drag = 0.05F;
      ParticleTypeTable.types[22].lifetime = 30.0F;
      ParticleType[] types22 = ParticleTypeTable.types;
      ParticleTypeTable.types[21].id = 21;
      ParticleTypeTable.types[21].kind = 14;
      ParticleTypeTable.types[21].layer = 2;
      ParticleTypeTable.types[21].scale = 8.0F;
      ParticleTypeTable.types[21].size = 2.0F;
      ParticleTypeTable.types[21].fade = 0.3F;
      ParticleTypeTable.types[21].drag = 0.05F;
      ParticleTypeTable.types[21].lifetime = 15.0F;
      ParticleType[] types21 = ParticleTypeTable.types;
      ParticleTypeTable.types[23].id = 23;
      // Slots 23 to 25 set no kind, so they keep the kind they already held.
      ParticleTypeTable.types[23].layer = 0;
      ParticleTypeTable.types[23].scale = -1.0F;
      ParticleTypeTable.types[23].size = 0.5F;
      ParticleTypeTable.types[23].fade = 0.8F;
      ParticleTypeTable.types[23].drag = 0.0F;
      ParticleTypeTable.types[23].lifetime = 100.0F;
      ParticleType[] types23 = ParticleTypeTable.types;
      ParticleTypeTable.types[24].id = 24;
      ParticleTypeTable.types[24].layer = 0;
      ParticleTypeTable.types[24].scale = -1.0F;
      ParticleTypeTable.types[24].size = 0.5F;
      ParticleTypeTable.types[24].fade = 0.8F;
      ParticleTypeTable.types[24].drag = 0.0F;
      ParticleTypeTable.types[24].lifetime = 100.0F;
      ParticleType[] types24 = ParticleTypeTable.types;
      ParticleTypeTable.types[25].id = 25;
      ParticleTypeTable.types[25].layer = 0;
      ParticleTypeTable.types[25].scale = -1.0F;
      ParticleTypeTable.types[25].size = 0.5F;
      ParticleTypeTable.types[25].fade = 0.7F;
      ParticleTypeTable.types[25].drag = 0.05F;
      ParticleTypeTable.types[25].lifetime = 100.0F;
      ParticleType[] types25 = ParticleTypeTable.types;
      // Slot 25 is written a second time, so these size, fade and lifetime values replace the ones
      // just above and are the ones in effect.
      ParticleTypeTable.types[25].id = 25;
      ParticleTypeTable.types[25].layer = 0;
      ParticleTypeTable.types[25].scale = -1.0F;
      ParticleTypeTable.types[25].size = 10000.0F;
      ParticleTypeTable.types[25].fade = 0.05F;
      ParticleTypeTable.types[25].drag = 0.05F;
      ParticleTypeTable.types[25].lifetime = 10000.0F;
      ParticleType[] types25b = ParticleTypeTable.types;
      TrackBuilder.initialize();
      CreatureTypes.initTypes();
      if(this.world != null) {
         org.jbox2d.dynamics.World previousPhysics = this.world.physics;
      }

      // The new world holds only its back-reference to this screen; it has no physics, units,
      // camera or slingshot until beginRound calls setupWorld.
      this.world = new GameWorld(this);
      GameWorld newWorld = this.world;
      GameWorld.clearStatics();
   }

   /**
    * setupWorld has to run first, because birdMask below is read from the level it creates.
    */
   public final void beginRound(LevelData levelDefinition) {
      this.world.setupWorld(levelDefinition);
      this.pendingDelay = 0;
      this.elapsedTicks = 0;
      this.waveActive = false;
      this.dragStartY = 0;
      this.dragY = 0;
      this.firstFrame = true;
      // The two star thresholds are copied from the level's first and second timeout values.
      this.twoStarScore = levelDefinition.getFirstTimeout();
      this.threeStarScore = levelDefinition.getSecondTimeout();
      this.birdMask = this.world.level.birdMask();
   }

   public final void update() {
      // Both flags are read before stepPhysics, so the end checks below see the state from before
      // this step.
      boolean busy = this.world.level.hasPigs();
      boolean ready = this.world.level.allUnitsReady(true);
      // Simulated time moves a fixed 33 ms per call, whatever the real frame time; render measures
      // real time separately.
      this.elapsedTicks += 33;
      this.world.stepPhysics();
      if(this.firstFrame) {
         SoundChannels.play(29);
         this.firstFrame = false;
      }

      // This fires on the first update where busy is false and ready is true. It resets the drag
      // baseline, camera and slingshot, then sets waveActive so it cannot run again until the next
      // beginRound.
      if(!busy && ready && !this.waveActive) {
         this.dragStartY = this.dragY;
         this.tapPending = false;
         this.world.camera.reset();
         this.waveActive = true;
         this.world.slingshot.reset();
      }

      // Once the wave is active and the camera has progress, the camera is switched to mode 2; the
      // mode check avoids calling setMode again every frame.
      if(this.waveActive && ready && this.world.camera.progress != 0.0F && this.world.camera.mode != 2) {
         this.world.camera.setMode(2);
      }

      // dragY holds the older position and dragStartY the latest. Example: a press at y=100 sets
      // both to 100, and a drag to y=85 moves only dragStartY, so the delta is 15. Because 15 >
      // 12, tapPending becomes true and dragY becomes 85, with no zoom yet. A further drag to y=79
      // gives a delta of 6 > 3, so stepZoom(2) runs. Integer division truncates, so a delta of -5
      // zooms by -1.
      int dragDelta = this.dragY - this.dragStartY;
      if(!(this.waveActive | this.firstFrame) && MathUtil.abs(dragDelta) > (this.tapPending?3:12)) {
         if(this.tapPending && this.world != null && !this.world.slingshot.dragging) {
            this.world.camera.stepZoom(dragDelta / 3);
         }

         this.tapPending = true;
         // The baseline catches up, so the next step measures only new movement.
         this.dragY = this.dragStartY;
      }

      // Counting starts only after an end check has set pendingDelay to 1. From there the totals
      // at successive checks are 1024, 2047 and 3070, so the 2000 limit is passed at the second
      // check and 3000 at the third, about 62 and 93 updates later.
      if(this.pendingDelay > 0) {
         this.pendingDelay += 33;
      }

      // Nothing ends while ready is false. When busy is false, the game waits about 3 s, then sets
      // gameOver and hands off to GameWorld's countdown; once levelWon is set, the result screen
      // opens with details. When busy is true and no unit is attacking, the game waits about 2 s
      // and opens the result screen without details. Both paths share the single pendingDelay
      // counter.
      if(this.elapsedTicks > 1000) {
         if(ready) {
            if(!busy) {
               if(!GameWorld.gameOver) {
                  if(this.pendingDelay < 3000) {
                     if(this.pendingDelay == 0) {
                        this.pendingDelay = 1;
                     }
                  } else {
                     GameWorld.gameOver = true;
                     // GameWorld.stepPhysics lowers this by 33 per step and, when it runs out,
                     // either sets levelWon or restarts at 1000.
                     GameWorld.countdown = 3000.0F;
                     SoundChannels.playOnFirst(27);
                  }
               } else if(GameWorld.levelWon) {
                  ResultScreen.showDetails = true;
                  this.host.pushSprite(11);
               }
            } else if(!this.world.level.hasAttackingUnit()) {
               if(this.pendingDelay < 2000) {
                  if(this.pendingDelay == 0) {
                     this.pendingDelay = 1;
                  }
               } else {
                  ResultScreen.showDetails = false;
                  SoundChannels.play(28);
                  this.host.pushSprite(11);
               }
            }
         }

         // Resets whether or not any branch fired, so the next check comes 31 updates later.
         this.elapsedTicks = 0;
      }

      // Mirrors the displayed gold, which GameWorld raises toward gold by at most 330 per step.
      if(this.score != this.world.shownGold) {
         this.score = this.world.shownGold;
      }

   }

   /**
    * The first call only records the time. Later calls blend the new interval in as avg = 0.8 ×
    * avg + 0.2 × interval; for example, an average of 33 and an interval of 50 give 26.4 + 10 =
    * 36.4.
    */
   public final void render() {
      long now = App.currentTime();
      if(lastFrameTime == 0L) {
         lastFrameTime = now;
      } else {
         averageFrameTime = averageFrameTime * 0.8F + (float)(now - lastFrameTime) * 0.2F;
         lastFrameTime = now;
      }

      // Drawing happens in engine mode 2, and mode 1 is restored once the world has drawn.
      Engine.setMode(2);
      // The clear colour is chosen per level from row 3 of LevelSelect.levelSprites.
      Graphics2.setColorRgb(LevelSelect.levelSprites[3][LevelSelect.getLevel()]);
      Graphics2.clearFrame();
      Graphics2.setClipEntry(0, 1);
      Graphics2.setClipEntry(1, 1);
      this.world.draw();
      Engine.setMode(1);
   }

   /**
    * The point carries x and y unchanged. Action 64 goes to onPress, 65 to onRelease, 67 to
    * onDrag, and 68 and 69 to onScroll with -1 and +1; any other code is ignored. The pooled
    * vector is trimmed back after each call.
    */
   public final void handleAction(int action, int x, int y) {
      if(!this.waveActive) {
         Vector2 point;
         (point = Vector2.obtain()).set(x, y);
         switch(action) {
         case 64:
            this.world.onPress(point.coordX, point.coordY);
            // Only when the press did not grab the slingshot does its y become the drag-zoom
            // baseline, so aiming does not zoom.
            if(this.world != null && !this.world.slingshot.dragging) {
               this.dragStartY = y;
               this.dragY = y;
               this.tapPending = false;
            }
            break;
         case 65:
            // Clearing tapPending makes the next drag travel 12 again before zooming.
            this.world.onRelease((int)point.coordX, (int)point.coordY);
            this.tapPending = false;
            break;
         case 67:
            this.world.onDrag((int)point.coordX, (int)point.coordY);
            // During a drag only dragStartY follows the pointer, which keeps dragY as the
            // reference for update's delta.
            if(this.world != null && !this.world.slingshot.dragging) {
               this.dragStartY = y;
            }
            break;
         case 68:
            this.world.onScroll(-1);
            break;
         case 69:
            this.world.onScroll(1);
            break;
         default:
            break;
         }

         Vector2.trimPool(1);
      }
   }

   /**
    * Only the real total changes; the shown score catches up over later steps.
    */
   public final void addScore(int amount) {
      this.world.gold += amount;
   }

}
