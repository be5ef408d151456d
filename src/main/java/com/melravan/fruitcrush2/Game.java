/*
 * Runs one match-three level on an AndEngine scene: it lays out the board, turns touches into
 * swaps, clears lines of three or more, drops and refills fruits, and tracks targets, moves, stars
 * and coins. The constructor builds four child layers: 0 background, 1 back blocks, 2 fruits and
 * bubbles, 3 bars, overlays and effects. update() dispatches each frame on gameState. Most steps
 * set it to -1 and start an animation, and that animation's listener or a timer picks the next
 * state. The matrix grids mirrors fruitSprites cell by cell and drives all matching. init() runs
 * once after construction, and gotoLevel() restarts or changes the level.
 */
package com.melravan.fruitcrush2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.opengl.GLES20;
import android.util.Log;

import com.melravan.fruitcrush2.util.CoinSprite;
import com.melravan.fruitcrush2.util.CombSprite;
import com.melravan.fruitcrush2.util.Constant;
import com.melravan.fruitcrush2.util.FruitSprite;
import com.melravan.fruitcrush2.util.MultiSprite;
import com.melravan.fruitcrush2.util.ProgressBar;
import com.melravan.fruitcrush2.util.SingleSprite;
import com.ralvator.util.ButtonSprite;
import com.ralvator.util.MyAnimationListener;
import com.ralvator.util.TextSprite;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.PathModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.util.math.MathUtils;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseElasticOut;
import org.andengine.util.modifier.ease.EaseStrongIn;

public class Game implements Constant {

	/**
	 * Step of the per-frame state machine in update(): 1 intro, 2 move check, 4 shuffle, 5 swap, 6
	 * check swap, 7 swap back, 8 fall, 9 settle and cascade, 10 win, 11 lose, 12 bonus time. Any
	 * value without a case, such as 3 or -1, makes update() do nothing.
	 */
	public int gameState = -1;
	/**
	 * Set to 12 when the first bonus marker lands and kept until initLevel puts it back to -1.
	 * While it is 12, removeFruitSpriteAnimated sends target fruits to the coin counter, and
	 * logicCheckFall returns straight to bonus time instead of replaying the target-complete
	 * banner.
	 */
	private int lastGameState = -1;
	/**
	 * waitTime adds up frame time in logicFall until it reaches waitInterval. fruitClearBombs sets
	 * waitInterval to the longest removal animation of its pass, so fruits start falling only
	 * after every cleared sprite has finished. Example: a bubble burst (0.5 s) and a plain clear
	 * (0.46 s) in one pass give 0.5 s.
	 */
	private float waitTime = 0;
	private float waitInterval = 0.4f;
	/**
	 * logicCheckFall counts waitCheckTime only while no fruit is moving, and scans for new matches
	 * after waitCheckInterval, 0.26 s, of stillness.
	 */
	private float waitCheckTime = 0;
	private float waitCheckInterval = 0.26f;
	
	public Scene gameScene;
	private final FruitCrush2 gameActivity;
	/**
	 * Top-left pixel of each cell's fruit, laid out by calculatePoints on a 58 px pitch. Back
	 * blocks and bubbles are placed one pixel up and to the left of it.
	 */
	private Point[][] points;
	/**
	 * Bubble overlay per cell, null where there is none. A covered fruit cannot be swapped or
	 * fall, and the next clear on its cell bursts the bubble instead of removing the fruit.
	 */
	private SingleSprite[][] bubbleSprites;
	private MultiSprite[][] backBlocks;
	private Sprite selectedSprite;
	private FruitSprite[][] fruitSprites;
	/**
	 * Type codes the level may spawn. Only the first fruitMaxNum entries are used, and every
	 * random fill reads fruitTypes[random(1, fruitMaxNum) - 1].
	 */
	private int[] fruitTypes;
	/**
	 * Level layout from the activity: -1 marks a cell off the board, a value above 6 a fixed
	 * special piece, and anything else an ordinary cell.
	 */
	private int[][] blocks;
	/**
	 * Type code per cell, kept in step with fruitSprites: -1 no cell, 0 empty, 1 to 6 ordinary
	 * fruit, above 6 special piece. All matching compares these codes, so moving a sprite to
	 * another cell must also move its code.
	 */
	private int[][] grids;
	/**
	 * Size of the current level. It can be at most 8, because every board array is 8 by 8, and
	 * board loops stop here rather than at the array length.
	 */
	public int ROWS;
	public int COLUMNS;
	private int fruitMaxNum;
	/**
	 * The fruit picked first and the neighbour it swaps with. Both go back to null once a swap
	 * resolves.
	 */
	private FruitSprite firstFruit;
	private FruitSprite secondFruit;
	/**
	 * Fruits to remove in the next clearing pass, keyed by getKey, so a fruit reached by both a
	 * horizontal and a vertical line is stored once.
	 */
	private HashMap<String, FruitSprite> fruitClears;
	/**
	 * Scratch results of checkHorizontal and checkVertical. Every call clears its list, so callers
	 * must read the result before the next check.
	 */
	private ArrayList<FruitSprite> horiList;
	private ArrayList<FruitSprite> vertList;
	/**
	 * fruitMultiples holds fruits whose bonus multiple was raised in earlier passes, and
	 * fruitTempMultiples those raised in the current pass. reCalculateFruitMultiple folds the
	 * second into the first.
	 */
	private HashMap<String, FruitSprite> fruitMultiples;
	private HashMap<String, FruitSprite> fruitTempMultiples;
	/**
	 * Scratch for one fruit's fall: the queue of cell points it passes, the cell where it ends,
	 * and the distance in rows that sets the animation length.
	 */
	private Queue<Point> fruitPath;
	private int finalRow;
	private int finalColumn;
	private float fallDistance;
	/**
	 * Pixel origin of the level's used area, computed by calculatePoints and reused to centre the
	 * beam effects.
	 */
	public int offsetX;
	public int offsetY;
	/**
	 * Screen point where the current touch went down. It is never assigned in this class, and
	 * touchMoveXY reads it.
	 */
	public int downX;
	public int downY;
	/**
	 * Shuffle scratch: the sprite and the grid code at the same index belong to the same cell.
	 */
	private ArrayList<FruitSprite> fruitArranges;
	private ArrayList<Integer> gridArranges;
	/**
	 * Special pieces next to a cleared cell, handled by clearSpecialFruit at the end of each
	 * clearing pass.
	 */
	private HashMap<String, FruitSprite> specialFruitClears;
	/**
	 * While true, update() skips the state machine. The pause button sets it, and resumeGame and
	 * initLevel clear it.
	 */
	public boolean gamePaused;
	
	/**
	 * Goal display in the top bar. Each of up to four targets has a fruit icon, a remaining count
	 * and a tick, and only the first targetNum entries are used.
	 */
	private FruitSprite[] targetFruits;
	private TextSprite[] targetNeeds;
	private Sprite[] targetOks;
	private int targetNum;
	/**
	 * Black full-screen rectangle faded to 0.6 alpha behind the banners.
	 */
	private Rectangle grayBg;
	private Sprite targetSprite;

	private Sprite noMoveSprite;

	private TextSprite levelString;
	private TextSprite moveString;
	private ProgressBar progressSprite;
	/**
	 * Star thresholds counted in cleared fruits: [0] is the total target count, and [1] and [2]
	 * are the two- and three-star marks derived in showTargets.
	 */
	private int[] threeStars;
	/**
	 * Ordinary fruits cleared this level, feeding both the progress bar and the star rating.
	 */
	private int starProgress;
	private Sprite notEnoughSprite;
	private Sprite targetCompleteSprite;

	private TextSprite coinString;
	private CoinSprite coinSprite;
	/**
	 * Copies of the target icons and counts shown on the banner at the start of the level.
	 */
	private FruitSprite[] readyTargets;
	private TextSprite[] readyNeeds;
	/**
	 * The paid item armed from the bottom bar, or null. While it is set, a tapped fruit receives
	 * the item instead of being selected.
	 */
	private CombSprite comboSprite;

	/**
	 * Guards the one-time hand-over in the first update(): the loading image is hidden and the
	 * intro begins.
	 */
	private boolean loadComplete=false;
	
