public final class GameWorld implements ContactListener {

   public GameScreen screen;
   public Camera2 player;
   protected FixedMath physics;
   public Level level;
   private static int drawCount;
   public Slingshot camera;
   public ParticleSystem effects;
   public static boolean gameOver = false;
   public static float countdown = 0.0F;
   public static boolean levelWon = false;
   public int gold;
   public int shownGold;
   private float scrollY;
   private static Vector2[] cornerScratch = new Vector2[4];


   public GameWorld(GameScreen host) {
      this.screen = host;
   }

   public static void clearStatics() {}

   public final void releaseBodies() {
      if(this.level != null) {
         this.level.releaseAll();
         FixedMath physicsWorld;
         MathUtil next;
         for(MathUtil body = (physicsWorld = this.physics).bodyList; body != null; body = next) {
            next = body.next;
            physicsWorld.destroyBody(body);
         }

      }
   }

   public final void setupWorld(LevelDefinition level) {
      this.releaseBodies();
      Vector2 gravity = new Vector2(0.0F, 20.0F);
      this.physics = new FixedMath(gravity);
      this.physics.contactManager.listener = this;
      this.physics.allowSleep = false;
      this.physics.flags |= 4;
      this.level = new Level(this, level);
      Creature.context = this.level;
      this.player = new Camera2(this, level);
      this.camera = new Slingshot(this, this.level.units[1]);
      this.shownGold = 0;
      this.gold = 0;
      gameOver = false;
      levelWon = false;
      this.effects = new ParticleSystem();
   }

   public final void stepPhysics() {
      FixedMath physicsWorld;
      if(((physicsWorld = this.physics).flags & 1) == 1) {
         physicsWorld.contactManager.findNewContacts();
         physicsWorld.flags &= ~1;
      }

      physicsWorld.flags |= 2;
      physicsWorld.timeStep.dt = 0.033F;
      physicsWorld.timeStep.velocityIterations = 10;
      physicsWorld.timeStep.positionIterations = 10;
      physicsWorld.timeStep.inverseDt = 30.30303F;
      physicsWorld.timeStep.dtRatio = physicsWorld.lastStep * 0.033F;
      StepSettings step = physicsWorld.timeStep;
      boolean allowSleep = physicsWorld.allowSleep;
      ContactManager manager;
      Collision contact = (manager = physicsWorld.contactManager).contactList;

      while(contact != null) {
         Fixture fixtureA = contact.fixtureA();
         Fixture fixtureB = contact.fixtureB();
         MathUtil bodyA = fixtureA.body;
         MathUtil bodyB = fixtureB.body;
         if(!bodyA.isAwake() && !bodyB.isAwake()) {
            contact = contact.next();
            continue;
         }

         if((contact.flags & 8) == 8) {
            if(!bodyB.isConnected(bodyA)) {
               Collision stale = contact;
               contact = contact.next();
               manager.destroy(stale);
               continue;
            }

            if(manager.filter != null) {
               ContactFilter filter = manager.filter;
               if(!ContactFilter.shouldCollide(fixtureA, fixtureB)) {
                  Collision stale = contact;
                  contact = contact.next();
                  manager.destroy(stale);
                  continue;
               }
            }

            contact.flags &= ~8;
         }

         FixtureProxy proxyA = fixtureA.proxy;
         FixtureProxy proxyB = fixtureB.proxy;
         ContactEdge edge = manager.edge;
         Segment boundsA = proxyA.bounds;
         Segment boundsB = proxyB.bounds;
         // contacts whose bounding boxes no longer overlap are dropped
         boolean overlapping = !(boundsB.upper.coordX - boundsA.lower.coordX > 0.0F) && !(boundsB.upper.coordY - boundsA.lower.coordY > 0.0F)
               && !(boundsA.upper.coordX - boundsB.lower.coordX > 0.0F) && !(boundsA.upper.coordY - boundsB.lower.coordY > 0.0F);
         if(!overlapping) {
            Collision stale = contact;
            contact = contact.next();
            manager.destroy(stale);
            continue;
         }

         contact.update(manager.listener);
         contact = contact.next();
      }

      if(physicsWorld.timeStep.dt > 0.0F) {
         physicsWorld.step(physicsWorld.timeStep);
      }

      if(physicsWorld.bodiesChanged && physicsWorld.timeStep.dt > 0.0F) {
         for(Collision each = physicsWorld.contactManager.contactList; each != null; each = each.next) {
            each.flags |= 4;
            each.cachedValue = 0.0F;
         }

         for(MathUtil body = physicsWorld.bodyList; body != null; body = body.next) {
            if((body.flags & 1) != 0 && body.type != 1 && body.type != 0) {
               body.flags &= ~0x40;
            } else {
               body.flags |= 0x40;
            }
         }

         for(MathUtil body = physicsWorld.bodyList; body != null; body = body.next) {
            if((body.flags & 0x40) != 64 && !body.isDynamic()) {
               physicsWorld.detach(body);
               body.flags |= 0x40;
            }
         }

         for(MathUtil body = physicsWorld.bodyList; body != null; body = body.next) {
            if((body.flags & 0x40) != 64 && body.isDynamic()) {
               physicsWorld.detach(body);
               body.flags |= 0x40;
            }
         }
      }

      if(physicsWorld.timeStep.dt > 0.0F) {
         physicsWorld.lastStep = physicsWorld.timeStep.inverseDt;
      }

      if((physicsWorld.flags & 4) == 4) {
         for(MathUtil body = physicsWorld.bodyList; body != null; body = body.next) {
            body.transform.update();
         }
      }

      physicsWorld.flags &= ~2;
      this.camera.flush();
      this.player.flush();
      this.level.flush();
      this.level.tick();
      this.level.update();
      this.effects.removeExpired();
      if(gameOver) {
         countdown -= 33.0F;
         if(countdown <= 0.0F) {
            if(!this.level.isFullHealth()) {
               levelWon = true;
            } else {
               countdown = 1000.0F;
            }
         }
      }

      if(this.shownGold < this.gold) {
         this.shownGold = MathUtil2.min(this.gold, this.shownGold + 330);
      }
   }

