/*
 * Moves a 2D camera between two framed views of a level: progress 0 is the view built from baseX,
 * endX and farZ, and progress 10000 is the one built from startX, startY and endY. update runs
 * once per tick and counts each call as 33 time units. It rebuilds both clamped end views from the
 * zoom ratio, then moves progress by mode: 1 forward, 2 backward, 3 touch drag, 4 follow the
 * selected unit, 0 idle. Last, it eases curX, curY and curZ toward the interpolated target. Touch
 * input comes as startDrag, then setDragPos calls, then drag on release.
 */
import org.jbox2d.common.Vec2;

public final class GameCamera {
   public float startX;
   private float startY;
   private float endY;
   private float baseX; // anchor x
   private float endX;
   private float farZ;
   /**
    * Horizontal distance covered by the full 0..10000 progress range; progress conversions divide
    * by it, so they are skipped when it is zero.
    */
   private float spanX; // = startX - baseX
   public float curX, curY, curZ; // camera's current values
   /**
    * Eased values that chase the interpolated targets. setMode and startDrag copy the displayed
    * cur values into them, so easing starts from what is on screen. smoothScale is the eased zoom
    * used only in mode 4.
    */
   private float smoothX, smoothY, smoothZ, smoothScale;
   /**
    * 0..10000 between the two end views; drag overshoot can push it slightly outside this range.
    */
   public float progress;
   private GameWorld world;
   public int mode;
   private float dragStart;
   private float dragPos;
   private float lastDragPos;
   /**
    * Time accumulated during the current drag, in the same 33-per-update units as timer.
    */
   private int dragSamples;
   
   /**
    * Release thresholds for drag(). A release is slow if the drag lasted maxDragSamples or more,
    * moved under minDragDist pixels, or averaged under dragDistPerFrame pixels per 1000 units.
    */
   private static float maxDragSamples = 1000.0f;
   private static float minDragDist = 10.0f;
   private static float dragDistPerFrame = 25.0f;
   
   /**
    * Screen size divided by 8: the view size in world units at zoom 1, matching the factor of 8 in
    * toWorldX and toWorldY.
    */
   private static float halfViewWidth = GameContext.screenW / 8.0f;
   private static float halfViewHeight = GameContext.screenH / 8.0f;
   
   public static float floorY = 0.0f - halfViewHeight * 5.0f;
   
   /**
    * When launchedIndex is negative, a slingshot countdown above this is cut down to it. This
    * happens when the timer fires, on entering mode 2 and on startDrag.
    */
   private static int timerCap = 100;
   /**
    * Drops by 33 per update. On reaching zero it calls flipMode if isLevelComplete returns true,
    * otherwise it re-arms at 500; zero or below stays inactive.
    */
   public int timer;
   /**
    * Smallest zoom (lvl.pxPerUnit); both end views reach it when zoomRatio is 0.
    */
   private float nearZ;
   private float minEdgeX;
   /**
    * zoomRatio (0..1) blends each end view's zoom from nearZ to its full value, stepping 0.066 per
    * update toward zoomTarget.
    */
   private float maxEdgeX, zoomRatio, zoomTarget;
   /**
    * Shared by all instances; -1 means nothing saved.
    */
   private static float savedZoom = -1.0f;
   /**
    * Smallest y that the top of the view may reach in mode 4.
    */
   private float minY;
   public float farZoom;
   public float viewDepth;
   public boolean settled;
   /**
    * When false, the easing factor in update becomes 1 and the view snaps to its target. Dragging
    * inside the range clears it; overshoot, mode 4 and out-of-range progress set it.
    */
   private boolean released;
   public float maxZ;
   /**
    * edgeX, edgeY and baseZ hold the clamped view for progress 0, and targetEdgeX, targetEdgeY and
    * targetZ hold the view for progress 10000; update recomputes all six each call.
    */
   private float edgeX;
   private float edgeY;
   private float targetEdgeX, targetEdgeY, targetZ;
   private float baseZ;
   /**
    * Modes 1 and 2 move progress by 33 * speed per update, so the default 20 crosses the whole
    * range in 16 updates.
    */
   private float speed;
   
