package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

/**
 * Draws dialog text either in a bubble above an actor or in the message bar at the top of the
 * screen; a bar bubble may own one child bar for lines of another position.
 */
class TextBubble
{
	/** First sprite of the message bar, painted behind the portrait. */
	static Sprite nameSprite = null;
	/** Sprite containing the graphics of the "next message" symbol. */
	static Sprite nextSprite = null;
	/** Sprite containing the portrait of the speaker next to the text bubble. */
	static Sprite iconSprite = null;

	/** The child bubble shows following messages in a separate message bar. */
	private TextBubble child = null;
	/** True while the bubble is opening or showing text, false while it is closing. */
	private boolean expanding;
	/** Current size of the opening/closing animation.
		Ranges from 0 to 230 for bubbles above actors and from -55 to 15 for the message bar. */
	private int animProgress;
	/** Animation timer used to scroll the dialog text. */
	private int tick;
	/** Whether stringIndex refers to a localized string instead of a message line. */
	private boolean isResource;
	/** Text scrolling delay in game ticks.
		A message bar with a delay of 0 or less waits for a key press instead. */
	private int delay;
	/** The current string that is read by getString. */
	private int stringIndex;
	/** The last string index that is supposed to be displayed. */
	private int endIndex;
	/** Index of the latest message line processed by update. */
	private int scriptIndex;
	/** Actor above whose head the bubble is drawn, or null for the message bar. */
	private Actor target = null;
	/** Position offset of the message bar, chosen by the message line prefix. */
	private int xOffset;
	/** Handle to the game font used to measure and draw dialog text. */
	private SpriteSheet textDrawer = null;
	/** String index that is shown after the bubble has closed. */
	private int nextIndex;
	/** Whether this bubble currently scrolls its text. An inactive message bar is drawn darkened. */
	private boolean active = true;
	/** Set when the bubble closes to reopen with nextIndex. */
	private boolean closing;
	/** Line scrolling position of the message bar text. */
	private int charOffset;
	/** Line data of the message bar text. */
	private short[] lineWidths;
	/** Line data of the text shown above the actor's head. */
	private short[] wrapWidths;
	/** Whether the bubble is in use. */
	private boolean ready;
	/** Line scrolling position of the text above the actor's head. */
	private int lineOffset;

	/**
	 * Resets all state for a new dialog; for an actor bubble a delay of 0 or less becomes 30
	 * ticks, while a message bar keeps 0 and waits for a key press.
	 */
	void initialize(Actor target_, SpriteSheet dialogFont, boolean isNSfString, int scrStringID, int strIndex, int newDelay)
	{
		// Releases the previous target and line data before the new ones are set, so reuse starts
		// from an unused bubble.
		this.free();

		// Clear child dialog.
		child = null;
		this.target = target_;
		this.textDrawer = dialogFont;

		this.isResource = isNSfString;
		stringIndex = scrStringID;
		scriptIndex = scrStringID;
		endIndex = strIndex;

		// Copy delay value, but set it to 0 if it is <= 0
		if(newDelay <= 0)
		{
			delay = 0;
		}
		else
		{
			delay = newDelay;
		}

		tick = 0;
		charOffset = 0;
		lineOffset = 0;
		expanding = true;
		// The message bar starts hidden at -55 and slides to 15; an actor bubble overrides this
		// with 0 below.
		this.animProgress = -55;

		active = true;

		if(target != null)
		{
			// Pre-compute line widths from current string so we know how far to scroll.
			wrapWidths = this.textDrawer.wrapText(this.getString(), 218, 0);

			if(delay == 0)
			{
				delay = 30;
			}
			this.animProgress = 0;
		}
		else
		{
			xOffset = 0;
			closing = false;

			// Create the sprites of the message bar.
			nameSprite = null;
			// The bar sprites are static, so creating a child bar replaces the sprites of every
			// bar bubble.
			nameSprite = new Sprite(GameScreen.mapLayers[9], 0, 0);
			nameSprite.setAnimation(0, -1);

			nextSprite = null;
			nextSprite = new Sprite(GameScreen.mapLayers[9], 0, 0);
			nextSprite.setAnimation(6, -1);

			iconSprite = null;
			iconSprite = new Sprite(GameScreen.mapLayers[9], 0, 0);
			// Note: getString below may change this animation.
			iconSprite.setAnimation(1, -1);

			// Pre-compute line widths from current string so we know how far to scroll text.
			lineWidths = this.textDrawer.wrapText(this.getString(), 488, 0);
			// Called after getString so the portrait and position selected by a "#" prefix are
			// already applied.
			this.setActive(true);

			// Notify the running cutscene that an instant dialog was opened.
			if(delay == 0 && GameScreen.activeCutscene != null)
			{
				GameScreen.activeCutscene.pause();
			}
		}

		// Indicate the bubble is ready to be used (displayed)
		ready = true;
	}

