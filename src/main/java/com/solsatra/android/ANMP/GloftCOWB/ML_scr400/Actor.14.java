class Actor {
   private static int slotIndex = 4;
   public static int cooldown;
   private static boolean cacheDirty;
   private static int[] cachedBounds = new int[4];
   private static boolean dragActive;
   private static int[] cornerY = new int[4];
   private static boolean alertShown;
   int type;
   Sprite sprite;
   Sprite animBody;
   Sprite effect;
   private int palette;
   int screenX;
   int screenY;
   int state;
   int heightOffset;
   int flags;
   int lifetime;
   int[] params;
   int[] bounds;
   SpeechBubble effect2;
   Actor child2;
   Actor parent;
   int[] bounds2 = new int[4];
   int[] bodyBox = new int[4];
   int posX;
   int posY;
   private int barHeight = Dimensions.healthBarHeight;

   /**
    * Draws this actor for the current frame, dispatching on type. Most branches position the
    * sprite at screenX/screenY and draw it. Some also draw overlays: bars, tethers, timers,
    * outlines or tile patches. A few types only change the global render mode. Branches that
    * return early also skip the collision, effect and line passes at the end.
    */
   public final void render(ClipTarget g) {
      // Type 25 is excluded here because it is positioned from its own stored screen coordinates.
      if (this.type != 25) {
         this.saveTile();
      }

      // The shared bounds cache is zeroed once, by the first actor rendered after it was marked
      // dirty. The flag is then cleared so later actors in the same frame keep the cache.
      if (cacheDirty) {
         cachedBounds[0] = 0;
         cachedBounds[1] = 0;
         cachedBounds[2] = 0;
         cachedBounds[3] = 0;
         cacheDirty = false;
      }

      switch (this.type) {
         case 0:
            // In split view the actor is painted twice, once clipped to each half. The full-screen
            // clip is then restored so later actors are not confined to the bottom half.
            if (GameScreen.player.splitView) {
               GameScreen.clipArea(g, 0, 0, Dimensions.screenWidth, GameScreen.player.splitTopHeight);
               this.paint(g);
               GameScreen.clipArea(g, 0, GameScreen.player.splitBottomY, Dimensions.screenWidth, Dimensions.screenHeight - GameScreen.player.splitBottomY);
               this.paint(g);
               g.clipRect(0, 0, Dimensions.screenWidth, Dimensions.screenHeight);
            } else {
               this.paint(g);
            }
            break;
         case 1:
            // Nothing is drawn while the actor is carried by the player (the player's child2) or
            // has a parent. The holder is expected to draw it instead.
            if (GameScreen.player.child2 != null && GameScreen.player.child2 == this || this.parent != null) {
               break;
            }

            this.paintIndicator(g);
            this.sprite.setPosition(this.screenX, this.screenY + this.heightOffset);
            this.setSpriteState(this.params[1]);
            this.sprite.setPalette(this.palette);
            this.sprite.draw();
            // The parent state must be cleared after the sprite is drawn so the attached animBody
            // uses this frame's flip flags.
            this.clearParentState();
            this.attachTo(this.animBody, this.sprite.flipFlags);
            break;
         case 2:
            // Params values 16 and 17 return before the shared collision and debug passes below,
            // not just past this case.
            if (this.params[0] == 16 || this.params[0] == 17) {
               return;
            }

            if (this.animBody != null && (this.state == 1 || this.state == 2 && this.isAttacking())) {
               if (this.params[0] != 15 && this.params[0] != 21 && this.params[0] != 30 && !this.isAttacking() && this.params[0] != 24) {
                  int paramType = this.params[0];
                  if (GameScreen.isVisible(this.posX, this.posY, GameScreen.camera)
                     && (this.params[5] != this.posX || this.params[6] != this.posY)) {
                     this.collideBox(g, this.posX, this.posY, paramType);
                     if (GameScreen.ghostMode) {
                        int x1 = GameScreen.toScreenX(this.params[8]);
                        int y1 = GameScreen.toScreenY(this.params[9]);
                        int x2 = GameScreen.toScreenX(this.params[10]);
                        int y2 = GameScreen.toScreenY(this.params[11]);
                        // 16711680 is 0xFF0000, pure red, for the ghost-mode outline.
                        g.setColor(16711680);
                        GameScreen.drawOutline(g, x1, y1, x2, y2);
                     }
                  }
               } else {
                  // The heading in params[14] decides the horizontal flip. Bit 1 is set inside the
                  // open angle range and cleared outside it. The mask -2 is ~1, so other flip bits
                  // are kept.
                  if (this.params[14] > AngleConstants.flipAngleMin && this.params[14] < AngleConstants.flipAngleMax) {
                     this.animBody.flipFlags |= 1;
                  } else {
                     this.animBody.flipFlags &= -2;
                  }

                  this.animBody.setPosition(this.screenX, this.screenY);
                  this.animBody.draw();
               }
            }

            if (this.sprite != null) {
               this.sprite.setPosition(this.screenX, this.screenY);
               this.sprite.draw();
            }
            break;
         default:
            break;
         case 4:
         case 13: {
            this.sprite.getLevel().setPalette(this.palette);
            // The raw params[0] is mapped through typeMapB, and the checks below use the mapped
            // value.
            int paramType = GameScreen.typeMapB[this.params[0]];
            // For mapped type 21 at frame 16, the animation is switched to a language-specific
            // one, offset by languageId from 25.
            if (paramType == 21 && this.sprite.getFrame() == 16) {
               this.sprite.setAnimId(GameScreen.languageId + 25);
            }

            this.sprite.setPosition(this.screenX, this.screenY);
            if (paramType == 11 || paramType == 32 || paramType == 16 || paramType == 27) {
               this.paintIndicator(g);
            }

            this.sprite.draw();
            this.updateEffectSprite();
            break;
         }
         case 5:
            this.sprite.setPosition(this.screenX, this.screenY);
            this.sprite.draw();
            break;
         case 7:
            switch (this.params[0]) {
               default:
                  break;
               case 3:
                  // Sub-types 23..30 draw up to five extra frames. Each slot takes three params
                  // starting at index 10: frame id, world x, world y. A frame id of 0 marks an
                  // empty slot.
                  if (this.params[1] >= 23 && this.params[1] <= 30) {
                     for (int slot = 0; slot < 5; slot++) {
                        int offset = slot * 3;
                        if (this.params[offset + 10] != 0) {
                           Sprite2 frames = this.sprite.getLevel();
                           int frameId = this.params[offset + 10];
                           int x = GameScreen.toScreenX(this.params[offset + 11]);
                           int[] values = this.params;
                           // offset now points at the slot's y param (base + 12), not the next
                           // slot.
                           offset += 12;
                           frames.drawFrame(g, frameId, 0, x, GameScreen.toScreenY(values[offset]), 0);
                        }
                     }
                  } else if (this.params[1] == 39) {
                     this.applySpeed();
                     // This projectile is removed once its bounds no longer overlap the camera.
                     if (!GameScreen.overlaps(this.bounds, GameScreen.camera)) {
                        this.destroy();
                     }
                  } else if (this.params[1] == 40) {
                     this.applySpeed();
                     // the parent's flags are masked in place while being tested
                     if (this.parent == null
                        || (this.parent.flags &= 0x8000) != 0
                        || this.parent.type == 2 && this.parent.state == 2) {
                        this.destroy();
                     }
                  }
            }

            // The destroy calls above do not leave the case, so the sprite is still drawn this
            // frame after destroy.
            this.sprite.getLevel().setPalette(this.palette);
            this.sprite.setPosition(this.screenX, this.screenY);
            // Sub-type 2 draws with layer 6 enabled only for its own draw call. The layer is
            // turned off right after, so other actors are unaffected.
            if (this.params[0] == 2) {
               GameScreen.enableLayer(6);
            }

            this.sprite.draw();
            if (this.params[0] == 2) {
               GameScreen.disableLayer(6);
            }
            break;
         case 8:
            // The tether line runs from the anchor frame down by heightOffset to where the hanging
            // sprite is attached.
            GameScreen.images[9].drawFrame(g, 4, 0, this.screenX, this.screenY, 0);
            GameScreen.drawColoredLine(g, this.screenX, this.heightOffset + this.screenY, this.screenX, this.screenY, PaletteConstants.tetherColor);
            this.attachAt(this.sprite, this.screenX, this.screenY + this.heightOffset, this.sprite.flipFlags);
            // The overlay animation is created lazily on first render and reused after that.
            if (this.animBody == null) {
               this.animBody = new Sprite(GameScreen.images[26], this.screenX, this.screenY);
               this.animBody.setSpriteAnim(51, -1);
            }

            this.attachAt(this.animBody, this.screenX, this.screenY, 0);
            break;
         case 9:
            // params[7] chooses the anchor. 2 follows the player's position, 5 the top of the
            // player's bounds, 4 the actor's own world position clamped 30 px inside the screen
            // edges. Any other value keeps the saved tile position.
            if (this.params[7] == 2) {
               this.screenX = GameScreen.toScreenX(GameScreen.player.posX);
               this.screenY = GameScreen.toScreenY(GameScreen.player.posY);
            } else if (this.params[7] == 5) {
               this.screenX = GameScreen.toScreenX(GameScreen.player.posX);
               this.screenY = GameScreen.toScreenY(GameScreen.player.bounds[1]);
            } else if (this.params[7] == 4) {
               this.screenX = GameScreen.toScreenX(this.posX);
               // This keeps an off-screen marker visible at the nearest edge. For example, with a
               // screen width of 240 it is pinned to x = 30 or x = 210.
               if (this.screenX < 0) {
                  this.screenX = 30;
               } else if (this.screenX > Dimensions.screenWidth) {
                  this.screenX = Dimensions.screenWidth - 30;
               }

               this.screenY = GameScreen.toScreenY(this.posY);
            } else {
               this.saveTile();
               if (GameScreen.player.state == 44) {
                  this.screenX = this.screenX;
                  this.screenY = this.screenY;
                  if (this.screenY < 15) {
                     this.screenY = this.screenY;
                  }

                  this.screenY = this.screenY;
               } else {
                  this.screenY = this.screenY;
               }
            }

            this.sprite.getLevel().setPalette(this.palette);
            this.sprite.setPosition(this.screenX, this.screenY);
            // On stage 7, past world x 7000, tile column 34 is positioned but not drawn.
            if (GameScreen.coins == 7 && GameScreen.player.posX >> 8 > 7000 && this.getTileCol() == 34) {
               break;
            }

            this.sprite.draw();
            if (this.animBody != null) {
               this.animBody.draw();
            }

            if (this.getTileCol() != 51) {
               break;
            }

            break;
         case 10:
            // The edge marker only shows when params[6] is positive and both params[5] and
            // params[9] are 1. params[7] chooses the right (0) or left (1) edge, one tile in.
            if (this.params[6] > 0 && this.params[5] == 1 && this.params[9] == 1) {
               if (this.params[7] == 0) {
                  this.screenX = Dimensions.screenWidth - Dimensions.tileWidth;
               } else if (this.params[7] == 1) {
                  this.screenX = Dimensions.tileWidth;
               }

               this.screenY = ScreenConstants.edgeMarkerY;
               this.sprite.getLevel().setPalette(this.palette);
               this.sprite.setPosition(this.screenX, this.screenY);
               this.sprite.draw();
            }
            break;
         case 11:
            this.attachTo(this.sprite, this.sprite.flipFlags);
            this.attachTo(this.animBody, this.sprite.flipFlags);
            if (this.effect != null) {
               GameScreen.setClipRect(0, Dimensions.effectClipTop, Dimensions.screenWidth, Dimensions.screenHeight);
               // The effect is clipped below effectClipTop and placed relative to the carried
               // child's screen Y. This dereferences player.child2, so this type assumes the
               // player is holding something when an effect exists.
               int effectY = GameScreen.player.child2.screenY + Dimensions.effectOffsetY;
               this.attachAt(this.effect, this.screenX, effectY, this.sprite.flipFlags);
               GameScreen.setClipRect(0, 0, Dimensions.screenWidth, Dimensions.screenHeight);
               this.effect.setClip(GameScreen.fadeStep2);
            }

            // The progress bar is drawn over the carried child while the timer runs, no dialog is
            // open, and the hero is near.
            if (GameScreen.isTimerActive() && GameScreen.dialog == null && this.isHeroNear()) {
               GameScreen.player.child2.saveTile();
               int childX = GameScreen.player.child2.screenX;
               int childY = GameScreen.player.child2.screenY;
               int barX = childX - Dimensions.progressBarWidth / 2;
               int barY = childY + Dimensions.progressBarOffsetY;
               g.setColor(16777215);
               GameScreen.fillRect(g, barX, barY, Dimensions.progressBarWidth, Dimensions.progressBarHeight);
               g.setColor(0);
               GameScreen.drawRect(g, barX, barY, Dimensions.progressBarWidth, Dimensions.progressBarHeight);
               g.setColor(65280);
               // The fill is scaled from params[8] to progressMax. For example, a width of 41 with
               // progress at half of progressMax fills 20 px inside the 1 px border.
               GameScreen.fillRect(g, barX + 1, barY + 1, this.params[8] * (Dimensions.progressBarWidth - 1) / Dimensions.progressMax, Dimensions.progressBarHeight - 1);
            }
            break;
         case 15:
         case 23:
         case 28:
         case 29: {
            this.sprite.getLevel().setPalette(this.palette);
            this.sprite.setPosition(this.screenX, this.screenY);
            boolean flag = true;
            if (this.type == 15) {
               if (this.params[1] == 1) {
                  if (this.params[2] <= 26) {
                     // Type 15 with params[1] == 1 blinks once params[2] is 26 or less. It shows
                     // two frames of every four, and stays steady while the menu is open.
                     flag = GameScreen.frameCount % 4 >= 2 && !GameScreen.menuOpen;
                  }
               } else {
                  flag = true;
               }
            }

            if (flag) {
               this.sprite.draw();
            }
            break;
         }
         case 19:
            if (this.params[0] == 26 && this.getTileCol() == 5) {
               GameScreen.drawColoredLine(g, this.screenX, this.screenY, this.screenX, this.screenY - Dimensions.tileWidth * 3, PaletteConstants.tetherColor);
            }

            this.sprite.getLevel().setPalette(this.palette);
            this.sprite.setPosition(this.screenX, this.screenY);
            this.sprite.draw();
            if (this.params[0] == 29) {
            }
            break;
         case 20:
            this.sprite.setPosition(this.screenX, this.screenY);
            this.sprite.draw();
            if (this.state == 3 && this.params[5] != 4) {
               GameScreen.drawColoredLine(g, this.screenX + this.params[11], this.screenY + this.params[12], this.screenX + this.params[13], this.screenY + this.params[14], PaletteConstants.beamColor);
            }
            break;
         case 22:
            this.paintIndicator(g);
            this.attachTo(this.sprite, this.sprite.flipFlags);
            this.attachTo(this.animBody, this.sprite.flipFlags);
            if (alertShown) {
               this.getLevel().setVisible(false);
               alertShown = false;
            }
            break;
         case 25:
            // Type 25 only draws in state 0.
            if (this.state == 0) {
               this.sprite.getLevel().setPalette(this.palette);
               this.sprite.setPosition(this.screenX, this.screenY);
               this.sprite.draw();
            }
            break;
         case 26:
         case 27:
         case 30:
         case 31: {
            this.sprite.setPosition(this.screenX, this.screenY + this.heightOffset);
            if (this.type == 30) {
               if (this.isChargeReady()) {
                  this.showStatus(1);
               } else if (this.params[10] == 2) {
                  this.showStatus(2);
               } else {
                  this.showStatus(0);
               }

               this.setSpriteState(this.params[4]);
            } else if (this.type == 31) {
               this.showDamage(this.params[9]);
               this.setSpriteState(this.params[3]);
            } else if (this.type == 27) {
               if (this.isTypeFour()) {
                  this.showInfo(0);
               } else {
                  this.showInfo(-1);
               }

               this.setSpriteState(this.params[3]);
            }

            if (this.child2 != null) {
               this.render2(g);
            } else {
               this.paintIndicator(g);
            }

            boolean flag = true;
            this.getLevel().setPalette(this.palette);
            if (this.type == 30) {
               // A pending hit flash (params[5] or params[4] == 1) swaps in a flash palette for
               // one frame and then clears the flag.
               if (this.params[5] == 1) {
                  this.getLevel().setPalette(4);
                  this.params[5] = 0;
               }

               // Once the defeat or recovery animation has finished, the actor blinks with a
               // four-frame period. The menu being open keeps it visible.
               if ((this.state == 5 || this.state == 20) && this.sprite.isAnimDone()) {
                  flag = !(GameScreen.frameCount % 4 >= 2 && !GameScreen.menuOpen);
               }
            } else if (this.type == 31) {
               if (this.params[4] == 1 && !this.isDucking()) {
                  this.getLevel().setPalette(4);
                  this.params[4] = 0;
               }

               if ((this.state == 5 || this.state == 14) && this.sprite.isAnimDone()) {
                  flag = !(GameScreen.frameCount % 4 >= 2 && !GameScreen.menuOpen);
               }
            } else if (this.type == 27) {
               if (this.params[4] == 1) {
                  this.getLevel().setPalette(2);
                  this.params[4] = 0;
               }

               if (this.state == 16 && this.sprite.isAnimDone()) {
                  flag = !(GameScreen.frameCount % 4 >= 2 && !GameScreen.menuOpen);
               }
            }

            if (flag) {
               this.sprite.draw();
            }

            // The charge-ready glyph is drawn in shared palette slotIndex. The module depends on
            // the tile column. The one-shot flag params[35] is then cleared.
            if (this.type == 30 && this.isChargeReady() && this.params[35] == 1) {
               this.getLevel().setPalette(slotIndex);
               if (this.getTileCol() == 2) {
                  this.getLevel().drawModule(g, 103, this.screenX, this.screenY, this.flags);
               } else if (this.getTileCol() == 0) {
                  this.getLevel().drawModule(g, 104, this.screenX, this.screenY, this.flags);
               }

               this.params[35] = 0;
            }

            // The ducking effect is created on demand and dropped when its animation ends, which
            // also clears the flag.
            if (this.type == 31 && this.isDucking() && this.params[4] == 1) {
               if (this.effect == null) {
                  this.effect = new Sprite(GameScreen.images[7], this.screenX, this.screenY);
                  this.effect.setSpriteAnim(0, 1);
               }

               this.attachAt(this.effect, this.screenX, this.screenY, this.sprite.flipFlags);
               this.effect.setClip(GameScreen.fadeStep2);
               if (this.effect.isAnimDone()) {
                  this.params[4] = 0;
                  this.effect = null;
               }
            }

            this.clearParentState();
            this.updateBounds(0);
            // animBody follows the body box while its animation runs. bodyBox[2] is used as x, and
            // it is skipped when the box is all zero.
            if (this.animBody != null && !this.animBody.isAnimDone() && !GameScreen.isZeroRect(this.bodyBox)) {
               int bodyX = this.bodyBox[2];
               int bodyY = this.boxMaxAt(0);
               this.animBody.flipFlags = this.sprite.flipFlags;
               this.animBody.setPosition(GameScreen.toScreenX(bodyX), GameScreen.toScreenY(bodyY));
               this.animBody.draw();
            }

            this.updateEffectSprite();
            // The health bar is shown only for the focused actor, and not in each type's final
            // state.
            if (GameScreen.player.focusedActor == this
               && (this.type != 31 || this.state != 16)
               && (this.type != 30 || this.state != 23)
               && (this.type != 27 || this.state != 19)) {
               int barX = this.screenX - 20;
               int barY = this.screenY;
               int value = 0;
               int fullColor = 65280;
               int barWidth = 40;
               int maxValue = 0;
               boolean showBar = true;
               // States 2..5 count as knocked down; types 27 and 30 hide their bar then.
               boolean knockedDown = this.state == 2 || this.state == 3 || this.state == 4 || this.state == 5;
               switch (this.type) {
                  case 26:
                     barY = OffsetConstants.hiddenOffset + this.heightOffset + barY;
                     value = this.params[1];
                     maxValue = this.params[2];
                     barX = this.screenX - 12;
                     barWidth = 25;
                     break;
                  case 27:
                     if (!knockedDown) {
                        barY += EnemyOffsets.barOffset + this.heightOffset;
                        value = this.params[1];
                        maxValue = this.params[2];
                        barWidth = 40;
                     } else {
                        showBar = false;
                     }
                     break;
                  case 30:
                     if (!knockedDown && !this.canBlockAttack()) {
                        barY += MenuConstants.barOffset + this.heightOffset;
                        value = this.params[1];
                        maxValue = this.params[2];
                        barWidth = 40;
                     } else {
                        showBar = false;
                     }
                     break;
                  case 31:
                     if (!this.isInEndPhase()) {
                        barY = this.isAirborne() ? barY + (this.heightOffset - 15) : barY + (LayoutConstants2.topMargin + this.heightOffset);
                        value = this.params[1];
                        maxValue = this.params[2];
                        barWidth = 40;
                     } else {
                        showBar = false;
                     }
                     break;
                  default:
                     barWidth = 40;
                     maxValue = 0;
                     break;
               }

               if (showBar) {
                  g.setColor(0);
                  GameScreen.drawRect(g, barX, barY, barWidth, this.barHeight);
                  // The bar turns red (0xFF0000) at or below one third of max. A zero maxValue
                  // would divide by zero in the width below; only the default branch sets it to 0,
                  // and that branch still draws.
                  g.setColor(value <= maxValue / 3 ? 16711680 : fullColor);
                  int fillWidth = (barWidth - 1) * value / maxValue;
                  // The fill is at least 1 px wide, so a nearly empty bar is still visible.
                  GameScreen.fillRect(g, barX + 1, barY + 1, fillWidth == 0 ? 1 : fillWidth, this.barHeight - 1);
               }
            }

            if (this.effect != null
               && (this.type == 30 && (this.state == 31 || this.state == 29) || this.type == 31 && this.state == 23)) {
               this.attachAt(this.effect, this.screenX, GameScreen.toScreenY(this.bounds[1]), 0);
            }
            break;
         }
         case 32:
            if (GameScreen.player.state == 22 || GameScreen.player.state == 23) {
               return;
            }

            // Drawn only while overlapping the player. The special id 160 also queues player state
            // 31.
            if (GameScreen.overlaps(this.bounds2, GameScreen.player.bounds2)) {
               if (this.params[0] == 160) {
                  GameScreen.player.pendingState = 31;
               }

               this.sprite.getLevel().setPalette(this.palette);
               this.sprite.setPosition(this.screenX, this.screenY);
               this.sprite.draw();
            }
            break;
         case 33:
            if (GameScreen.player.child2 != null && GameScreen.player.child2 == this || this.parent != null || GameScreen.coins == 7 && GameScreen.player.posX >> 8 > 7000) {
               break;
            }

            this.setSpriteState(this.params[0]);
            // Only palettes 0 and 1 are used here. Higher values reset to 0 and stay reset.
            if (this.palette >= 2) {
               this.palette = 0;
            }

            this.sprite.setPalette(this.palette);
            this.sprite.setPosition(this.screenX, this.screenY);
            this.paintIndicator(g);
            this.sprite.draw();
            this.clearParentState();
            break;
         case 34:
            // Drawn only while the player is busy or in state 74.
            if (GameScreen.player.isBusy() || GameScreen.player.state == 74) {
               this.sprite.setPosition(this.screenX, this.screenY);
               this.sprite.draw();
            }
            break;
         case 35:
            this.paintIndicator(g);
            this.sprite.setPosition(this.screenX, this.screenY);
            this.setSpriteState(this.params[0]);
            this.sprite.setPalette(this.palette);
            this.sprite.draw();
            this.clearParentState();
            break;
         case 36:
            this.sprite.setPosition(this.screenX, this.screenY);
            this.setSpriteState(this.params[0]);
            this.sprite.setPalette(this.palette);
            this.sprite.draw();
            if (GameScreen.player.child2 == this) {
               if (this.animBody == null) {
                  this.animBody = new Sprite(GameScreen.images[0], this.screenX, this.screenY);
                  this.animBody.setSpriteAnim(184, -1);
               }

               this.attachTo(this.animBody, this.sprite.flipFlags);
            }

            this.clearParentState();
            break;
         case 37:
            // Follows the carried type-36 actor's saved screen position when there is one.
            if (GameScreen.player.child2 != null && GameScreen.player.child2.type == 36) {
               GameScreen.player.child2.saveTile();
               this.screenX = GameScreen.player.child2.screenX;
               this.screenY = GameScreen.player.child2.screenY;
            }

            this.sprite.setPosition(this.screenX, this.screenY);
            this.sprite.draw();
            break;
         case 38:
         case 39:
            this.sprite.setPosition(this.screenX, this.screenY);
            this.sprite.draw();
            break;
         case 40:
            this.attachTo(this.sprite, this.sprite.flipFlags);
            this.attachTo(this.animBody, this.sprite.flipFlags);
            break;
         case 100: {
            // The HUD timer actor refreshes its lifetime every frame so it does not expire.
            this.lifetime = 100;
            if (this.params[0] == 6 && this.isActive2()) {
               // The cooldown is in milliseconds and is clamped at zero.
               if (cooldown <= 0) {
                  cooldown = 0;
                  break;
               }

               GameScreen.sprites[7].setPalette(0);
               String timeStr = "";
               // Formatted as MM:SS:CC. For example, cooldown 83450 gives 01:23:45, with
               // centiseconds from cooldown / 10 % 100.
               int totalSeconds = cooldown / 1000;
               int part = totalSeconds / 60;
               if (part <= 0) {
                  timeStr = timeStr + "00:";
               } else if (part < 10) {
                  timeStr = timeStr + "0" + Integer.toString(part) + ":";
               } else {
                  timeStr = timeStr + Integer.toString(part) + ":";
               }

               part = totalSeconds % 60;
               if (part <= 0) {
                  timeStr = timeStr + "00:";
               } else if (part < 10) {
                  timeStr = timeStr + "0" + Integer.toString(part) + ":";
               } else {
                  timeStr = timeStr + Integer.toString(part) + ":";
               }

               part = cooldown / 10 % 100;
               if (part <= 0) {
                  timeStr = timeStr + "00";
               } else if (part < 10) {
                  timeStr = timeStr + "0" + Integer.toString(part);
               } else {
                  timeStr = timeStr + Integer.toString(part);
               }

               // 2130706432 is 0x7F000000, half-transparent black, used behind the timer text.
               GameScreen.setColorArgb(2130706432);
               GameScreen.fillAlphaRect(g, PanelConstants.timerX - 2, PanelConstants.timerY, Dimensions.timerBoxWidth, Dimensions.timerBoxHeight);
               GameScreen.sprites[6].setPalette(2);
               GameScreen.sprites[6].loadText(g, timeStr, PanelConstants.timerX, PanelConstants.timerY, 20);
            }
            break;
         }
         case 108:
            this.animBody.setPosition(this.screenX, this.screenY);
            this.animBody.draw();
            break;
         case 200:
            if (GameScreen.hasFlag(4096)) {
               ClipTarget fk = GameScreen.graphics;
               // While a drag is active, the layer-1 tiles under the drag rectangle are redrawn.
               // The rectangle is in 8-bit fixed point, so >> 8 gives pixels.
               if (dragActive) {
                  if (GameScreen.ghostMode) {
                     GameScreen.drawRect(
                        fk,
                        GameScreen.fromFixed(cornerY[0] - GameScreen.camera[0]),
                        GameScreen.fromFixed(cornerY[1] - GameScreen.camera[1]),
                        GameScreen.fromFixed(cornerY[2] - cornerY[0]),
                        GameScreen.fromFixed(cornerY[3] - cornerY[1])
                     );
                  }

                  // redraw the layer-1 tiles covered by the dragged rectangle
                  int left = (cornerY[0] >> 8) / Dimensions.tileWidth;
                  int top = (cornerY[1] >> 8) / Dimensions.tileHeight;
                  int right = (cornerY[2] >> 8) / Dimensions.tileWidth;
                  int bottom = (cornerY[3] >> 8) / Dimensions.tileHeight;
                  int dd = Sprite.tileCols(1);
                  int de = Sprite.tileRows(1);
                  // Tile indices are clamped to the map, so a rectangle partly off the map only
                  // redraws existing tiles.
                  int firstCol = GameScreen.clamp(left, 0, dd - 1);
                  int lastCol = GameScreen.clamp(right, 0, dd - 1);
                  int row = GameScreen.clamp(top, 0, de - 1);

                  for (int lastRow = GameScreen.clamp(bottom, 0, de - 1); row <= lastRow; row++) {
                     for (int col = firstCol; col <= lastCol; col++) {
                        int tile = Sprite.tileIndex(1, col, row);
                        // Tile 255 is empty and is skipped.
                        if (tile != 255) {
                           int tileX = Dimensions.tileWidth * col - GameScreen.fromFixed(GameScreen.camera[0]);
                           int tileY = Dimensions.tileHeight * row - GameScreen.fromFixed(GameScreen.camera[1]);
                           int tileFlags = Sprite.tileFlags(1, col, row);
                           // Flipped tiles are drawn from the opposite corner, so they are offset
                           // by one tile in that axis.
                           int flipX = (tileFlags & 1) != 0 ? 0 + Dimensions.tileWidth : 0;
                           int flipY = (tileFlags & 2) != 0 ? 0 + Dimensions.tileHeight : 0;
                           GameScreen.tileSprites[1].drawModule(fk, tile, tileX + flipX, tileY + flipY, tileFlags);
                        }
                     }
                  }
               }
            } else {
               Sprite.setRenderMode(GameScreen.graphics, 1);
            }
            break;
         case 201:
            Sprite.setRenderMode(GameScreen.graphics, 2);
            break;
         case 202:
            if (GameScreen.hasError) {
               return;
            }

            // Render mode 4 is skipped on stages 5, 8 and 9.
            if (GameScreen.coins != 5 && GameScreen.coins != 8 && GameScreen.coins != 9) {
               Sprite.setRenderMode(GameScreen.graphics, 4);
            }
            break;
         case 203:
            if (GameScreen.hasError) {
               return;
            }

            Sprite.setRenderMode(GameScreen.graphics, 3);
      }

      // Collision boxes are drawn only for character-like types.
      if (this.type == 0 || this.type == 30 || this.type == 31 || this.type == 26 || this.type == 1 || this.type == 33) {
         this.drawCollisions();
      }

      // An actor with a speech bubble on stage 15 marks the actor list dirty each frame.
      if (this.effect2 != null && GameScreen.stage == 15) {
         GameScreen.actorsDirty = true;
      }

      if (GameScreen.isInfiniteAmmoOn) {
         this.drawLines();
      }
   }
}