   /**
    * A slow release with dragSamples below this counts as a tap.
    */
   private static float flingSampleLimit = 300.0f;
   
   /**
    * Starts at progress 10000 in mode 1, so the first update finds progress already at its limit
    * and switches to mode 0; the smoothed values equal the current ones, so nothing eases at
    * first.
    */
   public GameCamera(final GameWorld world, final LevelData lvl) {
      this.progress = -1.0f;
      this.maxZ = 2000.0f;
      this.timer = 1000; // negative means disabled
      this.world = world;
      this.startX = lvl.originX;
      this.startY = lvl.originY;
      this.endY = lvl.zoomScale;
      this.baseX = lvl.startZ;
      this.endX = lvl.targetX;
      this.farZ = lvl.targetZ;
      this.minEdgeX = lvl.minBound;
      this.maxEdgeX = lvl.maxBound;
      this.farZoom = lvl.minLimit;
      this.viewDepth = lvl.maxLimit;
      this.zoomRatio = 1.0f;
      this.zoomTarget = 1.0f;
      this.nearZ = lvl.pxPerUnit;
      this.minY = 0.0f - GameContext.screenH / 8.0f / this.nearZ;
      this.spanX = this.startX - this.baseX;
      this.progress = 10000.0f;
      this.curX = this.startX;
      this.curY = this.startY;
      this.curZ = this.endY;
      this.smoothX = this.curX;
      this.smoothY = this.curY;
      this.smoothZ = this.curZ;
      this.smoothScale = this.curZ;
      this.released = true;
      this.speed = 20.0f;
      this.mode = 1;
   }