	final void setStringIndex(int i)
	{
		this.stringIndex = i;
		this.charOffset = 0;
		this.tick = 0;
	}

	/**
	 * Closes the bubble; update then reopens it with the given string.
	 */
	void scheduleNext(int nextStrIndex)
	{
		expanding = false;
		closing = true;

		this.nextIndex = nextStrIndex;
	}

	void clearSprites()
	{
		this.nameSprite = null;
		this.nextSprite = null;
		this.iconSprite = null;
	}

	final boolean isReady()
	{
		return ready;
	}

	final boolean isInstant()
	{
		return delay <= 0;
	}

	/**
	 * True only for the child of the main dialog, the second message bar.
	 */
	final boolean isRootBubble()
	{
		return this == GameScreen.dialog.child;
	}

	void stopAnimating()
	{
		expanding = false;
		closing = false;
	}

	/**
	 * Paints the child first so this bubble is drawn over it.
	 */
	void draw()
	{
		if(ready)
		{
			if(this.child != null)
			{
				this.child.draw();
			}

			if(target != null)
			{
				int tw = 230;
				int th = 66;

				// Top left corner of the bubble above the character's head.
				int ax = this.target.pixelX - (tw >> 1);
				// Refreshes the actor position before it is used for the vertical bubble position.
				this.target.updateBounds(4);
				int ay = GameScreen.toPixels(this.target.hitBox[1]) - 78;

				if(this.expanding && this.animProgress < tw)
				{
					// Grows by 20 per frame, so 230 is reached after 12 frames. Height follows the
					// width ratio: at width 115 the height is 115*66/230 = 33.
					this.animProgress += 20;

					if(this.animProgress >= tw)
					{
						this.animProgress = tw;
					}

					MathUtil.setColor(0xFFFFFFFF);
					MathUtil.fillRoundRect(ax + ((tw - this.animProgress) >> 1), ay + th - (this.animProgress * th / tw), this.animProgress, this.animProgress * th / tw, 20, 15);
					MathUtil.setColor(0);
					MathUtil.drawRoundRect(ax + ((tw - this.animProgress) >> 1), ay + th - (this.animProgress * th / tw), this.animProgress, this.animProgress * th / tw, 20, 15);
				}
				else if(!this.expanding)
				{
					// Contract the bubble and release it when it is gone.
					if(this.animProgress > 0)
					{
						// Shrinking below 0 frees the bubble on this frame, so nothing is drawn
						// after it.
						this.animProgress -= 20;

						if(this.animProgress < 0)
						{
							this.animProgress = 0;
							this.free();
						}
						else
						{
							MathUtil.setColor(0xFFFFFFFF);
							MathUtil.fillRoundRect(ax + ((tw - this.animProgress) >> 1), ay + th - (this.animProgress * th / tw), this.animProgress, this.animProgress * th / tw, 20, 15);
							MathUtil.setColor(0);
							MathUtil.drawRoundRect(ax + ((tw - this.animProgress) >> 1), ay + th - (this.animProgress * th / tw), this.animProgress, this.animProgress * th / tw, 20, 15);
						}
					}
					else
					{
						this.free();
					}
				}
				else
				{
					// Fully opened bubble with white fill and black border.
					MathUtil.setColor(0xFFFFFFFF);
					MathUtil.fillRoundRect(ax, ay, tw, th, 20, 15);
					MathUtil.setColor(0);
					MathUtil.drawRoundRect(ax, ay, tw, th, 20, 15);

					// Draw the arrow pointing at the speaker according to the target's facing direction.
					boolean isMirror = Actor.getFacing(this.target.flags) == 0;
					int kx = ax + (tw >> 1);

					if(isMirror)
					{
						kx -= 27;
					}
					else
					{
						kx += 15;
					}

					int ky = ay + th;

					int keyPx = this.target.pixelX;

					if(isMirror)
					{
						keyPx -= 10;
					}
					else
					{
						keyPx += 10;
					}

					MathUtil.setColor(0xFFFFFFFF);
					MathUtil.fillTriangle(kx, ky, kx + 12, ky, keyPx, ky + 12);
					MathUtil.setColor(0);
					MathUtil.drawLine(kx, ky, keyPx, ky + 12);
					kx += 12;
					MathUtil.drawLine(kx, ky, keyPx, ky + 12);

					// Text is rewrapped every frame because getString may now return a later
					// string.
					this.wrapWidths = this.textDrawer.wrapText("\\1" + this.getString(), 218, 0);

					this.textDrawer.drawWrappedText(MathUtil.graphics, "\\1" + this.getString(), this.wrapWidths, ax + (tw >> 1), ay + (th >> 1), this.lineOffset, 2, 3);
				}
			}
			else
			{
				// The wrap width is chosen before getString may change the portrait animation.
				int wrapWidth = iconSprite.getAnimation() == -1 ? 528 : 278;
				// The line data is rebuilt with the "\1" prefix that is also drawn, so the widths
				// match the drawn text.
				this.lineWidths = this.textDrawer.wrapText("\\1" + this.getString(), wrapWidth, 0);
				if(this.xOffset == 0)
				{
					if(iconSprite.getAnimation() == -1)
					{
						nameSprite.setPosition(97, this.animProgress + this.xOffset);
					}
					else
					{
						nameSprite.setPosition(97, this.animProgress + this.xOffset);
					}

					iconSprite.setPosition(120, this.animProgress - 13 + this.xOffset);
				}
				else
				{
					// Slide in from the opposite direction.
					int animAdd = 15 - this.animProgress;
					nameSprite.setPosition(97, animAdd + this.xOffset);
					iconSprite.setPosition(120, animAdd - 13 + this.xOffset);
				}

				nameSprite.draw();
				if(!this.active)
				{
					// Frame 0 freezes the portrait while another bar is speaking.
					this.iconSprite.setFrame(0);
				}
				iconSprite.draw();

				// Only display the text once the bar is fully opened.
				if(this.animProgress >= 15)
				{
					// Without a portrait the text starts further left and wraps at 528 instead of
					// 278.
					int textX = iconSprite.getAnimation() == -1 ? 130 : 290;

					this.textDrawer.drawWrappedText(MathUtil.graphics, "\\1" + this.getString(), this.lineWidths, textX, this.xOffset + 27, this.charOffset, 2, 20);

					if(this.delay <= 0 && this.active)
					{
						nextSprite.setPosition(744, this.xOffset + 522 - 382);
						nextSprite.draw();
					}

					if(!this.active)
					{
						// Darken the inactive message bar.
						MathUtil.setArgbColor(0xA0000000);
						MathUtil.fillAlphaRect(MathUtil.graphics, 0, this.xOffset, 854, 56);
					}
				}
			}
		}
	}

