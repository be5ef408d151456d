/*
 * Runs one play session of a match-three board game on AndEngine. It loads all textures and
 * sounds, registers level-file handlers, then builds a scene and forwards each frame's update and
 * each board touch to a Game object. Level data is read on demand: loadLevel parses an XML asset
 * into plain fields, and the getters turn those fields into row/column arrays. Win, lose and pause
 * overlays are prebuilt MenuScenes whose buttons play a short press animation, then finish the
 * activity or ask Game to resume or restart on the update thread. Effect and fruit sprites come
 * from pools that only grow and are reused by their in-use flag, and ads go through a main-thread
 * Handler.
 */
package com.melravan.fruitcrush2;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.melravan.fruitcrush2.util.FruitSprite;
import com.melravan.fruitcrush2.util.MultiSprite;
import com.melravan.fruitcrush2.util.SingleSprite;
import com.ralvator.util.MyAnimationListener;
import com.ralvator.util.ShakeCamera;
import com.ralvator.util.TextSprite;

import java.io.IOException;
import java.util.ArrayList;

import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.menu.MenuScene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.ui.activity.LayoutGameActivity;
import org.andengine.util.SAXUtils;
import org.andengine.util.level.IEntityLoader;
import org.andengine.util.level.LevelLoader;
import org.xml.sax.Attributes;

/**
 * Activity for the game screen: it holds the loaded resources and routes touches to Game. Because
 * it is a layout-based activity, ordinary Android views such as the loading image and the banner
 * can sit over the render surface.
 */
public class FruitCrush2 extends LayoutGameActivity implements IOnSceneTouchListener{
	public ShakeCamera mCamera;
	/**
	 * Static defaults that onCreateEngineOptions overwrites with MainActivity's values; every
	 * overlay rectangle and panel position below is computed from them.
	 */
	public static int CAMERA_WIDTH=480;
	public static int CAMERA_HEIGHT=720;
	private BuildableBitmapTextureAtlas mBuildableTexture;
	/**
	 * Space-separated, row-major cell values of the last parsed level; getLevel decodes it.
	 */
	private String dataArray;
	/**
	 * Set from the launching intent in loadLevels and advanced by the next button, which wraps it
	 * back to 1.
	 */
	public int currLevel;
	private LevelLoader levelLoader;
	/**
	 * 8x8 buffers that are rebuilt in place, so every call to getLevel or getBubbleArray returns
	 * the same array object, overwritten by the next call.
	 */
	private int[][] levelArray;
	public Game game;
	/**
	 * Sprite pools, searched linearly for the first entry whose in-use flag is false. Entries are
	 * never removed, so each list grows to the largest number that were in use at once.
	 */
	private ArrayList<FruitSprite> fruits;
	private ArrayList<SingleSprite> crossHs;
	private ArrayList<SingleSprite> crossVs;
	private ArrayList<SingleSprite> bonusMultiples;
	private ArrayList<SingleSprite> bubbles;
	private ArrayList<MultiSprite> glassBreaks;
	private ArrayList<MultiSprite> bombs;
	/**
	 * Row count, column count, target string, move count and fruit types copied from the Label
	 * element of the last parsed level file; if a later load fails they keep the earlier level's
	 * values.
	 */
	private int levelRow;
	private int levelColumn;
	private String targetArray;
	private int moveNum;
	private String fruitTypes;
	/**
	 * Read from preferences in loadSounds; the button handlers below test MainActivity's static
	 * flags instead of these.
	 */
	public boolean musicState;
	public boolean effectState;
	/**
	 * Win overlay parts; the star effects, star sprites, buttons and counters are children of
	 * winSprite, so their positions are relative to that panel.
	 */
	public MenuScene winScene;
	public Sprite winSprite;
	public AnimatedSprite resetButton;
	public AnimatedSprite menuButton;
	public AnimatedSprite nextButton;
	public MultiSprite star1Effect;
	public MultiSprite star2Effect;
	public MultiSprite star3Effect;
	public Sprite star1Sprite;
	public Sprite star2Sprite;
	public Sprite star3Sprite;
	public MenuScene pauseScene;
	public MenuScene loseScene;
	public Sprite loseSprite;
	public TextSprite coinString;
	public TextSprite loseCoinString;
	public TextSprite levelWinString;
	public TextSprite levelLoseString;
	private int[][] bubbleArray;
	private String bubbleString;
	//--------SOUND EFFECT START-----------
	public Sound[] fruitSounds;
	public Sound buttonDisSound;
	public Sound itemSound;
	public Sound[] starOKSounds;
	public Sound crossSound;
	public Sound loseSound;
	public Sound winSound;
	public Sound shuffleSound;
	public Sound bubbleSound;
	public Sound swapBackSound;
	public Sound iceBreakSound;
	public Sound targetOkSound;
	public Sound boostTimeSound;
	public Sound collectSound;
	public Sound swapSound;
	//------------------------SPRITE RESOURCE--------------
	public ITextureRegion bgRegion;
	public ITextureRegion topRegion;
	public ITextureRegion downRegion;
	public ITextureRegion bottomRegion;
	public TiledTextureRegion backRegion;
	public TiledTextureRegion fruitRegion;
	public ITextureRegion selectedRegion;
	public TiledTextureRegion[] fontRegions;
	public ITextureRegion targetOkRegion;
	public TiledTextureRegion multipleRegion;
	public ITextureRegion crossHRegion;
	public ITextureRegion crossVRegion;
	public ITextureRegion bonusMultipleRegion;
	public ITextureRegion tipRegion;
	public ITextureRegion goalRegion;
	public ITextureRegion goalCompleteRegion;
	public TiledTextureRegion coinRegion;
	public ITextureRegion smallStarRegion;
	public ITextureRegion progressRegion;
	public ITextureRegion progressBgRegion;
	public ITextureRegion noMovesRegion;
	public ITextureRegion[] comboRegions;
	public ITextureRegion notEnoughRegion;
	public TiledTextureRegion effectRegion;
	public ITextureRegion bubbleRegion;
	public TiledTextureRegion glassBreakRegion;
	public ITextureRegion pauseBgRegion;
	public TiledTextureRegion resumeRegion;
	public TiledTextureRegion menuRegion;
	public TiledTextureRegion resetRegion;
	public TiledTextureRegion pauseRegion;
	public ITextureRegion winBgRegion;
	public TiledTextureRegion nextRegion;
	public ITextureRegion[] starRegions;
	public ITextureRegion loseBgRegion;
	