   public final void draw() {
      Graphics2.translate((float)(GameContext.width / 2), (float)(GameContext.height / 2));
      Graphics2.setColor(-1);
      Graphics2.pushMatrix();
      Graphics2.translate(-this.player.x * 0.3F, this.player.stepValue(this.scrollY + 0.125F) * this.player.scale);
      LevelSelect.drawBackdrop();
      Graphics2.popMatrix();
      Graphics2.scale(this.player.scale);
      Graphics2.scale(8.0F);
      Graphics2.translate(-this.player.x, -this.player.y);
      drawCount = 0;
      Graphics2.setClipEntry(0, 1);
      Graphics2.setClipEntry(1, 1);
      this.camera.render();
      this.effects.draw();
      Graphics2.pushMatrix();
      float leftEdge = Graphics2.toWorldX(0.0F);
      float rightEdge = Graphics2.toWorldX(GameContext.width);

      for(int i = 0; i < this.level.units.length; ++i) {
         Creature unit;
         if((unit = this.level.units[i]) != null && unit.type != null && unit.type.id != 0) {
            Vector2 position = unit.mover.body.position;
            int sprite = unit.getSpriteIndex();
            if(unit.isFlying()) {
               this.scrollY = position.coordY;
            } else {
               float rotation = unit.mover.rotation.rotation;
               if(!unit.isRunner() && (sprite == 0 || unit.shouldFire())) {
                  Engine.nextStep();
               } else {
                  float range = unit.type.frameSet.range;
                  // only units inside the visible horizontal range are drawn
                  if(!(position.coordX < leftEdge - range) && !(position.coordX > rightEdge + range)) {
                     ++drawCount;
                     if(!unit.isRunner()) {
                        Graphics2.pushMatrix();
                        Graphics2.translate(position.coordX, position.coordY);
                        Graphics2.rotate(rotation);
                        Graphics2.scale(0.125F);
                        Graphics2.translate(-0.5F * Engine.cosOf(sprite), -0.5F * Engine.sinOf(sprite));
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
                        Graphics2.translate(position.coordX, position.coordY);
                        Graphics2.rotate(rotation);
                        Graphics2.setColor(-11981792);

                        for(Fixture fixture = unit.mover.shapes; fixture != null; fixture = fixture.next) {
                           Object marker = null;
                           Shape shape;
                           if((shape = fixture.shape).type == 1) {
                              PolygonShape polygon;
                              Vector2[] vertices = (polygon = (PolygonShape)shape).getVertices();
                              int count = polygon.getCount();

                              // sort the polygon's vertices into corner slots by quadrant
                              for(int j = 0; j < count; ++j) {
                                 if(vertices[j].coordX < 0.0F && vertices[j].coordY < 0.0F) {
                                    cornerScratch[0] = vertices[j];
                                 } else if(vertices[j].coordX > 0.0F && vertices[j].coordY < 0.0F) {
                                    cornerScratch[1] = vertices[j];
                                 } else if(vertices[j].coordX < 0.0F && vertices[j].coordY > 0.0F) {
                                    cornerScratch[2] = vertices[j];
                                 } else if(vertices[j].coordX > 0.0F && vertices[j].coordY > 0.0F) {
                                    cornerScratch[3] = vertices[j];
                                 }
                              }

                              Graphics2.beginTriangles();

                              for(int j = 0; j < 4; ++j) {
                                 Graphics2.addVertex(cornerScratch[j].coordX, cornerScratch[j].coordY);
                              }

                              Graphics2.endPrimitive();
                           }
                        }

                        Graphics2.setColor(-1);
                        Graphics2.popMatrix();
                     }

                     Engine.nextStep();
                  }
               }
            }
         }
      }

      Graphics2.popMatrix();
      Graphics2.setClipEntry(0, 1);
      Graphics2.setClipEntry(1, 1);
      this.camera.drawBandBack();
      Graphics2.pushMatrix();
      Graphics2.translate(0.0F, this.scrollY + 0.125F);
      Graphics2.scale(0.125F);
      LevelSelect.drawBackdropFront();
      Graphics2.popMatrix();
      this.effects.render();
   }