   /**
    * Order matters. The timer may change mode first, and both end views are rebuilt from the
    * previous zoomRatio before it is stepped. Progress advances after that, and the eased position
    * is computed last.
    */
   public final void update() {
      // From 1000 this fires on the 31st call (1000 - 31*33 = -23).
      if (this.timer > 0) {
         this.timer -= 33;
         if (this.timer <= 0) {
            if (this.world.isLevelComplete()) {
               // -1 stops the countdown until the mode 4 fallback sets it again.
               this.timer = -1;
               this.flipMode();
               if (this.world.slingshot.launchedIndex < 0 && this.world.slingshot.countdown > timerCap) {
                  this.world.slingshot.countdown = timerCap;
               }
            } else {
               // Checks again after 500 more units.
               this.timer = 500;
            }
         }
      }
      // Zoom of the progress-0 view: nearZ 0.5, farZ 1.5 and ratio 0.5 give 1.0.
      this.baseZ = this.nearZ + (this.farZ - this.nearZ) * this.zoomRatio;
      // The weight equals zoomRatio whenever farZ differs from nearZ, so edgeY runs from startY at
      // ratio 0 to endX at ratio 1.
      this.edgeY = this.endX * ((this.baseZ - this.nearZ) / (this.farZ - this.nearZ)) + this.startY * (1.0f - ((this.baseZ - this.nearZ) / (this.farZ - this.nearZ)));
      // Shifts edgeY by the excess so that edgeY plus half the view height at baseZ does not
      // exceed screenH/(nearZ*5)/8.
      if (this.edgeY + GameContext.screenH*0.5f / this.baseZ / 8.0f > GameContext.screenH / (this.nearZ * 5.0f) / 8.0f) {
         this.edgeY += GameContext.screenH / (this.nearZ * 5.0f) / 8.0f - (this.edgeY + GameContext.screenH*0.5f / this.baseZ / 8.0f);
      }
      this.edgeX = this.baseX;
      // Shifts right so the view's left edge at baseZ is not less than minEdgeX.
      if (this.edgeX - GameContext.screenW*0.5f / this.baseZ / 8.0f < this.minEdgeX) {
         this.edgeX += this.minEdgeX - (this.edgeX - GameContext.screenW*0.5f / this.baseZ / 8.0f);
      }
      // Same blend for the progress-10000 view, with endY as its full zoom.
      this.targetZ = this.nearZ + (this.endY - this.nearZ) * this.zoomRatio;
      this.targetEdgeY = this.startY;
      if (this.targetEdgeY + GameContext.screenH*0.5f / this.targetZ / 8.0f > GameContext.screenH / (this.nearZ * 5.0f) / 8.0f) {
         this.targetEdgeY += GameContext.screenH / (this.nearZ * 5.0f) / 8.0f - (this.targetEdgeY + GameContext.screenH*0.5f / this.targetZ / 8.0f);
      }
      this.targetEdgeX = this.startX;
      // Mirrors the left clamp: keeps the right edge at targetZ within maxEdgeX.
      if (this.targetEdgeX + GameContext.screenW*0.5f / this.targetZ / 8.0f > this.maxEdgeX) {
         this.targetEdgeX += this.maxEdgeX - (this.targetEdgeX + GameContext.screenW*0.5f / this.targetZ / 8.0f);
      }
      // Steps without overshooting; going from 0 to 1 takes 16 updates.
      if (this.zoomTarget != this.zoomRatio) {
         if (this.zoomRatio < this.zoomTarget) {
            this.zoomRatio = Math.min(this.zoomTarget, this.zoomRatio + 0.066f);
         } else if (this.zoomRatio > this.zoomTarget) {
            this.zoomRatio = Math.max(this.zoomTarget, this.zoomRatio - 0.066f);
         }
      }
      float tempProgress = this.progress;

      if (this.mode == 1) {
         tempProgress += 33.0f * speed;
         if (tempProgress >= 10000.0f) {
            tempProgress = 10000.0f;
            this.setMode(0);
         }
         this.progress = tempProgress;
      } else if (this.mode == 4) {
         this.released = true;
      } else if (this.mode == 2) {
         tempProgress -= 33.0f * speed;
         if (tempProgress <= 0.0f) {
            tempProgress = 0.0f;
            this.setMode(0);
         }
         this.progress = tempProgress;
      } else if (this.mode == 3) {
         // Progress follows the finger through applyMomentum.
         applyMomentum(33);
      }

      float progTemp = this.progress;
      GameCamera camera;

      camera = this;
      float halfViewWidth = GameContext.screenW / 8.0f;
      float halfViewHeight = GameContext.screenH / 8.0f;
      float Xmin = camera.minEdgeX;
      float Xmax = camera.maxEdgeX;
      float distX = 0.0f;
      float distY = 0.0f;
      // Fraction of the remaining gap closed per update: smoothX 0 with target 100 becomes 11.55.
      float factor = 0.1155f;
      
      if (camera.progress < 0.0f) {
         camera.released = true;
         camera.speed = 0.0f;
      }
      if (camera.progress > 10000.0f) {
         camera.released = true;
         camera.speed = 0.0f;
      }
      if (camera.mode != 4 && camera.spanX != 0.0f) {
         if (!camera.released) {
            factor = 1.0f;
         }
         // Linear blend of the two end views by progress; 2500 puts the target a quarter of the
         // way from edgeX to targetEdgeX.
         final float positionLerp = progTemp / 10000.0f;
         final float targetZoomLerp = camera.baseZ + (camera.targetZ - camera.baseZ) * positionLerp;
         final float targetEdgeXLerp = camera.edgeX + (camera.targetEdgeX - camera.edgeX) * positionLerp;
         final float targetEdgeYLerp = camera.edgeY + (camera.targetEdgeY - camera.edgeY) * positionLerp;
         camera.smoothX -= (camera.smoothX - targetEdgeXLerp) * factor;
         camera.smoothY -= (camera.smoothY - targetEdgeYLerp) * factor;
         camera.smoothZ -= (camera.smoothZ - targetZoomLerp) * factor;
         camera.curX = camera.smoothX;
         camera.curY = camera.smoothY;
         camera.curZ = camera.smoothZ;
      }
      // mode 4: keep the tracked entry's position in view
      if (camera.mode == 4) {
         // Without a valid selected unit, following ends: back to mode 1 with the timer re-armed.
         if (camera.world.level.selectedIndex < 0 || (camera.world.level.units[camera.world.level.selectedIndex] == null)) {
            camera.setMode(1);
            camera.timer = 1000;
            return;
         }
         final Vec2 point = camera.world.level.units[camera.world.level.selectedIndex].body.getPosition();
         final float hx = point.x;
         final float hy = point.y;
         float motionSpeedId = camera.world.level.units[camera.world.level.selectedIndex].body.getLinearVelocity().x;
         // Rightward velocity advances progress by the share of spanX covered: velocity 5 with
         // spanX 50 adds 0.033*5*10/50*10000 = 330.
         if (motionSpeedId > 0.0f && camera.spanX != 0.0f) {
            progTemp += 0.033f * motionSpeedId * 10.0 / camera.spanX * 10000.0;
         }
         if (progTemp >= 10000.0f) {
            progTemp = 10000.0f;
            if (camera.world.level.selectedIndex < 0) {
               camera.setMode(0);
            }
         }
         camera.progress = progTemp;
         final float positionLerp = progTemp / 10000.0f;
         final float targetZoomLerp = camera.baseZ + (camera.targetZ - camera.baseZ) * positionLerp;
         final float targetEdgeXLerp = camera.edgeX + (camera.targetEdgeX - camera.edgeX) * positionLerp;
         final float targetEdgeYLerp = camera.edgeY + (camera.targetEdgeY - camera.edgeY) * positionLerp;
         camera.smoothZ -= (camera.smoothZ - targetZoomLerp) * factor;
         camera.smoothX -= (camera.smoothX - targetEdgeXLerp) * factor;
         camera.smoothY -= (camera.smoothY - targetEdgeYLerp) * factor; 
         // Current eased view rectangle in world units, which the next lines widen to hold the
         // unit with a 6.25-unit margin.
         float leftEdge = camera.smoothX - halfViewWidth * 0.5f / camera.smoothZ;
         float topEdge = camera.smoothY - halfViewHeight * 0.5f / camera.smoothZ;
         float rightEdge = camera.smoothX + halfViewWidth * 0.5f / camera.smoothZ;
         float bottomEdge = camera.smoothY + halfViewHeight * 0.5f / camera.smoothZ;
         float spanLeft = Math.min(leftEdge, hx - 6.25f);
         float spanTop = Math.min(topEdge, hy - 6.25f);
         float spanRight = Math.max(rightEdge, hx + 6.25f);
         float spanBottom = Math.max(bottomEdge, hy + 6.25f);
         // Clamps the span to the level bounds, then takes the zoom that fits both width and
         // height. Capping it at smoothZ means following can only zoom out.
         float m = Math.max(Xmin, spanLeft);
         float q = Math.min(Xmax, spanRight);
         float targetZoom = Math.min(MathUtil.abs(halfViewWidth / (q - m)), MathUtil.abs(halfViewHeight / (spanBottom - spanTop)));
         if (targetZoom > camera.smoothZ) {
            targetZoom = camera.smoothZ;
         }
         float centerXAdjusted = (q + m) * 0.5f;
         float centerYAdjusted = (spanBottom + spanTop) * 0.5f;
         boolean adjusted = false;
         // If a view centred on the span would cross a bound, it is pinned to that bound with a
         // full view width, limited by the opposite bound, and zoom is recomputed from the new
         // span.
         if (centerXAdjusted + halfViewWidth * 0.5 / targetZoom > Xmax) {
            q = Xmax;
            m = Xmax - halfViewWidth / targetZoom;
            adjusted = true;
            if (m < Xmin) {
               m = Xmin;
            }
         }
         if (centerXAdjusted - halfViewWidth * 0.5 / targetZoom < Xmin) {
            m = Xmin;
            q = Xmin + halfViewWidth / targetZoom;
            adjusted = true;
            if (q > Xmax) {
               q = Xmax;
            }
         }
         if (adjusted) {
            centerXAdjusted = (q + m) * 0.5f;
            targetZoom = MathUtil.abs(halfViewWidth / (q - m));
         }
         if (centerYAdjusted - halfViewHeight * 0.5 / targetZoom < camera.minY) {
            centerYAdjusted = camera.minY + halfViewHeight * 0.5f / targetZoom;
         }
         // curZ follows smoothScale here, not smoothZ.
         camera.curX -= (camera.curX - centerXAdjusted) * factor;
         camera.smoothScale -= (camera.smoothScale - targetZoom) * factor;
         camera.curZ = camera.smoothScale;
         camera.curY -= (camera.curY - centerYAdjusted) * factor;
         // With the unit at or past a horizontal bound, the smoothed values take the displayed
         // view.
         if (hx >= Xmax || hx <= Xmin) {
            camera.smoothZ = camera.curZ;
            camera.smoothX = camera.curX;
            camera.smoothY = camera.curY;
         }
         if (centerYAdjusted - halfViewHeight * 0.5 / MathUtil.abs(halfViewWidth / (q - m)) < camera.minY) {
            centerYAdjusted = camera.minY;
         }
      }
   }

