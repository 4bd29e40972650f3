/*
 * Holds one round's jbox2d World together with its units, camera, slingshot and particles, and
 * serves as that world's contact listener. setupWorld creates all of these, so it must run before
 * stepPhysics, draw or any input handler. GameScreen calls stepPhysics once per update with a
 * fixed 0.033 s step. The static gameOver, countdown and levelWon flags are shared: GameScreen
 * sets the first two and stepPhysics counts down and sets levelWon. Pointer input goes to the
 * slingshot while the camera's progress is 0 and no unit is selected, and to the camera otherwise.
 */
import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.callbacks.ContactListener;
import org.jbox2d.collision.Manifold;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.collision.shapes.Shape;
import org.jbox2d.collision.shapes.ShapeType;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.World;
import org.jbox2d.dynamics.contacts.Contact;

public final class GameWorld implements ContactListener {

   public GameScreen screen;
   public GameCamera camera;
   protected World physics;
   public UnitGroup level;
   /**
    * Counts the units drawn in the last draw; reset at the start of each draw.
    */
   private static int drawCount;
   public Slingshot slingshot;
   public ParticleSystem effects;
   /**
    * These three flags are static, so they outlive world instances; setupWorld resets gameOver and
    * levelWon.
    */
   public static boolean gameOver = false;
   public static float countdown = 0.0F;
   public static boolean levelWon = false;
   /**
    * gold is the real total, and shownGold climbs toward it in stepPhysics.
    */
   public int gold;
   public int shownGold;
   /**
    * Set during draw from the y of each unit whose isPig() is true, the last one in array order
    * winning. The backdrop at the top of draw therefore uses the previous draw's value, and the
    * front layer uses this draw's.
    */
   private float scrollY;
   /**
    * Four static slots shared by every polygon drawn, refilled per polygon.
    */
   private static Vec2[] cornerScratch = new Vec2[4];


   public GameWorld(GameScreen host) {
      this.screen = host;
   }

   public static void clearStatics() {}

   /**
    * Does nothing before any level exists. Otherwise it releases the units first and then destroys
    * every body.
    */
   public final void releaseBodies() {
      if(this.level != null) {
         this.level.releaseAll();
         World physicsWorld;
         Body next;
         for(Body body = (physicsWorld = this.physics).getBodyList(); body != null; body = next) {
            // The next link is read before destroyBody, because destroying a body unlinks it from
            // the body list.
            next = body.getNext();
            physicsWorld.destroyBody(body);
         }

      }
   }

   public final void setupWorld(LevelData level) {
      // Bodies of the previous round are destroyed before the physics world is replaced.
      this.releaseBodies();
      // Gravity points along +y, and draw applies no y flip, so y grows downward on screen.
      Vec2 gravity = new Vec2(0.0F, 20.0F);
      this.physics = new World(gravity, false);
      this.physics.setContactListener(this);
      // g*dt is 0.66 m/s here: below 2 m/s a landing bird must not bounce, or it hops on the ground forever
      org.jbox2d.common.Settings.velocityThreshold = 2.0F;
      this.level = new UnitGroup(this, level);
      // GameScreen.release sets this back to null.
      Creature.context = this.level;
      this.camera = new GameCamera(this, level);
      // The slingshot is bound to unit slot 1, so the level must define that slot.
      this.slingshot = new Slingshot(this, this.level.units[1]);
      this.shownGold = 0;
      this.gold = 0;
      gameOver = false;
      levelWon = false;
      this.effects = new ParticleSystem();
   }

   public final void stepPhysics() {
      // The 0.033 s step matches GameScreen's 33 ms tick, with 10 velocity and 10 position
      // iterations. The step runs first so the slingshot, camera and units update from the new
      // positions.
      this.physics.step(0.033F, 10, 10);
      this.slingshot.update();
      this.camera.update();
      this.level.applyVelocities();
      this.level.updateSelection();
      this.level.update();
      this.effects.compact();
      if(gameOver) {
         // Starting from 3000, the countdown runs out after 91 steps (3000 − 33 × 91 < 0). Each
         // time awardUnusedBird returns true, it restarts at 1000, which takes 31 more steps; when
         // it returns false, levelWon is set.
         countdown -= 33.0F;
         if(countdown <= 0.0F) {
            if(!this.level.awardUnusedBird()) {
               levelWon = true;
            } else {
               countdown = 1000.0F;
            }
         }
      }

      if(this.shownGold < this.gold) {
         // shownGold climbs by at most 330 per step and never overshoots. For example, 0 toward
         // 1000 goes 330, 660, 990, 1000.
         this.shownGold = MathUtil.min(this.gold, this.shownGold + 330);
      }
   }

