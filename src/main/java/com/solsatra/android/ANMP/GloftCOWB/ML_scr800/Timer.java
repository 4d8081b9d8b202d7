/*
 * Drives an on-screen text box through a range of text entries: start sets it up, update advances
 * it and draw paints it each frame, until free clears it. With an owning Actor it is a speech
 * bubble that widens by 20 per frame to 230, reveals two characters every duration frames, and
 * shrinks and frees itself after its last entry. Without an owner it is a panel of three shared
 * static sprites that slides in and out by 8 per frame. A "#" header on an entry sets the panel's
 * height and arrow, and entries can be handed to a child panel or to GameEngine.activeDialog.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

class Timer
{

	void start(Actor speaker, SpriteSheet renderer, boolean dynamicText, int first, int last, int delay)
	{
		// Calling free first means a reused timer drops the previous owner and layouts; a negative
		// delay is treated as 0, and index and cursor both start at first.
		free();
		this.child = null;
		this.owner = speaker;
		this.textRenderer = renderer;
		this.dynamic = dynamicText;
		this.index = cursor = first;
		this.endIndex = last;
		if (delay <= 0)
			delay = 0;
		this.duration = delay;
		this.elapsed = 0;
		this.charPos = 0;
		this.lineOffset = 0;
		this.running = true;
		this.slide = -55;
		this.visible = true;
		if (owner != null)
		{
			this.layout = textRenderer.wrapText(getString(), 218, 0);
			// A bubble never waits for a key: a zero delay becomes 30 frames per two-character
			// step.
			if (duration == 0)
				duration = 30;
			// slide 0 makes draw grow the bubble from nothing.
			slide = 0;
		} else
		{
			// Panel mode: slide stays at -55, off its resting place, and the three static sprites
			// are rebuilt, replacing those of any other panel.
			this.offsetX = 0;
			this.stopRequested = false;
			Timer.cursorSprite = null;
			Timer.cursorSprite = new SoundManager(GameEngine.fontLayers[9], 0, 0);
			Timer.cursorSprite.switchTrack(0, -1);
			Timer.closeSprite = null;
			Timer.closeSprite = new SoundManager(GameEngine.fontLayers[9], 0, 0);
			Timer.closeSprite.switchTrack(6, -1);
			Timer.arrowSprite = null;
			Timer.arrowSprite = new SoundManager(GameEngine.fontLayers[9], 0, 0);
			Timer.arrowSprite.switchTrack(1, -1);
			this.wideLayout = textRenderer.wrapText(getString(), 494, 0);
			setVisible(true);
			// A panel with zero duration waits for key presses and pauses the current screen;
			// update resumes it when the panel closes.
			if(duration==0&&GameEngine.currentScreen!=null)
				GameEngine.currentScreen.pause();
		}
		active = true;
	}

	final void setCursor(int paramInt)
	{
		// Jumps straight to another entry and restarts its reveal, without sliding out.
		cursor = paramInt;
		charPos = 0;
		elapsed = 0;
	}
	//change the target cursor
	void queueCursor(int paramInt)
	{
		// update slides the panel out, then at the end of its travel loads pendingCursor and
		// slides back in.
		running = false;
		stopRequested = true;
		pendingCursor = paramInt;
	}

	void clearSprites()
	{
		cursorSprite = null;
		closeSprite = null;
		arrowSprite = null;
	}

	final boolean isRunning()
	{
		return active;
	}

	final boolean isInfinite()
	{
		// Zero duration means entries advance only on key 16416.
		return duration <= 0;
	}

	final boolean isFocused()
	{
		// True only for the timer held as the child of GameEngine.activeDialog.
		return this == GameEngine.activeDialog.child;
	}

	void stopRun()
	{
		// Ends the timer with no pending entry, so update slides it out and then frees it unless
		// it is focused.
		running = false;
		stopRequested = false;
	}

	void draw()
	{
		if (!active)
			return;
		if (child != null)
			child.draw();

		if (owner != null)
		{
			// The bubble is 230 wide and 66 tall; subtracting 115 centres it on owner.height, and
			// j puts its top 78 above hitBox[1] converted from fixed point.
			int i = owner.height - 115;
			owner.loadBounds(4);
			int j = MathUtil.fromFixed(owner.hitBox[1]) - 78;
			// Growing: width rises by 20 per frame and height follows as slide * 66 / 230,
			// anchored at the bottom edge; at slide 115 it is 115 by 33 and inset (230 - 115) >> 1
			// = 57.
			if ((running) && (slide < 230))
			{
				slide += 20;
				if (slide >= 230)
					slide = 230;
				MathUtil.setColor(-1);
				int m = slide * 66 / 230;
				MathUtil.fillRoundRect(i + (230 - slide >> 1), j + 66 - m, slide, m, 20, 15);
				MathUtil.setColor(0);
				MathUtil.drawRoundRect(i + (230 - slide >> 1), j + 66 - m, slide, m, 20, 15);
			} else if (!running)
			{
				// Shrinking mirrors the growth, and the bubble frees itself once slide drops below
				// 0; from 230 the twelfth frame frees it.
				if (slide > 0)
				{
					slide -= 20;
					if (slide < 0)
					{
						slide = 0;
						free();//quit the delayed bubble
					} else
					{
						MathUtil.setColor(-1);
						int m = slide * 66 / 230;
						MathUtil.fillRoundRect(i + (230 - slide >> 1), j + 66 - m, slide, m, 20, 15);
						MathUtil.setColor(0);
						MathUtil.drawRoundRect(i + (230 - slide >> 1), j + 66 - m, slide, m, 20, 15);
					}
				} else
				{
					free();
				}
			} else
			{
				MathUtil.setColor(-1);
				MathUtil.fillRoundRect(i, j, 230, 66, 20, 15);
				MathUtil.setColor(0);
				MathUtil.drawRoundRect(i, j, 230, 66, 20, 15);
				// The tail ends near owner.height: when directionIndex of the owner's flags is 0
				// it starts 27 left of centre and ends 10 left, otherwise 15 right of centre and
				// ends 10 right.
				int tail_rect = Actor.directionIndex(owner.flags) == 0 ? 1 : 0;
				int tailX = i + 115;
				if (tail_rect != 0)
					tailX += -27;
				else
					tailX += 15;
				int tailY = j + 66;
				int n = tail_rect != 0 ? owner.height - 10 : owner.height + 10;
				MathUtil.setColor(-1);
				MathUtil.fillTriangle(tailX, tailY, tailX + 12, tailY, n, tailY + 12);
				MathUtil.setColor(0);
				MathUtil.drawLine(tailX, tailY, n, tailY + 12);
				MathUtil.drawLine(tailX += 12, tailY, n, tailY + 12);
				// Rewrapped every frame with the same "\\1"-prefixed string that is drawn, so the
				// layout matches the drawn text.
				this.layout = this.textRenderer.wrapText((new StringBuffer()).append("\\1").append(getString()).toString(), 218, 0);
				this.textRenderer.drawWrapped(MathUtil.graphics, (new StringBuffer()).append("\\1").append(getString()).toString(), layout, i + 115, j + 33, charPos, 2, 3);//draw the text
			}
		} else
		{
			// Without an arrow (track -1) the text wraps at 534 and starts at x 130; with one it
			// wraps at 284 and starts at 290.
			int j = arrowSprite.getTrackIndex() == -1 ? 534 : 284;
			this.wideLayout = textRenderer.wrapText(new StringBuffer().append("\\1").append(getString()).toString(), j, 0);
			// offsetX is added to y coordinates here: with 0 the panel moves down from the top as
			// slide grows, with 410 it rises from y 480 to 410 as 15 - slide.
			if (offsetX == 0)
			{
				if (Timer.arrowSprite.getTrackIndex() == -1)
					cursorSprite.setPosition(100, slide + offsetX);
				else
					cursorSprite.setPosition(100, slide + offsetX);
				arrowSprite.setPosition(120, slide - 13 + offsetX);
			} else
			{
				cursorSprite.setPosition(100, 15 - slide + offsetX);
				arrowSprite.setPosition(120, 15 - slide - 13 + offsetX);
			}
			cursorSprite.draw();
			if (!visible)
				arrowSprite.setPosition(0);
			arrowSprite.draw();
			// Text appears only once the panel has fully slid in.
			if (slide >= 15)
			{
				j = arrowSprite.getTrackIndex() == -1 ? 130 : 290;
				this.textRenderer.drawWrapped(MathUtil.graphics, (new StringBuffer()).append("\\1").append(getString()).toString(), wideLayout, j, offsetX + 27, charPos, 2, 20);//draw the text
				// The close sprite marks panels that wait for a key.
				if ((duration <= 0) && (visible))
				{
					closeSprite.setPosition(750, offsetX + 140);
					closeSprite.draw();
				}
				// A hidden panel stays drawn but is covered by an alpha-filled 800 by 56 strip.
				if (!visible)
				{
					MathUtil.setAlphaColor(-1610612736);
					MathUtil.fillAlphaRect(MathUtil.graphics, 0, offsetX, 800, 56);
				}
			}
		}
	}

	void free()
	{
		// Leaves the child and the static sprites untouched.
		owner = null;
		this.textRenderer = null;
		layout = null;
		wideLayout = null;
		active = false;
	}

	String getString()
	{
		// Has side effects: for a "#" entry it sets offsetX from the second character and the
		// arrow track from the third, so every call re-applies the header. "#12Hello" gives
		// offsetX 410, arrow track 2 and the text "Hello"; '0' and '2' both choose track 1, '8'
		// hides the arrow, other characters leave it, and a "#" entry needs at least three
		// characters.
		String s;
		if (dynamic)
		{
			s = GameEngine.getText(cursor);
		}else if (GameEngine.menuHelp[cursor].startsWith("#"))
		{
			if (GameEngine.menuHelp[cursor].charAt(1) == '0')
				offsetX = 0;
			else
				offsetX = 410;
			switch (GameEngine.menuHelp[cursor].charAt(2))
			{
			default:
				break;

			case 48:
				Timer.arrowSprite.switchTrack(1, -1);
				break;

			case 49:
				Timer.arrowSprite.switchTrack(2, -1);
				break;

			case 50:
				Timer.arrowSprite.switchTrack(1, -1);
				break;

			case 51:
				Timer.arrowSprite.switchTrack(4, -1);
				break;

			case 52:
				Timer.arrowSprite.switchTrack(5, -1);
				break;

			case 53:
				Timer.arrowSprite.switchTrack(11, -1);
				break;

			case 54:
				Timer.arrowSprite.switchTrack(13, -1);
				break;

			case 55:
				Timer.arrowSprite.switchTrack(14, -1);
				break;

			case 56:
				Timer.arrowSprite.switchTrack(-1, -1);
				break;

			}
			s = GameEngine.menuHelp[cursor].substring(3);
		} else
		{
			s = GameEngine.menuHelp[cursor];
		}
		return s;
	}

	final void setVisible(boolean flag)
	{
		visible = flag;
	}

	final boolean isActive()
	{
		// Reports visible, not active; isRunning reports active.
		return visible;
	}

	void update()
	{
		if (!active)
			return;
		if (child != null)
			child.update();
		// A hidden panel with no pending switch shows itself again once its child is hidden, and
		// otherwise does nothing while running.
		if(!visible&&!stopRequested)
		{
			if ((child != null) && (!child.isActive()))
			{
				setVisible(true);
			} else if (running)
				return;
		}
		if (owner != null)
		{
			// Counts only while fully grown or fully shrunk; at 30 frames per step, two more
			// characters appear every 30 frames until the first value of the wrap result is
			// reached. It then moves to the next entry, and after endIndex sets running to false
			// to start the shrink.
			if (((running) && (slide >= 230)) || ((!running) && (slide <= 0)))
			{
				elapsed++;
				if (elapsed > duration)
					elapsed = duration;
				if (elapsed == duration)
				{
					layout = textRenderer.wrapText(getString(), 218, 0);
					if (charPos + 2 < layout[0])
					{
						charPos += 2;
						elapsed = 0;
					} else if (cursor < endIndex)
					{
						cursor++;
						charPos = 0;
						elapsed = 0;
						layout = textRenderer.wrapText(getString(), 218, 0);
					} else
					{
						running = false;
					}
				}
			}
		} else
		{
			// Sprites animate every frame, including while sliding.
			cursorSprite.advance(MathUtil.frameTime);
			arrowSprite.advance(MathUtil.frameTime);
			closeSprite.advance(MathUtil.frameTime);
			// Sliding in from -55 at 8 per frame takes 9 frames to reach 15, clamped from 17.
			if (running && slide < 15)
			{
				slide += 8;
				if (slide >= 15)
					slide = 15;
			} else if (!running)
			{
				// Sliding out stops at -57, the first value not above -55.
				if (slide > -55)
				{
					slide -= 8;
				} else if (stopRequested)
				{
					// A queued switch loads pendingCursor and restarts the slide from 0.
					stopRequested = false;
					slide = 0;
					running = true;
					cursor = pendingCursor;
					charPos = 0;
					elapsed = 0;
				} else if (!isFocused())
				{
					// An unfocused panel frees itself and its child, and resumes the screen that
					// start paused for zero-duration panels; a focused panel waits here until its
					// parent frees it.
					free();
					if (child != null)
						child.free();
					child = null;
					if ((duration == 0) && (GameEngine.currentScreen != null))
						GameEngine.currentScreen.resume();
				}
			} else
			{
				elapsed++;
				if (elapsed > duration)
					elapsed = duration;
				// Timed panels advance when elapsed reaches duration, key-driven ones on key
				// 16416, which is then cleared so one press advances one step; sound 13 plays on
				// every step.
				if ((duration > 0 && elapsed >= duration) || (duration <= 0 && GameEngine.isPressed(16416)))
				{
					if (GameEngine.isPressed(16416))
						GameEngine.clearKeys(16416);
					GameEngine.playSound(13);
					if (charPos + 2 < wideLayout[0])
					{
						charPos += 2;
						elapsed = 0;
					} else if ((cursor < endIndex) && (index < endIndex))
					{
						// index tracks the furthest entry reached and is pulled up to cursor
						// before stepping on.
						if (index < cursor)
							index = cursor;
						index++;
						if (isFocused())
						{
							// For the focused panel, a '#' entry with side other than '0' stays
							// here; anything else hands over to GameEngine.activeDialog.
							if (((GameEngine.menuHelp[index].startsWith("#")) && (GameEngine.menuHelp[index].charAt(1) != '0')))
							{
								cursor++;
								charPos = 0;
								elapsed = 0;
								this.wideLayout = textRenderer.wrapText(getString(), 494, 0);
							} else
							{
								setVisible(false);
								GameEngine.activeDialog.setVisible(true);
								// If the arrow character differs from the one activeDialog shows,
								// that dialog slides out and back to the entry; otherwise it
								// switches in place.
								if (GameEngine.menuHelp[index].charAt(2) != GameEngine.menuHelp[GameEngine.activeDialog.cursor].charAt(2))
									GameEngine.activeDialog.queueCursor(index);
								else
									GameEngine.activeDialog.setCursor(index);
							}
						} else
						{
							// In the parent panel, a "#" entry whose side is not '0' goes to the
							// child panel and this panel hides.
							if (GameEngine.menuHelp[index].startsWith("#"))
							{
								if (GameEngine.menuHelp[index].charAt(1) != '0')
								{
									if (child == null)
									{
										// Starting the child with no owner rebuilds the static
										// sprites this panel also draws; it inherits renderer,
										// text source, range and duration.
										child = new Timer();
										child.start(null, textRenderer, dynamic, index, endIndex, duration);
									} else
									{
										child.setVisible(true);
										// A changed arrow character against the previous entry
										// makes the child slide out and back, while the same one
										// switches it in place.
										if (GameEngine.menuHelp[index].charAt(2) != GameEngine.menuHelp[index - 1].charAt(2))
										{
											child.queueCursor(index);
											setVisible(false);
											return;
										}
										child.setCursor(index);
									}
									setVisible(false);
									return;
								}
								// A side '0' entry brings this panel back and hides the child; a
								// changed arrow character makes this panel slide out and back to
								// it.
								if (child != null)
								{
									setVisible(true);
									child.setVisible(false);
								}
								if (GameEngine.menuHelp[index].charAt(2) != GameEngine.menuHelp[index - 1].charAt(2))
								{
									setVisible(true);
									queueCursor(index);
									return;
								}
							}
							// Plain entries, and "#" entries with an unchanged arrow, advance in
							// place and are rewrapped at 494.
							cursor++;
							charPos = 0;
							elapsed = 0;
							this.wideLayout = textRenderer.wrapText(getString(), 494, 0);
						}
					} else if (isFocused())
					{
						// After the last entry a focused child also ends activeDialog, and a
						// parent ends its child, so both panels slide out.
						stopRun();
						GameEngine.activeDialog.stopRun();

					} else
					{
						stopRun();
						if (child != null)
							child.stopRun();
					}
				}
			}
		}
	}

	/**
	 * Shared by every Timer and rebuilt by each ownerless start, so panels show the arrow track of
	 * the last header read.
	 */
	static SoundManager cursorSprite;
	static SoundManager arrowSprite;
	static SoundManager closeSprite;
	private int pendingCursor;
	/**
	 * Used as a vertical offset: 0 or 410, set by getString from a "#" header.
	 */
	private int offsetX;
	/**
	 * Dialogue owner
	 */
	private Actor owner;
	/**
	 * Text renderer, used for line wrapping and drawing the text
	 */
	private SpriteSheet textRenderer;
	/**
	 * Child node, used for the other speaker in a continuing dialogue
	 */
	private Timer child;
	/**
	 * Frames per reveal step; 0 or less means wait for a key.
	 */
	private int duration;
	private int elapsed;
	/**
	 * Characters revealed in the current entry, growing by 2 per step.
	 */
	private int charPos;
	private int lineOffset;
	/**
	 * index is the furthest entry reached, cursor the one shown, and endIndex the last of the
	 * range.
	 */
	private int index;
	private int cursor;
	private boolean running;
	/**
	 * For a bubble, the width from 0 to 230; for a panel, the position from -55 (hidden) to 15
	 * (shown).
	 */
	private int slide;
	private boolean dynamic;
	private int endIndex;
	/**
	 * wideLayout holds the panel's wrap result and layout the bubble's; both are refreshed from
	 * getString as entries change.
	 */
	private short wideLayout[] = null;
	private short layout[] = null;
	/**
	 * active means the timer is in use; visible only says whether a panel is shown or dimmed.
	 */
	private boolean active;
	private boolean visible = true;
	private boolean stopRequested;
}