   /**
    * A negative dir raises zoomTarget by 0.1 up to 1 (closer view); a positive dir lowers it
    * toward 0, where both end views use nearZ; zero does nothing.
    */
   public final void stepZoom(final int dir) {
      if (dir < 0) {
         this.zoomTarget = Math.min(1.0f, this.zoomTarget + 0.1f);
      } else if (dir > 0) {
         this.zoomTarget = Math.max(0.0f, this.zoomTarget - 0.1f);
      }
   }

   /**
    * Copies the displayed view into the eased fields before switching, so the next update eases
    * from the current position.
    */
   public final void setMode(final int newMode) {
      this.smoothZ = this.curZ;
      this.smoothX = this.curX;
      this.smoothY = this.curY;
      this.smoothScale = this.curZ;
      this.mode = newMode;
      if (this.mode == 2) {
         if (this.world.slingshot.launchedIndex < 0 && this.world.slingshot.countdown > timerCap) {
            this.world.slingshot.countdown = timerCap;
            return;
         }
         return;
      } else if (this.mode == 4) {
         float curZ = this.curZ;
      } 
   }

   public final void startDrag(final float x) {
      this.timer = -1;
      this.setMode(3);
      this.dragSamples = 0;
      this.dragPos = (this.dragStart = (this.lastDragPos = x));
      if (this.world.slingshot.launchedIndex < 0 && this.world.slingshot.countdown > timerCap) {
         this.world.slingshot.countdown = timerCap;
      }
      this.smoothX = this.curX;
      this.smoothY = this.curY;
      this.smoothZ = this.curZ;
      this.smoothScale = this.curZ;
      // Re-derives progress from the displayed x: edgeX 10, targetEdgeX 60 and curX 35 give 5000.
      // The 0.001 check avoids dividing by a near-zero span.
      if (MathUtil.abs(this.targetEdgeX - edgeX) > 0.001) {
         this.progress = (this.curX - edgeX) / (this.targetEdgeX - edgeX) * 10000.0f;
      }
   }