   public final void draw() {
      // The origin moves to the screen centre before any drawing.
      Graphics2.translate(GameContext.screenW / 2, GameContext.screenH / 2);
      Graphics2.setColor(-1);
      Graphics2.pushMatrix();
      // The backdrop scrolls at 0.3 of the camera's x, giving a parallax layer.
      Graphics2.translate(-this.camera.curX * 0.3F, this.camera.toScreenY(this.scrollY + 0.125F) * this.camera.curZ);
      LevelSelect.drawBackdrop();
      Graphics2.popMatrix();
      Graphics2.scale(this.camera.curZ);
      // Combined with curZ, one world unit spans 8 × curZ pixels; at curZ 1 that is 8 px.
      Graphics2.scale(8.0F);
      Graphics2.translate(-this.camera.curX, -this.camera.curY);
      drawCount = 0;
      Graphics2.setClipEntry(0, 1);
      Graphics2.setClipEntry(1, 1);
      this.slingshot.drawBandBack();
      this.effects.drawBehind();
      Graphics2.pushMatrix();
      // Inverse-transforming the screen edges gives the visible world x range under the full world
      // transform.
      float leftEdge = Graphics2.inverseTransformX(0.0F);
      float rightEdge = Graphics2.inverseTransformX(GameContext.screenW);

      for(int i = 0; i < this.level.units.length; ++i) {
         Creature unit;
         // Empty slots, units without a type and type id 0 are skipped.
         if((unit = this.level.units[i]) != null && unit.type != null && unit.type.typeId != 0) {
            Vec2 position = unit.body.getPosition();
            int sprite = unit.getSpriteIndex();
            // Units for which isPig() is true are not drawn here; they only update scrollY.
            if(unit.isPig()) {
               this.scrollY = position.y;
            } else {
               float rotation = unit.body.getAngle();
               if(!unit.isSlingshot() && (sprite == 0 || unit.shouldFire())) {
                  // not drawn: no sprite, or a resting bird about to be removed
               } else {
                  float range = unit.type.shape.radius;
                  // only units inside the visible horizontal range are drawn
                  if(!(position.x < leftEdge - range) && !(position.x > rightEdge + range)) {
                     ++drawCount;
                     if(!unit.isSlingshot()) {
                        Graphics2.pushMatrix();
                        Graphics2.translate(position.x, position.y);
                        Graphics2.rotate(rotation);
                        // The 0.125 scale cancels the 8× world scale, so sprites draw at pixel
                        // size; the next translate centres the sprite on the body.
                        Graphics2.scale(0.125F);
                        Graphics2.translate(-0.5F * Engine.spriteWidth(sprite), -0.5F * Engine.spriteHeight(sprite));
                        // The alternate clip entries are used only for rotated units that are
                        // stunned or are tanks.
                        if(!unit.isStunned() && !unit.isTank() || rotation == 0.0F) {
                           Graphics2.setClipEntry(0, 1);
                           Graphics2.setClipEntry(1, 1);
                        } else {
                           Graphics2.setClipEntry(0, 0);
                           Graphics2.setClipEntry(1, 2);
                        }

                        Graphics2.drawImage(sprite);
                        Graphics2.popMatrix();
                     } else {
                        Graphics2.pushMatrix();
                        Graphics2.translate(position.x, position.y);
                        Graphics2.rotate(rotation);
                        Graphics2.setColor(-11981792);

                        for(Fixture fixture = unit.body.getFixtureList(); fixture != null; fixture = fixture.getNext()) {
                           Object marker = null;
                           Shape shape;
                           if((shape = fixture.getShape()).getType() == ShapeType.POLYGON) {
                              PolygonShape polygon;
                              Vec2[] vertices = (polygon = (PolygonShape)shape).getVertices();
                              int count = polygon.getVertexCount();

                              // sort the polygon's vertices into corner slots by quadrant
                              for(int j = 0; j < count; ++j) {
                                 // A vertex lying level with the centroid in x or y matches no
                                 // branch, so its slot keeps its earlier value.
                                 if(vertices[j].x < polygon.m_centroid.x && vertices[j].y < polygon.m_centroid.y) {
                                    cornerScratch[0] = vertices[j];
                                 } else if(vertices[j].x > polygon.m_centroid.x && vertices[j].y < polygon.m_centroid.y) {
                                    cornerScratch[1] = vertices[j];
                                 } else if(vertices[j].x < polygon.m_centroid.x && vertices[j].y > polygon.m_centroid.y) {
                                    cornerScratch[2] = vertices[j];
                                 } else if(vertices[j].x > polygon.m_centroid.x && vertices[j].y > polygon.m_centroid.y) {
                                    cornerScratch[3] = vertices[j];
                                 }
                              }

                              Graphics2.beginTriangles();

                              for(int j = 0; j < 4; ++j) {
                                 Graphics2.addVertex(cornerScratch[j].x, cornerScratch[j].y);
                              }

                              Graphics2.endPrimitive();
                           }
                        }

                        Graphics2.setColor(-1);
                        Graphics2.popMatrix();
                     }

                  }
               }
            }
         }
      }

      Graphics2.popMatrix();
      Graphics2.setClipEntry(0, 1);
      Graphics2.setClipEntry(1, 1);
      // The band's front part is drawn after the units, so it appears over them.
      this.slingshot.drawBandFront();
      Graphics2.pushMatrix();
      // The foreground sits at this draw's scrollY in world units and is scaled back to sprite
      // pixels; the effects' front layer is drawn last, on top.
      Graphics2.translate(0.0F, this.scrollY + 0.125F);
      Graphics2.scale(0.125F);
      LevelSelect.drawBackdropFront();
      Graphics2.popMatrix();
      this.effects.drawFront();
   }