	public Game(Scene scene,FruitCrush2 context){
		this.gameScene = scene;
		this.gameActivity = context;	
		// Four empty layers, indexed 0 to 3 in attach order. Later code reaches them with
		// getChildByIndex, so this order must not change.
		for(int i=0;i<4;i++)
		{
			this.gameScene.attachChild(new Entity());
		}
		this.gameScene.setBackgroundEnabled(false);
		
		// The background reaches 3 px past every camera edge, so it covers the whole view with a
		// margin.
		Sprite back = new Sprite(-3,-3,FruitCrush2.CAMERA_WIDTH+6,FruitCrush2.CAMERA_HEIGHT+6,this.gameActivity.bgRegion,this.gameActivity.getVertexBufferObjectManager());
		gameScene.getChildByIndex(0).attachChild(back);
		// The background never animates, so it is left out of entity updates.
		back.setIgnoreUpdate(true);

		initTop();
		initBottom();
		
		// The selection frame pulses between 0.98 and 1.1 scale, 0.8 s each way, for its whole
		// life. The touch methods show, hide and place it.
		LoopEntityModifier selectBoxAnimate = new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(0.8f, 0.98f, 1.1f),new ScaleModifier(0.8f, 1.1f, 0.98f)));
		selectedSprite = new Sprite(0,0,this.gameActivity.selectedRegion,this.gameActivity.getVertexBufferObjectManager());
		gameScene.getChildByIndex(3).attachChild(selectedSprite);
		selectedSprite.registerEntityModifier(selectBoxAnimate.deepCopy());
		
		// These collections are created once here and only cleared between uses, never replaced.
		fruitClears =new HashMap<String, FruitSprite>();
		horiList =new ArrayList<FruitSprite>();
		vertList =new ArrayList<FruitSprite>();
		fruitPath =new LinkedList<Point>();
		fruitMultiples =new HashMap<String, FruitSprite>();
		fruitTempMultiples =new HashMap<String, FruitSprite>();
		fruitArranges =new ArrayList<FruitSprite>();
		gridArranges =new ArrayList<Integer>();
		specialFruitClears=new HashMap<String, FruitSprite>();
	}
	
	private void initTop() {
		Sprite top = new Sprite(0, 0, this.gameActivity.topRegion, this.gameActivity.getVertexBufferObjectManager());
		gameScene.getChildByIndex(3).attachChild(top);
		ButtonSprite pauseButton = new ButtonSprite(0, 0,this.gameActivity.pauseRegion, this.gameActivity.getVertexBufferObjectManager()) {
			public void buttonAction() {
				// The button does nothing while a child scene such as pause, win or lose is shown.
				// gamePaused is set at once so the board stops, but the pause scene opens only
				// when the press animation ends: three frames of 50 ms, about 0.15 s later.
				if (!gameScene.hasChildScene()) {
					if (gameActivity.effectState){
						MainActivity.buttonSound.play();
					}
					gamePaused = true;
					if (MainActivity.musicState && MainActivity.backMusic != null)
					{
						MainActivity.backMusic.pause();
					}
					long[] pauseDurations = new long[3];
					for (int i = 0; i < pauseDurations.length; i++) {
						pauseDurations[i] = 50L;
					}
					this.animate(pauseDurations, new int[] { 0, 1, 0 }, 0,new MyAnimationListener() {
									public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
										gameScene.setChildScene(gameActivity.pauseScene);
									}
						});
					gameActivity.showIMAd();
				}
			}
		};
		pauseButton.setPosition(400,14);
		top.attachChild(pauseButton);
		gameScene.registerTouchArea(pauseButton);

		moveString = new TextSprite(3, 57, 28, true, this.gameActivity.fontRegions[2],gameScene, gameActivity);
		moveString.attach(top);
		moveString.setPosition(26,36);

		Sprite progressBg = new Sprite(0, 0, this.gameActivity.progressBgRegion,this.gameActivity.getVertexBufferObjectManager());
		top.attachChild(progressBg);
		progressBg.setPosition(28, 92);

		progressSprite = new ProgressBar(0, 0, this.gameActivity.progressRegion,this.gameActivity.getVertexBufferObjectManager());
		progressBg.attachChild(progressSprite);
		progressSprite.setPosition(1, 1);
		
		for (int i = 0; i < 3; i++) {
			Sprite smallStar = new Sprite(0, 0,this.gameActivity.smallStarRegion.deepCopy(),this.gameActivity.getVertexBufferObjectManager());
			progressBg.attachChild(smallStar);
			
			// The star marks are centred at 4/10, 7/10 and 10/10 of the bar (i = 0, 1, 2 gives 4,
			// 7, 10). The bar's maximum is threeStars[2] = total / 4 * 10, so the marks sit where
			// progress reaches the total, the two-star mark and the three-star mark.
			smallStar.setPosition(progressSprite.getX()+ ((progressSprite.getWidthScaled() / 10) * (4 + i * 3))- (smallStar.getWidthScaled() / 2),progressSprite.getY()+ (progressSprite.getHeightScaled() - smallStar.getHeightScaled()) / 2);
		}
	}

	private void initBottom() {

		// Fires once, 15 to 25 s after construction, because the callback unregisters its own
		// handler.
		gameScene.registerUpdateHandler(new TimerHandler(MathUtils.random(15, 25), new ITimerCallback() {
			public void onTimePassed(TimerHandler pTimerHandler) {
				gameScene.unregisterUpdateHandler(pTimerHandler);
				// Reads the CRC that the zip directory stores for classes.dex inside the installed
				// package. It is compared with a number kept as a string resource.
				String apkPath = gameActivity.getPackageCodePath();
			    Long dexCrc = Long.parseLong(gameActivity.getString(R.string.str_str));

			    try {
			    ZipFile zipfile = new ZipFile(apkPath);
			    ZipEntry dexentry = zipfile.getEntry("classes.dex");
			    Log.i("verification", "classes.dexcrc=" + dexentry.getCrc());
			    // Quit when classes.dex does not match the stored CRC (from level 4 on)
			    if (dexentry.getCrc() != dexCrc&&gameActivity.currLevel>=4)	System.exit(0);
			    zipfile.close();
			    } catch (IOException e) {
			    	e.printStackTrace();
			    }
			}
		}));

		Sprite down = new Sprite(0, 0, this.gameActivity.downRegion,this.gameActivity.getVertexBufferObjectManager());
		
		coinSprite = new CoinSprite(0, 0, 50, 50,this.gameActivity.coinRegion, this.gameActivity.getVertexBufferObjectManager());
		// The bottom bar rests its lower edge at y 774 on the 854-pixel-high camera and at 720
		// otherwise.
		if(FruitCrush2.CAMERA_HEIGHT==854)
		{
			down.setPosition(0, 774 - down.getHeightScaled());
		}
		else 
		{
			down.setPosition(0, 720 - down.getHeightScaled());
		}
		coinSprite.setPosition(down.getX() + 347, down.getY()+1);
		gameScene.getChildByIndex(3).attachChild(down);
		gameScene.getChildByIndex(3).attachChild(coinSprite);
		
		coinString = new TextSprite(6, 102, 22, true, this.gameActivity.fontRegions[1],gameScene, gameActivity);
		coinString.attach(down);
		coinString.setPosition(384,16);

		levelString = new TextSprite(3, 42, 19, true, this.gameActivity.fontRegions[0],gameScene, gameActivity);
		levelString.attach(down);
		levelString.setPosition(24, 26);

		CombSprite[] combos = new CombSprite[5];
		final TextSprite[] coinNeeds = new TextSprite[5];
		
		for (int i = 0; i < combos.length; i++) {
			combos[i] = new CombSprite(0, 0, gameActivity.comboRegions[i], gameActivity.getVertexBufferObjectManager()) {

				@Override
				public void buttonAction() {
					
					// Items respond only in state 3 with no child scene open. Any half-made
					// selection is cancelled first and its fruit goes back to its normal frame
					// (type - 1). Tapping the armed item disarms it. Tapping another item disarms
					// the old one and arms the new one only if the coin counter covers its price;
					// otherwise the not-enough banner runs.
					if (!gameScene.hasChildScene()&&gameState==3) {
						if (firstFruit != null) {
							firstFruit.setCurrentTileIndex(firstFruit.getType() - 1);
							selectedSprite.setVisible(false);
							firstFruit = null;
						}
						if (comboSprite == this) {
							comboSprite.stopAnimated();
							comboSprite = null;
						} else {
							if (comboSprite != null) {
								comboSprite.stopAnimated();
								comboSprite = null;
							}
							if (coinString.getNumber() < getCoinNeed()) {
								showCoinNotEnough();
								if (gameActivity.effectState)
								{
									gameActivity.buttonDisSound.play();
								}
							} else {
								if (gameActivity.effectState)
								{
									gameActivity.itemSound.play();
								}
								comboSprite = this;
								comboSprite.comboAnimated();
							}
						}
					}
				}
			};
			
			// The index becomes the item type that comboFruit switches on: 0 single fruit, 1 row,
			// 2 three-by-three block, 3 row and column, 4 every fruit of the touched type.
			combos[i].setType(i);
			down.attachChild(combos[i]);
			gameScene.registerTouchArea(combos[i]);
			

			coinNeeds[i] = new TextSprite(4, 56, 18, true, this.gameActivity.fontRegions[3], gameScene, gameActivity);
			coinNeeds[i].attach(down);
		}
		
		combos[0].setPosition(54, 50);
		combos[1].setPosition(136, 50);
		combos[2].setPosition(214, 50);
		combos[3].setPosition(300, 50);
		combos[4].setPosition(388, 50);

		coinNeeds[0].setPosition(44, 98);
		coinNeeds[1].setPosition(128, 98);
		coinNeeds[2].setPosition(212, 98);
		coinNeeds[3].setPosition(296, 98);
		coinNeeds[4].setPosition(378, 98);
		
		// Prices are written to the labels first and then copied from the labels into the items,
		// so shown and charged prices match: 200, 500, 1000, 1500 and 2000 coins.
		coinNeeds[0].setNumber(200);
		coinNeeds[1].setNumber(500);
		coinNeeds[2].setNumber(1000);
		coinNeeds[3].setNumber(1500);
		coinNeeds[4].setNumber(2000);	

		combos[0].setCoinNeed(coinNeeds[0].getNumber());
		combos[1].setCoinNeed(coinNeeds[1].getNumber());
		combos[2].setCoinNeed(coinNeeds[2].getNumber());
		combos[3].setCoinNeed(coinNeeds[3].getNumber());
		combos[4].setCoinNeed(coinNeeds[4].getNumber());
	}
	
	/**
	 * Allocates the fixed 8 by 8 board arrays and the sprites that persist between levels, then
	 * loads the current level. Call it once; gotoLevel reuses everything built here.
	 */
	public void init() {
		backBlocks = new MultiSprite[8][8];
		points = new Point[8][8];
		blocks = new int[8][8];
		grids = new int[8][8];
		fruitSprites = new FruitSprite[8][8];
		bubbleSprites = new SingleSprite[8][8];
		fruitTypes = new int[6];
		for (int i = 0; i < points.length; i++) {
			for (int j = 0; j < points[i].length; j++) {
				points[i][j] = new Point();
			}
		}
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 8; j++) {
				backBlocks[i][j] = new MultiSprite(0, 0, gameActivity.backRegion.deepCopy(),gameActivity.getVertexBufferObjectManager());
				// Checkerboard: tile 0 where row and column share parity, tile 1 otherwise, so
				// (0,0) and (1,1) get 0 and (0,1) gets 1. The same rule returns wherever a special
				// tile is reset to plain.
				if (i % 2 == 0) {
					if (j % 2 == 0) {
						backBlocks[i][j].setCurrentTileIndex(0);
					} else {
						backBlocks[i][j].setCurrentTileIndex(1);
					}
				} else {
					if (j % 2 == 0) {
						backBlocks[i][j].setCurrentTileIndex(1);
					} else {
						backBlocks[i][j].setCurrentTileIndex(0);
					}
				}
				backBlocks[i][j].setVisible(false);
				gameScene.getChildByIndex(1).attachChild(backBlocks[i][j]);
			}
		}
		targetFruits = new FruitSprite[4];
		targetNeeds = new TextSprite[4];
		targetOks = new Sprite[4];
		readyTargets = new FruitSprite[4];
		readyNeeds = new TextSprite[4];
		targetSprite = new Sprite(0, 0, gameActivity.tipRegion.deepCopy(),
				gameActivity.getVertexBufferObjectManager());
		// Banners wait just off the right edge, vertically centred in the 464 px board band that
		// starts at y 130 (157 on the 854-pixel-high camera).
		targetSprite.setPosition(FruitCrush2.CAMERA_WIDTH,
				(FruitCrush2.CAMERA_HEIGHT == 854 ? 27 : 0) + 130
						+ (464 - targetSprite.getHeightScaled())
						/ 2);
		for (int i = 0; i < 4; i++) {
			// Target icons and their banner copies are fetched like board fruits and flagged in
			// use. showTargets later sets their real types.
			targetFruits[i] = gameActivity.getFruitSprite(1);
			targetFruits[i].setInUse(true);
			gameScene.getChildByIndex(3).attachChild(targetFruits[i]);
			targetFruits[i].setScale(0.75f);
			targetFruits[i].setVisible(false);

			targetNeeds[i] = new TextSprite(3, 42, 19, true,
					gameActivity.fontRegions[4], gameScene, gameActivity);
			targetNeeds[i].attach(3);
			targetNeeds[i].setVisible(false);

			targetOks[i] = new Sprite(0, 0, gameActivity.targetOkRegion
					.deepCopy(), gameActivity.getVertexBufferObjectManager());
			gameScene.getChildByIndex(3).attachChild(targetOks[i]);
			targetOks[i].setVisible(false);

			readyTargets[i] = gameActivity.getFruitSprite(1);
			readyTargets[i].setInUse(true);
			targetSprite.attachChild(readyTargets[i]);
			readyTargets[i].setScale(0.8f);
			readyTargets[i].setVisible(false);

			readyNeeds[i] = new TextSprite(3, 60, 24, true,
					gameActivity.fontRegions[2], gameScene, gameActivity);
			readyNeeds[i].attach(targetSprite);
			readyNeeds[i].setVisible(false);
		}
		grayBg = new Rectangle(0, 0, FruitCrush2.CAMERA_WIDTH, FruitCrush2.CAMERA_HEIGHT,
				gameActivity.getVertexBufferObjectManager());
		// Blending is enabled so the alpha fades done by the banners show through. The rectangle
		// starts fully transparent.
		grayBg.setColor(0, 0, 0);
		grayBg.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		gameScene.getChildByIndex(3).attachChild(grayBg);
		grayBg.setAlpha(0);
		Sprite goal = new Sprite(0, 0, gameActivity.goalRegion.deepCopy(),
				gameActivity.getVertexBufferObjectManager());
		targetSprite.attachChild(goal);
		goal.setPosition(
				(targetSprite.getWidthScaled() - goal.getWidthScaled()) / 2,
				14);
		gameScene.getChildByIndex(3).attachChild(targetSprite);
		targetCompleteSprite = new Sprite(targetSprite.getX(),
				targetSprite.getY(), gameActivity.tipRegion.deepCopy(),
				gameActivity.getVertexBufferObjectManager());
		Sprite goalCom = new Sprite(0, 0, gameActivity.goalCompleteRegion
				.deepCopy(), gameActivity.getVertexBufferObjectManager());
		targetCompleteSprite.attachChild(goalCom);
		goalCom.setPosition(
				(targetCompleteSprite.getWidthScaled() - goalCom
						.getWidthScaled()) / 2,
				(targetCompleteSprite.getHeightScaled() - goalCom
						.getHeightScaled()) / 2);
		gameScene.getChildByIndex(3).attachChild(targetCompleteSprite);
		threeStars = new int[3];
		noMoveSprite = new Sprite(0, 0, gameActivity.noMovesRegion,
				gameActivity.getVertexBufferObjectManager());
		noMoveSprite.setPosition((FruitCrush2.CAMERA_WIDTH - noMoveSprite
				.getWidthScaled()) / 2,
				130 + (464 - noMoveSprite
								.getHeightScaled()) / 2);
		gameScene.getChildByIndex(3).attachChild(noMoveSprite);
		
		notEnoughSprite = new Sprite(targetSprite.getX(),
				targetSprite.getY(), gameActivity.tipRegion.deepCopy(),
				gameActivity.getVertexBufferObjectManager());
		Sprite coinNotEnough = new Sprite(0, 0, gameActivity.notEnoughRegion
				.deepCopy(), gameActivity.getVertexBufferObjectManager());
		
		notEnoughSprite.attachChild(coinNotEnough);
		coinNotEnough.setPosition(
				(notEnoughSprite.getWidthScaled() - coinNotEnough
						.getWidthScaled()) / 2,
				(notEnoughSprite.getHeightScaled() - coinNotEnough
						.getHeightScaled()) / 2);
		gameScene.getChildByIndex(3).attachChild(notEnoughSprite);
		
		initLevel();
	}
	
	/**
	 * Centres the level's rows and columns inside the 8 by 8 area at 58 px per cell. Example: 7
	 * columns give offsetX = (8 - 7) * 58 / 2 + 8 = 37, so column 0's fruit is at x 38 and column
	 * 1's at 96. 8 rows give offsetY 130, or 157 on the 854-pixel-high camera.
	 */
	private void calculatePoints() {
		offsetX = (8 - COLUMNS) * 58/2+8;
		if (FruitCrush2.CAMERA_HEIGHT == 854) offsetY = (8 - ROWS) * 58/2+130 + 27;
		else offsetY = (8 - ROWS) * 58/2+130;
		for (int i = 0; i < points.length; i++) {
			for (int j = 0; j < points[i].length; j++) {
				points[i][j].x = offsetX + j * 58 + 1;
				points[i][j].y = offsetY + i * 58 + 1;
			}
		}
	}

	// Picks a fruit type for the cell without creating a ready-made line of three
	private void getGridsNum(final int row, final int column) {
		// Cells are filled row by row from the top-left, so the two cells above and the two to the
		// left already hold codes. A special block takes its level value plus one. An ordinary
		// cell draws a random allowed type and redraws while it equals both cells above or both
		// cells to the left, so the new board starts with no line of three. Example: with 3 and 3
		// to the left, a drawn 3 is redrawn. Cells within the first two rows or columns check only
		// the direction that has two neighbours.
		if (blocks[row][column] > 6) {
			grids[row][column] = blocks[row][column] + 1;
		} else {
			grids[row][column] = fruitTypes[MathUtils.random(1, fruitMaxNum)- 1];
			if (row >= 2 && column >= 2) {
				while ((grids[row][column] == grids[row - 1][column] && grids[row][column] == grids[row - 2][column])|| (grids[row][column] == grids[row][column- 1] && grids[row][column] == grids[row][column- 2])) {
					grids[row][column] = fruitTypes[MathUtils.random(1,fruitMaxNum) - 1];
				}
			} else if (row >= 2 && column < 2) {
				while (grids[row][column] == grids[row - 1][column]
						&& grids[row][column] == grids[row - 2][column]) {
					grids[row][column] = fruitTypes[MathUtils.random(1,fruitMaxNum) - 1];
				}
			} else if (row < 2 && column >= 2) {
				while (grids[row][column] == grids[row][column - 1]
						&& grids[row][column] == grids[row][column - 2]) {
					grids[row][column] = fruitTypes[MathUtils.random(1,fruitMaxNum) - 1];
				}
			}
		}
	}

	/**
	 * The activity gives the allowed types as one space-separated string, for example "1 3 5",
	 * which yields fruitTypes 1, 3, 5 and fruitMaxNum 3. The string may hold at most six numbers,
	 * the length of fruitTypes.
	 */
	private void getFruitType() {
		String[] arrays = gameActivity.getFruitTypes().split(" ");
		fruitMaxNum = arrays.length;
		for (int i = 0; i < fruitMaxNum; i++) {
			fruitTypes[i] = Integer.parseInt(arrays[i]);
		}

	}
	
	private void initLevel() {
		System.gc();
		// The level must be loaded before the row, column, layout, type and bubble getters below
		// are read.
		gameActivity.loadLevel(gameActivity.currLevel);
		ROWS = gameActivity.getLevelRow();
		COLUMNS = gameActivity.getLevelColumn();
		blocks = gameActivity.getLevel(gameActivity.currLevel);
		this.getFruitType();
		int[][] bubbleGrids=gameActivity.getBubbleArray();

		// Cell positions must be known before any sprite is placed.
		calculatePoints();
	
		for (int r = 0; r < ROWS; r++) {
			for (int c = 0; c < COLUMNS; c++) {
				// A playable cell gets its back tile, a code and a fruit. A hole gets code -1 and
				// a hidden back tile.
				if (blocks[r][c] != -1) {
					if (r % 2 == 0) {
						if (c % 2 == 0) {
							backBlocks[r][c].setCurrentTileIndex(0);
						} else {
							backBlocks[r][c].setCurrentTileIndex(1);
						}
					} else {
						if (c % 2 == 0) {
							backBlocks[r][c].setCurrentTileIndex(1);
						} else {
							backBlocks[r][c].setCurrentTileIndex(0);
						}
					}
					backBlocks[r][c].setVisible(true);
					backBlocks[r][c].setPosition(points[r][c].x - 1,
							points[r][c].y - 1);
					// The code is chosen first so the fruit sprite is fetched for that code. The
					// fruit starts transparent, and logicReady fades it in.
					getGridsNum(r, c);
					fruitSprites[r][c] = gameActivity
							.getFruitSprite(grids[r][c]);
					fruitSprites[r][c].setPosition(points[r][c].x,
							points[r][c].y);
					fruitSprites[r][c].setInUse(true);
					fruitSprites[r][c].setRowColumn(r, c);
					gameScene.getChildByIndex(2).attachChild(
							fruitSprites[r][c]);
					fruitSprites[r][c].setAlpha(0);
				} else {
					grids[r][c] = -1;
					backBlocks[r][c].setVisible(false);
				}
				
				// Bubbles go on layer 2 after the fruit of their cell, so they draw over it. Any
				// leftover modifier is cleared because logicReady registers a fresh looping one.
				if(bubbleGrids[r][c] != 0) {
					bubbleSprites[r][c] = gameActivity.getBubbleSprite();
					bubbleSprites[r][c].setInUse(true);
					bubbleSprites[r][c].setPosition(points[r][c].x - 1,
							points[r][c].y - 1);
					gameScene.getChildByIndex(2).attachChild(
							bubbleSprites[r][c]);
					bubbleSprites[r][c].clearEntityModifiers();
					bubbleSprites[r][c].setAlpha(0);
				} else {
					bubbleSprites[r][c] = null;
				}
			}
		}
		// Layer 1 is parked two screen widths to the left, so the back blocks stay hidden until
		// logicReady's MoveModifier sets x back to 0 and slides the layer down from above.
		gameScene.getChildByIndex(1).setPosition(-FruitCrush2.CAMERA_WIDTH * 2, 0);
		grayBg.setVisible(true);
		grayBg.setAlpha(0);
		showTargets();
		gamePaused = false;
		selectedSprite.setVisible(false);
		firstFruit = null;
		levelString.setNumber(gameActivity.currLevel);
		moveString.setNumber(gameActivity.getMoveNum());
		fruitMultiples.clear();
		fruitTempMultiples.clear();
		specialFruitClears.clear();
		lastGameState = -1;
		noMoveSprite.setVisible(false);
		if (comboSprite != null) {
			comboSprite.stopAnimated();
			comboSprite = null;
		}
		targetSprite.setVisible(false);
		targetCompleteSprite.setVisible(false);
		notEnoughSprite.setVisible(false);
		// Coins come from the shared preferences file "data" under key "coin", defaulting to 2000
		// on a first game. logicShowWin and logicShowLose write the value back.
		SharedPreferences sharedPre = gameActivity.getSharedPreferences("data", Context.MODE_APPEND);
		coinString.setNumber(sharedPre.getInt("coin",2000));
		gameActivity.loadAd();
	}

	private void showTargets() {
		threeStars[0] = 0;
		// The target string holds comma-separated entries of the form "type count", one to four of
		// them. Each used slot gets an icon, a remaining count and a hidden tick in the top bar,
		// plus a copy on the intro banner. The x layout depends only on how many targets there
		// are, and all counts are summed into threeStars[0].
		String[] targets = gameActivity.getTargetArray().split(",");
		targetNum = targets.length;
		for (int i = 0; i < 4; i++) {
			if (i < targetNum) {
				targetFruits[i].setVisible(true);
				targetNeeds[i].setVisible(true);
				targetOks[i].setVisible(false);
				readyTargets[i].setVisible(true);
				readyNeeds[i].setVisible(true);
			} else {
				targetFruits[i].setVisible(false);
				targetNeeds[i].setVisible(false);
				targetOks[i].setVisible(false);
				readyTargets[i].setVisible(false);
				readyNeeds[i].setVisible(false);
			}
		}
		
		if (targetNum == 4) {
			for (int i = 0; i < targetNum; i++) {
				String[] tars = targets[i].split(" ");
				targetFruits[i].setPosition(116 + i * 66, 12);
				targetFruits[i].setType(Integer.parseInt(tars[0]));
				targetNeeds[i].setPosition(targetFruits[i].getX() + 8, 64);
				targetNeeds[i].setNumber(Integer.parseInt(tars[1]));
				targetOks[i].setPosition(targetFruits[i].getX() + 30,
						targetFruits[i].getY() + 40);

				readyTargets[i].setType(targetFruits[i].getType());
				readyTargets[i].setPosition(40 + 70 * i, 36);
				readyNeeds[i].setNumber(targetNeeds[i].getNumber());
				readyNeeds[i].setPosition(readyTargets[i].getX(), 90);
				
				threeStars[0] += targetNeeds[i].getNumber();
			}
		} else if (targetNum == 3) {
			for (int i = 0; i < targetNum; i++) {
				String[] tars = targets[i].split(" ");
				targetFruits[i].setPosition(140 + i * 74, 12);
				targetFruits[i].setType(Integer.parseInt(tars[0]));
				targetNeeds[i].setPosition(targetFruits[i].getX() + 8, 64);
				targetNeeds[i].setNumber(Integer.parseInt(tars[1]));
				targetOks[i].setPosition(targetFruits[i].getX() + 30,
						targetFruits[i].getY() + 40);

				readyTargets[i].setType(targetFruits[i].getType());
				readyTargets[i].setPosition(64 + 80 * i, 36);
				readyNeeds[i].setNumber(targetNeeds[i].getNumber());
				readyNeeds[i].setPosition(readyTargets[i].getX(), 90);
				
				threeStars[0] += targetNeeds[i].getNumber();
			}
		} else if (targetNum == 2) {
			for (int i = 0; i < targetNum; i++) {
				String[] tars = targets[i].split(" ");
				targetFruits[i].setPosition(170 + i * 80, 12);
				targetFruits[i].setType(Integer.parseInt(tars[0]));
				targetNeeds[i].setPosition(targetFruits[i].getX() + 8, 64);
				targetNeeds[i].setNumber(Integer.parseInt(tars[1]));
				targetOks[i].setPosition(targetFruits[i].getX() + 30,
						targetFruits[i].getY() + 40);

				readyTargets[i].setType(targetFruits[i].getType());
				readyTargets[i].setPosition(100 + 90 * i, 36);
				readyNeeds[i].setNumber(targetNeeds[i].getNumber());
				readyNeeds[i].setPosition(readyTargets[i].getX(), 90);
				
				threeStars[0] += targetNeeds[i].getNumber();
			}
		} else {
			for (int i = 0; i < targetNum; i++) {
				String[] tars = targets[i].split(" ");
				targetFruits[i].setPosition(200 + i * 76, 12);
				targetFruits[i].setType(Integer.parseInt(tars[0]));
				targetNeeds[i].setPosition(targetFruits[i].getX() + 8, 64);
				targetNeeds[i].setNumber(Integer.parseInt(tars[1]));
				targetOks[i].setPosition(targetFruits[i].getX() + 30,
						targetFruits[i].getY() + 40);

				readyTargets[i].setType(targetFruits[i].getType());
				readyTargets[i].setPosition(146 + 90 * i, 36);
				readyNeeds[i].setNumber(targetNeeds[i].getNumber());
				readyNeeds[i].setPosition(readyTargets[i].getX(), 90);
				
				threeStars[0] += targetNeeds[i].getNumber();
			}
		}
		// Integer division is used: 50 fruits to collect gives 50 / 4 = 12, so 84 for two stars
		// and 120 for three. The two checks only stop adjacent thresholds from being equal. A
		// total of 2 gives 0 for two stars (left as is) and 0 raised to 1 for three.
		threeStars[1] = threeStars[0] / 4 * 7;
		if(threeStars[0]==threeStars[1]) threeStars[1]=threeStars[0]+1;
		threeStars[2] = threeStars[0] / 4 * 10;
		if(threeStars[1]==threeStars[2]) threeStars[2]=threeStars[1]+1;
		// The progress bar is full at the three-star mark.
		progressSprite.setTotalMax(threeStars[2]);
		starProgress = 0;
		progressSprite.setProgress(starProgress);
	}

	public void update(float secondsElapsed) {
		// The first frame after construction finishes loading: the loading image goes and the
		// intro state starts.
		if(!loadComplete){
			loadComplete=true;
			gameActivity.hideLoadingImage();
			gameState=1;
		}

		if (!gamePaused) {
			// 3 waits for player input, -1 waits for an animation to finish
			switch (gameState) {
			case 1:
				logicReady();
				break;
			case 2:
				logicCheck();
				break;
			case 4:
				logicRearrange();
				break;
			case 5:
				logicSwap();
				break;
			case 6:
				logicCheckSwap();
				break;
			case 7:
				logicSwapBack();
				break;
			case 8:
				logicFall(secondsElapsed);
				break;
			case 9:
				logicCheckFall(secondsElapsed);
				break;
			case 10:
				logicShowWin();
				break;
			case 11:
				logicShowLose();
				break;
			case 12:
				logicBonusTime();
				break;
			}
		}
	}

	private void logicReady() {
		// Set to -1 first so later frames do not restart the intro. Only the banner's finish
		// listener moves on, to state 2.
		gameState = -1;
		
		gameScene.getChildByIndex(1).clearEntityModifiers();
		float time = 0.9f;
		// Layer 1 jumps to x 0 and slides from 1.5 screen heights above to its place in 0.9 s.
		// Fruits and bubbles wait out the same 0.9 s before appearing.
		gameScene.getChildByIndex(1).registerEntityModifier(
				new MoveModifier(time, 0, 0, -FruitCrush2.CAMERA_HEIGHT * 1.5f, 0));

		// Fruits fade in while growing from 0.2 to 1.14 scale, then settle at 1, which takes 0.41
		// s after the delay.
		SequenceEntityModifier fruitIn = new SequenceEntityModifier(
				new DelayModifier(time),
				new ParallelEntityModifier(new AlphaModifier(0.26f, 0, 1),
						new ScaleModifier(0.3f, 0.2f, 1.14f)),
				new ScaleModifier(0.11f, 1.14f, 1));

		// Bubbles fade in and then wobble without end, stretching one axis while squeezing the
		// other, 3 s per cycle.
		SequenceEntityModifier bubbleIn = new SequenceEntityModifier(
				new DelayModifier(time),
				new ParallelEntityModifier(new AlphaModifier(0.4f, 0, 1),
				                    new LoopEntityModifier(new SequenceEntityModifier(
						               new ScaleModifier(1.5f,0.9f,1.15f,1.05f,0.85f),
						               new ScaleModifier(1.5f,1.15f,0.9f,0.85f,1.05f)),-1)));

		for (int r = 0; r < ROWS; r++) {
			for (int c = 0; c < COLUMNS; c++) {
				if (fruitSprites[r][c] != null) {
					fruitSprites[r][c].clearEntityModifiers();
					// Scale around the vertical middle so the fruit grows in place rather than
					// from its top edge.
					fruitSprites[r][c].setScaleCenterY(fruitSprites[r][c].getHeightScaled() / 2f);
					fruitSprites[r][c].registerEntityModifier(fruitIn.deepCopy());
				}
				
				if (bubbleSprites[r][c] != null) {
					bubbleSprites[r][c].clearEntityModifiers();
					bubbleSprites[r][c].registerEntityModifier(bubbleIn.deepCopy());
				}
			}
		}

		grayBg.clearEntityModifiers();
		grayBg.registerEntityModifier(new SequenceEntityModifier(
				new DelayModifier(time), new AlphaModifier(0.8f, 0, 0.6f)));
		targetSprite.setVisible(true);
		targetSprite.clearEntityModifiers();
		final float centerX = (FruitCrush2.CAMERA_WIDTH - targetSprite.getWidthScaled()) / 2;
		// Intro banner: waits 1.3 s, slides in from the left in 0.6 s, holds 0.8 s and leaves to
		// the right in 0.6 s, 3.3 s in all. Its listener then hides the overlay and hands over to
		// the move check.
		targetSprite.registerEntityModifier(new SequenceEntityModifier(
				new IEntityModifier.IEntityModifierListener() {
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
					}

					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						grayBg.setVisible(false);
						targetSprite.setVisible(false);
						gameState = 2;
					}
				}, new DelayModifier(0.4f + time), new MoveModifier(0.6f,
						-targetSprite.getWidthScaled(), centerX, targetSprite
								.getY(), targetSprite.getY(),
						EaseStrongIn.getInstance()), new DelayModifier(0.8f),
				new MoveModifier(0.6f, centerX, FruitCrush2.CAMERA_WIDTH, targetSprite
						.getY(), targetSprite.getY(), EaseStrongIn
						.getInstance())));
		
		// Hides the win scene's stars and buttons, which showStar turns on, so a replayed level
		// starts without them.
		gameActivity.star1Sprite.setVisible(false);
		gameActivity.star2Sprite.setVisible(false);
		gameActivity.star3Sprite.setVisible(false);
		
		gameActivity.star1Sprite.setAlpha(0);
		gameActivity.star2Sprite.setAlpha(0);
		gameActivity.star3Sprite.setAlpha(0);
		
		gameActivity.menuButton.setVisible(false);
		gameActivity.resetButton.setVisible(false);
		gameActivity.nextButton.setVisible(false);
		gameActivity.star1Effect.setVisible(false);
		gameActivity.star2Effect.setVisible(false);
		gameActivity.star3Effect.setVisible(false);
	}

	private void logicCheck(){
		// When no swap is possible, the no-move banner plays and its listener starts the shuffle.
		if(checkMove()){
			gameState = 3;
		}else {
			gameState = -1;
			showNoMoveSprite();
		}
	}
	
	private void showNoMoveSprite() {
		// The banner pops from 0.6 to 1.2 scale with an elastic ease over 1.2 s and shrinks back
		// in 0.4 s. Its listener then hides it and sets state 4.
		noMoveSprite.setScale(0.6f);
		noMoveSprite.setVisible(true);
		noMoveSprite.clearEntityModifiers();
		noMoveSprite.registerEntityModifier(new SequenceEntityModifier(
				new IEntityModifier.IEntityModifierListener() {
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
					}

					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						noMoveSprite.setVisible(false);
						gameState = 4;
					}
				}, new ScaleModifier(1.2f, 0.6f, 1.2f,
						EaseElasticOut.getInstance()), new ScaleModifier(0.4f,
						1.2f, 0.6f)));
	}
	
	private boolean checkMove() {
		// Each adjacent pair is tested once, because testRowColumn tries only a cell's right and
		// lower neighbour. The scan stops at the first working swap.
		for (int r = 0; r < ROWS; r++) {
			for(int c=0;c<COLUMNS;c++){
				if (testRowColumn(r, c)) {
					return true;
				}
			}
		}
		return false;
	}
	
	// Tries swapping the cell with its right and lower neighbour and tells whether a match results
	private boolean testRowColumn(int row, int column){
		boolean result=false;
		// Only a free ordinary fruit can move: present, code 1 to 6, and not under a bubble.
		if (fruitSprites[row][column] != null && fruitSprites[row][column].getType() <= 6 && bubbleSprites[row][column] == null) {
			// grids > 0 is tested before the neighbour's sprite is read, so holes and empty cells,
			// which may lack a sprite, are rejected first.
			if (column + 1 < COLUMNS && grids[row][column + 1] > 0 && bubbleSprites[row][column + 1] == null && fruitSprites[row][column + 1].getType() <= 6){
				int tempType = grids[row][column];
				boolean canSwap=false;
				// The trial swap is made only in grids, and the sprites stay put. Lines are then
				// checked through both cells, which works because the check methods compare grid
				// codes and both sprites are already known to be ordinary.
				grids[row][column] = grids[row][column + 1];
				grids[row][column + 1] = tempType;
				checkHorizontal(row, column);
				if (horiList.size() >= 3)
				{
					canSwap=true;
				}
				if(!canSwap){
					checkVertical(row, column);						
					if (vertList.size() >= 3)
					{
						canSwap=true;
					}
				}
				if(!canSwap){
					checkHorizontal(row, column + 1);
					if (horiList.size() >= 3)
					{
						canSwap=true;
					}
				}
				if(!canSwap){
					checkVertical(row, column + 1);
					if (vertList.size() >= 3)
					{
						canSwap=true;
					}
				}
				// The trial swap is undone before either return, so grids comes back unchanged.
				tempType = grids[row][column];
				grids[row][column] = grids[row][column + 1];
				grids[row][column + 1] = tempType;								
				if (canSwap)
				{
					return true;
				}
			} 
			if (row + 1 < ROWS && grids[row + 1][column] > 0 && bubbleSprites[row + 1][column] == null && fruitSprites[row + 1][column].getType() <= 6) {
				int tempType = grids[row][column];
				boolean canSwap=false;
				grids[row][column] = grids[row + 1][column];
				grids[row + 1][column] = tempType;
				checkHorizontal(row, column);
				if (horiList.size() >= 3)
				{
					canSwap=true;
				}
				if(!canSwap){
					checkVertical(row, column);						
					if (vertList.size() >= 3)
					{
						canSwap=true;
					}
				}
				if(!canSwap){
					checkHorizontal(row + 1, column);
					if (horiList.size() >= 3)
					{
						canSwap=true;
					}
				}
				if(!canSwap){
					checkVertical(row + 1, column);
					if (vertList.size() >= 3)
					{
						canSwap=true;
					}
				}
				tempType = grids[row][column];
				grids[row][column] = grids[row + 1][column];
				grids[row + 1][column] = tempType;								
				if (canSwap)
				{
					result=true;
				}
			}
		}
		return result;
	}
	
	private void checkHorizontal(int row, int column) {
		horiList.clear();
		// The early return leaves an empty list for empty or hole cells (code 0 or below) and for
		// special pieces. The grid test comes first so fruitSprites is not read for a cell that
		// may have no sprite.
		if (grids[row][column] <= 0 || fruitSprites[row][column].getType() > 6) {
			return;
		}
		// Walks right, then left, while codes match. Setting the loop variable to its bound ends
		// that walk after the first mismatch, and the cell itself is added last. Example: codes 2
		// 2 2 5 with column 1 collect columns 2, 0 and 1, size 3.
		for (int currColumn = column + 1; currColumn < COLUMNS; currColumn++) {
			if (grids[row][column] == grids[row][currColumn]){
				horiList.add(fruitSprites[row][currColumn]);
			}
			else {
				currColumn = COLUMNS;
			}
		}
		for (int currColumn = column - 1; currColumn >= 0; currColumn--) {
			if (grids[row][column] == grids[row][currColumn]){
				horiList.add(fruitSprites[row][currColumn]);
			}
			else {
				currColumn = 0;
			}
		}
		horiList.add(fruitSprites[row][column]);
	}
		
	private void checkVertical(int row, int column) {
		vertList.clear();
		if (grids[row][column] <= 0 || fruitSprites[row][column].getType() > 6) {
			return;
		}
		
		// Same scan as checkHorizontal along the column: down first, then up, then the cell
		// itself. A size of 3 or more means a line.
		for (int currRow = row + 1; currRow < ROWS; currRow++) {
			if (grids[row][column] == grids[currRow][column]){
				vertList.add(fruitSprites[currRow][column]);
			}
			else {
				currRow = ROWS;
			}
		}

		for (int currRow = row - 1; currRow >= 0; currRow--) {
			if (grids[row][column] == grids[currRow][column]){
				vertList.add(fruitSprites[currRow][column]);
			}
			else {
				currRow = 0;
			}
		}
		vertList.add(fruitSprites[row][column]);
	}
	
	private void removeFruitSprite(final FruitSprite fruit) {
		// Detaching is queued on the engine's update thread rather than done at once, since
		// callers include modifier listeners. Clearing the in-use flag undoes the flag set when
		// the sprite was fetched.
		gameActivity.runOnUpdateThread(new Runnable() {
			public void run() {
				fruit.detachSelf();
				fruit.setInUse(false);
			}
		});
	}

	private void logicSwap() {
		gameState = -1;
		int tmpr = firstFruit.getRow();
		int tmpc = firstFruit.getColumn();
		// The moving fruit is replaced by a fresh sprite of the same code in the same cell,
		// carrying over its multiple. Any fruitMultiples entry that pointed at the old sprite is
		// redirected to the new one so the multiple bookkeeping follows it, and the old sprite is
		// queued for removal.
		fruitSprites[tmpr][tmpc] = gameActivity.getFruitSprite(grids[tmpr][tmpc]);
		fruitSprites[tmpr][tmpc].setPosition(points[tmpr][tmpc].x,
				points[tmpr][tmpc].y);
		fruitSprites[tmpr][tmpc].setInUse(true);
		fruitSprites[tmpr][tmpc].setRowColumn(tmpr, tmpc);
		fruitSprites[tmpr][tmpc].setMultiple(firstFruit.getMultiple());
		for (Map.Entry<String, FruitSprite> entry : fruitMultiples.entrySet()) {
			if (entry.getValue() == firstFruit)
				entry.setValue(fruitSprites[tmpr][tmpc]);
		}
		// Appended last to layer 2, so it is drawn after the other fruits while it moves.
		gameScene.getChildByIndex(2).attachChild(fruitSprites[tmpr][tmpc]);
		
		removeFruitSprite(firstFruit);
		firstFruit = fruitSprites[tmpr][tmpc];
		// Shows the frame six tiles further on; logicCheckSwap sets it back to type - 1.
		firstFruit
				.setCurrentTileIndex(firstFruit.getCurrentTileIndex() + 6);
		swapFirstAndSecondFruit(true);
		
		if (gameActivity.effectState) {
			gameActivity.swapSound.play();
		}
	}

	private void logicSwapBack() {
		gameState = -1;
		swapFirstAndSecondFruit(false);
		if (gameActivity.effectState) {
			gameActivity.swapBackSound.play();
		}
	}

	private void swapFirstAndSecondFruit(final boolean swap) {
		// Both sprites move for 0.2 s, and the first also swells to 1.5 scale and back. Start and
		// end points are captured now. Only the second modifier has a listener, and it commits
		// with swapFruitGrid. On a real swap it then hands over to state 6. On a swap back, where
		// that call returns the pair to their original cells, it plays the swap-back effect, drops
		// the selection and returns to input.
		SequenceEntityModifier firstModifier = new SequenceEntityModifier(
				new ParallelEntityModifier(new SequenceEntityModifier(
						new ScaleModifier(0.1f, 1, 1.5f), new ScaleModifier(
								0.1f, 1.5f, 1)), new MoveModifier(0.2f,
						firstFruit.getX(), secondFruit.getX(), firstFruit
								.getY(), secondFruit.getY())));
		SequenceEntityModifier secondModifier = new SequenceEntityModifier(
				new IEntityModifier.IEntityModifierListener() {
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
					}

					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						swapFruitGrid();
						if (swap) {
							gameState = 6;
						} else {
							firstFruit.swapBackAnimated();
							secondFruit.swapBackAnimated();
							firstFruit = null;
							secondFruit = null;
							gameState = 3;
						}
					}
				}, new MoveModifier(0.2f, secondFruit.getX(), firstFruit
						.getX(), secondFruit.getY(), firstFruit.getY()));
		firstFruit.clearEntityModifiers();
		firstFruit.registerEntityModifier(firstModifier);
		firstModifier.setAutoUnregisterWhenFinished(true);
		secondFruit.clearEntityModifiers();
		secondFruit.registerEntityModifier(secondModifier);
		secondModifier.setAutoUnregisterWhenFinished(true);
	}

	private void swapFruitGrid() {
		// The cells are read before any change. Both sprites snap to exact cell points and trade
		// places in fruitSprites and grids, and each learns its new row and column, so the two
		// matrices stay in step.
		int row1 = firstFruit.getRow();
		int column1 = firstFruit.getColumn();
		int row2 = secondFruit.getRow();
		int column2 = secondFruit.getColumn();

		firstFruit
				.setPosition(points[row2][column2].x, points[row2][column2].y);
		secondFruit
				.setPosition(points[row1][column1].x, points[row1][column1].y);
		fruitSprites[row1][column1] = secondFruit;
		fruitSprites[row2][column2] = firstFruit;
		fruitSprites[row1][column1].setRowColumn(row1, column1);
		fruitSprites[row2][column2].setRowColumn(row2, column2);

		int tmp = grids[row1][column1];
		grids[row1][column1] = grids[row2][column2];
		grids[row2][column2] = tmp;
	}

	private String getKey(int r, int c) {
		// Joins the decimal row and column, so (3, 5) gives "35". Keys are unique only because
		// both indices stay within 0 to 7 on the 8 by 8 board.
		return r + "" + c;
	}

	private void logicCheckSwap() {

		// Both fruits return to their normal frames before the checks.
		firstFruit.setCurrentTileIndex(firstFruit.getType() - 1);
		secondFruit.setCurrentTileIndex(secondFruit.getType() - 1);

		fruitClears.clear();

		// Lines through the first fruit's new cell go into fruitClears, where the map merges a
		// cell reached by both lines.
		checkHorizontal(firstFruit.getRow(), firstFruit.getColumn());
		checkVertical(firstFruit.getRow(), firstFruit.getColumn());
		if (horiList.size() >= 3)
			for (int i = 0; i < horiList.size(); i++) {
				FruitSprite fruit = horiList.get(i);
				fruitClears.put(this.getKey(fruit.getRow(), fruit.getColumn()),
						fruit);
			}
		if (vertList.size() >= 3)
			for (int i = 0; i < vertList.size(); i++) {
				FruitSprite fruit = vertList.get(i);
				fruitClears.put(this.getKey(fruit.getRow(), fruit.getColumn()),
						fruit);
			}

		// A match leaves a mark on the fruit, and fruitClearBombs turns it into the cell's back
		// tile. Long enough lines both ways make tile 3, which later clears the row and column. A
		// line of five or more makes tile 4, which later clears every fruit of one type. A line of
		// four makes tile 2, which later raises multiples of one target type. Example: horizontal
		// 4 with vertical 1 gives FRUIT_ADD.
		if (horiList.size() >= 3 && vertList.size() >= 3) {
			firstFruit.setFruitBack(FruitSprite.FRUIT_CROSS);
		} else if (horiList.size() >= 5 || vertList.size() >= 5) {
			firstFruit.setFruitBack(FruitSprite.FRUIT_ALL);
		} else if (horiList.size() >= 4) {
			firstFruit.setFruitBack(FruitSprite.FRUIT_ADD);
		} else if (vertList.size() >= 4) {
			firstFruit.setFruitBack(FruitSprite.FRUIT_ADD);
		}

		
		// The second fruit is checked the same way. horiList and vertList are overwritten here,
		// which is why the first fruit's mark was set before.
		checkHorizontal(secondFruit.getRow(), secondFruit.getColumn());
		checkVertical(secondFruit.getRow(), secondFruit.getColumn());
		if (horiList.size() >= 3)
			for (int i = 0; i < horiList.size(); i++) {
				FruitSprite fruit = horiList.get(i);
				fruitClears.put(this.getKey(fruit.getRow(), fruit.getColumn()),
						fruit);
			}
		if (vertList.size() >= 3)
			for (int i = 0; i < vertList.size(); i++) {
				FruitSprite fruit = vertList.get(i);
				fruitClears.put(this.getKey(fruit.getRow(), fruit.getColumn()),
						fruit);
			}

		if (horiList.size() >= 3 && vertList.size() >= 3) {
			secondFruit.setFruitBack(FruitSprite.FRUIT_CROSS);
		} else if (horiList.size() >= 5 || vertList.size() >= 5) {
			secondFruit.setFruitBack(FruitSprite.FRUIT_ALL);
		} else if (horiList.size() >= 4) {
			secondFruit.setFruitBack(FruitSprite.FRUIT_ADD);
		} else if (vertList.size() >= 4) {
			secondFruit.setFruitBack(FruitSprite.FRUIT_ADD);
		}

		// With no line, state 7 animates the pair back. Otherwise a fruit that is not in any line
		// plays its swap-back effect where it now stands, a clearing pass runs with multiples
		// recalculated, and one move is spent.
		if (fruitClears.size() == 0) {
			gameState = 7;
		} else {
			if (!fruitClears.containsKey(this.getKey(firstFruit.getRow(),
					firstFruit.getColumn())))
				firstFruit.swapBackAnimated();
			if (!fruitClears.containsKey(this.getKey(secondFruit.getRow(),
					secondFruit.getColumn())))
				secondFruit.swapBackAnimated();
			fruitClearBombs(true);
			moveString.setNumber(moveString.getNumber() - 1);
			firstFruit = null;
			secondFruit = null;
		}
	}

	private void addAroundFruitMultiple(int row, int column,
			boolean reCalculate) {
		// A cleared cell leaves both multiple maps. Each of its four neighbours is then offered to
		// addAroundFruit, which drops those off the board.
		fruitMultiples.remove(this.getKey(row, column));
		fruitTempMultiples.remove(this.getKey(row, column));
		addAroundFruit(row + 1, column);
		addAroundFruit(row - 1, column);
		addAroundFruit(row, column + 1);
		addAroundFruit(row, column - 1);
	}

	private void addAroundFruit(int row, int column) {
		if (row >= ROWS || row < 0 || column >= COLUMNS || column < 0)
			return;

		// Neighbours under a bubble or already being cleared are ignored. An ordinary fruit counts
		// only if its type is a target, and it joins fruitTempMultiples to gain one; being keyed
		// by cell, a fruit beside two cleared cells still gains one. A special piece joins
		// specialFruitClears whatever its type.
		if (fruitSprites[row][column] != null && bubbleSprites[row][column] == null && !fruitClears.containsKey(this.getKey(row, column))){
			if (fruitSprites[row][column].getType() <= 6) {
				for (int i = 0; i < targetNum; i++) {
					if (targetFruits[i].getType() == fruitSprites[row][column]
							.getType()) {
						fruitTempMultiples.put(this.getKey(row, column),
								fruitSprites[row][column]);
						return;
					}
				}
			} else {
				specialFruitClears.put(this.getKey(row, column),
						fruitSprites[row][column]);
			}
		}
	}

	/**
	 * With reCalculate set, multiples from the previous round drop to 0 unless the fruit was hit
	 * again or is being cleared. Fruits hit this round gain one and are remembered for the next
	 * round.
	 */
	private void reCalculateFruitMultiple(boolean reCalculate) {

		Iterator<Map.Entry<String, FruitSprite>> iter = fruitMultiples
				.entrySet().iterator();

		if (reCalculate) {
			while (iter.hasNext()) {
				Map.Entry<String, FruitSprite> entry = iter.next();
				FruitSprite fruit = fruitMultiples.get(entry.getKey());

				if (fruit != null) {
					int row = fruit.getRow();
					int column = fruit.getColumn();
					if (!fruitTempMultiples.containsKey(this.getKey(row, column))
							&& !fruitClears.containsKey(this.getKey(row, column))) {
						fruit.setMultiple(0);
					}
				}
			}
			// Emptied so that afterwards the map holds only this pass's fruits. Without
			// reCalculate, as in cascades, earlier entries stay and keep their values.
			fruitMultiples.clear();
		}

		Iterator<Map.Entry<String, FruitSprite>> tempIter = fruitTempMultiples
				.entrySet().iterator();
		while (tempIter.hasNext()) {
			Map.Entry<String, FruitSprite> entry = tempIter.next();
			FruitSprite fruit = fruitTempMultiples.get(entry.getKey());
			int row = fruit.getRow();
			int column = fruit.getColumn();

			// A fruit being cleared in this pass gains nothing and is not remembered. Example: a
			// fruit with multiple 1 that is hit again goes to 2 and plays its multiple effect.
			if (!fruitClears.containsKey(this.getKey(row, column))) {
				fruit.setMultiple(fruit.getMultiple() + 1);
				fruit.multipleAnimated();
				fruitMultiples.put(this.getKey(row, column), fruit);
			}
		}
		fruitTempMultiples.clear();
	}

	private void fruitClearBombs(boolean reCalculate) {
		// One clearing pass over fruitClears, always ending in the fall (state 8). The temp and
		// special maps are refilled during the pass by neighbours and effects, then consumed at
		// its end.
		fruitTempMultiples.clear();
		specialFruitClears.clear();

		Iterator<Map.Entry<String, FruitSprite>> iter = fruitClears.entrySet().iterator();

		// waitInterval restarts at 0 and grows to the longest removal animation started below, so
		// logicFall waits for all of them.
		waitInterval = 0f;
		float time = 0;

		while (iter.hasNext()) {
			Map.Entry<String, FruitSprite> entry = iter.next();
			FruitSprite fruit = fruitClears.get(entry.getKey());

			int row = fruit.getRow();
			int column = fruit.getColumn();

			if (fruit.getType() <= 6) {
				int fruitBack = fruit.getFruitBack();

				// A bubble absorbs the clear. A copy of it bursts on layer 3 and the real one is
				// removed, but the fruit and its code stay, so a covered fruit needs two clears.
				if (bubbleSprites[row][column] != null) {

					if (gameActivity.effectState) {
						gameActivity.bubbleSound.stop();
						gameActivity.bubbleSound.play();
					}

					SingleSprite temSingle = gameActivity.getBubbleSprite();
					temSingle.setInUse(true);
					temSingle.setPosition(points[row][column].x - 1,
							points[row][column].y - 1);
					temSingle.setScale(bubbleSprites[row][column].getScaleX(),
							bubbleSprites[row][column].getScaleY());
					gameScene.getChildByIndex(3).attachChild(temSingle);
					time = removeBubbleSpriteAnimated(temSingle);

					removeBubbleSprite(bubbleSprites[row][column]);
					bubbleSprites[row][column] = null;

				} else {
					if (gameActivity.effectState) {
						gameActivity.fruitSounds[fruit.getType() - 1].stop();
						gameActivity.fruitSounds[fruit.getType() - 1].play();
					}
					// The type is saved because removeFruitSpriteAnimated raises a non-target
					// fruit's type by 6, and the same-type sweep needs the original.
					int type = fruit.getType();
					addAroundFruitMultiple(row, column, reCalculate);
					// This call must come before grids is zeroed, because the target branch
					// fetches its flying sprite by the cell's code.
					time = removeFruitSpriteAnimated(fruit);
					
					grids[row][column] = 0;
					fruitSprites[row][column] = null;
					starProgress++;
					progressSprite.setProgress(starProgress);
					// Tiles 4, 3 and 2 mark special cells left by earlier big matches
					if (backBlocks[row][column].getCurrentTileIndex() == 4) {
						spatterRemoveAllSameFruit(row, column, type);
					} else if (backBlocks[row][column].getCurrentTileIndex() == 3) {
						crossHVFruit(row, column);
					}  else if (backBlocks[row][column].getCurrentTileIndex() == 2) {
						spatterAddAllSameFruit(row, column);
					}
				} 

				// Any old special tile has already fired and been reset at this point. This
				// fruit's own mark now makes the cell's back tile special for a later clear, even
				// when a bubble took the hit.
				if (fruitBack == FruitSprite.FRUIT_CROSS) {
					backBlocks[row][column].setCurrentTileIndex(3);
				} else if (fruitBack == FruitSprite.FRUIT_ALL) {
					backBlocks[row][column].setCurrentTileIndex(4);
				} else if (fruitBack == FruitSprite.FRUIT_ADD) {
					backBlocks[row][column].setCurrentTileIndex(2);
				}
				if (waitInterval < time)
					waitInterval = time;
			}
		}
		
		// Multiples are settled only after all removals and effects, since those fill
		// fruitTempMultiples. Special neighbours are handled next, and then fruitClears is emptied
		// for the next check.
		reCalculateFruitMultiple(reCalculate);
		clearSpecialFruit();
		fruitClears.clear();
			
		waitTime = 0f;
		// Cascades re-enter here from logicCheckFall with reCalculate false, so multiples gained
		// earlier in the same move are kept.
		gameState = 8;
	}

	private void crossHVFruit(int row, int column) {

		// The tile goes back to its checkerboard frame first, so a chain that reaches this cell
		// again cannot fire the cross twice.
		if (row % 2 == 0) {
			if (column % 2 == 0) {
				backBlocks[row][column].setCurrentTileIndex(0);
			} else {
				backBlocks[row][column].setCurrentTileIndex(1);
			}
		} else {
			if (column % 2 == 0) {
				backBlocks[row][column].setCurrentTileIndex(1);
			} else {
				backBlocks[row][column].setCurrentTileIndex(0);
			}
		}

		final SingleSprite crossH = gameActivity.getCrossH();
		// A horizontal beam is centred on the row across the level's width, grows to 1.6 scale in
		// 0.3 s and is then detached.
		crossH.setPosition(offsetX + (COLUMNS * 58 - crossH.getWidthScaled())
				/ 2, points[row][0].y + (56 - crossH.getHeightScaled()) / 2);
		crossH.setInUse(true);
		gameScene.getChildByIndex(3).attachChild(crossH);
		crossH.clearEntityModifiers();
		crossH.setScale(0.4f, 0.3f);
		crossH.registerEntityModifier(new ScaleModifier(0.3f, 0.4f, 1.6f,
				0.3f, 1.6f, new IEntityModifier.IEntityModifierListener() {
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
					}

					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						removeSingleSprite(crossH);
					}
				}));

		// Every ordinary fruit in the row not already in fruitClears goes through processFruit;
		// the ones in the map are left to the main loop of fruitClearBombs. processFruit can fire
		// further special tiles, so effects chain.
		for (int c = 0; c < COLUMNS; c++) {
			if (fruitSprites[row][c] != null
					&& !fruitClears.containsKey(this.getKey(row, c))) {
				if (fruitSprites[row][c].getType() <= 6){
					processFruit(row, c);
				}
			}
		}
		
		final SingleSprite crossV = gameActivity.getCrossV();
		crossV.setPosition(
				points[0][column].x + (56 - crossV.getWidthScaled()) / 2,
				offsetY + (ROWS * 58 - crossV.getHeightScaled()) / 2);
		crossV.setInUse(true);
		gameScene.getChildByIndex(3).attachChild(crossV);
		crossV.clearEntityModifiers();
		crossV.setScale(0.3f, 0.4f);
		crossV
				.registerEntityModifier(new ScaleModifier(0.3f, 0.3f,
						1.6f, 0.4f, 1.6f, new IEntityModifier.IEntityModifierListener() {
							public void onModifierStarted(
									IModifier<IEntity> pModifier,
									IEntity pItem) {
							}

							public void onModifierFinished(
									IModifier<IEntity> pModifier,
									IEntity pItem) {
								removeSingleSprite(crossV);
							}
						}));

		// The same for the column, after a vertical beam.
		for (int r = 0; r < ROWS; r++) {
			if (fruitSprites[r][column] != null
					&& !fruitClears.containsKey(this.getKey(r, column))
					) {
				if (fruitSprites[r][column].getType() <= 6){
					processFruit(r, column);
				}
			}
		}
		if (gameActivity.effectState) {
			gameActivity.crossSound.play();
		}
	}

	private void processFruit(int row, int column) {
		float time = 0;
		
		// Clears one cell hit by an effect, like the main loop of fruitClearBombs but without
		// neighbour multiples or new marks. A bubble only bursts and the fruit stays. Otherwise
		// the fruit is removed, the cell emptied, progress raised, and any special tile under it
		// fired.
		if (bubbleSprites[row][column] != null) {

			if (gameActivity.effectState) {
				gameActivity.bubbleSound.stop();
				gameActivity.bubbleSound.play();
			}

			SingleSprite temSingle = gameActivity.getBubbleSprite();
			temSingle.setInUse(true);
			temSingle.setPosition(points[row][column].x - 1,
					points[row][column].y - 1);
			temSingle.setScale(bubbleSprites[row][column].getScaleX(),
					bubbleSprites[row][column].getScaleY());
			gameScene.getChildByIndex(3).attachChild(temSingle);
			time = removeBubbleSpriteAnimated(temSingle);
			
			bubbleSprites[row][column].detachSelf();
			bubbleSprites[row][column].setInUse(false);
			bubbleSprites[row][column] = null;
		} else {
			int type = fruitSprites[row][column].getType();

			time = removeFruitSpriteAnimated(fruitSprites[row][column]);
				
			grids[row][column] = 0;
			fruitSprites[row][column] = null;
			starProgress++;
			progressSprite.setProgress(starProgress);
			if (backBlocks[row][column].getCurrentTileIndex() == 4) {
				spatterRemoveAllSameFruit(row, column, type);
			} else if (backBlocks[row][column].getCurrentTileIndex() == 3) {
				crossHVFruit(row, column);
			}  else if (backBlocks[row][column].getCurrentTileIndex() == 2) {
				spatterAddAllSameFruit(row, column);
			}
		} 
		
		// Keeps waitInterval at the longest animation so far.
		if (waitInterval < time)
			waitInterval = time;
	}
	
	private void removeSingleSprite(final SingleSprite sprite) {
		// Same deferred detach as removeFruitSprite, for effect sprites.
		gameActivity.runOnUpdateThread(new Runnable() {
			public void run() {
				sprite.detachSelf();
				sprite.setInUse(false);
			}
		});
	}
	
	private void spatterRemoveAllSameFruit(int row, int column, int type) {
		// The tile is reset first, as in crossHVFruit, so the sweep fires once.
		if (row % 2 == 0) {
			if (column % 2 == 0) {
				backBlocks[row][column].setCurrentTileIndex(0);
			} else {
				backBlocks[row][column].setCurrentTileIndex(1);
			}
		} else {
			if (column % 2 == 0) {
				backBlocks[row][column].setCurrentTileIndex(1);
			} else {
				backBlocks[row][column].setCurrentTileIndex(0);
			}
		}

		if (type > fruitMaxNum) {
			type = fruitTypes[MathUtils.random(1, fruitMaxNum) - 1];
		}

		// Every fruit with that code that is not already queued is cleared through processFruit,
		// and a marker flies from the special cell to it. Example: clearing a 3 on a tile-4 cell
		// removes every other 3 on the board.
		for (int pRow = 0; pRow < ROWS; pRow++) {
			for (int pColumn = 0; pColumn < COLUMNS; pColumn++) {
				if (fruitSprites[pRow][pColumn] != null
						&& !fruitClears.containsKey(this.getKey(pRow, pColumn))) {
					if (fruitSprites[pRow][pColumn].getType() == type) {
						processFruit(pRow, pColumn);
						spatterMultiple(row, column, pRow, pColumn);
					}
				}
			}
		}
	}

	private void spatterAddAllSameFruit(int row, int column) {
		if (row % 2 == 0) {
			if (column % 2 == 0) {
				backBlocks[row][column].setCurrentTileIndex(0);
			} else {
				backBlocks[row][column].setCurrentTileIndex(1);
			}
		} else {
			if (column % 2 == 0) {
				backBlocks[row][column].setCurrentTileIndex(1);
			} else {
				backBlocks[row][column].setCurrentTileIndex(0);
			}
		}

		// Picks a random target slot, redrawing until that target's type is ordinary (1 to 6).
		int fruitTarget = MathUtils.random(0,targetNum-1);
		while(targetFruits[fruitTarget].getType()>6){
			fruitTarget = MathUtils.random(0,targetNum-1);
		}
		// Every free, uncovered fruit of that type gets a multiple point through
		// fruitTempMultiples, settled at the end of the pass. Nothing is cleared here.
		for (int pRow = 0; pRow < ROWS; pRow++) {
			for (int pColumn = 0; pColumn < COLUMNS; pColumn++) {
				if (fruitSprites[pRow][pColumn] != null
						&& !fruitClears.containsKey(this.getKey(pRow, pColumn)) 
						&& bubbleSprites[pRow][pColumn] == null) {
					if (targetFruits[fruitTarget].getType() == fruitSprites[pRow][pColumn].getType()) {
						fruitTempMultiples.put(
								this.getKey(pRow, pColumn),
								fruitSprites[pRow][pColumn]);
						spatterMultiple(row, column, pRow, pColumn);
					}
				}
			}
		}
	}
	
	private void spatterMultiple(int row, int column, int finalRow, int finalColumn) {

		// A marker flies in 0.24 s from the source cell to the target cell, growing from 0.4 to
		// 0.7 scale. It is centred in the 56 px square at each cell point and detached on arrival.
		final SingleSprite bonusMultiple = gameActivity.getBonusMultiple();
		bonusMultiple.setPosition(points[row][column].x
				+ (56 - bonusMultiple.getWidthScaled()) / 2,
				points[row][column].y + (56 - bonusMultiple.getHeightScaled())
						/ 2);
		bonusMultiple.setInUse(true);
		gameScene.getChildByIndex(3).attachChild(bonusMultiple);

		PathModifier.Path path = new PathModifier.Path(2);
		path.to(bonusMultiple.getX(), bonusMultiple.getY());
		path
				.to(
						points[finalRow][finalColumn].x
								+ (56 - bonusMultiple.getWidthScaled()) / 2,
								points[finalRow][finalColumn].y
								+ (56 - bonusMultiple.getHeightScaled()) / 2);

		bonusMultiple.clearEntityModifiers();
		bonusMultiple.registerEntityModifier(new ParallelEntityModifier(
				new IEntityModifier.IEntityModifierListener() {
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
					}

					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						removeSingleSprite(bonusMultiple);
					}
				}, new ScaleModifier(0.24f, 0.4f, 0.7f), new PathModifier(
						0.24f, path)));
	}

	private int compareWithTarget(FruitSprite fruit) {
		// Returns the index of the first target slot with this fruit's type, or -1 if the type is
		// not a target.
		for (int i = 0; i < targetNum; i++) {
			if (targetFruits[i].getType() == fruit.getType()) {
				return i;
			}
		}
		return -1;
	}

	private float removeFruitSpriteAnimated(final FruitSprite fruit) {
		final int targetIndex = compareWithTarget(fruit);
		float time;

		// A non-target fruit has its type raised by 6, pops to 1.4 scale, shrinks to 0.3 and
		// leaves the scene. The 0.46 s reported is a little above the 0.42 s of the chain, so the
		// fall starts after it ends.
		if (targetIndex == -1) {
			time = 0.45999998f;
			fruit.setType(fruit.getType() + 6);
			fruit.setScaleCenterY(fruit.getHeightScaled() / 2);
			fruit.clearEntityModifiers();
			fruit.registerEntityModifier(new SequenceEntityModifier(
					new IEntityModifier.IEntityModifierListener() {
						public void onModifierStarted(
								IModifier<IEntity> pModifier, IEntity pItem) {
						}

						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {
							removeFruitSprite(fruit);
						}
					}, new DelayModifier(0.2f), new ScaleModifier(0.08f,
							1.0f, 1.4f), new ScaleModifier(0.14f, 1.4f, 0.3f)));
		} else {
			// A target fruit is replaced by a fresh sprite of the cell's code, which flies on
			// layer 3 above the board and bars. Callers null the fruitSprites entry set here right
			// after this call.
			int row = fruit.getRow();
			int column = fruit.getColumn();

			fruitSprites[row][column] = gameActivity.getFruitSprite(grids[row][column]);
			fruitSprites[row][column].setPosition(points[row][column].x,
					points[row][column].y);
			fruitSprites[row][column].setInUse(true);
			fruitSprites[row][column].setRowColumn(row, column);
			fruitSprites[row][column].setMultiple(fruit.getMultiple());
			gameScene.getChildByIndex(3).attachChild(fruitSprites[row][column]);

			removeFruitSprite(fruit);

			final FruitSprite tempFruit = fruitSprites[row][column];
			if (tempFruit.getType() <= 6)
				tempFruit.setType(tempFruit.getType() + 6);
			tempFruit.setScaleCenterY(tempFruit.getHeightScaled() / 2);
			tempFruit.clearEntityModifiers();
			// During bonus time collected fruits fly to the coin counter
			if (lastGameState == 12) {
				// Flight speed is 800 px per second, so a fruit 400 px away flies for 0.5 s, 0.7 s
				// with the 0.2 s delay.
				float moveTime = MathUtils.distance(tempFruit.getX(),
						tempFruit.getY(), coinSprite.getX(), coinSprite.getY()) / 800;
				time = 0.2f + moveTime;
				
				tempFruit.registerEntityModifier(new SequenceEntityModifier(
						new IEntityModifier.IEntityModifierListener() {
							public void onModifierStarted(
									IModifier<IEntity> pModifier,
									IEntity pItem) {
							}

							public void onModifierFinished(
									IModifier<IEntity> pModifier,
									IEntity pItem) {
								// On landing, 1 plus the fruit's multiple is added to the coins.
								recalculateCoin(tempFruit.getMultiple());
								removeFruitSprite(tempFruit);
							}
						}, new DelayModifier(0.2f), new ScaleModifier(
								0.08f, 1.0f, 1.4f),
						new ParallelEntityModifier( new ScaleModifier(moveTime, 1.4f, 0.6f), new MoveModifier(
								moveTime, tempFruit.getX(), coinSprite.getX(), tempFruit.getY(), coinSprite.getY()))));
			} else {
				// Same flight toward the target icon; on landing the target's count drops.
				float moveTime = MathUtils.distance(tempFruit.getX(),
						tempFruit.getY(), targetFruits[targetIndex].getX(),
						targetFruits[targetIndex].getY()) / 800;
				time = 0.2f + moveTime;
				tempFruit.registerEntityModifier(new SequenceEntityModifier(
						new IEntityModifier.IEntityModifierListener() {
							public void onModifierStarted(
									IModifier<IEntity> pModifier,
									IEntity pItem) {
							}

							public void onModifierFinished(
									IModifier<IEntity> pModifier,
									IEntity pItem) {
								recalculateTarget(targetIndex, tempFruit.getMultiple());
								removeFruitSprite(tempFruit);
								if (gameActivity.effectState){
									gameActivity.collectSound.stop();
									gameActivity.collectSound.play();	
								}
							}
						}, new DelayModifier(0.2f), new ScaleModifier(
								0.08f, 1.0f, 1.4f),
						new ParallelEntityModifier( new ScaleModifier(moveTime, 1.4f, 0.6f), new MoveModifier(
								moveTime, tempFruit.getX(), targetFruits[targetIndex].getX(), tempFruit.getY(), targetFruits[targetIndex].getY()))));
			}
		}
		return time;
	}

	private void recalculateTarget(int targetIndex, int multiple) {
		synchronized (this) {

			// Lowers the remaining count by 1 plus the multiple, so multiple 2 takes off 3. The
			// tick appears only when the count lands exactly on 0 and the tick is still hidden.
			targetNeeds[targetIndex].setNumber(targetNeeds[targetIndex]
					.getNumber()
					- 1 - multiple);
			if (targetNeeds[targetIndex].getNumber() == 0&&!targetOks[targetIndex].isVisible()) {
				targetOks[targetIndex].setVisible(true);
				targetOks[targetIndex].clearEntityModifiers();
				targetOks[targetIndex]
						.registerEntityModifier(new SequenceEntityModifier(
								new ScaleModifier(0.1f, 1, 1.8f),
								new ScaleModifier(0.1f, 1.8f, 1)));
				if (gameActivity.effectState){
					gameActivity.targetOkSound.stop();
					gameActivity.targetOkSound.play();		
				}
			}

			// The target icon pulses from 0.75 to 0.9 scale and back on every landing.
			targetFruits[targetIndex].clearEntityModifiers();
			targetFruits[targetIndex].registerEntityModifier(new SequenceEntityModifier(new ScaleModifier(0.1f, 0.75f, 0.9f),
					new ScaleModifier(0.1f, 0.9f, 0.75f)));
		}
	}

	private void recalculateCoin(int multiple) {
		synchronized (this) {
			coinSprite.animate();
			coinString.setNumber(coinString.getNumber() + multiple + 1);
		}
	}

	private float removeBubbleSpriteAnimated(final SingleSprite bubbleSprite) {
		float time = 0.5f;
		// Grows the bubble to six times its current scale while fading it out over 0.5 s, then
		// detaches it. The method returns that duration.
		bubbleSprite.clearEntityModifiers();
		bubbleSprite.registerEntityModifier(new ParallelEntityModifier(new IEntityModifier.IEntityModifierListener() {
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
							}

							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
								removeBubbleSprite(bubbleSprite);
							}
						}, new ScaleModifier(time, bubbleSprite.getScaleX(),bubbleSprite.getScaleX() * 6,bubbleSprite.getScaleY(),bubbleSprite.getScaleY() * 6),new AlphaModifier(time, 1, 0)));
		return time;
	}

	private void removeBubbleSprite(final SingleSprite bubbleSprite) {
		gameActivity.runOnUpdateThread(new Runnable() {
			public void run() {
				bubbleSprite.detachSelf();
				bubbleSprite.setInUse(false);
			}
		});
	}
	
	private void clearSpecialFruit() {
		// Handles the special pieces gathered by addAroundFruit in this pass.
		Iterator<Map.Entry<String, FruitSprite>> iter = specialFruitClears.entrySet().iterator();

		while (iter.hasNext()) {
			Map.Entry<String, FruitSprite> entry = iter.next();
			FruitSprite fruit = specialFruitClears.get(entry.getKey());

			int row = fruit.getRow();
			int column = fruit.getColumn();

			// Type 16 is glass ice, which breaks at once
			if (fruit.getType() == 16) {
				float time = removeGlassIce(fruit, row, column);

				if (gameActivity.effectState) {
					gameActivity.iceBreakSound.stop();
					gameActivity.iceBreakSound.play();
				}
				if (waitInterval < time)
					waitInterval = time;

				grids[row][column] = 0;
				fruitSprites[row][column] = null;
			} else {

				// A special piece whose type is not a target advances one stage in place. Its code
				// and sprite type rise together, so the two stay equal. A target-type piece
				// instead flies to its target and empties the cell.
				int targetIndex = compareWithTarget(fruit);
				if (targetIndex == -1) {
					fruit.multipleAnimated();
					grids[row][column] = grids[row][column] + 1;
					fruit.setType(fruit.getType() + 1);
				} else {
					float time = this.removeFruitSpriteAnimated(fruit);
					if (waitInterval < time)
						waitInterval = time;
					grids[row][column] = 0;
					fruitSprites[row][column] = null;
				}
			}
		}
		
		specialFruitClears.clear();
	}

	private float removeGlassIce(final FruitSprite glassIce, int row, int column) {
		// Removes the piece and plays the break animation in its place at 20 ms per frame. The
		// reported time is a fixed 0.4 s.
		removeFruitSprite(glassIce);
		final MultiSprite glassBreak = gameActivity.getGlassBreak();

		glassBreak.setPosition(points[row][column].x
				+ (56 - glassBreak.getWidthScaled()) / 2, points[row][column].y
				+ (56 - glassBreak.getHeightScaled()) / 2);
		glassBreak.setInUse(true);
		gameScene.getChildByIndex(3).attachChild(glassBreak);
		glassBreak.animate(20L, false, new MyAnimationListener() {
			public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
				removeMultiSprite(glassBreak);
			}
		});
		return 0.4f;
	}

	private void removeMultiSprite(final MultiSprite sprite) {
		gameActivity.runOnUpdateThread(new Runnable() {
			public void run() {
				sprite.detachSelf();
				sprite.setInUse(false);
			}
		});
	}
	
	private void logicFall(final float secondsElapsed) {
		// Waits for the longest removal animation of the last pass.
		waitTime += secondsElapsed;
		if (waitTime < waitInterval)
			return;

		waitTime = 0;
		// Works bottom-up, so cells below are settled before a fruit looks down. Each moving fruit
		// starts its path animation and is moved in both matrices at once, so later fruits see the
		// new layout.
		for (int r = ROWS - 1; r >= 0; r--) {
			for (int c = 0; c < COLUMNS; c++) {
				this.fallFruitSprite(fruitSprites[r][c], false);
			}
		}

		// A second identical pass moves fruits whose path opened only after other fruits moved in
		// the first pass.
		for (int r = ROWS - 1; r >= 0; r--) {
			for (int c = 0; c < COLUMNS; c++) {
				this.fallFruitSprite(fruitSprites[r][c], false);
			}
		}

		// Refill the empty top cells with new fruits dropping in from above
		for (int c = 0; c < COLUMNS; c++) {
			// r stays 0: each new fruit goes into row 0 and falls at once, and falling out of row
			// 0 empties it again, so the loop repeats until row 0 keeps a fruit. num counts the
			// fruits spawned in the column, each starting 116 px higher than the last. Example:
			// three empty cells get fruits starting 116, 232 and 348 px above row 0, ending in
			// rows 2, 1 and 0. A column whose top cell is a hole or special piece gets no new
			// fruit here.
			int num = 0;
			int r = 0;
			while (grids[r][c] == 0) {
				num++;
				grids[r][c] = fruitTypes[MathUtils.random(1, fruitMaxNum) - 1];
				final FruitSprite newFruit = gameActivity.getFruitSprite(grids[r][c]);
				newFruit.setPosition(points[r][c].x, points[r][c].y - num * 58
						* 2);
				newFruit.setInUse(true);
				newFruit.setRowColumn(r, c);
				gameScene.getChildByIndex(2).attachChild(newFruit);
				fruitSprites[r][c] = newFruit;

				fruitSprites[r][c].clearEntityModifiers();
				this.fallFruitSprite(fruitSprites[r][c], true);
			}
		}
		
		// Restarts the settling timer for logicCheckFall.
		waitCheckTime = 0;
		gameState = 9;
	}
	
	private void fallFruitSprite(FruitSprite fruit, boolean isNewFruit) {
		// Only free ordinary fruits fall; special pieces and covered fruits stay fixed. A new
		// fruit first travels to row 0, adding (gap + 10) / 58 rows of distance, so a start 116 px
		// above gives about 2.2.
		if (fruit != null && fruit.getType() <= 6
				&& bubbleSprites[fruit.getRow()][fruit.getColumn()] == null) {
			fruitPath.clear();

			fallDistance = 0;
			if (isNewFruit) {
				fruitPath.add(points[0][fruit.getColumn()]);
				finalRow = 0;
				finalColumn = fruit.getColumn();
				fallDistance += (points[0][fruit.getColumn()].y- fruit.getY() + 10) / 58;
			}
			this.findFruitPath(fruit.getRow(), fruit.getColumn());
			this.fallFruitByPath(fruit, isNewFruit);
		}
	}

	private void findFruitPath(int row, int column) {
		// Greedy step: straight down as far as possible, else one cell down-left, else down-right,
		// then again from the cell reached. Every step goes down at least one row, so the
		// recursion is at most ROWS deep, and finalRow and finalColumn end at the last cell.
		if (this.downPath(row, column)) {
			this.findFruitPath(finalRow, finalColumn);
		} else if (this.leftPath(row, column)) {
			this.findFruitPath(finalRow, finalColumn);
		} else if (this.rightPath(row, column)) {
			this.findFruitPath(finalRow, finalColumn);
		}
	}

	private boolean downPath(int rowNow, int columnNow) {
		boolean blank = false;
		int column = columnNow;
		int row = rowNow + 1;
		// Stops at the first non-empty cell or the bottom edge, and a bubble on an empty cell
		// stops the fall inside that cell. Example from row 2, with rows 3 and 4 empty and a
		// bubble on row 4: the walk ends at row 5, backs up one, and the fruit lands in row 4 with
		// a distance of 2.
		while (row < ROWS && grids[row][column] == 0) {
			blank = true;
			row++;

			if (bubbleSprites[row - 1][column] != null) {
				break;
			}
		}
		if (blank) {
			row--;
			fruitPath.add(points[row][column]);
			finalRow = row;
			finalColumn = column;
			fallDistance += finalRow - rowNow;
		}
		return blank;
	}

	// An empty cell that cannot be refilled from straight above
	private boolean isBlankNoTop(int row, int column) {
		boolean result=false;
		if (grids[row][column] == 0) {
			// Looks up the column from the cell itself, and the test order matters: a code above 6
			// must be caught before the > 0 test. A special piece, bubble or hole above means
			// nothing drops straight in, so the result is true. An ordinary fruit above will fall
			// in, and empty cells up to row 0 will be refilled, so both give false.
			for (int temRow = row; temRow >= 0; temRow--) {
				if (grids[temRow][column] > 6) {
					return true;
				}

				if (bubbleSprites[temRow][column] != null) {
					return true;
				}

				if (grids[temRow][column] > 0) {
					return false;
				}

				if (grids[temRow][column] < 0) {
					return true;
				}

				if (grids[temRow][column] == 0) {
					if (temRow == 0) {
						return false;
					} else {
						continue;
					}
				}
			}
			result=true;
		}
		return result;
	}

	private boolean leftPath(int rowNow, int columnNow) {
		boolean blank = false;
		int row = rowNow + 1;
		int column = columnNow - 1;

		// One step diagonally down-left, allowed only into an empty cell that no fruit will reach
		// from above. Fruits therefore slide sideways only to fill cells under obstacles, and the
		// step counts one row of distance.
		if (row < ROWS && column >= 0 && this.isBlankNoTop(row, column)) {
			fruitPath.add(points[row][column]);
			finalRow = row;
			finalColumn = column;
			fallDistance += 1;
			blank = true;
		}
		return blank;
	}

	private boolean rightPath(int rowNow, int columnNow) {
		boolean blank = false;

		int row = rowNow + 1;
		int column = columnNow + 1;

		// Mirror of leftPath toward the lower right.
		if (row < ROWS && column < COLUMNS && this.isBlankNoTop(row, column)) {
			fruitPath.add(points[row][column]);
			finalRow = row;
			finalColumn = column;
			fallDistance += 1;
			blank = true;
		}
		return blank;
	}
	
	private void fallFruitByPath(final FruitSprite fruit, final boolean isNewFruit) {
		// An empty path means the fruit stays put. finalRow and finalColumn may still hold another
		// fruit's values then, so nothing further may run.
		if (fruitPath.size() == 0)
			return;
		final int row = fruit.getRow();
		final int column = fruit.getColumn();

		PathModifier.Path path = new PathModifier.Path(fruitPath.size() + 1);
		path.to(fruit.getX(), fruit.getY());
		while (fruitPath.size() != 0) {
			Point point = fruitPath.remove();
			path.to(point.x, point.y);
		}

		fruit.clearEntityModifiers();
		fruit.setFruitState(FruitSprite.FRUIT_MOVING);
		// The duration is 0.08 s per unit of fallDistance, so 3 rows take 0.24 s. The fruit stays
		// MOVING until its path ends, which keeps logicCheckFall waiting.
		fruit.registerEntityModifier(new PathModifier(fallDistance * 0.08f,
				path, new IEntityModifier.IEntityModifierListener() {
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
						fruit.fallAnimated();
					}

					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						fruit.setFruitState(FruitSprite.FRUIT_NORMAL);
						fruit.fallDownAnimated();
					}
				}));

		// The matrices change now, not when the animation ends, so fruits handled later in the
		// same pass see this cell as filled. The fruit trades places with the final cell's
		// contents, which are normally empty.
		int tempType = grids[finalRow][finalColumn];
		grids[finalRow][finalColumn] = grids[row][column];
		grids[row][column] = tempType;

		final FruitSprite tempFruit = fruitSprites[finalRow][finalColumn];
		fruitSprites[finalRow][finalColumn] = fruitSprites[row][column];

		if (fruitSprites[finalRow][finalColumn] != null)
			fruitSprites[finalRow][finalColumn].setRowColumn(finalRow,
					finalColumn);

		fruitSprites[row][column] = tempFruit;
		if (fruitSprites[row][column] != null)
			fruitSprites[row][column].setRowColumn(row, column);
	}
	
	private boolean isAllNormal() {
		for (int r = 0; r < ROWS; r++) {
			for (int c = 0; c < COLUMNS; c++) {
				if (fruitSprites[r][c] != null
						&& fruitSprites[r][c].getFruitState() == FruitSprite.FRUIT_MOVING) {
					return false;
				}
			}
		}
		return true;
	}

	private void getAllCanRemoveFruit() {
		fruitClears.clear();

		// Scans every cell and gathers every line of three or more into fruitClears.
		for (int row = 0; row < ROWS; row++) {
			for (int column = 0; column < COLUMNS; column++) {
				this.checkHorizontal(row, column);
				this.checkVertical(row, column);
				if (horiList.size() >= 3)
					for (int i = 0; i < horiList.size(); i++) {
						FruitSprite fruit = horiList.get(i);
						fruitClears.put(this.getKey(fruit.getRow(), fruit
								.getColumn()), fruit);
					}
				if (vertList.size() >= 3)
					for (int i = 0; i < vertList.size(); i++) {
						FruitSprite fruit = vertList.get(i);
						fruitClears.put(this.getKey(fruit.getRow(), fruit
								.getColumn()), fruit);
					}

				// A cell on both a horizontal and a vertical line gets a cross. For runs of five
				// or four, only the leftmost or topmost cell gets the mark, because it is at the
				// board edge or has an empty or different cell before it. One run therefore makes
				// one special tile: a row of four in columns 2 to 5 marks column 2 only.
				if (horiList.size() >= 3 && vertList.size() >= 3) {
					fruitSprites[row][column]
							.setFruitBack(FruitSprite.FRUIT_CROSS);
				} else if (horiList.size() >= 5) {
					if (column == 0
							|| (column > 0
									&& (fruitSprites[row][column - 1] == null || (fruitSprites[row][column - 1] != null && fruitSprites[row][column - 1]
									.getType() != fruitSprites[row][column]
									.getType())))) {
						fruitSprites[row][column]
								.setFruitBack(FruitSprite.FRUIT_ALL);
					}
				} else if (vertList.size() >= 5) {
					if (row == 0
							|| (row > 0
									&& (fruitSprites[row - 1][column] == null || (fruitSprites[row - 1][column] != null && fruitSprites[row - 1][column]
											.getType() != fruitSprites[row][column]
											.getType())))) {
						fruitSprites[row][column]
								.setFruitBack(FruitSprite.FRUIT_ALL);
					}
				} else if (horiList.size() >= 4) {
					if (column == 0
							|| (column > 0
									&& (fruitSprites[row][column - 1] == null || (fruitSprites[row][column - 1] != null && fruitSprites[row][column - 1]
											.getType() != fruitSprites[row][column]
											.getType())))) {
						fruitSprites[row][column]
								.setFruitBack(FruitSprite.FRUIT_ADD);
					}
				} else if (vertList.size() >= 4) {
					if (row == 0
							|| (row > 0
									&& (fruitSprites[row - 1][column] == null || (fruitSprites[row - 1][column] != null && fruitSprites[row - 1][column]
											.getType() != fruitSprites[row][column]
											.getType())))) {
						fruitSprites[row][column]
								.setFruitBack(FruitSprite.FRUIT_ADD);
					}
				}
			}
		}
	}

	private boolean winGame() {
		for (int i = 0; i < targetNum; i++) {
			// Every target count must be exactly 0.
			if (targetNeeds[i].getNumber() != 0) {
				return false;
			}
		}
		return true;
	}
	
	private void logicCheckFall(final float secondsElapsed) {
		// Waits until no fruit is moving, then 0.26 s more.
		if (!isAllNormal())
			return;

		waitCheckTime += secondsElapsed;
		if (waitCheckTime < waitCheckInterval)
			return;
		waitCheckTime = 0;

		// Matches left after a fall start another pass without recalculating multiples. This
		// cascades through states 8 and 9 until the board settles.
		this.getAllCanRemoveFruit();
		if (fruitClears.size() != 0) {
			fruitClearBombs(false);
		} else {
			// Targets met. With no moves left, the win screen follows, and in bonus time another
			// bonus step follows. On first completion, the fruits play their show effect row by
			// row, 0.06 s apart, and the target-complete banner runs 2 s before bonus time starts.
			if (winGame()) {
				if (moveString.getNumber() == 0) {
					gameState = 10;
					if (gameActivity.effectState)
						gameActivity.winSound.play();
				} else {
					if (lastGameState == 12) {
						gameState = 12;
					} else {
						gameState = -1;
						for (int r = 0; r < ROWS; r++) {
							for (int c = 0; c < COLUMNS; c++) {
								if (fruitSprites[r][c] != null) {
									fruitSprites[r][c].showAnimated(r * 0.06f);
								}
							}
						}
						if (gameActivity.effectState)
							gameActivity.boostTimeSound.play();
						grayBg.clearEntityModifiers();
						grayBg.setAlpha(0);
						grayBg.setVisible(true);
						grayBg.registerEntityModifier(new AlphaModifier(0.8f, 0,
								0.6f));
						targetCompleteSprite.setVisible(true);
						targetCompleteSprite.clearEntityModifiers();
						final float centerX = (FruitCrush2.CAMERA_WIDTH - targetCompleteSprite
								.getWidthScaled()) / 2;
						targetCompleteSprite
								.registerEntityModifier(new SequenceEntityModifier(
										new IEntityModifier.IEntityModifierListener() {
											public void onModifierStarted(
													IModifier<IEntity> pModifier,
													IEntity pItem) {
											}

											public void onModifierFinished(
													IModifier<IEntity> pModifier,
													IEntity pItem) {
												grayBg.setVisible(false);
												targetCompleteSprite
														.setVisible(false);
												gameState = 12;
											}
										}, new MoveModifier(0.6f,
												-targetCompleteSprite
														.getWidthScaled(),
												centerX, targetCompleteSprite
														.getY(), targetCompleteSprite
														.getY(),
												EaseStrongIn.getInstance()),
										new DelayModifier(0.8f),
										new MoveModifier(0.6f, centerX,
												FruitCrush2.CAMERA_WIDTH, targetCompleteSprite
														.getY(),
												targetCompleteSprite.getY(),
												EaseStrongIn.getInstance())));
					}
				}
			} else {
				// Targets not met. No moves left means a loss. Otherwise the board returns to
				// input, or to the no-move banner and shuffle when no swap exists.
				if (moveString.getNumber() <= 0) {
					gameState = 11;
				} else {
					if (!checkMove()) {
						gameState = -1;
						showNoMoveSprite();
					}else {
						gameState = 3;
					}
				}
			}
		}
	}
	
	// Spends one remaining move on a random fruit after the targets are met
	private void logicBonusTime() {
		// Each bonus step costs one move, and the steps repeat until the count reaches 0 and the
		// win screen opens.
		gameState = -1;
		moveString.setNumber(moveString.getNumber() - 1);

		// Picks one ordinary fruit uniformly among all of them. A marker flies to it in 0.3 s from
		// (14, 20) in the top-left corner.
		final int totalFruit = getFruitNum();
		final FruitSprite fruit = getFruitByIndex(MathUtils.random(1,
				totalFruit));

		final SingleSprite bonusMultiple = gameActivity.getBonusMultiple();
		bonusMultiple.setPosition(14, 20);
		bonusMultiple.setInUse(true);
		gameScene.getChildByIndex(3).attachChild(bonusMultiple);

		PathModifier.Path path = new PathModifier.Path(2);
		path.to(bonusMultiple.getX(), bonusMultiple.getY());
		path
				.to(
						points[fruit.getRow()][fruit.getColumn()].x
								+ (56 - bonusMultiple.getWidthScaled()) / 2,
						points[fruit.getRow()][fruit.getColumn()].y
								+ (56 - bonusMultiple.getHeightScaled()) / 2);

		bonusMultiple.clearEntityModifiers();
		bonusMultiple.registerEntityModifier(new ParallelEntityModifier(
				new IEntityModifier.IEntityModifierListener() {
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
					}

					// lastGameState is set before the clear, so target fruits it removes fly to
					// the coin counter.
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						lastGameState = 12;
						bonusFruit(fruit);
						removeSingleSprite(bonusMultiple);
					}
				}, new ScaleModifier(0.24f, 0.6f, 1.0f),
				new PathModifier(0.3f, path)));
	}
	
	private void bonusFruit(FruitSprite fruit) {
		int type = MathUtils.random(1, 3);

		// MathUtils.random(1, 3) includes both ends, so row, column or both each come up about a
		// third of the time.
		if (type == 1 || type == 3) {
			final SingleSprite crossH = gameActivity.getCrossH();
			crossH.setPosition(offsetX
					+ (COLUMNS * 58 - crossH.getWidthScaled()) / 2,
					points[fruit.getRow()][0].y
							+ (56 - crossH.getHeightScaled()) / 2);
			crossH.setInUse(true);
			gameScene.getChildByIndex(3).attachChild(crossH);
			crossH.clearEntityModifiers();
			crossH.setScale(0.4f, 0.3f);
			crossH.registerEntityModifier(new ScaleModifier(0.3f, 0.4f, 1.6f,
					0.3f, 1.6f, new IEntityModifier.IEntityModifierListener() {
						public void onModifierStarted(
								IModifier<IEntity> pModifier, IEntity pItem) {
						}

						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {
							removeSingleSprite(crossH);
						}
					}));

			// Ordinary fruits in the row join fruitClears; bubbles still absorb the hit in
			// fruitClearBombs.
			for (int c = 0; c < COLUMNS; c++) {
				int r = fruit.getRow();

				if (fruitSprites[r][c] != null
						&& fruitSprites[r][c].getType() <= 6) {
					fruitClears.put(this.getKey(r, c), fruitSprites[r][c]);
				}
			}
		}

		if (type == 2 || type == 3) {
			final SingleSprite crossV = gameActivity.getCrossV();
			crossV.setPosition(
					points[0][fruit.getColumn()].x
							+ (56 - crossV.getWidthScaled()) / 2,
					offsetY
							+ (ROWS * 58 - crossV.getHeightScaled()) / 2);
			crossV.setInUse(true);
			gameScene.getChildByIndex(3).attachChild(crossV);
			crossV.clearEntityModifiers();
			crossV.setScale(0.3f, 0.4f);
			crossV.registerEntityModifier(new ScaleModifier(0.3f, 0.3f,
					1.6f, 0.4f, 1.6f, new IEntityModifier.IEntityModifierListener() {
						public void onModifierStarted(
								IModifier<IEntity> pModifier, IEntity pItem) {
						}

						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {
							removeSingleSprite(crossV);
						}
					}));

			for (int r = 0; r < ROWS; r++) {
				int c = fruit.getColumn();

				if (fruitSprites[r][c] != null
						&& fruitSprites[r][c].getType() <= 6) {
					fruitClears.put(this.getKey(r, c), fruitSprites[r][c]);
				}
			}
		}
		// The pass ends in the fall, and logicCheckFall returns to state 12 while moves remain.
		fruitClearBombs(true);
		if (gameActivity.effectState) {
			gameActivity.crossSound.play();
		}
	}

	private int getFruitNum() {
		// Counts ordinary fruits only; special pieces and empty cells are skipped.
		int num = 0;
		for (int r = 0; r < ROWS; r++) {
			for (int c = 0; c < COLUMNS; c++) {
				if (fruitSprites[r][c] != null
						&& fruitSprites[r][c].getType() <= 6) {
					num++;
				}
			}
		}
		return num;
	}

	private FruitSprite getFruitByIndex(int index) {
		// Counts ordinary fruits from 1 in row-major order. With ordinary fruits only at (0,0),
		// (0,2) and (1,1), index 3 gives (1,1). An index past the count returns the last fruit
		// found, or null if there is none.
		int num = 0;
		FruitSprite fruit = null;
		for (int r = 0; r < ROWS; r++) {
			for (int c = 0; c < COLUMNS; c++) {
				if (fruitSprites[r][c] != null
						&& fruitSprites[r][c].getType() <= 6) {
					num++;
					fruit = fruitSprites[r][c];
					if (num == index) {
						return fruit;
					}
				}
			}
		}
		return fruit;
	}
	
	private void logicShowWin() {
		gameState = -1;
		gameActivity.winSprite.setScale(0.4f);
		gameActivity.winSprite.clearEntityModifiers();
		gameActivity.winSprite.registerEntityModifier(new ScaleModifier( 0.2f, 0.4f, 1));
		gameScene.setChildScene(gameActivity.winScene);
		gameActivity.coinString.setNumber(coinString.getNumber());
		gameActivity.levelWinString.setNumber(gameActivity.currLevel);
		// Stars from progress: at least threeStars[2] gives 3, at least threeStars[1] gives 2, and
		// anything else 1. Example: 90 against 84 and 120 gives 2.
		int starNum = 1;
		if (starProgress >= threeStars[2]){
			starNum = 3;
		}
		else if (starProgress >= threeStars[1]){
			starNum = 2;
		}

		SharedPreferences sharedPre = gameActivity.getSharedPreferences("data", Context.MODE_APPEND);
		SharedPreferences.Editor edit = sharedPre.edit();
		// The next level unlocks only when this one is the highest reached so far. The best star
		// count per level is kept, and coins are saved.
		if (gameActivity.currLevel >= sharedPre.getInt("toplevel", 1))
			edit.putInt("toplevel", gameActivity.currLevel + 1);
		int stars = sharedPre.getInt("starnum" + gameActivity.currLevel, 0);
		if (starNum > stars)
			edit.putInt("starnum" + gameActivity.currLevel, starNum);
		edit.putInt("coin", coinString.getNumber());
		edit.commit();

		// Earned stars appear one by one, 0.2, 0.8 and 1.4 s after start.
		showStar(starNum, 1);
		if (starNum >= 2){
			showStar(starNum, 2);
		}
		if (starNum >= 3){
			showStar(starNum, 3);
		}
		if (MainActivity.musicState && MainActivity.backMusic != null)
		{
			MainActivity.backMusic.pause();
		}
	}
	
	private void showStar(final int starNum, final int index) {
		final Sprite starSprite;
		final MultiSprite starEffect;
		float delayTime;
		
		if(index==1){
			starSprite = gameActivity.star1Sprite;
			starEffect = gameActivity.star1Effect;
			delayTime = 0.2f;
		}
		else if(index==2){
			starSprite=gameActivity.star2Sprite;
			starEffect=gameActivity.star2Effect;
			delayTime = 0.8f;
		}
		else {
			starSprite = gameActivity.star3Sprite;
			starEffect = gameActivity.star3Effect;
			delayTime = 1.4f;
		}
		
		// Each star drops from 20 times its size to normal while fading in over 0.6 s after its
		// delay. When the last earned star lands, the end buttons appear, and each star then plays
		// its sound and sparkle.
		starSprite.clearEntityModifiers();
		starSprite.setVisible(true);
		starSprite.registerEntityModifier(new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
							}

							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
								if (index == starNum) {
									gameActivity.menuButton.setVisible(true);
									gameActivity.resetButton.setVisible(true);
									gameActivity.nextButton.setVisible(true);
									gameActivity.showIMAd();
								}
								if (gameActivity.effectState)
									gameActivity.starOKSounds[index - 1].play();
								starEffect.setVisible(true);
								starEffect.effectAnimated(50L);
							}
						}, new DelayModifier(delayTime),
						new ParallelEntityModifier(new ScaleModifier(0.6f, 20,1), new AlphaModifier(0.6f, 0, 1))));
	}
	
	private void logicShowLose() {
		gameState = -1;
		gameActivity.loseSprite.setScale(0.4f);
		gameActivity.loseSprite.clearEntityModifiers();
		gameActivity.loseSprite.registerEntityModifier(new ScaleModifier(0.2f, 0.4f, 1));
		gameScene.setChildScene(gameActivity.loseScene);

		gameActivity.loseCoinString.setNumber(coinString.getNumber());
		gameActivity.levelLoseString.setNumber(gameActivity.currLevel);

		// Only coins are saved, so coins spent on items in this level stay spent.
		SharedPreferences sharedPre = gameActivity.getSharedPreferences("data", Context.MODE_APPEND);
		SharedPreferences.Editor edit = sharedPre.edit();
		edit.putInt("coin", coinString.getNumber());
		edit.commit();
		if (gameActivity.effectState)
			gameActivity.loseSound.play();
		if (MainActivity.musicState && MainActivity.backMusic != null)
			MainActivity.backMusic.pause();
		gameActivity.showIMAd();
	}

	// Shuffles all free ordinary fruits when no move is left
	private void logicRearrange() {
		gameState = -1;
		fruitArranges.clear();
		gridArranges.clear();
		// Collects every free ordinary fruit together with its grid code at the same index.
		for (int r = 0; r < ROWS; r++) {
			for (int c = 0; c < COLUMNS; c++) {
				if (fruitSprites[r][c] != null
						&& fruitSprites[r][c].getType() <= 6
						&& bubbleSprites[r][c] == null) {
					fruitArranges.add(fruitSprites[r][c]);
					gridArranges.add(grids[r][c]);
				}
			}
		}
		// The second scan visits exactly the cells the first collected, because it tests each cell
		// before writing it and writes only to cells it has passed. Each cell draws a random
		// remaining pair, so the lists run out at the last cell, and sprite and code are removed
		// at the same index. Fruits glide to their new cells over 1 s.
		for (int r = 0; r < ROWS; r++) {
			for (int c = 0; c < COLUMNS; c++) {
				if (fruitSprites[r][c] != null
						&& fruitSprites[r][c].getType() <= 6
						&& bubbleSprites[r][c] == null) {
					int index = MathUtils.random(0, fruitArranges.size() - 1);
					fruitSprites[r][c] = fruitArranges.remove(index);
					grids[r][c] = gridArranges.remove(index);
					fruitSprites[r][c].setRowColumn(r, c);

					fruitSprites[r][c].clearEntityModifiers();
					fruitSprites[r][c]
							.registerEntityModifier(new MoveModifier(1.0f,
									fruitSprites[r][c].getX(),
									points[r][c].x, fruitSprites[r][c].getY(),
									points[r][c].y));
				}
			}
		}
		// After 1 s, state 9 checks the shuffled board. Matches cascade, and if there is still no
		// swap, the no-move banner and another shuffle follow.
		gameScene.registerUpdateHandler(new TimerHandler(1f, new ITimerCallback() {
			public void onTimePassed(TimerHandler pTimerHandler) {
				gameScene.unregisterUpdateHandler(pTimerHandler);
				gameState = 9;
			}
		}));
		if(gameActivity.effectState){
			gameActivity.shuffleSound.play();
		}
	}
	
	public void touchDownRowColumn(int row,int column){
		// Only ordinary fruits react. With an item armed, the item hits the fruit even under a
		// bubble. Otherwise the first tap selects a free fruit, and a second tap on an orthogonal
		// neighbour starts the swap; any other fruit, including the same one, becomes the new
		// selection. Example: (2,3) then (2,4) swaps, while (2,3) then (3,4) reselects.
		if (fruitSprites[row][column] != null
				&& fruitSprites[row][column].getType() <= 6) {
				if (comboSprite != null) {
					comboFruit(fruitSprites[row][column]);
				} else if (bubbleSprites[row][column] == null) {
					if (firstFruit == null) {
						firstFruit = fruitSprites[row][column];
						selectedSprite.setVisible(true);
						selectedSprite.setScale(1);
						selectedSprite.setPosition(firstFruit.getX()
								+ (firstFruit.getWidthScaled() - selectedSprite
										.getWidthScaled()) / 2, firstFruit
								.getY()
								+ (firstFruit.getHeightScaled() - selectedSprite
										.getHeightScaled()) / 2);
						firstFruit.touchAnimated();
					} else {
						secondFruit = fruitSprites[row][column];
						int row1=firstFruit.getRow();
						int column1=firstFruit.getColumn();
						int row2=secondFruit.getRow();
						int column2=secondFruit.getColumn();
						
						selectedSprite.setVisible(false);
						if (row1==row2&&(column1==column2+1||column1==column2-1)) {
							gameState = 5;
						} else if (column1==column2&&(row1==row2+1||row1==row2-1)) {
							gameState = 5;
						}
						else {
							firstFruit.setCurrentTileIndex(firstFruit.getType() - 1);
							firstFruit = fruitSprites[row][column];
							selectedSprite.setVisible(true);
							selectedSprite.setScale(1);
							selectedSprite.setPosition(firstFruit.getX()
									+ (firstFruit.getWidthScaled() - selectedSprite
											.getWidthScaled()) / 2,
									firstFruit.getY()
											+ (firstFruit.getHeightScaled() - selectedSprite
													.getHeightScaled()) / 2);
							secondFruit=null;
							firstFruit.touchAnimated();
						}
					}
				}
		}
	}
	
	// Applies the selected paid item to the touched fruit
	private void comboFruit(FruitSprite fruit) {
		gameState = -1;
		// Item types: 0 the touched fruit, 1 its row, 3 its row and column, 4 every fruit of its
		// type, and any other value the 3 by 3 block around it. Each fills fruitClears and then
		// one clearing pass runs, so using an item costs coins but no move.
		if (comboSprite.getType() == 0) {
			fruitClears.put(this.getKey(fruit.getRow(), fruit.getColumn()), fruit);
		} else if (comboSprite.getType() == 1) {
			for (int c = 0; c < COLUMNS; c++) {
				int r = fruit.getRow();

				if (fruitSprites[r][c] != null&& fruitSprites[r][c].getType() <= 6) {
					fruitClears.put(this.getKey(r, c), fruitSprites[r][c]);
				}
			}

			this.comboH(fruit);
			if (gameActivity.effectState) {
				gameActivity.crossSound.stop();
				gameActivity.crossSound.play();
			}
		} else if (comboSprite.getType() == 4) {
			for (int r = 0; r < ROWS; r++) {
				for (int c = 0; c < COLUMNS; c++) {
					if (fruitSprites[r][c] != null
							&& fruitSprites[r][c].getType() == fruit.getType()) {
						fruitClears.put(this.getKey(r, c), fruitSprites[r][c]);
					}
				}
			}
		} else if (comboSprite.getType() == 3) {
			for (int c = 0; c < COLUMNS; c++) {
				int r = fruit.getRow();

				if (fruitSprites[r][c] != null && fruitSprites[r][c].getType() <= 6) {
					fruitClears.put(this.getKey(r, c), fruitSprites[r][c]);
				}
			}
			for (int r = 0; r < ROWS; r++) {
				int c = fruit.getColumn();
				if (fruitSprites[r][c] != null && fruitSprites[r][c].getType() <= 6) {
					fruitClears.put(this.getKey(r, c), fruitSprites[r][c]);
				}
			}
			this.comboH(fruit);
			this.comboV(fruit);
			if (gameActivity.effectState) {
				gameActivity.crossSound.stop();
				gameActivity.crossSound.play();
			}
		} else {
			int row = fruit.getRow();
			int column = fruit.getColumn();
			this.addBombFruit(row, column + 1);
			this.addBombFruit(row, column);
			this.addBombFruit(row, column - 1);
			this.addBombFruit(row + 1, column + 1);
			this.addBombFruit(row + 1, column);
			this.addBombFruit(row + 1, column - 1);
			this.addBombFruit(row - 1, column + 1);
			this.addBombFruit(row - 1, column);
			this.addBombFruit(row - 1, column - 1);
			this.addBombSprite(row,column);
		}
		this.fruitClearBombs(true);
		// The price is taken after the pass; it was already checked against the coin count when
		// the item was armed.
		coinString.setNumber(coinString.getNumber()- comboSprite.getCoinNeed());

		comboSprite.stopAnimated();
		comboSprite = null;
	}

	private void addBombFruit(int row, int column) {
		// Skips cells off the board, empty cells and special pieces, so edge and corner bombs
		// clear fewer than nine fruits.
		if (row >= 0 && row < ROWS && column >= 0 && column < COLUMNS
				&& fruitSprites[row][column] != null
				&& fruitSprites[row][column].getType() <= 6) {
			fruitClears.put(this.getKey(row, column), fruitSprites[row][column]);
		}
	}

	private void addBombSprite(final int row,final int column) {
		// The explosion animation, 40 ms per frame, is built on the update thread and detached
		// when it ends.
		gameActivity.runOnUpdateThread(new Runnable() {
			public void run() {
				final MultiSprite bombSprite = gameActivity.getBombs();
				bombSprite.setPosition(points[row][column].x
						+ (56 - bombSprite.getWidthScaled()) / 2,
						points[row][column].y
								+ (56 - bombSprite.getHeightScaled()) / 2);
					bombSprite.setInUse(true);
					gameScene.getChildByIndex(3).attachChild(bombSprite);
					bombSprite.animate(40L, false, new MyAnimationListener() {
						public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
							removeMultiSprite(bombSprite);
						}
					});
			}
		});
	}

	private void comboH(final FruitSprite fruit) {
		// Only the beam effect: comboFruit has already chosen the cleared fruits.
		gameActivity.runOnUpdateThread(new Runnable() {
						public void run() {
							final SingleSprite crossH = gameActivity.getCrossH();
							crossH.setPosition(offsetX
									+ (COLUMNS * 58 - crossH.getWidthScaled()) / 2,
									points[fruit.getRow()][0].y
											+ (56 - crossH.getHeightScaled()) / 2);
							crossH.setInUse(true);
							gameScene.getChildByIndex(3).attachChild(crossH);
							crossH.clearEntityModifiers();
							crossH.setScale(0.4f, 0.3f);
							crossH.registerEntityModifier(new ScaleModifier(0.3f, 0.4f,
											1.6f, 0.3f, 1.6f,
											new IEntityModifier.IEntityModifierListener() {
										public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
												}
												public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
													removeSingleSprite(crossH);
												}
											}));
						}
				});
	}

	private void comboV(final FruitSprite fruit) {
		gameActivity.runOnUpdateThread(new Runnable() {
					public void run() {
						final SingleSprite crossV = gameActivity.getCrossV();
						crossV.setPosition(
								points[0][fruit.getColumn()].x+ (56 - crossV.getWidthScaled()) / 2,
								offsetY+ (ROWS * 58 - crossV.getHeightScaled()) / 2);
						crossV.setInUse(true);
						gameScene.getChildByIndex(3).attachChild(crossV);
						crossV.clearEntityModifiers();
						crossV.setScale(0.3f, 0.4f);
						crossV.registerEntityModifier(new ScaleModifier(
										0.3f,
										0.3f,
										1.6f,
										0.4f,
										1.6f,
										new IEntityModifier.IEntityModifierListener() {
											public void onModifierStarted(
													IModifier<IEntity> pModifier,
													IEntity pItem) {
											}

											public void onModifierFinished(
													IModifier<IEntity> pModifier,
													IEntity pItem) {
												removeSingleSprite(crossV);
											}
										}));
					}

				});
	}
	
	private void showCoinNotEnough() {
		// Blocks input while the banner slides in from the right in 0.6 s, holds 0.6 s and leaves
		// to the left. The listener then returns to state 3.
		gameState = -1;
		grayBg.clearEntityModifiers();
		grayBg.setAlpha(0);
		grayBg.setVisible(true);
		grayBg.registerEntityModifier(new AlphaModifier(0.8f, 0,
				0.6f));
		notEnoughSprite.setVisible(true);
		notEnoughSprite.clearEntityModifiers();
		final float centerX = (FruitCrush2.CAMERA_WIDTH - notEnoughSprite
				.getWidthScaled()) / 2;
		notEnoughSprite
				.registerEntityModifier(new SequenceEntityModifier(
						new IEntityModifier.IEntityModifierListener() {
							public void onModifierStarted(
									IModifier<IEntity> pModifier,
									IEntity pItem) {
							}

							public void onModifierFinished(
									IModifier<IEntity> pModifier,
									IEntity pItem) {
								grayBg.setVisible(false);
								notEnoughSprite
										.setVisible(false);
								gameState = 3;
							}
						}, new MoveModifier(0.6f,
								FruitCrush2.CAMERA_WIDTH,
								centerX, notEnoughSprite
										.getY(), notEnoughSprite
										.getY(),
								EaseStrongIn.getInstance()),
						new DelayModifier(0.6f),
						new MoveModifier(0.6f, centerX,
								0-notEnoughSprite
										.getWidthScaled(), notEnoughSprite
										.getY(), notEnoughSprite
										.getY(),
								EaseStrongIn.getInstance())));
	}
	
	public void touchMoveXY(float x,float y) {
		// Acts only while a fruit is selected and the touch went down on it. Once the drag passes
		// 10 px on either axis, the larger axis picks the direction: down at (200, 300) and now at
		// (215, 304) gives dx 15, dy 4, so the right neighbour. That neighbour must be on the
		// board, have a positive code, carry no bubble and be ordinary, and then state 5 swaps
		// them.
		if(firstFruit!=null&&firstFruit.contains(downX, downY)){	
			int dx = (int) Math.abs(x - downX);
	    int dy = (int) Math.abs(y - downY);
	    if(dx>10||dy>10){
				int row = firstFruit.getRow();
				int column = firstFruit.getColumn();
				
				if (dx>dy){
					if (x < downX) {
						if(column>0&& grids[row][column - 1] > 0&&bubbleSprites[row][column-1]==null){
							secondFruit=fruitSprites[row][column-1];
							if(secondFruit.getType()<=6) {
								selectedSprite.setVisible(false);
								gameState = 5;
							}
						}
					} else {
						if(column < COLUMNS - 1&&grids[row][column + 1] > 0&&bubbleSprites[row][column+1]==null){
							secondFruit=fruitSprites[row][column+1];
							if(secondFruit.getType()<=6) {
								selectedSprite.setVisible(false);
								gameState = 5;
							}
						}
					}
				} else {
					if (y < downY) {
						if(row>0&&grids[row - 1][column] > 0&&bubbleSprites[row-1][column]==null){
							secondFruit=fruitSprites[row - 1][column];
							if(secondFruit.getType()<=6) {
								selectedSprite.setVisible(false);
								gameState = 5;
							}
						}
					} else {
						if(row<ROWS-1&&grids[row + 1][column] > 0&&bubbleSprites[row+1][column]==null){
							secondFruit=fruitSprites[row + 1][column];
							if(secondFruit.getType()<=6) {
								selectedSprite.setVisible(false);
								gameState = 5;
							}
						}
					}
				}
			}
		}
	}
	
	public void resumeGame(){
		// Closes the pause scene and restarts the music the pause button paused.
		gameScene.clearChildScene();
		if (MainActivity.musicState && MainActivity.backMusic != null)
		{
			MainActivity.backMusic.play();
		}
		gamePaused=false;
		gameActivity.loadAd();
	}
	
	public void gotoLevel(){		
		// Cleanup must run before initLevel, while ROWS and COLUMNS still describe the level being
		// left. Every board sprite is detached, flagged free and dropped from the matrices.
		for (int i = 0; i < ROWS; i++) {
			for (int j = 0; j < COLUMNS; j++) {
				backBlocks[i][j].setVisible(false);
				if(fruitSprites[i][j]!=null){
					fruitSprites[i][j].detachSelf();
					fruitSprites[i][j].setInUse(false);
					fruitSprites[i][j]=null;
				}
				if(bubbleSprites[i][j]!=null){
					bubbleSprites[i][j].detachSelf();
					bubbleSprites[i][j].setInUse(false);
					bubbleSprites[i][j]=null;
				}
			}
		}
		
		// initLevel loads gameActivity.currLevel, so moving to another level means setting that
		// first. State 1 replays the intro.
		initLevel();
		gameScene.clearChildScene();
		gameState = 1;
		if (MainActivity.musicState && MainActivity.backMusic != null&&!MainActivity.backMusic.isPlaying()) {
			MainActivity.backMusic.play();
		}
	}

}