   /**
    * Pixels divided by 8*curZ give world units, and dividing by spanX gives a share of the range.
    * Moving right lowers progress: 80 px with spanX 50 and curZ 1 subtracts 2000.
    */
   private void applyMomentum(final int elapsed) {
      float progTemp = this.progress;
      this.dragSamples += elapsed;
      float dragVel = this.dragPos - this.lastDragPos;
      if (this.spanX > 0.0f) {
         progTemp -= dragVel / (this.spanX * 8.0f * this.curZ) * 10000.0f;
         this.released = false;
         // Overshoot is pulled 30% back toward the range on each call and turns easing back on.
         if (progTemp < 0.0f) {
            progTemp -= progTemp * 0.3;
            this.released = true;
         }
         if (progTemp > 10000.0f) {
            progTemp += (10000.0f - progTemp) * 0.3f;
            this.released = true;
         }
         this.progress = progTemp;
      }
      // The next call measures only movement since this one.
      this.lastDragPos = this.dragPos;
   }

   public final void setDragPos(final float x) {
      if (this.mode == 3) {
         this.dragPos = x;
      }
   }

   /**
    * Ends a drag and decides what follows: a slow release under 300 units is a tap, a slow release
    * at or over 300 settles at the nearer end, and anything else is a fling.
    */
   public final void drag(final float x) {
      if (this.mode == 3) {
         // Mode 0 is set first, so flipMode below chooses by progress.
         this.setMode(0);
         this.dragPos = x;
         float dragDist = MathUtil.abs(this.dragPos - this.dragStart);
         // A drag of 12 px over 600 units is slow, since 12 < 25*600/1000 = 15.
         if (this.dragSamples >= maxDragSamples || dragDist < minDragDist || dragDist < dragDistPerFrame * this.dragSamples / 1000.0f) {
            if (this.dragSamples < flingSampleLimit) {
               // Tap: heads for the end opposite the current half; speed 500 adds 16500 per
               // update, so one update reaches it.
               this.flipMode();
               this.speed = 500.0f;
               this.released = true;
            } else {
               // Applies the last movement, then settles at the nearer end: below 5000 goes to 0.
               this.applyMomentum(0);
               this.timer = 0;
               if (this.progress < 5000.0f) {
                  this.setMode(2);
               } else {
                  this.setMode(1);
               }
               this.speed = 20.0f;
               this.released = true;
            }
         } else {
            // 200 px over 200 units at curZ 1 gives speed 10, so 330 progress per update. A
            // leftward release raises progress, matching the sign in applyMomentum.
            this.speed = dragDist / this.curZ / this.dragSamples * 10.0f;
            if (this.dragPos < this.dragStart) {
               this.setMode(1);
            } else {
               this.setMode(2);
            }
            this.released = false;
            if (this.progress < 0.0f) {
               this.released = true;
            }
            if (this.progress > 10000.0f) {
               this.released = true;
            }
         }
      }
   }