	@Override
	public EngineOptions onCreateEngineOptions() {
		// Copied before the camera is made, so the camera and all overlay layout use
		// MainActivity's resolution.
		CAMERA_WIDTH=MainActivity.CAMERA_WIDTH;
		CAMERA_HEIGHT=MainActivity.CAMERA_HEIGHT;
		mCamera=new ShakeCamera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		// FillResolutionPolicy stretches the camera over the whole surface without keeping the
		// aspect ratio.
		EngineOptions engineOptions = new EngineOptions(true, ScreenOrientation.PORTRAIT_FIXED,
				new FillResolutionPolicy(), mCamera);
        // Without these flags the engine provides no sound or music manager, and the SoundFactory
        // calls in loadSounds could not create sounds.
        engineOptions.getAudioOptions().setNeedsSound(true).setNeedsMusic(true);
		return engineOptions;
	}

	@Override
	public void onCreateResources(OnCreateResourcesCallback pOnCreateResourcesCallback)
			throws Exception {
		// The buffers and pools are created before any loader or Game code can reach them.
		levelArray=new int[8][8];
		bubbleArray=new int[8][8];
		fruits=new ArrayList<FruitSprite>();
		crossHs=new ArrayList<SingleSprite>();
		crossVs=new ArrayList<SingleSprite>();
		bonusMultiples=new ArrayList<SingleSprite>();
		bubbles=new ArrayList<SingleSprite>();
		glassBreaks=new ArrayList<MultiSprite>();
		bombs=new ArrayList<MultiSprite>();
		// Textures, sounds and level-file handlers are set up here; no level file is parsed yet.
		// The callback lets the engine move on to onCreateScene.
		loadTextures();
		loadSounds();
		loadLevels();
		pOnCreateResourcesCallback.onCreateResourcesFinished();
	}