	/**
	 * Releases the references and marks the bubble as unused.
	 */
	void free()
	{
		// The static sprites are kept so a root bubble can still be painted.
		target = null;
		textDrawer = null;
		wrapWidths = null;
		lineWidths = null;

		ready = false;
	}

	/**
	 * Returns the displayed string. A message line starting with "#" also selects the bar position and portrait.
	 */
	String getString()
	{
		String result;

		if(isResource)
		{
			result = GameScreen.getLocalizedString(this.stringIndex);
		}
		else
		{
			if(GameScreen.messageLines[stringIndex].startsWith("#"))
			{
				// '0' keeps the bar at offset 0; any other character moves it by 410.
				if(GameScreen.messageLines[stringIndex].charAt(1) == '0')
				{
					this.xOffset = 0;
				}
				else
				{
					this.xOffset = 410;
				}

				// The third character selects the portrait animation.
				switch(GameScreen.messageLines[stringIndex].charAt(2))
				{
					case '0':
						iconSprite.setAnimation(1, -1);
						break;
					case '1':
						iconSprite.setAnimation(2, -1);
						break;
					case '2':
						iconSprite.setAnimation(1, -1);
						break;
					case '3':
						iconSprite.setAnimation(4, -1);
						break;
					case '4':
						iconSprite.setAnimation(5, -1);
						break;
					case '5':
						iconSprite.setAnimation(11, -1);
						break;
					case '6':
						iconSprite.setAnimation(13, -1);
						break;
					case '7':
						iconSprite.setAnimation(14, -1);
						break;
					case '8':
						iconSprite.setAnimation(-1, -1);
						break;
				}

				// Drops the three prefix characters "#", position and portrait.
				result = GameScreen.messageLines[stringIndex].substring(3);
			}
			else
			{
				result = GameScreen.messageLines[stringIndex];
			}
		}

		return result;
	}