   public final void reset() {
      this.zoomTarget = 1.0f;
      this.speed = 20.0f;
   }

   /**
    * Reverses a move in progress. In any other mode it heads toward 0 from progress 5000 and
    * above, and toward 10000 below that.
    */
   private void flipMode() {
      if (this.mode == 1) {
         this.setMode(2);
      } else if (this.mode == 2) {
         this.setMode(1);
      } else if (this.progress >= 5000.0f) {
         this.setMode(2);
      } else if (this.progress <= 5000.0f) {
         this.setMode(1);
      }
   }

   /**
    * Reduces to curX + (screenX - screenW/2) / curZ / 8: screenW 800, screenX 600, curZ 2 and curX
    * 10 give 22.5.
    */
   public final float toWorldX(final float screenX) {
      return this.curX + (GameContext.screenW / 2 + (screenX - GameContext.screenW / 2) * (1.0f / this.curZ) - GameContext.screenW / 2) / 8.0f;
   }

   public final float toWorldY(final float screenY) {
      return this.curY + (GameContext.screenH / 2 + (screenY - GameContext.screenH / 2) * (1.0f / this.curZ) - GameContext.screenH / 2) / 8.0f;
   }

   /**
    * Scales by 8 only; unlike toWorldY, curZ is not applied.
    */
   public final float toScreenY(final float worldY) {
      return 8.0f * (worldY - this.curY);
   }

   public final void saveZoom() {
      savedZoom = this.zoomTarget;
   }

   /**
    * Applies the saved value once, then clears it to -1, so a second call does nothing.
    */
   public final void restoreZoom() {
      if (savedZoom >= 0.0f) {
         this.zoomTarget = savedZoom;
         savedZoom = -1.0f;
      }
   }

}