	private void loadSounds() {
		// Preferences file "data"; a missing key defaults to true, so music and effects start on
		// when nothing is saved yet.
		SharedPreferences sharedPre=this.getSharedPreferences("data", MODE_APPEND);
		effectState=sharedPre.getBoolean("effect", true);
		musicState=sharedPre.getBoolean("music", true);
		try {
			// The base path is static on SoundFactory, so it applies to every later
			// createSoundFromAsset call.
			SoundFactory.setAssetBasePath("audio/");
			fruitSounds=new Sound[6];
			for(int i=0;i<fruitSounds.length;i++)
			{
				// For example, i=2 loads audio/fruit2.ogg.
				fruitSounds[i]=SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "fruit"+i+".ogg");
			}
			buttonDisSound=SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "buttoninvalid.ogg");
			itemSound=SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "item.ogg");
			starOKSounds=new Sound[3];
			for(int i=0;i<starOKSounds.length;i++)
			{
				starOKSounds[i]=SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "star"+i+".ogg");
			}
			crossSound=SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "cross.ogg");
			loseSound=SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "lose.ogg");
			winSound=SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "win.ogg");
			shuffleSound=SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "shuffle.ogg");
			bubbleSound=SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "bubbleblast.ogg");
			swapBackSound=SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "swapback.ogg");
			iceBreakSound=SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "icebreak.ogg");
			targetOkSound=SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "targetok.ogg");
			boostTimeSound=SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "boosttime.ogg");
			collectSound=SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "collect.ogg");
			swapSound=SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "swap.ogg");
			
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void loadTextures() {
		// One 2048x2048 bilinear atlas holds every image; the regions created below are only
		// placed inside it when build runs.
		mBuildableTexture=new BuildableBitmapTextureAtlas(this.getEngine().getTextureManager(), 2048, 2048,TextureOptions.BILINEAR);
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		bgRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "bg.tex");
		topRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "top.tex");
		downRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "down.tex");
		bottomRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "bottom.tex");
		// createTiledFromAsset cuts the image into columns x rows tiles; fruit.tex at 6x3 gives 18
		// tiles, indexed 0 to 17.
		backRegion=BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "back.tex", 5, 1);
		fruitRegion=BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "fruit.tex", 6, 3);
		selectedRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "selected.tex");
		fontRegions=new TiledTextureRegion[5];
		for(int i=0;i<fontRegions.length;i++)
		{
			// font0.tex to font4.tex, each cut into 10 tiles in one row.
			fontRegions[i]=BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "font"+i+".tex", 10, 1);
		}
		targetOkRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "targetok.tex");
		multipleRegion=BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "multiple.tex", 10, 2);
		crossHRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "crossh.tex");
		crossVRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "crossv.tex");
		bonusMultipleRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "bonusmultiple.tex");
		tipRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "tip.tex");
		goalRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "goal.tex");
		goalCompleteRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "goalcomplete.tex");
		coinRegion=BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "coin.tex", 8, 6);
		smallStarRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "smallstar.tex");
		progressRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "progress.tex");
		progressBgRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "progressbg.tex");
		noMovesRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "nomove.tex");
		comboRegions=new ITextureRegion[5];
		for(int i=0;i<comboRegions.length;i++)
		{
			comboRegions[i]=BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "combo"+i+".tex");
		}
		notEnoughRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "notenough.tex");
		effectRegion=BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "effect.tex", 5, 4);
		bubbleRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "bubble.tex");
		glassBreakRegion=BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "glassbreak.tex", 4, 5);
		pauseBgRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "pausebg.tex");
		resumeRegion=BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "resume.tex", 1,2);
		menuRegion=BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "menu.tex", 2,1);
		resetRegion=BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "reset.tex", 2, 1);
		pauseRegion=BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "pause.tex", 2, 1);
		winBgRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "winbg.tex");
		nextRegion=BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "next.tex", 2, 1);
		starRegions=new ITextureRegion[3];
		for(int i=0;i<starRegions.length;i++)
		{
			starRegions[i]=BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "star"+i+".tex");
		}
		loseBgRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "losebg.tex");			
		
		try {
			// Packing must come before load(), because regions get their atlas coordinates only
			// when build places them. If packing throws, for instance because the images do not
			// fit, the exception is printed and load still runs.
			mBuildableTexture.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 1, 1));
		} catch (ITextureAtlasBuilder.TextureAtlasBuilderException e) {
			e.printStackTrace();
		}
		mBuildableTexture.load();
	}

	private void loadLevels() {
		// Level to start with, taken from the launching intent; 1 when the extra is absent.
		currLevel=this.getIntent().getIntExtra("level", 1);
		levelLoader=new LevelLoader();
		levelLoader.setAssetBasePath("level/");
		// The root "level" element gets a handler that creates no entity.
		levelLoader.registerEntityLoader("level", new IEntityLoader(){
			@Override
			public IEntity onLoadEntity(String pEntityName,
					Attributes pAttributes) {
				return null;
			}			
		});
		// Returning null means no entity is attached anywhere; parsing only fills the fields. A
		// missing attribute yields "" for strings or 0 for numbers.
		levelLoader.registerEntityLoader("Label",new IEntityLoader(){
			@Override
			public IEntity onLoadEntity(String pEntityName,Attributes pAttributes) {
				dataArray = SAXUtils.getAttribute(pAttributes, "data","");
				targetArray=SAXUtils.getAttribute(pAttributes, "target", "");
				fruitTypes=SAXUtils.getAttribute(pAttributes, "fruit", "");
				levelRow=SAXUtils.getIntAttribute(pAttributes, "r", 0);
				levelColumn=SAXUtils.getIntAttribute(pAttributes, "c", 0);
				moveNum=SAXUtils.getIntAttribute(pAttributes, "m", 0);
				// Comma-separated "row column" pairs, 1-based, later decoded by getBubbleArray.
				bubbleString=SAXUtils.getAttribute(pAttributes, "bubble", "");
				return null;
			}
		});
	}
	/**
	 * Parses level/levels<n>.odx synchronously; level 12 reads level/levels12.odx. The getters
	 * return whatever this last parsed, so it must run before them. An IOException is printed and
	 * leaves the previous values in place.
	 */
	public void loadLevel(int level){
		try {
			levelLoader.loadLevelFromAsset(this.getAssets(), "levels"+level+".odx");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public int getLevelRow() {
		return levelRow;
	}
	public int getLevelColumn() {
		return levelColumn;
	}
	public int getMoveNum(){
		return moveNum;
	}
	public String getTargetArray(){
		return targetArray;
	}
	/**
	 * Clears the 8x8 grid, then marks each listed cell with 1, converting from 1-based to 0-based.
	 * Example: "2 3,5 1" sets [1][2] and [4][0]. An empty string leaves all cells 0. A row or
	 * column above 8 throws ArrayIndexOutOfBoundsException, and non-numeric text throws
	 * NumberFormatException. Before any level is loaded bubbleString is null and the equals call
	 * throws.
	 */
	public int[][] getBubbleArray(){
		for(int i=0;i<bubbleArray.length;i++)
		{
			for(int j=0;j<bubbleArray[i].length;j++)
			{
				bubbleArray[i][j]=0;
			}
		}
		if(!bubbleString.equals(""))
		{
			String[] arrayRCS=bubbleString.split(",");
			for(int i=0;i<arrayRCS.length;i++)
			{
				String[] rcS=arrayRCS[i].split(" ");
				int row=Integer.parseInt(rcS[0])-1;
				int column=Integer.parseInt(rcS[1])-1;
				bubbleArray[row][column]=1;
			}
		}
		return bubbleArray;
	}
	/**
	 * Decodes the most recently loaded level's cell string, row by row, using Game's ROWS and
	 * COLUMNS. There must be at least ROWS*COLUMNS tokens, and neither dimension may exceed the
	 * 8x8 buffer.
	 */
	public int[][] getLevel(int level){
		String[] arrayRCS=dataArray.split(" ");
		for(int i=0;i<game.ROWS;i++)
		{
			for(int j=0;j<game.COLUMNS;j++)
			{
				// Row-major index: with COLUMNS=8, cell (1,2) reads token 1*8+2=10.
				levelArray[i][j]=Integer.parseInt(arrayRCS[i*game.COLUMNS+j]);
				// A stored 0 becomes -1, and any other value drops by one, so 1 becomes 0 and 3
				// becomes 2.
				levelArray[i][j]=levelArray[i][j]==0?-1:levelArray[i][j]-1;
			}
		}
		return levelArray;
	}
	public String getFruitTypes(){
		return fruitTypes;
	}
	@Override
	public void onCreateScene(OnCreateSceneCallback pOnCreateSceneCallback)
			throws Exception {
		// The overlays are built first, then Game is constructed with this scene and initialised.
		Scene mScene = new Scene();
		initWinScene();
		initLoseScene();
		initPauseScene();
		game=new Game(mScene, this);
		game.init();
		mScene.registerUpdateHandler(new IUpdateHandler(){
			@Override
			public void onUpdate(float pSecondsElapsed) {
				// Each frame's elapsed seconds go to Game; this handler is what drives the game
				// logic frame by frame.
				game.update(pSecondsElapsed);
			}
			@Override
			public void reset() {				
			}
		});
		mScene.setOnSceneTouchListener(this);
		// With binding on, once a touch area receives ACTION_DOWN, the later move and up events of
		// that gesture go to the same area even if the finger leaves it.
		mScene.setTouchAreaBindingOnActionDownEnabled(true);		
		pOnCreateSceneCallback.onCreateSceneFinished(mScene);		
	}
	private void initWinScene(){
		winScene=new MenuScene(mCamera);
		// The menu background is off, so the 60%-alpha black rectangle dims the game scene, which
		// stays visible behind the overlay.
		winScene.setBackgroundEnabled(false);
		Rectangle win_Rect=new Rectangle(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT, this.getVertexBufferObjectManager());
		win_Rect.setPosition(0, 0);
		winScene.attachChild(win_Rect);
		win_Rect.setColor(0, 0, 0);
		win_Rect.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		win_Rect.setAlpha(0.6f);
		winSprite=new Sprite(0, 0, winBgRegion, this.getVertexBufferObjectManager());
		// Centred horizontally and shifted 6 px right, then centred vertically in a 464 px band
		// that starts at y=130, or at 157 when the height is 854. Example: width 480 and panel
		// width 300 give x = 6+90 = 96.
		winSprite.setPosition(6+(CAMERA_WIDTH-winSprite.getWidthScaled())/2, (CAMERA_HEIGHT==854?130+27:130)+(464-winSprite.getHeightScaled())/2);
		winScene.attachChild(winSprite);
		// getBombs hands out the first free effect. Marking it in use at once makes the next call
		// return a different one, so each star gets its own effect; these three are never released
		// here.
		star1Effect=getBombs();
		star1Effect.setInUse(true);
		winSprite.attachChild(star1Effect);
		star1Effect.setPosition(-24, 58);
		star1Effect.setScale(2.0f);
		// deepCopy gives each star sprite its own region instance.
		star1Sprite=new Sprite(0, 0, starRegions[0].deepCopy(),this.getVertexBufferObjectManager());
		winSprite.attachChild(star1Sprite);
		star1Sprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		// Each star sits 70 px right of and 60 px below its effect's origin; star1 lands at (46,
		// 118).
		star1Sprite.setPosition(star1Effect.getX()+70, star1Effect.getY()+60);
		
		star2Effect=getBombs();
		star2Effect.setInUse(true);
		winSprite.attachChild(star2Effect);
		star2Effect.setPosition(62, 40);
		star2Effect.setScale(2.0f);
		star2Sprite=new Sprite(0, 0, starRegions[1].deepCopy(), this.getVertexBufferObjectManager());
		winSprite.attachChild(star2Sprite);
		star2Sprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		star2Sprite.setPosition(star2Effect.getX()+70, star2Effect.getY()+60);
		
		star3Effect=getBombs();
		star3Effect.setInUse(true);
		winSprite.attachChild(star3Effect);
		star3Effect.setPosition(156, 58);
		star3Effect.setScale(2.0f);
		star3Sprite=new Sprite(0, 0, starRegions[2].deepCopy(), this.getVertexBufferObjectManager());
		winSprite.attachChild(star3Sprite);
		star3Sprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		star3Sprite.setPosition(star3Effect.getX()+70, star3Effect.getY()+60);
		
		resetButton=initResetButton();
		resetButton.setPosition(30, 300);
		winSprite.attachChild(resetButton);
		// A button on a MenuScene receives taps only after it is registered as a touch area;
		// attaching it as a child only draws it.
		winScene.registerTouchArea(resetButton);
		menuButton=initBackMenuButton(menuRegion);
		menuButton.setPosition(130, 300);
		winSprite.attachChild(menuButton);
		winScene.registerTouchArea(menuButton);
		nextButton=initNextButton();
		nextButton.setPosition(230, 300);
		winSprite.attachChild(nextButton);
		winScene.registerTouchArea(nextButton);
		
		coinString=new TextSprite(6, 64+50, 28, true, fontRegions[2], winScene, this);
		// The counters are attached to the panel, so the setPosition values that follow are
		// panel-relative.
		coinString.attach(winSprite);
		coinString.setPosition(64+70, 228);
		levelWinString=new TextSprite(3, 24+18, 19, true, fontRegions[0], winScene, this);
		levelWinString.attach(winSprite);
		levelWinString.setPosition(150+24, 68);
	}
	private void initLoseScene(){
		// The lose overlay uses the same dimming and panel placement as the win overlay, with only
		// a menu button, a reset button and two counters, all kept in locals or the lose fields.
		loseScene=new MenuScene(mCamera);
		loseScene.setBackgroundEnabled(false);
		Rectangle lose_Rect=new Rectangle(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT, this.getVertexBufferObjectManager());
		lose_Rect.setPosition(0, 0);
		loseScene.attachChild(lose_Rect);
		lose_Rect.setColor(0, 0, 0);
		lose_Rect.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		lose_Rect.setAlpha(0.6f);
		loseSprite=new Sprite(0, 0, loseBgRegion, this.getVertexBufferObjectManager());
		loseSprite.setPosition(6+(CAMERA_WIDTH-loseSprite.getWidthScaled())/2, (CAMERA_HEIGHT==854?130+27:130)+(464-loseSprite.getHeightScaled())/2);
		loseScene.attachChild(loseSprite);
		
		AnimatedSprite lMenuButton=initBackMenuButton(menuRegion);
		lMenuButton.setPosition(60, 300);
		loseSprite.attachChild(lMenuButton);
		loseScene.registerTouchArea(lMenuButton);
		AnimatedSprite lResetButton=initResetButton();
		lResetButton.setPosition(200, 300);
		loseSprite.attachChild(lResetButton);
		loseScene.registerTouchArea(lResetButton);
		
		loseCoinString=new TextSprite(6, 64+50, 28, true, fontRegions[2], loseScene, this);
		loseCoinString.attach(loseSprite);
		loseCoinString.setPosition(64+70, 228);
		levelLoseString=new TextSprite(3, 24+18, 19, true, fontRegions[0], loseScene, this);
		levelLoseString.attach(loseSprite);
		levelLoseString.setPosition(150+24, 68);
	}
	private void initPauseScene(){
		pauseScene=new MenuScene(mCamera);
		pauseScene.setBackgroundEnabled(false);
		Rectangle pause_Rect=new Rectangle(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT, this.getVertexBufferObjectManager());
		pause_Rect.setPosition(0, 0);
		pauseScene.attachChild(pause_Rect);
		pause_Rect.setColor(0, 0, 0);
		pause_Rect.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		pause_Rect.setAlpha(0.6f);
		Sprite pauseBg=new Sprite(0, 0, pauseBgRegion, this.getVertexBufferObjectManager());
		// Same vertical placement as the other overlays, but without the 6 px horizontal shift.
		pauseBg.setPosition((CAMERA_WIDTH-pauseBg.getWidthScaled())/2, (CAMERA_HEIGHT==854?130+27:130)+(464-pauseBg.getHeightScaled())/2);
		pauseScene.attachChild(pauseBg);
		
		AnimatedSprite resumeButton=initResumeButton();
		// These locals hide the fields of the same names, so menuButton and resetButton still
		// refer to the win-screen buttons.
		AnimatedSprite menuButton=initBackMenuButton(menuRegion);
		AnimatedSprite resetButton=initResetButton();
		pauseBg.attachChild(resumeButton);
		pauseBg.attachChild(menuButton);
		pauseBg.attachChild(resetButton);
		
		// Centred using the panel's width before the 1.1 scale below is applied.
		resumeButton.setPosition((pauseBg.getWidthScaled()-resumeButton.getWidthScaled())/2, 174);
		menuButton.setPosition(70, 88);
		resetButton.setPosition(220, 88);
		
		pauseScene.registerTouchArea(resumeButton);
		pauseScene.registerTouchArea(menuButton);
		pauseScene.registerTouchArea(resetButton);
		// Scaling after layout also scales the children, so the button offsets grow by the same
		// factor.
		pauseBg.setScale(1.1f);
	}
	/**
	 * Reacts on ACTION_DOWN without a visibility check, unlike the other buttons, and consumes
	 * every event. Frames 0,1,0 run for 50, 100 and 50 ms once, so the resume happens about 200 ms
	 * after the press.
	 */
	private AnimatedSprite initResumeButton(){
		AnimatedSprite resumeButton=new AnimatedSprite(0, 0, resumeRegion.deepCopy(), this.getVertexBufferObjectManager()){
			@Override
			public boolean onAreaTouched(
					TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				if(pSceneTouchEvent.getAction()==MotionEvent.ACTION_DOWN)
				{
					if(MainActivity.effectState==true)
					{
						MainActivity.buttonSound.play();
					}
					this.animate(new long[]{50,100,50}, new int[]{0,1,0}, 0, new MyAnimationListener(){

						@Override
						public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
							resumeGame();
						}
					});
				}
				return true;
			}			
		};
		return resumeButton;
	}
	private void resumeGame(){
		// Posted to the engine's update thread, the same thread that runs game.update, so Game's
		// state changes happen between frames.
		FruitCrush2.this.runOnUpdateThread(new Runnable(){
			@Override
			public void run() {
				game.resumeGame();
			}			
		});
	}
	private AnimatedSprite initBackMenuButton(TiledTextureRegion tiledRegion)
	{
		AnimatedSprite backMenuButton=new AnimatedSprite(0, 0, tiledRegion.deepCopy(), this.getVertexBufferObjectManager()){
			@Override
			public boolean onAreaTouched(
					TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				// Taps on a hidden button are ignored; the event is still consumed.
				if(pSceneTouchEvent.getAction()==MotionEvent.ACTION_DOWN && isVisible())
				{
					if(MainActivity.effectState==true)
					{
						MainActivity.buttonSound.play();
					}
					this.animate(new long[]{50,100,50}, new int[]{0,1,0}, 0, new MyAnimationListener(){
						@Override
						public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {							
							// Restarts the menu music, if music is enabled and the track exists
							// but is not playing, before this screen closes.
							if(MainActivity.musicState==true && MainActivity.backMusic!=null && MainActivity.backMusic.isPlaying()==false)
							{
								MainActivity.backMusic.play();
							}
							// Ends this activity, returning to the screen that started it.
							FruitCrush2.this.finish();
						}
					});
				}
				return true;
			}			
		};
		return backMenuButton;
	}
	private AnimatedSprite initResetButton(){
		AnimatedSprite resetButton=new AnimatedSprite(0, 0, resetRegion.deepCopy(), this.getVertexBufferObjectManager()){
			@Override
			public boolean onAreaTouched(
					TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				if(pSceneTouchEvent.getAction()==MotionEvent.ACTION_DOWN && isVisible())
				{
					if(MainActivity.effectState==true)
					{
						MainActivity.buttonSound.play();
					}
					this.animate(new long[]{50,100,50}, new int[]{0,1,0}, 0, new MyAnimationListener(){
						@Override
						public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {							
							FruitCrush2.this.runOnUpdateThread(new Runnable(){
								@Override
								public void run() {
									// Restarts the current level, since currLevel is unchanged on
									// this path.
									game.gotoLevel();
								}
							});
						}
					});
				}
				return true;
			}			
		};
		return resetButton;
	}
	private AnimatedSprite initNextButton(){
		AnimatedSprite nextButton=new AnimatedSprite(0, 0, nextRegion.deepCopy(), this.getVertexBufferObjectManager()){
			@Override
			public boolean onAreaTouched(
					TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				if(pSceneTouchEvent.getAction()==MotionEvent.ACTION_DOWN && isVisible())
				{
					if(MainActivity.effectState==true)
					{
						MainActivity.buttonSound.play();
					}
					this.animate(new long[]{50,100,50}, new int[]{0,1,0}, 0, new MyAnimationListener(){
						@Override
						public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
							FruitCrush2.this.runOnUpdateThread(new Runnable(){
								@Override
								public void run() {
									// Moves to the next level; from 235 it becomes 236, fails the
									// check and wraps to 1.
									currLevel++;
									if(currLevel>235)
										currLevel=1;
									game.gotoLevel();
								}
							});
						}
					});
				}	
				return true;
			}			
		};
		return nextButton;
	}
	@Override
	public boolean onSceneTouchEvent(Scene pScene, final TouchEvent pSceneTouchEvent) {
		// Board touches count only when gameState is 3 and no overlay child scene is shown. Every
		// event is consumed either way.
		if(game.gameState==3 && game.gameScene.hasChildScene()==false)
		{
			if(pSceneTouchEvent.getAction()==MotionEvent.ACTION_DOWN)
			{	
				final int touchX=(int) pSceneTouchEvent.getX();
				final int touchY=(int) pSceneTouchEvent.getY();
				// Saved before the bounds check, so a drag is measured from the real press point
				// even when the press started outside the board.
				game.downX=touchX;
				game.downY=touchY;
				// Points left of or above the board are rejected here, because integer division
				// truncates toward zero: -30/58 gives 0 and would otherwise map to row or column
				// 0.
				if(touchX<game.offsetX ||touchY<game.offsetY)
					return true;
				// board cells are 58 pixels wide and high
				int row=(touchY-game.offsetY)/58;
				// Example: offsetX 10 and touchX 140 give 130/58 = 2, so column 2. Points past the
				// right or bottom edge fail the range check below.
				int column=(touchX-game.offsetX)/58;
				if(row>=0 && row<game.ROWS && column>=0 && column<game.COLUMNS)
					game.touchDownRowColumn(row, column);
			}
			else if(pSceneTouchEvent.getAction()==MotionEvent.ACTION_MOVE)
			{
				// Moves pass raw float scene coordinates; Game compares them with the saved downX
				// and downY.
				game.touchMoveXY(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
			}else if(pSceneTouchEvent.getAction()==MotionEvent.ACTION_UP)
			{

			}
		}
		return true;
	}
	@Override
	public void onPopulateScene(Scene pScene, OnPopulateSceneCallback pOnPopulateSceneCallback)
			throws Exception {	
		pOnPopulateSceneCallback.onPopulateSceneFinished();
	}
	@Override
	protected int getLayoutID() {
		// The layout must contain the view with the surface id returned below and the loadingImage
		// view used by hideLoadingImage.
		return R.layout.game;
	}
	@Override
	protected int getRenderSurfaceViewID() {
		return R.id.andengine_surface;
	}
	public void hideLoadingImage(){
		// View changes must happen on the UI thread.
		this.runOnUiThread(new Runnable(){
			public void run() {
				// GONE removes the image and the space it took, uncovering the render surface.
				FruitCrush2.this.findViewById(R.id.loadingImage).setVisibility(View.GONE);
			}
		});
	}
	@Override
    public void onResumeGame() {
        super.onResumeGame();
        // Resumes the shared background track when the game resumes, if music is enabled and the
        // track exists but is not playing.
        if(MainActivity.musicState==true && MainActivity.backMusic!=null && MainActivity.backMusic.isPlaying()==false)
        {
        	MainActivity.backMusic.play();
        }
    }
	@Override
    public void onPauseGame() {
        super.onPauseGame();
        // Pauses the shared track while the engine is paused.
        if(MainActivity.musicState==true && MainActivity.backMusic!=null && MainActivity.backMusic.isPlaying())
        {
        	MainActivity.backMusic.pause();
        }
    }
	/**
	 * Returns the first free fruit, reset to a fresh state, or makes a new 56x56 one and adds it
	 * to the pool. Neither path marks the sprite in use, so the caller must; otherwise repeated
	 * calls return the same object.
	 */
	public FruitSprite getFruitSprite(int type) {
		for(int i=0;i<fruits.size();i++)
		{
			FruitSprite fruitSprite=fruits.get(i);
			if(fruitSprite.isInUse()==false)
			{
				// Clearing modifiers and restoring alpha and scale stops a fade or scale tween
				// left over from the sprite's previous use.
				fruitSprite.clearEntityModifiers();
				fruitSprite.setAlpha(1);
				fruitSprite.setScale(1);
				fruitSprite.setFruitState(FruitSprite.FRUIT_NORMAL);
				fruitSprite.setType(type);
				fruitSprite.setMultiple(0);
				fruitSprite.setFruitBack(-1);
				return fruitSprite;
			}
		}
		// A deep copy of the fruit region lets each sprite show its own tile; multipleRegion is
		// passed as is.
		FruitSprite fruitSprite=new FruitSprite(0,0,56,56,fruitRegion.deepCopy(),multipleRegion,this.getVertexBufferObjectManager());
		fruitSprite.setType(type);
		fruitSprite.setInUse(false);
		fruits.add(fruitSprite);
		fruitSprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		fruitSprite.setFruitState(FruitSprite.FRUIT_NORMAL);
		fruitSprite.setMultiple(0);
		fruitSprite.setFruitBack(-1);
		return fruitSprite;
	}
	/**
	 * Same pooling pattern; a reused sprite only has its scale reset to 1, and the caller must
	 * mark it in use.
	 */
	public SingleSprite getCrossV() {
		for(int i=0;i<crossVs.size();i++)
		{
			SingleSprite crossV=crossVs.get(i);
			if(crossV.isInUse()==false)
			{
				crossV.setScale(1);
				return crossV;
			}
		}
		SingleSprite crossV=new SingleSprite(0, 0, crossVRegion.deepCopy(), this.getVertexBufferObjectManager());
		crossV.setInUse(false);
		crossVs.add(crossV);
		return crossV;
	}
	public SingleSprite getCrossH() {
		for(int i=0;i<crossHs.size();i++)
		{
			SingleSprite crossH=crossHs.get(i);
			if(crossH.isInUse()==false)
			{
				crossH.setScale(1);
				return crossH;
			}
		}
		SingleSprite crossH=new SingleSprite(0, 0, crossHRegion.deepCopy(), this.getVertexBufferObjectManager());
		crossH.setInUse(false);
		crossHs.add(crossH);
		return crossH;
	}
	/**
	 * A reused sprite is returned unchanged; only a newly made one is set to scale 0.6.
	 */
	public SingleSprite getBonusMultiple() {
		for(int i=0;i<bonusMultiples.size();i++)
		{
			SingleSprite bonusMultiple=bonusMultiples.get(i);
			if(bonusMultiple.isInUse()==false)
			{
				return bonusMultiple;
			}
		}
		SingleSprite bonusMultiple=new SingleSprite(0, 0, bonusMultipleRegion.deepCopy(), this.getVertexBufferObjectManager());
		bonusMultiple.setInUse(false);
		bonusMultiples.add(bonusMultiple);
		bonusMultiple.setScale(0.6f);
		return bonusMultiple;
	}
	public SingleSprite getBubbleSprite() {
		for(int i=0;i<bubbles.size();i++)
		{
			SingleSprite bubble=bubbles.get(i);
			if(bubble.isInUse()==false)
			{
				bubble.setScale(1);
				return bubble;
			}
		}
		SingleSprite bubble=new SingleSprite(0, 0, bubbleRegion.deepCopy(), this.getVertexBufferObjectManager());
		bubble.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		bubble.setInUse(false);
		bubbles.add(bubble);
		return bubble;
	}
	/**
	 * Glass-break and effect sprites are returned as they were left, with no reset of state.
	 */
	public MultiSprite getGlassBreak() {
		for(int i=0;i<glassBreaks.size();i++)
		{
			MultiSprite glassBreak=glassBreaks.get(i);
			if(glassBreak.isInUse()==false)
			{
				return glassBreak;
			}
		}
		MultiSprite glassBreak=new MultiSprite(0, 0, glassBreakRegion.deepCopy(), this.getVertexBufferObjectManager());
		glassBreak.setInUse(false);
		glassBreaks.add(glassBreak);
		return glassBreak;
	}
	public MultiSprite getBombs() {
		for(int i=0;i<bombs.size();i++)
		{
			MultiSprite bomb=bombs.get(i);
			if(bomb.isInUse()==false)
			{
				return bomb;
			}
		}
		MultiSprite bomb=new MultiSprite(0, 0, effectRegion.deepCopy(), this.getVertexBufferObjectManager());
		bomb.setInUse(false);
		bombs.add(bomb);
		return bomb;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the pause overlay only when no overlay is shown: it sets gamePaused, pauses
		// the music, attaches pauseScene and asks for an interstitial. Back while an overlay is up
		// is consumed and does nothing; other keys go to the superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN)
		{			
			if(game.gameScene.hasChildScene()==false)
			{
				game.gamePaused=true;
				if(MainActivity.musicState==true && MainActivity.backMusic!=null)
				{
					MainActivity.backMusic.pause();
				}
				game.gameScene.setChildScene(pauseScene);
				showIMAd();
			}
		}else{
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}	
	private AdView adView;
	private InterstitialAd interstitial;
	private AdRequest interAdRequest;
	@Override
	public void onPause() {
		// adView is null when no banner was created, so each lifecycle call checks it first.
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}
	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A banner is added only when the camera height is not 720; addContentView lays it
		// bottom-centre over the game layout.
		if(CAMERA_HEIGHT!=720)
		{
			adView=new AdView(this);
			adView.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
			adView.setAdSize(AdSize.BANNER);
			FrameLayout.LayoutParams npLayoutParams=new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			npLayoutParams.bottomMargin=0;
			npLayoutParams.gravity=Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
			addContentView(adView, npLayoutParams);
			AdRequest adRequest=new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
		// The interstitial is configured but not requested here; loadAd must run before showIMAd
		// can display anything.
		interstitial=new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/2222222222");
		interAdRequest=new AdRequest.Builder().build();
	}
	/**
	 * The Handler is created while the activity is being built, so it is bound to the main
	 * thread's looper and the ad calls run there whichever thread posts. A message of 0 shows an
	 * interstitial if one has loaded; any other value starts loading one.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==0)
			{
				if(interstitial.isLoaded())
				{
					interstitial.show();
				}
			}else
				interstitial.loadAd(interAdRequest);
		}
	};
	/**
	 * Callable from the engine's update thread, because it only posts a message to the handler.
	 */
	public void showIMAd(){
		handler.sendEmptyMessage(0);
	}
	public void loadAd(){
		handler.sendEmptyMessage(1);
	}
	
}