   /**
    * Euclidean length in float, for example (3, 4) gives 5.
    */
   public static final float hypot(float dx, float dy) {
      return (float)Math.sqrt(dx * dx + dy * dy);
   }

   /**
    * Distance between the two bodies' centres in world units.
    */
   public static final float distanceBetween(Creature first, Creature second) {
      return hypot(first.body.getPosition().x - second.body.getPosition().x, first.body.getPosition().y - second.body.getPosition().y);
   }

   public final World getPhysics() {
      return this.physics;
   }

   /**
    * True only when camera progress has reached 10000 and all units report ready.
    */
   public final boolean isLevelComplete() {
      return this.camera.progress < 10000.0F?false:(!this.level.allUnitsReady(true)?false:true);
   }

   /**
    * Ignored after gameOver. With a unit selected, the first press moves selectionState from 0 to
    * 1 and a later press clears the selection. Otherwise the slingshot can be grabbed only while
    * camera progress is 0; a grab marks the camera unsettled, and any other press starts a camera
    * drag.
    */
   public final void onPress(float x, float y) {
      if(!gameOver) {
         if(this.level.selectedIndex >= 0) {
            if(this.level.selectionState == 0) {
               this.level.selectionState = 1;
            } else {
               this.level.selectedIndex = -1;
               this.camera.setMode(2);
            }
         } else {
            if(this.camera.progress == 0.0F && this.slingshot.grab(this.camera.toWorldX(x), this.camera.toWorldY(y))) {
               this.camera.settled = false;
            } else {
               this.camera.startDrag(x);
            }

         }
      }
   }

   public final void onDrag(int x, int y) {
      if(!gameOver) {
         // The slingshot gets the drag first. The camera follows x only when progress is nonzero
         // or moveDrag returns false, and a selected unit blocks both.
         if(this.level.selectedIndex < 0 && (this.camera.progress != 0.0F || !this.slingshot.moveDrag(this.camera.toWorldX(x), this.camera.toWorldY(y)))) {
            this.camera.setDragPos(x);
         }
      }
   }

   public final void onRelease(int x, int y) {
      if(!gameOver) {
         // The shot is released only with no selection and zero progress, yet the camera still
         // receives the release x afterwards.
         if(this.level.selectedIndex < 0 && this.camera.progress == 0.0F) {
            this.slingshot.release(this.camera.toWorldX(x), this.camera.toWorldY(y));
         }

         this.camera.drag(x);
      }
   }

   public final void onScroll(int direction) {
      if(!gameOver) {
         // Zoom is blocked while a unit is selected or the band is being pulled.
         if(this.level.selectedIndex < 0 && !this.slingshot.dragging) {
            this.camera.stepZoom(direction);
         }
      }
   }

   public final void beginContact(Contact contact) {
      // Collision effects are left entirely to UnitGroup.
      UnitGroup.resolveCollision(contact);
   }

   public final void preSolve(Contact contact, Manifold oldManifold) {
      // jbox2d calls this before each solve of a touching contact, and disabling it here affects
      // only the current step.
      contact.setEnabled(UnitGroup.canCollide(contact, false));
   }

   public final void endContact(Contact contact) {
   }

   public final void postSolve(Contact contact, ContactImpulse impulse) {
   }
}