   public static final float hypot(float dx, float dy) {
      return (float)Math.sqrt(dx * dx + dy * dy);
   }

   public static final float distanceBetween(Creature first, Creature second) {
      return hypot(first.mover.body.position.coordX - second.mover.body.position.coordX, first.mover.body.position.coordY - second.mover.body.position.coordY);
   }

   public final FixedMath getPhysics() {
      return this.physics;
   }

   public final boolean isLevelComplete() {
      return this.player.progress < 10000.0F?false:(!this.level.allUnitsReady(true)?false:true);
   }

   public final void onPress(float x, float y) {
      if(!gameOver) {
         if(this.level.popupIndex >= 0) {
            if(this.level.popupStep == 0) {
               this.level.popupStep = 1;
            } else {
               this.level.popupIndex = -1;
               this.player.setMode(2);
            }
         } else {
            if(this.player.progress == 0.0F && this.camera.tryGrab(this.player.toWorldX(x), this.player.toWorldY(y))) {
               this.player.panning = false;
            } else {
               this.player.drag(x);
            }

         }
      }
   }

   public final void onDrag(int x, int y) {
      if(!gameOver) {
         if(this.level.popupIndex < 0 && (this.player.progress != 0.0F || !this.camera.tryPull(this.player.toWorldX(x), this.player.toWorldY(y)))) {
            this.player.applyMomentum(x);
         }
      }
   }

   public final void onRelease(int x, int y) {
      if(!gameOver) {
         if(this.level.popupIndex < 0 && this.player.progress == 0.0F) {
            this.camera.releaseAt(this.player.toWorldX(x), this.player.toWorldY(y));
         }

         this.player.setDragPos((float)x);
      }
   }

   public final void onScroll(int direction) {
      if(!gameOver) {
         if(this.level.popupIndex < 0 && !this.camera.dragging) {
            this.player.stepZoom(direction);
         }
      }
   }

   public final void attachFixture(Collision contact) {
      Level currentLevel = this.level;
      Level.handleContact(contact);
   }

   public final void removeFixture(Collision contact) {
      Level currentLevel = this.level;
      contact.setEnabled(Level.contactEnabled(contact, false));
   }
}
