/*
 * Drives one boss: the constructor sets health by type and initialize loads the sprite, a movement
 * path per phase, a fire-point table and a looping attack script. Per call, update moves the boss
 * through an entry descent, a first path used only by type 1, and a main path, while attack steps
 * the script and spawns shots. Attack marks each fire point it uses in the fourth column of
 * firePoints, and paint flashes and clears those marks, so a flash shows only if attack ran since
 * the last paint. paintDeath plays the death effect and returns true when done, and damage counts
 * only once engaged and enraged are both set.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * update, attack, paint, paintDeath and damage are static and take the boss as their first
 * argument; only the private setup and path helpers are instance methods.
 */
final class Boss
{
	final private ShootGame game;

	/**
	 * posX and posY are the sprite's centre, since every drawImage call anchors with VCENTER and
	 * HCENTER and the descent treats posY minus half the height as the top edge.
	 */
	int posX, posY, health, maxHealth;

	/**
	 * Taken from the first frame in initialize; halfHeight is frameHeight shifted right by one, so
	 * an odd height rounds down.
	 */
	private int frameWidth, frameHeight, halfHeight;

	/**
	 * patternIndex selects the current row of attackPatterns and wraps to 0 after the last row, so
	 * the script loops for the whole fight.
	 */
	private int patternIndex = 0;
	private int[][] attackPatterns;

	/**
	 * Each row is { dx, dy, side, mark }: the offset from the centre, a side sign that kinds 2 and
	 * 3 use to mirror their sweeps, and a mark that attack sets to 1 and paint resets to -1.
	 */
	int[][] firePoints;

	short[][] bodyOffsets;

	/**
	 * Row 0 is the path walked in phase 1 and row 1 the path walked in phase 2; each is walked in
	 * a loop.
	 */
	private short[][][] movePaths;
	/**
	 * pathIndex is the current point in the active row; waitTicks counts calls spent on a wait
	 * point and is shared by every wait point, which works because it goes back to 0 whenever a
	 * wait ends.
	 */
	private byte pathIndex = 0, waitTicks = 0;
	/**
	 * enraged is set when the boss enters phase 2 and is never cleared in this class.
	 */
	boolean engaged = false, enraged = false;

	Image[] frames;

	/**
	 * Counts calls to paintDeath; it is incremented before use, so the first call sees 1.
	 */
	private int deathTicks = 0;

	/**
	 * 0 while descending onto the screen, 1 on the first path, 2 on the main path.
	 */
	byte phase = 0;
	/**
	 * Starts at -1 because attack increments it before reading, so the first tick of every pattern
	 * is 0.
	 */
	private int patternTick = -1;

	/**
	 * Only types 1 to 3 allocate these; type 4 leaves them null, and each read or write in this
	 * class is reached only for type 1, 2 or 3.
	 */
	byte[] swayX, swayY;
	/**
	 * Counts update calls; moveAlong only steers on multiples of 3.
	 */
	private int frameTick = 0;

	/**
	 * Must be 1 to 4: any other value leaves frames null, and initialize then fails on
	 * frames.length.
	 */
	byte bossType;

	Boss(ShootGame game, byte bossType)
	{
		this.game = game;

		this.bossType = bossType;

		switch(this.bossType)
		{
			case 1 : maxHealth = 5000; frames = new Image[1]; swayX = new byte[1]; swayY = new byte[1]; swayX[0] = 0; swayY[0] = 0; break;
			case 2 : maxHealth = 10000; frames = new Image[1]; swayX = new byte[1]; swayY = new byte[1]; swayX[0] = 0; swayY[0] = 0; break;
			case 3 : maxHealth = 15000; frames = new Image[1]; swayX = new byte[1]; swayY = new byte[1]; swayX[0] = 0; swayY[0] = 0; break;
			case 4 : maxHealth = 6000; frames = new Image[1]; break;
		}

		initialize();
	}