	final void setActive(boolean active)
	{
		this.active = active;
	}

	final boolean isActive()
	{
		return this.active;
	}

	/**
	 * Advances the bubble animation and scrolls the text.
	 */
	void update()
	{
		if(ready)
		{
			if(this.child != null)
			{
				this.child.update();
			}

			// An inactive bubble that is still open waits here until its child has given control
			// back.
			if(!this.active && !this.closing)
			{
				// Become active again once the child has been deactivated.
				if(this.child != null && !this.child.isActive())
				{
					this.setActive(true);
				}
				else if(this.expanding)
				{
					return;
				}
			}

			if(this.target != null)
			{
				// Scroll the text only while the bubble is fully opened or fully closed.
				if(!this.expanding || this.animProgress >= 230)
				{
					// Text advances only when fully opened; a closed bubble with animProgress 0
					// also passes, but draw has freed it by then.
					if(this.expanding || this.animProgress <= 0)
					{
						this.tick++;

						if(this.tick > delay)
						{
							// Clamping keeps tick from passing delay, so the comparison below
							// cannot skip over it.
							this.tick = delay;
						}

						if(this.tick == delay)
						{
							this.wrapWidths = this.textDrawer.wrapText(this.getString(), 218, 0);

							// wrapWidths[0] is read as the line count; the text scrolls 2 lines at
							// a time.
							if(this.lineOffset + 2 < this.wrapWidths[0])
							{
								this.lineOffset += 2;
								this.tick = 0;
							}
							else if(this.stringIndex < this.endIndex)
							{
								this.stringIndex++;
								this.lineOffset = 0;
								this.tick = 0;
								this.wrapWidths = this.textDrawer.wrapText(this.getString(), 218, 0);
							}
							else
							{
								// The last message is shown completely, close the bubble.
								this.expanding = false;
							}
						}
					}
				}
			}
			else
			{
				nameSprite.update(MathUtil.frameTime);
				iconSprite.update(MathUtil.frameTime);
				nextSprite.update(MathUtil.frameTime);

				if(expanding && animProgress < 15)
				{
					// Moves 8 pixels per update from -55 until clamped at 15.
					this.animProgress += 8;

					if(this.animProgress >= 15)
					{
						this.animProgress = 15;
					}
				}
				else if(!this.expanding)
				{
					if(this.animProgress > -55)
					{
						this.animProgress -= 8;
					}
					else if(this.closing)
					{
						// The bar is hidden, reopen it with the scheduled string.
						this.animProgress = 0;
						this.expanding = true;
						this.closing = false;
						this.stringIndex = this.nextIndex;
						this.charOffset = 0;
						this.tick = 0;
					}
					else if(!this.isRootBubble())
					{
						this.free();

						if(this.child != null)
						{
							this.child.free();
						}
						this.child = null;

						if(this.delay == 0 && GameScreen.activeCutscene != null)
						{
							GameScreen.activeCutscene.unpause();
						}
					}
				}
				else
				{
					this.tick++;

					if(this.tick > this.delay)
					{
						this.tick = this.delay;
					}

					// Advance after the delay, or on a key press for instant dialogs.
					if((this.delay > 0 && this.tick >= this.delay) || (this.delay <= 0 && GameScreen.isKeyPressed(16416)))
					{
						if(GameScreen.isKeyPressed(16416))
						{
							// Clearing the keys stops the same press from advancing again on the
							// next update.
							GameScreen.clearKeyState();
						}

						GameScreen.startScroll(13);

						if(this.charOffset + 2 < this.lineWidths[0])
						{
							this.charOffset += 2;
							this.tick = 0;
						}
						else if(this.stringIndex < this.endIndex && this.scriptIndex < this.endIndex)
						{
							// scriptIndex never falls behind stringIndex, so lines already shown
							// are not processed again.
							if(this.scriptIndex < this.stringIndex)
							{
								this.scriptIndex = this.stringIndex;
							}

							this.scriptIndex++;

							if(this.isRootBubble())
							{
								// A line without "#" or with position '0' belongs to the main
								// dialog, so the root bubble gives control back.
								if(!GameScreen.messageLines[scriptIndex].startsWith("#") || GameScreen.messageLines[scriptIndex].charAt(1) == '0')
								{
									// Hand the message over to the main dialog.
									this.setActive(false);

									GameScreen.dialog.setActive(true);
									// Compares the portrait characters; a different speaker needs
									// the close-and-reopen animation.
									if(GameScreen.messageLines[scriptIndex].charAt(2) != GameScreen.messageLines[GameScreen.dialog.stringIndex].charAt(2))
									{
										// Another speaker, let the dialog close and reopen.
										GameScreen.dialog.scheduleNext(scriptIndex);
									}
									else
									{
										GameScreen.dialog.setStringIndex(scriptIndex);
									}
								}
								else
								{
									stringIndex++;
									this.charOffset = 0;
									this.tick = 0;

									this.lineWidths = this.textDrawer.wrapText(this.getString(), 488, 0);
								}
							}
							else
							{
								if(GameScreen.messageLines[scriptIndex].startsWith("#"))
								{
									if(GameScreen.messageLines[scriptIndex].charAt(1) != '0')
									{
										// The message belongs to the child bubble.
										if(child == null)
										{
											child = new TextBubble();
											this.child.initialize(null, this.textDrawer, isResource, scriptIndex, this.endIndex, this.delay);
										}
										else
										{
											this.child.setActive(true);

											// Compares the speaker of the previous line to decide
											// whether the child reopens.
											if(GameScreen.messageLines[scriptIndex].charAt(2) != GameScreen.messageLines[scriptIndex - 1].charAt(2))
											{
												// Another speaker, let the child close and reopen.
												this.child.scheduleNext(scriptIndex);
												this.setActive(false);

												// Returns without moving stringIndex; the closing
												// child shows the scheduled line instead.
												return;
											}
											else
											{
												this.child.setStringIndex(scriptIndex);
											}
										}

										// Leave the scrolling to the child.
										this.setActive(false);

										return;
									}
									else
									{
										if(this.child != null)
										{
											this.setActive(true);
											this.child.setActive(false);
										}

										if(GameScreen.messageLines[scriptIndex].charAt(2) != GameScreen.messageLines[scriptIndex - 1].charAt(2))
										{
											// Another speaker, close and reopen this bubble.
											this.setActive(true);
											this.scheduleNext(scriptIndex);

											return;
										}
									}
								}

								stringIndex++;
								this.charOffset = 0;
								this.tick = 0;

								this.lineWidths = this.textDrawer.wrapText(this.getString(), 488, 0);
							}
						}
						else
						{
							// The last line was reached, close the bubbles.
							if(this.isRootBubble())
							{
								this.stopAnimating();
								GameScreen.dialog.stopAnimating();
							}
							else
							{
								this.stopAnimating();
								if(this.child != null)
								{
									this.child.stopAnimating();
								}
							}
						}
					}
				}
			}
		}
	}
};