	private void initialize()
	{
		// Every frame is loaded from the same path built from the game's stage number, so the
		// sprite follows the stage rather than bossType.
		for(int i = 0; i < frames.length; i++)
			frames[i] = ShootGame.loadImageFor(game, frames[i], "/boss" + ShootGame.getStage(game) + ".png");


		frameWidth = frames[0].getWidth();
		frameHeight = frames[0].getHeight();

		health = maxHealth;

		halfHeight = frameHeight >> 1;

		posX = ShootGame.getScreenWidth() >> 1;
		// Placing the centre half a height above 0 starts the sprite just off the top of the
		// screen.
		posY = -halfHeight;

		switch(bossType)
		{
			case 1 :
				// Type 1 loads the image for enemy type 39; update keeps type 1 in phase 1 while
				// any enemy of that type is active.
				for(int i = 0; i < 4; i++)
					ShootGame.getEnemyImages()[39] = ShootGame.loadImageFor(game, ShootGame.getEnemyImages()[39], "/enemy/e10.png");
				break;
		}

		switch(bossType)
		{
			case 1 :
			{
				// Row 0 bounces between (87, 50) and (87, 74) at speed 1 while type 1 waits in
				// phase 1.
				movePaths = new short[][][] {
					{
						{ 87, 50, 1 },
						{ 87, 74, 1 }
					},
					{
						{ -999, 20 },
						{ 86, 7, 8 },
						{ 89, 84, 8 },
						{ 86, 53, 2 },
						{ -999, 40 },
						{ 127, 79, 2 },
						{ -999, 30 },
						{ 127, 52, 4 },
						{ -999, 30 },
						{ 48, 58, 3 },
						{ -999, 30 },
						{ 88, 61, 2 },
						{ -999, 50 }
					}
				};

				firePoints = new int[][] {
					{ 1, 14, 0, -1 },
					{ -17, -9, -1, -1 },
					{ 19, -9, 1, -1 },
					{ -45, 23, -1, -1 },
					{ 45, 23, 1, -1 }
				};

				// Read row by row: { -20 } waits 21 calls (ticks 0 to 20), then { 0, 0 } fires
				// kind 0 from point 0, then { -80 } waits 81 calls.
				attackPatterns = new int[][] {
					{ -20, },
					{ 0, 0, },
					{ -80, },
					{ 1, 1, 2, },
					{ -80, },
					{ 4, 1, 2, },
					{ -80, },
					{ 7, 0, },
					{ -80, },
					{ 2, 3, 4, },
					{ -80, },
					{ 2, 1, 2, },
					{ -80, },
					{ 2, 0, },
					{ -90, },
					{ 5, 1, 2, },
					{ -60, },
					{ 1, 3, 4, },
					{ -80, },
					{ 8, 0, },
					{ -80, },
					{ 1, 3, 4, },
					{ -90, }
				};

				bodyOffsets = new short[][] {
					{ -35, 35 },
					{ -15, 40 },
					{ 16, 40 },
					{ 36, 35 }
				};

				break;
			}
			case 2 :
			{
				// Row 0 is empty and is never indexed, because these types leave phase 1 in the
				// same update call that enters it.
				movePaths = new short[][][] {
					{ },
					{
						{ 88, 23, 4 },
						{ -999, 20 },
						{ 88, 66, 1 },
						{ -999, 40 },
						{ 62, 30, 5 },
						{ -999, 30 },
						{ 114, 75, 4 },
						{ -999, 30 },
						{ 62, 87, 8 },
						{ 115, 33, 8 },
						{ -999, 60 },
						{ 88, 66, 2 },
						{ -999, 60 }
					}
				};

				firePoints = new int[][] {
					{ 0, 8, 0, -1 },
					{ -34, 19, -1, -1 },
					{ -28, 22, -1, -1 },
					{ 28, 22, 1, -1 },
					{ 34, 19, 1, -1 },
					{ -49, -9, -1, -1 },
					{ 49, -9, 1, -1 },
					{ -63, -27, -1, -1 }
				};

				// { 99, 7 } runs kind 99, which only type 2 acts on, from point 7.
				attackPatterns = new int[][] {
					{ 8, 0 },
					{ -10, },
					{ 12, 0 },
					{ -20, },
					{ 5, 5, 6 },
					{ -10, },
					{ 1, 3, 5 },
					{ 1, 4, 6 },
					{ -30, },
					{ 9, 5, 6 },
					{ -50, },
					{ 99, 7 },
					{ -20, },
					{ 10, 5, 6 },
					{ -30, },
					{ 14, 0 },
					{ -50, }
				};

				break;
			}
			case 3 :
			{
				movePaths = new short[][][] {
					{ },
					{
						{ -999, 40 },
						{ 87, 18, 7 },
						{ 87, 72, 4 },
						{ -999, 20 },
						{ 139, 26, 4 },
						{ -999, 40 },
						{ 36, 81, 4 },
						{ -999, 40 },
						{ 134, 66, 4 },
						{ -999, 30 },
						{ 39, 29, 2 },
						{ -999, 10 },
						{ 89, 73, 3 },
						{ -999, 50 },
						{ 138, 89, 12 },
						{ 140, 27, 12 },
						{ 38, 114, 12 },
						{ 33, 30, 12 },
						{ 87, 61, 3 },
						{ -999, 60 }

					}
				};

				// Type 3 has only four points, so its script uses indices 0 to 3.
				firePoints = new int[][] {
					{ 2, 10, 0, -1 },
					{ -3, 7, -1, -1 },
					{ 8, 7, 1, -1 },
					{ -30, 19, -1, -1 }
				};

				attackPatterns = new int[][] {
					{ -40, },
					{ 7, 0 },
					{ -20, },
					{ 0, 0 },
					{ 1, 0 },
					{ -10, },
					{ 5, 0 },
					{ 5, 1, 2 },
					{ -20, },
					{ 8, 0 },
					{ -20, },
					{ 14, 3 },
					{ -30, },
					{ 14, 0 },
					{ -50, }
				};

				break;
			}
			case 4 :
			{
				movePaths = new short[][][] {
					{ },
					{
						{ -999, 30 },
						{ 88, -31, 10 },
						{ 88, 66, 8 },
						{ -999, 30 },
						{ 136, 104, 5 },
						{ -999, 20 },
						{ 33, 55, 4 },
						{ -999, 20 },
						{ 40, 88, 2 },
						{ -999, 30 },
						{ 122, 59, 3 },
						{ -999, 10 },
						{ 89, 70, 2 },
						{ -999, 30 },
						{ 130, 138, 10 },
						{ 44, 103, 10 },
						{ 136, 83, 10 },
						{ 40, 57, 10 },
						{ 87, 73, 2 },
						{ -999, 50 }
					}
				};

				// Point 5 is the one paint watches to hide type 4's body; the script fires kinds
				// 7, 3, 9 and 11 from it.
				firePoints = new int[][] {
					{ 0, -22, 0, -1 },
					{ -5, -25, -1, -1 },
					{ 6, -25, 1, -1 },
					{ -32, -1, -1, -1 },
					{ 33, -1, 1, -1 },
					{ 0, 4, -1, -1 }
				};

				attackPatterns = new int[][] {
					{ -30, },
					{ 7, 3, 4 },
					{ -20, },
					{ 12, 0 },
					{ 13, 0 },
					{ -5, },
					{ 14, 0 },
					{ -10, },
					{ 14, 1 },
					{ -10, },
					{ 14, 3 },
					{ -10, },
					{ 14, 4 },
					{ -30, },
					{ 9, 0 },
					{ -10, },
					{ 8, 0 },
					{ 4, 1, 2, 3, 4 },
					{ -20, },
					{ 2, 3, 4 },
					{ -10, },
					{ 2, 0 },
					{ -30, },
					{ 1, 3, 4 },
					{ -30, },
					{ 10, 3, 4 },
					{ 7, 5 },
					{ -30, },
					{ 3, 5 },
					{ 9, 5 },
					{ -50, },
					{ 11, 5 },
					{ -50, },
					{ 8, 0 },
					{ -30, }
				};

				break;
			}
		}
	}

	// A point { -999, n } waits n ticks; { x, y, speed } moves towards (x, y).
	private boolean moveAlong(short[] point)
	{
		if(point[0] == -999)
		{
			// A wait of n returns true on the nth call: with { -999, 20 } the counter goes 1 to 20
			// and the 20th call ends the wait.
			waitTicks++;

			if(waitTicks == point[1])
			{
				waitTicks = 0;
				return true;
			}
			else return false;
		}

		// Steering only every third update slows movement; between those ticks the position stays
		// put but arrival is still checked.
		if(frameTick % 3 == 0)
		{
			// aimVelocity's result goes into the game's shared aim slot and is read back at once;
			// kind 14 in attack uses the same slot.
			ShootGame.setAimResult(game, ShootGame.aimVelocity(posX, posY, point[0], point[1], point[2]));

			// Integer division truncates toward zero, so a velocity component between -3 and 3
			// adds nothing to the position.
			posX += ShootGame.getAimResult(game)[0] / 4;
			posY += ShootGame.getAimResult(game)[1] / 4;
		}

		// Arrival allows up to 4 pixels on each axis, so the target counts as reached without
		// landing exactly on it.
		if(Math.abs(posX - point[0]) <= 4 && Math.abs(posY - point[1]) <= 4)
			return true;

		return false;
	}

	static void update(Boss boss)
	{
		boss.frameTick++;

		switch(boss.phase)
		{
			case 0 :
				// Descent is 1 pixel per call until the top edge reaches y = 10: with a 60-pixel
				// sprite the centre starts at -30 and phase 1 begins at 40, 70 calls later.
				boss.posY += 1;

				if(boss.posY - (boss.frameHeight >> 1) >= 10)
					boss.phase = 1;

				break;
			case 1 :
				// Pre-increment then modulo wraps the index: on type 1's two-point row, 1 becomes
				// 2 % 2 = 0.
				if(boss.moveAlong(boss.movePaths[0][boss.pathIndex]))
					boss.pathIndex = (byte) (++boss.pathIndex % boss.movePaths[0].length);

				break;
			case 2 :
				if(boss.moveAlong(boss.movePaths[1][boss.pathIndex]))
					boss.pathIndex = (byte) (++boss.pathIndex % boss.movePaths[1].length);

				break;
		}

		// This runs after the movement switch, so a boss that just left phase 0 is checked in the
		// same call.
		if(!boss.enraged && boss.phase > 0)
		{
			switch(boss.bossType)
			{
				case 1 :

					int i = 0;

					// The loop stops at the first active type-39 enemy among the 20 slots, so i
					// reaches 20 only when none is active.
					for(i = 0; i < 20; i++)
					{
						if(ShootGame.getEnemyTypes(boss.game)[i] == 39)
						{
							if(ShootGame.getEnemyActive(boss.game)[i])
								break;
						}
					}

					if(i == 20)
					{
						boss.enraged = true;

						// pathIndex is reset so phase 2 starts at the first point of its own row
						// instead of an index left over from row 0.
						boss.pathIndex = 0;
						boss.phase = 2;

						boss.game.setScrollSpeed(4);
					}

					break;
				// Types 2 to 4 enter phase 2 on the first call with phase above 0, which is the
				// same call that set phase 1.
				case 2 :
					boss.enraged = true;

					boss.pathIndex = 0;
					boss.phase = 2;

					boss.game.setScrollSpeed(4);

					break;
				case 3 :
					boss.enraged = true;

					boss.pathIndex = 0;
					boss.phase = 2;

					// Type 3 sets scroll speed 0 where the other types set 4.
					boss.game.setScrollSpeed(0);

					break;
				case 4 :
					boss.enraged = true;

					boss.pathIndex = 0;
					boss.phase = 2;

					boss.game.setScrollSpeed(4);

					break;
			}
		}
	}

	// A pattern with a negative first entry waits that many ticks; otherwise the first
	// entry is the attack kind and the rest index the fire points that fire it.
	static void attack(Boss boss)
	{
		// Set once the pattern has finished; the script then moves to the next row at the end of
		// the call.
		boolean patternEnd = false;

		boss.patternTick++;

		int[] pattern = boss.attackPatterns[boss.patternIndex];

		// Script values fit a byte: waits go down to -90 and kinds up to 99.
		byte opcode = (byte)pattern[0];

		if(opcode < 0)
		{
			// A wait of -80 ends when patternTick reaches 80, after 81 calls.
			if(boss.patternTick == -opcode)
				patternEnd = true;
		}
		else
		{
			pointLoop:
			for(int p = 1; p < pattern.length; p++)
			{
				byte point = (byte)pattern[p];

				// Fire point indices past the end of this boss's table are skipped. This lets
				// pattern rows list points that only some bosses have.
				if(point >= boss.firePoints.length)
					continue;

				// The mark is set on every tick of the pattern, not only on firing ticks, so paint
				// flashes the point for the whole pattern.
				boss.firePoints[point][3] = 1;

				switch(opcode)
				{
					case 0 :

						if(boss.patternTick == 0)
						{
							// Kind 0 fires three shots on tick 0 with dx -16, 0, 16 and four on
							// tick 60 with dx -12, -4, 4, 12; the small y shifts stagger them.
							ShootGame.spawnBossShot(boss.game, 2, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1] - 5, -16, 30, 999);
							ShootGame.spawnBossShot(boss.game, 2, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1] - 1, 0, 30, 999);
							ShootGame.spawnBossShot(boss.game, 2, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1] - 5, 16, 30, 999);
						}
						else if(boss.patternTick == 60)
						{
							ShootGame.spawnBossShot(boss.game, 2, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1] - 4, -12, 30, 999);
							ShootGame.spawnBossShot(boss.game, 2, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1] - 2, -4, 30, 999);
							ShootGame.spawnBossShot(boss.game, 2, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1] - 2, 4, 30, 999);
							ShootGame.spawnBossShot(boss.game, 2, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1] - 4, 12, 30, 999);

							// The end is checked only while handling the last listed point, so
							// every earlier point has already fired this tick's volley; most kinds
							// below follow the same rule.
							if(p == pattern.length - 1)
							{
								patternEnd = true;
								break pointLoop;
							}
						}

						break;
					case 1 :

						if(boss.patternTick == 0)
						{
							// Kind 1 mixes shot kinds 0 and 2: a narrow three-way burst on tick 0,
							// then a wider one with dx -30, 0, 30 on tick 60.
							ShootGame.spawnBossShot(boss.game, 2, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], -8, 15, 999);
							ShootGame.spawnBossShot(boss.game, 0, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], 0, 18, 999);
							ShootGame.spawnBossShot(boss.game, 2, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], 8, 15, 999);
						}
						else if(boss.patternTick == 60)
						{
							ShootGame.spawnBossShot(boss.game, 0, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], -30, 20, 999);
							ShootGame.spawnBossShot(boss.game, 2, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], 0, 23, 999);
							ShootGame.spawnBossShot(boss.game, 0, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], 30, 20, 999);

							if(p == pattern.length - 1)
							{
								patternEnd = true;
								break pointLoop;
							}
						}

						break;
					case 2 :

						// Kind 2 fires on ticks 0 to 5 and sweeps by side: a left point goes from
						// dx 40 to 5, a right point from -40 to -5, and a centre point fires two
						// shots from ±7 out to ±42, while dy grows from 30 to 45.
						if(boss.patternTick >= 0 && boss.patternTick <= 5)
						{
							if(boss.firePoints[point][2] < 0)
								ShootGame.spawnBossShot(boss.game, 2, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], 40 - boss.patternTick * 7, 30 + boss.patternTick * 3, 999);
							else if(boss.firePoints[point][2] > 0)
								ShootGame.spawnBossShot(boss.game, 2, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], -40 + boss.patternTick * 7, 30 + boss.patternTick * 3, 999);
							else
							{
								ShootGame.spawnBossShot(boss.game, 2, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], 7 + boss.patternTick * 7, 30 + boss.patternTick * 3, 999);
								ShootGame.spawnBossShot(boss.game, 2, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], -7 + boss.patternTick * -7, 30 + boss.patternTick * 3, 999);
							}

							if(boss.patternTick == 5 && p == pattern.length - 1)
							{
								patternEnd = true;
								break pointLoop;
							}
						}

						break;
					case 3 :

						if(boss.patternTick % 5 == 0)
						{
							// Kind 3 fires every 5 ticks and takes one burst-table entry per
							// volley, wrapping at the table length; components are scaled by 5.
							int step = boss.patternTick / 5;

							step = step % ShootGame.getBurstDx(boss.game).length;

							// Left points walk the table forward and right points walk it
							// backward, so the two sides mirror each other.
							if(boss.firePoints[point][2] < 0)
								ShootGame.spawnBossShot(boss.game, 2, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], ShootGame.getBurstDx(boss.game)[step] * 5, ShootGame.getBurstDy(boss.game)[step] * 5, 999);
							else if(boss.firePoints[point][2] > 0)
								ShootGame.spawnBossShot(boss.game, 2, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], ShootGame.getBurstDx(boss.game)[ShootGame.getBurstDx(boss.game).length - 1 - step] * 5, ShootGame.getBurstDy(boss.game)[ShootGame.getBurstDy(boss.game).length - 1 - step] * 5, 999);
							else
							{
								// A centre point starts 10 entries further on, since (patternTick
								// + 50) / 5 equals patternTick / 5 + 10, and walks backward.
								step = (boss.patternTick + 50) / 5;
								step = step % ShootGame.getBurstDx(boss.game).length;
								ShootGame.spawnBossShot(boss.game, 2, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], ShootGame.getBurstDx(boss.game)[ShootGame.getBurstDx(boss.game).length - 1 - step] * 5, ShootGame.getBurstDy(boss.game)[ShootGame.getBurstDy(boss.game).length - 1 - step] * 5, 999);
							}

							// The pattern ends on the first volley whose count reaches the table
							// length; with 20 entries that is tick 100, where the step has wrapped
							// back to 0.
							if(boss.patternTick / 5 >= ShootGame.getBurstDx(boss.game).length && p == pattern.length - 1)
							{
								patternEnd = true;
								break pointLoop;
							}
						}

						break;
					case 4 :

						// Kind 4 drops one straight shot every 20 ticks, on ticks 0, 20, 40 and
						// 60, and ends on 60.
						if(boss.patternTick % 20 == 0)
						{
							// nextInt() % 3 keeps the sign of nextInt, so the x jitter is between
							// -2 and 2.
							ShootGame.spawnBossShot(boss.game, 2, 	boss.posX + boss.firePoints[point][0] + ShootGame.getRandom(boss.game).nextInt() % 3, boss.posY + boss.firePoints[point][1], 0, 30, 999);

							if(boss.patternTick == 60 && p == pattern.length - 1)
							{
								patternEnd = true;
								break pointLoop;
							}
						}

						break;
					case 5 :

						// Kind 5 fires a straight shot plus two outward shots 10 pixels to each
						// side on tick 0, then two outward shots 5 pixels to each side on tick 60.
						if(boss.patternTick == 0)
						{
							ShootGame.spawnBossShot(boss.game, 2, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], 0, 30, 999);
							ShootGame.spawnBossShot(boss.game, 2, boss.posX + boss.firePoints[point][0] - 10, boss.posY + boss.firePoints[point][1], -10, 30, 999);
							ShootGame.spawnBossShot(boss.game, 2, boss.posX + boss.firePoints[point][0] + 10, boss.posY + boss.firePoints[point][1], 10, 30, 999);
						}
						else if(boss.patternTick == 60)
						{
							ShootGame.spawnBossShot(boss.game, 2, boss.posX + boss.firePoints[point][0] - 5, boss.posY + boss.firePoints[point][1], -10, 30, 999);
							ShootGame.spawnBossShot(boss.game, 2, boss.posX + boss.firePoints[point][0] + 5, boss.posY + boss.firePoints[point][1], 10, 30, 999);

							if(p == pattern.length - 1)
							{
								patternEnd = true;
								break pointLoop;
							}
						}

						break;
					case 6 :

						// Kind 6 spawns nothing and ends on tick 16 at the first point handled,
						// acting as a 17-tick pause that still flashes its points.
						if(boss.patternTick >= 16)
						{
							patternEnd = true;
							break pointLoop;
						}

						break;
					case 7 :

						if(boss.patternTick % 20 == 0 && boss.patternTick <= 60)
						{
							// The indices used here are 10 to 16, so the burst tables need at
							// least 17 entries. The same holds for kinds 10 and 12, which reach
							// index 16.
							for(int t = 2; t <= 8; t += 2)
							{
								ShootGame.spawnBossShot(boss.game, 0, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], ShootGame.getBurstDx(boss.game)[t + 8] << 1, ShootGame.getBurstDy(boss.game)[t + 8] << 1, 999);
							}

							if(boss.patternTick == 60 && p == pattern.length - 1)
							{
								patternEnd = true;
								break pointLoop;
							}
						}

						break;
					case 8 :

						// This fires one mirrored pair per tick across the whole burst table and
						// ends on its last entry.
						if(boss.patternTick >= 0 && boss.patternTick < ShootGame.getBurstDx(boss.game).length)
						{
							// Unary minus binds before the shift, so -dx << 2 is (-dx) * 4,
							// mirroring the first shot across the vertical axis.
							ShootGame.spawnBossShot(boss.game, 0, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], ShootGame.getBurstDx(boss.game)[boss.patternTick] << 2, ShootGame.getBurstDy(boss.game)[boss.patternTick] << 2, 999);
							ShootGame.spawnBossShot(boss.game, 0, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], -ShootGame.getBurstDx(boss.game)[boss.patternTick] << 2, ShootGame.getBurstDy(boss.game)[boss.patternTick] << 2, 999);

							if(boss.patternTick == ShootGame.getBurstDx(boss.game).length - 1 && p == pattern.length - 1)
							{
								patternEnd = true;
								break pointLoop;
							}
						}

						break;
					case 9 :

						if(boss.patternTick >= 0 && boss.patternTick < 50)
						{
							// Volleys fall on ticks 0, 10, 20, 30 and 40; tick 40 gives 40 % 40 =
							// 0 and repeats the tick-0 fan.
							switch(boss.patternTick % 40)
							{
								case 0 :
								case 10 :
									ShootGame.spawnBossShot(boss.game, 0, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], -20, 45, 999);
									ShootGame.spawnBossShot(boss.game, 0, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], 0, 50, 999);
									ShootGame.spawnBossShot(boss.game, 0, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], 20, 45, 999);
									break;
								case 20 :
									ShootGame.spawnBossShot(boss.game, 0, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], -40, 40, 999);
									ShootGame.spawnBossShot(boss.game, 0, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], -20, 45, 999);
									ShootGame.spawnBossShot(boss.game, 0, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], 0, 50, 999);
									break;
								case 30 :
									ShootGame.spawnBossShot(boss.game, 0, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], -60, 35, 999);
									ShootGame.spawnBossShot(boss.game, 0, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], -40, 40, 999);
									ShootGame.spawnBossShot(boss.game, 0, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], -20, 45, 999);
									break;
							}

							// Kind 9 ends on tick 49 at the first point handled; no later point
							// would fire on that tick anyway, since 49 % 40 is 9.
							if(boss.patternTick == 49)
							{
								patternEnd = true;
								break pointLoop;
							}
						}

						break;
					case 10 :

						if(boss.patternTick % 20 == 0 && boss.patternTick <= 60)
						{
							// Kind 10 fires five shots every 20 ticks up to 60 from burst indices
							// 8, 10, 12, 14 and 16, with dx negated and both components tripled.
							for(int t = 0; t < 9; t += 2)
							{
								ShootGame.spawnBossShot(boss.game, 2, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], -ShootGame.getBurstDx(boss.game)[t + 8] * 3, ShootGame.getBurstDy(boss.game)[t + 8] * 3, 999);
							}

							if(boss.patternTick == 60 && p == pattern.length - 1)
							{
								patternEnd = true;
								break pointLoop;
							}
						}

						break;
					case 11 :

						if(boss.patternTick >= 0 && boss.patternTick < 6)
						{
							// Kind 11 fires eight shots a tick on ticks 0 to 5; on tick 0 they are
							// the four axis directions at 40 and the four diagonals at (±40, ±40),
							// and each later tick turns them further.
							ShootGame.spawnBossShot(boss.game, 2, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], boss.patternTick * 7, -40, 999);
							ShootGame.spawnBossShot(boss.game, 2, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], -boss.patternTick * 7, 40, 999);
							ShootGame.spawnBossShot(boss.game, 2, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], 40, boss.patternTick * 7, 999);
							ShootGame.spawnBossShot(boss.game, 2, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], -40, -boss.patternTick * 7, 999);

							ShootGame.spawnBossShot(boss.game, 2, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], 40 + boss.patternTick * 5, -40 + boss.patternTick * 5, 999);
							ShootGame.spawnBossShot(boss.game, 2, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], 40 - boss.patternTick * 5, 40 + boss.patternTick * 5, 999);
							ShootGame.spawnBossShot(boss.game, 2, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], -40 + boss.patternTick * 5, -40 - boss.patternTick * 5, 999);
							ShootGame.spawnBossShot(boss.game, 2, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], -40 - boss.patternTick * 5, 40 - boss.patternTick * 5, 999);
						}
						else if(boss.patternTick >= 60 && boss.patternTick < 76)
						{
							// The second run covers ticks 60 to 75 with c from 0 to 15, and its
							// axis shots turn the opposite way.
							int c = boss.patternTick - 60;

							ShootGame.spawnBossShot(boss.game, 2, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], -c * 7, -40, 999);
							ShootGame.spawnBossShot(boss.game, 2, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], c * 7, 40, 999);
							ShootGame.spawnBossShot(boss.game, 2, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], -40, c * 7, 999);
							ShootGame.spawnBossShot(boss.game, 2, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], 40, -c * 7, 999);

							ShootGame.spawnBossShot(boss.game, 2, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], -40 - c * 5, -40 + c * 5, 999);
							ShootGame.spawnBossShot(boss.game, 2, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], -40 + c * 5, 40 + c * 5, 999);
							ShootGame.spawnBossShot(boss.game, 2, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], 40 - c * 5, -40 - c * 5, 999);
							ShootGame.spawnBossShot(boss.game, 2, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], 40 + c * 5, 40 - c * 5, 999);

							if(boss.patternTick == 75 && p == pattern.length - 1)
							{
								patternEnd = true;
								break pointLoop;
							}
						}

						// Tick 76 ends the pattern at whichever point is handled first, even if it
						// is not the last.
						if(boss.patternTick == 76)
						{
							patternEnd = true;
							break pointLoop;
						}

						break;
					case 12 :

						// Kind 12 uses burst indices 8, 10, 12, 14, 16 on ticks 0 to 4 with dx
						// negated, pauses on ticks 5 to 9, then repeats those indices unmirrored
						// on ticks 10 to 14.
						if(boss.patternTick >= 0 && boss.patternTick <= 4)
						{
							ShootGame.spawnBossShot(boss.game, 2, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], -ShootGame.getBurstDx(boss.game)[(boss.patternTick << 1) + 8] * 3, ShootGame.getBurstDy(boss.game)[(boss.patternTick << 1) + 8] * 3, 999);
						}
						else if(boss.patternTick >= 10 && boss.patternTick <= 14)
						{
							ShootGame.spawnBossShot(boss.game, 2, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], ShootGame.getBurstDx(boss.game)[((boss.patternTick - 10) << 1) + 8] * 3, ShootGame.getBurstDy(boss.game)[((boss.patternTick - 10) << 1) + 8] * 3, 999);

							if(boss.patternTick == 14 && p == pattern.length - 1)
							{
								patternEnd = true;
								break pointLoop;
							}
						}

						break;
					case 13 :

						// Kind 13 spawns nothing: it only holds the pattern, and its flash, for 30
						// ticks.
						if(boss.patternTick >= 0 && boss.patternTick < 30)
						{
							if(boss.patternTick == 29 && p == pattern.length - 1)
							{
								patternEnd = true;
								break pointLoop;
							}
						}

						break;
					case 14 :

						if(boss.patternTick == 0)
						{
							// This aims from the boss centre, not from the fire point, at the
							// player's position on tick 0.
							ShootGame.setAimResult(boss.game, ShootGame.aimVelocity(boss.posX, boss.posY, ShootGame.getPlayerX(boss.game), ShootGame.getPlayerY(boss.game), 10));
							ShootGame.spawnBossShot(boss.game, 3, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], ShootGame.getAimResult(boss.game)[0], ShootGame.getAimResult(boss.game)[1], 999);
						}
						else if(boss.patternTick == 30)
						{
							// Ticks 30, 60 and 80 fire fixed shots; those on 60 and 80 have dy
							// -30, the opposite sign to most shots here.
							ShootGame.spawnBossShot(boss.game, 3, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], -8, 30, 999);
						}
						else if(boss.patternTick == 60)
						{
							ShootGame.spawnBossShot(boss.game, 3, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], 8, -30, 999);
						}
						else if(boss.patternTick == 80)
						{
							ShootGame.spawnBossShot(boss.game, 3, boss.posX + boss.firePoints[point][0], boss.posY + boss.firePoints[point][1], -8, -30, 999);

							if(p == pattern.length - 1)
							{
								patternEnd = true;
								break pointLoop;
							}
						}

						break;
					case 99 :

						// Kind 99 acts only for type 2 on point 7; for any other boss or point it
						// ends the pattern at once.
						if(boss.bossType == 2 && point == 7)
						{
							if(boss.patternTick == 0)
							{
								// The shot's x is the boss centre, not the point, and its y adds
								// 84 and swayX[0], which is 0 here because the previous run reset
								// it.
								ShootGame.spawnBossShot(boss.game, 4, boss.posX, boss.posY + boss.firePoints[point][1] + 84 + boss.swayX[0], 0, 30, 999);
							}

							if(boss.patternTick >= 16)
							{
								// From tick 16 swayX climbs 3 a tick to 60 by tick 35, while swayY
								// rises to 30 over ticks 16 to 25 and falls back to 0 by tick 35.
								boss.swayX[0] += 3;

								if(boss.patternTick < 26)
									boss.swayY[0] += 3;
								else if(boss.patternTick < 36)
									boss.swayY[0] -= 3;
							}

							if(boss.patternTick == 35 && p == pattern.length - 1)
							{
								patternEnd = true;
								boss.swayY[0] = boss.swayX[0] = 0;
								break pointLoop;
							}
						}
						else
						{
							patternEnd = true;
							break pointLoop;
						}

						break;
				}
			}
		}

		if(patternEnd)
		{
			boss.patternTick = -1;

			if(++boss.patternIndex >= boss.attackPatterns.length)
				boss.patternIndex = 0;
		}
	}

	static void paint(Boss boss, Graphics g)
	{
		switch(boss.bossType)
		{
			case 1 :

				// Type 1 draws its body unshifted; the sway counters below advance only while
				// neither point 1 nor point 2 is marked.
				g.drawImage(boss.frames[0], boss.posX, boss.posY, Graphics.VCENTER | Graphics.HCENTER);

				if(boss.firePoints[1][3] < 0 && boss.firePoints[2][3] < 0)
				{
					// swayX counts 0 to 24 and then restarts.
					boss.swayX[0] = (byte) (++boss.swayX[0] % 25);

					switch(boss.swayX[0] / 5)
					{
						case 0 : boss.swayY[0] = 0; 				break;
						case 1 :
						case 4 : boss.swayY[0] = 1; 				break;
						case 2 :
						case 3 : boss.swayY[0] = 2; 				break;
					}
				}
				else boss.swayY[0] = boss.swayX[0] = 0;

				// This overrides the swayY chosen above: it ends as -1 while swayX is 10 to 14 and
				// 0 otherwise.
				switch(boss.swayX[0] / 5)
				{
					case 2 :

						boss.swayY[0] = -1;

						break;
					default :

						boss.swayY[0] = 0;

						break;
				}

				break;
			case 2 :

				g.drawImage(boss.frames[0], boss.posX, boss.posY, Graphics.VCENTER | Graphics.HCENTER);

				break;
			case 3 :

				// Type 3 bobs over a 30-call cycle: swayX / 5 picks offsets -1, -2, -3, -2, -1, 0,
				// so swayX 12 gives block 2 and a 3-pixel lift.
				boss.swayX[0] = (byte) (++boss.swayX[0] % 30);

				switch(boss.swayX[0] / 5)
				{
					case 0 :
					case 4 : boss.swayY[0] = -1; break;
					case 1 :
					case 3 : boss.swayY[0] = -2; break;
					case 2 : boss.swayY[0] = -3; break;
					case 5 : boss.swayY[0] = 0; break;
				}

				g.drawImage(boss.frames[0], boss.posX, boss.posY + boss.swayY[0], Graphics.VCENTER | Graphics.HCENTER);

				break;
			case 4 :

				// Type 4's body is hidden while point 5 is marked, which is during the four
				// patterns that fire from it.
				if(boss.firePoints[5][3] <= 0)
					g.drawImage(boss.frames[0], boss.posX, boss.posY, Graphics.VCENTER | Graphics.HCENTER);

				break;

		}

		for(int i = 0; i < boss.firePoints.length; i++)
		{
			// Each marked point gets an 8-pixel white circle on even frames and is cleared either
			// way, so attack must mark it again for the flash to continue.
			if(boss.firePoints[i][3] > 0)
			{
				switch(boss.bossType)
				{
					case 1 :

						if(ShootGame.getFrameCounter(boss.game) % 2 == 0)
						{
							g.setColor(0xffffff);
							g.fillArc(boss.posX + boss.firePoints[i][0] - 4, boss.posY + boss.firePoints[i][1] - 4, 8, 8, 0, 360);
						}

						break;
					case 2 :

						// Type 2 never flashes point 7, the point kind 99 fires from.
						if(ShootGame.getFrameCounter(boss.game) % 2 == 0 && i != 7)
						{
							g.setColor(0xffffff);
							g.fillArc(boss.posX + boss.firePoints[i][0] - 4, boss.posY + boss.firePoints[i][1] - 4, 8, 8, 0, 360);
						}

						break;
					case 3 :

						if(ShootGame.getFrameCounter(boss.game) % 2 == 0)
						{
							g.setColor(0xffffff);
							g.fillArc(boss.posX + boss.firePoints[i][0] - 4, boss.posY + boss.firePoints[i][1] - 4, 8, 8, 0, 360);
						}

						break;
					case 4 :

						if(ShootGame.getFrameCounter(boss.game) % 2 == 0)
						{
							g.setColor(0xffffff);
							g.fillArc(boss.posX + boss.firePoints[i][0] - 4, boss.posY + boss.firePoints[i][1] - 4, 8, 8, 0, 360);
						}

						break;
				}

				boss.firePoints[i][3] = -1;
			}
		}
	}

	static boolean paintDeath(Boss boss, Graphics g)
	{
		boss.deathTicks++;

		// For calls 1 to 19 the body stays visible under three explosions that advance with
		// deathTicks.
		if(boss.deathTicks < 20)
		{
			switch(boss.bossType)
			{
				case 1 :

					g.drawImage(boss.frames[0], boss.posX, boss.posY, Graphics.VCENTER | Graphics.HCENTER);

					break;
				case 2 :

					g.drawImage(boss.frames[0], boss.posX, boss.posY, Graphics.VCENTER | Graphics.HCENTER);

					break;
				case 3 :

					g.drawImage(boss.frames[0], boss.posX, boss.posY, Graphics.VCENTER | Graphics.HCENTER);

					break;
				case 4 :

					g.drawImage(boss.frames[0], boss.posX, boss.posY, Graphics.VCENTER | Graphics.HCENTER);

					break;
			}

			ShootGame.drawBossExplosion(boss.game, g, boss.deathTicks, boss.posX - 20, boss.posY - 20);
			ShootGame.drawBossExplosion(boss.game, g, boss.deathTicks, boss.posX + 20, boss.posY - 20);

			ShootGame.drawBossExplosion(boss.game, g, boss.deathTicks, boss.posX, boss.posY);
		}
		else if(boss.deathTicks < 40)
		{
			// The screen colour switches between red and white every 2 frames.
			if(ShootGame.getFrameCounter(boss.game) % 4 < 2)
				g.setColor(0xff0000);
			else
				g.setColor(0xffffff);

			g.fillRect(0, 0, ShootGame.getScreenWidth(), ShootGame.getScreenHeight());

			// extent runs 0 to 19 and places eight explosions on a square ring 2 * extent from the
			// centre, reaching 38 pixels out.
			int extent = boss.deathTicks - 20;

			ShootGame.drawBombExplosionFor(boss.game, g, extent, boss.posX - (extent << 1), boss.posY - (extent << 1));
			ShootGame.drawBombExplosionFor(boss.game, g, extent, boss.posX, boss.posY - (extent << 1));
			ShootGame.drawBombExplosionFor(boss.game, g, extent, boss.posX + (extent << 1), boss.posY - (extent << 1));

			ShootGame.drawBombExplosionFor(boss.game, g, extent, boss.posX - (extent << 1), boss.posY);
			ShootGame.drawBombExplosionFor(boss.game, g, extent, boss.posX + (extent << 1), boss.posY);

			ShootGame.drawBombExplosionFor(boss.game, g, extent, boss.posX - (extent << 1), boss.posY + (extent << 1));
			ShootGame.drawBombExplosionFor(boss.game, g, extent, boss.posX, boss.posY + (extent << 1));
			ShootGame.drawBombExplosionFor(boss.game, g, extent, boss.posX + (extent << 1), boss.posY + (extent << 1));

			// Only call 39 returns true; later calls draw nothing and return false, so true is
			// reported exactly once.
			if(boss.deathTicks == 39)
				return true;
		}

		return false;
	}

	static void damage(Boss boss, int power)
	{
		// Hits before both flags are set change nothing; enraged is set only on entering phase 2,
		// so type 1 takes no damage while its type-39 enemies remain active. Each point of damage
		// dealt also adds a point of score.
		if(boss.engaged && boss.enraged)
		{
			boss.health -= power;
			ShootGame.addScoreFor(boss.game, power);
		}
	}
}
