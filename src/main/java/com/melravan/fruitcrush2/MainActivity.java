/*
 * Runs the game's start menu as an AndEngine scene inside an Android layout, next to a hidden
 * level-selection grid built from ordinary views. The engine callbacks run in order: the engine
 * options size the camera from the screen's aspect ratio, then the resources load sounds and
 * textures, picking icons from the music and effect flags in the "data" preferences, and then the
 * scene is built with a background layer and a button layer. The classic button, the grid's back
 * button and the back key swap the engine view and the option view through switchScene, with
 * currentScene tracking which one is showing. Level progress is reread from the "toplevel" and
 * "starnum" keys into mLevelList each time the grid is shown or the game resumes. Tapping an
 * unlocked level starts FruitCrush2 with its 1-based number.
 */
package com.melravan.fruitcrush2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvator.util.ButtonSprite;
import com.ralvator.util.MyAnimationListener;
import com.ralvator.util.TransparentBitmapTextureAtlas;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.andengine.entity.Entity;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.view.RenderSurfaceView;
import org.andengine.ui.activity.LayoutGameActivity;
import org.andengine.util.math.MathUtils;

public class MainActivity extends LayoutGameActivity {
	private Camera mCamera;
	private Scene mainScene;
	/**
	 * Static, and overwritten by calScreenSize before the camera is built; 480x720 is kept when
	 * the long side is less than 1.6 times the short side.
	 */
	public static int CAMERA_WIDTH = 480;
	public static int CAMERA_HEIGHT = 720;
	/**
	 * Indices of the two empty entities attached in onCreateScene; children draw in attach order,
	 * so background sprites under LAYER_BACK sit beneath the buttons under LAYER_BUTTON.
	 */
	private static final int LAYER_BACK=0;
	private static final int LAYER_BUTTON=1;
	private static final int LAYER_COUNT=2;
	
	/**
	 * Shared static flags: loaded in loadSounds, flipped by the music and effect buttons, and
	 * saved under the "music" and "effect" keys.
	 */
	public static boolean musicState,effectState;
	/**
	 * Stays 0 until onSetContentView sets MAIN_SCENE, and is -1 while a switch is pending, so the
	 * back key then falls through to default handling.
	 */
	private int currentScene=0;
	public static final int MAIN_SCENE=1;
	public static final int OPTION_SCENE=2;
	//sound
	public static Music backMusic;
	public static Sound buttonSound;
	//texture
	private BuildableBitmapTextureAtlas mBuildableTexture;
	public TextureRegion bgRegion;
	public TiledTextureRegion classicRegion;
	public TiledTextureRegion helpRegion;
	public TiledTextureRegion moreRegion;
	public TextureRegion titleRegion;
	
	public TransparentBitmapTextureAtlas musicTexture;
	public TextureRegion musicRegion;
	public TransparentBitmapTextureAtlas effectTexture;
	public TextureRegion effectRegion;
	/**
	 * One grid entry: level is 1-based and starNum is the star count saved for that level.
	 */
	private class LevelInfo{
		int starNum;
		int level;
	}
	
	@Override
	public void onPopulateScene(Scene pScene, OnPopulateSceneCallback pOnPopulateSceneCallback)
			throws Exception {
		pOnPopulateSceneCallback.onPopulateSceneFinished();
		if(musicState)
			backMusic.play();
	}
	/**
	 * Tests the ratio both ways so either orientation matches. Example: 1080x1920 gives 1.78, so
	 * 480x854; 480x800 gives 1.67, so 480x800; 768x1024 gives 1.33 and keeps the current values.
	 */
	private void calScreenSize(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		if((float)dm.widthPixels/dm.heightPixels>=1.7f||(float)dm.heightPixels/dm.widthPixels>=1.7f){
			CAMERA_WIDTH=480;
			CAMERA_HEIGHT=854;
		}else if((float)dm.widthPixels/dm.heightPixels>=1.6f||(float)dm.heightPixels/dm.widthPixels>=1.6f){
			CAMERA_WIDTH=480;
			CAMERA_HEIGHT=800;
		}
	}
	@Override
	public EngineOptions onCreateEngineOptions() {
		// Must run before the Camera is created, because the camera and the fill policy stretch
		// exactly these dimensions onto the screen.
		calScreenSize();
		mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		EngineOptions engineOptions=new EngineOptions(true, ScreenOrientation.PORTRAIT_FIXED, new FillResolutionPolicy(),mCamera);
		engineOptions.getAudioOptions().setNeedsSound(true).setNeedsMusic(true);
		return engineOptions;
	}

	@Override
	public void onCreateResources(OnCreateResourcesCallback onCreateResourcesCallback) throws Exception {
		// Sounds load first because loadSounds reads musicState and effectState, which
		// loadTextures needs to choose the on or off icons.
		loadSounds();
		
		loadTextures();
		
		onCreateResourcesCallback.onCreateResourcesFinished();
	}
	private void loadSounds(){
		SharedPreferences sharedPre=getSharedPreferences("data", Context.MODE_APPEND);
		effectState=sharedPre.getBoolean("effect", true);
		musicState=sharedPre.getBoolean("music", true);
		try{
			MusicFactory.setAssetBasePath("audio/");
			// MathUtils.random with ints includes both ends, so one of back0, back1 or back2 is
			// chosen per launch; a load failure only prints its stack trace.
			backMusic=MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "back"+MathUtils.random(0, 2)+".ogg");
			backMusic.setLooping(true);
			SoundFactory.setAssetBasePath("audio/");
			buttonSound=SoundFactory.createSoundFromAsset(getSoundManager(),this,"button.ogg");
		}catch(IllegalStateException e){
			e.printStackTrace();
		}catch(IOException ex){
			ex.printStackTrace();
		}
	}
	private void loadTextures(){
		
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		
		// All menu images share one 1024x1024 atlas. The tiled regions split classic and more into
		// 1 column by 2 rows and help into 2 columns by 1 row, giving frames 0 and 1 for the press
		// animation.
		mBuildableTexture=new BuildableBitmapTextureAtlas(mEngine.getTextureManager(),1024,1024,TextureOptions.BILINEAR);
		
		bgRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this,"mainbg.tex");
		titleRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this,"title.tex");
		
		classicRegion=BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this,"classic.tex", 1,2);
		moreRegion=BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this,"more.tex", 1,2);
		helpRegion=BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this,"help.tex", 2,1);
		
		try{
			// No border, and 1 px of spacing and padding around each source; the atlas must be
			// built before load, since regions get their positions only during the build.
			mBuildableTexture.build(new BlackPawnTextureAtlasBuilder<>(0,1,1));
		}catch(final ITextureAtlasBuilder.TextureAtlasBuilderException e){
			e.printStackTrace();
		}
		mBuildableTexture.load();
		//music,effect
		musicTexture=new TransparentBitmapTextureAtlas(getTextureManager(),128,128,TextureOptions.BILINEAR);
		musicRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(musicTexture, this,musicState?"musicon.tex":"musicoff.tex", 0, 0);
		musicTexture.load();
		
		effectTexture=new TransparentBitmapTextureAtlas(getTextureManager(),128,128,TextureOptions.BILINEAR);
		effectRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(effectTexture, this,effectState?"effecton.tex":"effectoff.tex", 0, 0);
		effectTexture.load();
	}
	@Override
	public void onCreateScene(OnCreateSceneCallback onCreateSceneCallback) throws Exception {
		mainScene=new Scene();
		// Creates LAYER_COUNT empty layers, whose indices match LAYER_BACK and LAYER_BUTTON.
		for(int i=0;i<LAYER_COUNT;i++){
			mainScene.attachChild(new Entity());
		}
		
		// The full-screen background sprite covers the camera, so the scene's own background is
		// switched off.
		mainScene.setBackgroundEnabled(false);
		mainScene.getChildByIndex(LAYER_BACK).attachChild(new Sprite(0,0,CAMERA_WIDTH,CAMERA_HEIGHT,bgRegion,getVertexBufferObjectManager()));
		
		initButton();
		
		initMusicButton();
		
		// Binds a touch to the area hit on ACTION_DOWN, so later move and up events reach the same
		// button even if the finger slides off.
		mainScene.setTouchAreaBindingOnActionDownEnabled(true);
		onCreateSceneCallback.onCreateSceneFinished(mainScene);
	}
	/**
	 * Returns true when the package manager finds the named package; a NameNotFoundException is
	 * printed and gives false.
	 */
	private boolean isAvailable(String pkgName){
		PackageManager packageManager = this.getPackageManager();
	    boolean isExist=false;
	    try {
			PackageInfo pi = packageManager.getPackageInfo(pkgName,PackageManager.GET_ACTIVITIES);
			if (pi!= null) { isExist=true; } 
		} catch (PackageManager.NameNotFoundException e) { e.printStackTrace(); }
		return isExist;
	}
	/**
	 * Called from engine-thread button animations and from UI callbacks, so the view changes are
	 * posted to the UI thread. The -1 in between makes the back key and resume ignore the scene
	 * until the swap is done. Leaving MAIN_SCENE refreshes level data before the grid shows; any
	 * other value returns to the engine view.
	 */
	private void switchScene(){
		final int curr=currentScene;
		currentScene=-1;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(curr==MAIN_SCENE){
					getLevelInfos();
					arrayAdapter.notifyDataSetChanged();
					
					engineView.setVisibility(View.GONE);
					optionView.setVisibility(View.VISIBLE);
					
					currentScene=OPTION_SCENE;
				}else{
					engineView.setVisibility(View.VISIBLE);
					optionView.setVisibility(View.GONE);
					
					currentScene=MAIN_SCENE;
				}
			}
		});
	}
	private void initButton(){
		Sprite title=new Sprite(0, 0, titleRegion, getVertexBufferObjectManager());
		mainScene.getChildByIndex(LAYER_BACK).attachChild(title);
		// Centred horizontally, 20 px from the top. Scaling around the top middle makes the pulse
		// grow down and sideways, looping forever (-1) from 1 to 1.1 and back over 3 s each way.
		title.setPosition((CAMERA_WIDTH-title.getWidthScaled())/2, 20);
		title.setScaleCenter(title.getWidthScaled()/2, 0);
		title.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(
				new ScaleModifier(3, 1, 1.1f),
				new ScaleModifier(3, 1.1f, 1))
			,-1));
		
		ButtonSprite classicButton=new ButtonSprite(0,0,classicRegion,getVertexBufferObjectManager()){
			@Override
			public void buttonAction(){
				if(effectState) buttonSound.play();
				// Plays frames 0, 1, 0 for 50, 200 and 50 ms once (loop 0), so the action runs
				// only after about 300 ms, when the pressed frame is gone.
				this.animate(new long[]{50,200,50}, new int[]{0,1,0}, 0, new MyAnimationListener() {
					@Override
					public void onAnimationFinished(AnimatedSprite sprite) {
						//check if has installed FruitCrush2
						if(isAvailable("com.melravan.fruitcrush2"))
							switchScene();
						else
							showMoreApp();
					}
				});
			}
		};
		// Placed 160 px under the title; the more button follows 20 px under this one.
		classicButton.setPosition((CAMERA_WIDTH-classicButton.getWidthScaled())/2, title.getY()+title.getHeightScaled()+160);
		mainScene.getChildByIndex(LAYER_BUTTON).attachChild(classicButton);
		mainScene.registerTouchArea(classicButton);
		ButtonSprite moreButton=new ButtonSprite(0,0,moreRegion,getVertexBufferObjectManager()){
			@Override
			public void buttonAction(){
				if(effectState) buttonSound.play();
				this.animate(new long[]{50,200,50}, new int[]{0,1,0}, 0, new MyAnimationListener() {
					@Override
					public void onAnimationFinished(AnimatedSprite sprite) {
						showMoreApp();
					}
				});
			}
		};
		moreButton.setPosition((CAMERA_WIDTH-moreButton.getWidthScaled())/2, classicButton.getY()+classicButton.getHeightScaled()+20);
		mainScene.getChildByIndex(LAYER_BUTTON).attachChild(moreButton);
		mainScene.registerTouchArea(moreButton);
	}
	public void showMoreApp() {
		// Opens a store search for one of two publisher strings, chosen at random.
		Intent intent=new Intent("android.intent.action.VIEW",Uri.parse("market://search?q=pub:"+(MathUtils.random(0, 1)==0?"examplePublisher":"ExamplePublisher")));
		startActivity(intent);
	}
	private void initMusicButton(){
		Sprite musicButton=new Sprite(0, 0, musicRegion, getVertexBufferObjectManager()){
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				// Acts only on ACTION_DOWN but returns true for every event, so the whole gesture
				// is consumed by this sprite.
				if(pSceneTouchEvent.getAction()==MotionEvent.ACTION_DOWN){
					if(effectState) buttonSound.play();
					musicState=!musicState;
					// Clearing the atlas and drawing the other icon at 0,0 swaps the displayed
					// image; the returned region is not kept because musicRegion already maps that
					// spot.
					musicTexture.clearTextureAtlasSources();
					BitmapTextureAtlasTextureRegionFactory.createFromAsset(musicTexture, MainActivity.this,musicState?"musicon.tex":"musicoff.tex", 0, 0);
					SharedPreferences sharedPre=getSharedPreferences("data", Context.MODE_APPEND);
					Editor edit=sharedPre.edit();
					edit.putBoolean("music", musicState);
					edit.commit();
						
					if(musicState)
						backMusic.play();
					else
						backMusic.pause();
				}
				return true;
			}
		};
		// The music button sits 8 px from the left and 2 px above the bottom; the effect and help
		// buttons follow 10 px apart on the same row.
		musicButton.setPosition(8, CAMERA_HEIGHT-musicButton.getHeightScaled()-2);
		mainScene.getChildByIndex(LAYER_BUTTON).attachChild(musicButton);
		mainScene.registerTouchArea(musicButton);
		
		Sprite effectButton=new Sprite(0, 0, effectRegion, getVertexBufferObjectManager()){
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				if(pSceneTouchEvent.getAction()==MotionEvent.ACTION_DOWN){
					// The click plays before the flag flips, so it sounds when effects are turned
					// off but not when they are turned on.
					if(effectState) buttonSound.play();
					effectState=!effectState;
					effectTexture.clearTextureAtlasSources();
					BitmapTextureAtlasTextureRegionFactory.createFromAsset(effectTexture, MainActivity.this,effectState?"effecton.tex":"effectoff.tex", 0, 0);
					SharedPreferences sharedPre=getSharedPreferences("data", Context.MODE_APPEND);
					Editor edit=sharedPre.edit();
					edit.putBoolean("effect", effectState);
					edit.commit();
				}
				return true;
			}
		};
		effectButton.setPosition(musicButton.getX()+musicButton.getWidthScaled()+10, musicButton.getY());
		mainScene.getChildByIndex(LAYER_BUTTON).attachChild(effectButton);
		mainScene.registerTouchArea(effectButton);
		
		ButtonSprite helpButton=new ButtonSprite(0,0, helpRegion, getVertexBufferObjectManager()){
			@Override
			public void buttonAction() {
				if(effectState) buttonSound.play();
				this.animate(new long[]{50,200,50}, new int[]{0,1,0}, 0, new MyAnimationListener() {
					@Override
					public void onAnimationFinished(AnimatedSprite sprite) {
						showHelpDialog();
					}
				});
				
			}
		};
		helpButton.setPosition(effectButton.getX()+effectButton.getWidthScaled()+10,effectButton.getY());
		mainScene.getChildByIndex(LAYER_BUTTON).attachChild(helpButton);
		mainScene.registerTouchArea(helpButton);
	}
	/**
	 * Runs on the UI thread because it is reached from an engine-thread animation callback; the
	 * close button is looked up only after show has inflated the dialog.
	 */
	private void showHelpDialog(){
		runOnUiThread(new Runnable() {
			public void run() {
				final HelpDialog dialog=new HelpDialog(MainActivity.this,R.style.customdialog);
				dialog.show();
				Button helpButton=dialog.findViewById(R.id.clbutton);
				helpButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if(effectState)buttonSound.play();
					}
				});
			}
		});
	}
	@Override
	protected int getLayoutID() {
		return R.layout.main;
	}

	@Override
	protected int getRenderSurfaceViewID() {
		return R.id.main_surface;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the grid, back returns to the menu; on the menu it asks to exit; with currentScene at
		// -1 or 0 the key goes to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if(currentScene==OPTION_SCENE){
				if(effectState)buttonSound.play();
				switchScene();
				return true;
			}else if(currentScene==MAIN_SCENE){
				showExitDialog();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	private void showExitDialog(){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ExitDialog dialog=new ExitDialog(MainActivity.this,R.style.customdialog);
				dialog.show();
			}
		});
	}
	private RenderSurfaceView engineView;
	private FrameLayout optionView;
	@Override
	protected void onSetContentView() {
		super.onSetContentView();
		// Set here, before any engine callback can call switchScene, so the first swap starts from
		// a known scene.
		currentScene=MAIN_SCENE;
		engineView=findViewById(R.id.main_surface);
		optionView=findViewById(R.id.optionview);
		
		engineView.setVisibility(View.VISIBLE);
		optionView.setVisibility(View.GONE);
		// The grid's backdrop is decoded from an asset once, when the layout is set.
		optionView.setBackgroundDrawable(new BitmapDrawable(getBitmap()));
		// The list must exist before getLevelInfos, which fills it on first use.
		mLevelList=new ArrayList<LevelInfo>();
		getLevelInfos();
		GridView levelLayout=this.findViewById(R.id.gridview);
		levelLayout.setAdapter(new LevelAdapter());
		arrayAdapter=(LevelAdapter)levelLayout.getAdapter();
		levelLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions are 0-based and those below topLevel are unlocked. Example: topLevel 3
				// allows positions 0 to 2, which start levels 1 to 3 through position+1.
				if(position<topLevel){
					if(effectState)buttonSound.play();
					Intent intent=new Intent();
					intent.putExtra("level", position+1);
					intent.setClass(getApplicationContext(),FruitCrush2.class);
					startActivity(intent);
				}
			}
		});
		//back button
		ImageButton backButton=findViewById(R.id.backbutton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(effectState)buttonSound.play();
				switchScene();
			}
		});
	}
	private ArrayList<LevelInfo> mLevelList;
	private int topLevel;
	/**
	 * Adds 235 entries only on the first call, then rewrites each one on every call, so the
	 * adapter keeps reading the same list. Missing keys give 0 stars and topLevel 1, so a fresh
	 * install unlocks only level 1.
	 */
	private void getLevelInfos(){
		SharedPreferences sharedPre=getSharedPreferences("data", Context.MODE_APPEND);
		if(mLevelList.size()==0){
			for(int i=0;i<235;i++)
				mLevelList.add(new LevelInfo());
		}
		for(int i=0;i<235;i++){
			LevelInfo levelInfo=mLevelList.get(i);
			levelInfo.level=i+1;
			levelInfo.starNum=sharedPre.getInt("starnum"+levelInfo.level, 0);
		}
		this.topLevel=sharedPre.getInt("toplevel", 1);
	}
	/**
	 * Reads gfx/levelbg.tex and closes the stream after decoding; open and close errors are only
	 * printed.
	 */
	private Bitmap getBitmap(){
		InputStream assetFile=null;
		AssetManager assets=this.getAssets();
		try {
			assetFile=assets.open("gfx/levelbg.tex");
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bitmap=BitmapFactory.decodeStream(assetFile);
		try {
			if(assetFile!=null) assetFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	/**
	 * Serves a fixed 235 cells, matching the size of mLevelList; the item and id are both the
	 * position.
	 */
	class  LevelAdapter extends BaseAdapter{
		private int[] imageIds={R.drawable.star0,R.drawable.star1,R.drawable.star2,R.drawable.star3};
		private LayoutInflater inflater;
		private Typeface typeFace;
		public LevelAdapter(){
			this.inflater=LayoutInflater.from(getApplicationContext());
			// The font is loaded once per adapter and shared by every cell.
			this.typeFace=Typeface.createFromAsset(getAssets(), "level.ttf");
		}
		@Override
		public int getCount() {
			return 235;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LevelInfo levelInfo=mLevelList.get(position);
			LevelHolder holder = null;
			// New cells inflate the item layout and keep their child views in a holder tag;
			// recycled cells reuse that holder.
			if(convertView==null){
				holder=new LevelHolder();
				convertView = inflater.inflate(R.layout.levelitem, parent, false);
				holder.image=convertView.findViewById(R.id.levelimage);
				holder.levelView=convertView.findViewById(R.id.level);
				holder.levelView.setTypeface(this.typeFace);
				holder.starImage=convertView.findViewById(R.id.starimage);
				
				convertView.setTag(holder);
			}else{
				holder=(LevelHolder)convertView.getTag();
			}
			// Locked cells show the lock, no number and the star0 image. Unlocked cells show the
			// number and index imageIds by starNum, so saved star counts must be 0 to 3.
			if(position>=topLevel){
				holder.image.setBackgroundResource(R.drawable.lock);
				holder.levelView.setVisibility(View.GONE);
				holder.starImage.setVisibility(View.VISIBLE);
				holder.starImage.setBackgroundResource(imageIds[0]);
			}else{
				holder.image.setBackgroundResource(R.drawable.unlock);
				holder.levelView.setVisibility(View.VISIBLE);
				holder.levelView.setText(""+levelInfo.level);
				holder.starImage.setVisibility(View.VISIBLE);
				holder.starImage.setBackgroundResource(imageIds[levelInfo.starNum]);
			}
			return convertView;
		}
	}
	/**
	 * Child views of one grid cell, cached so getView skips repeated lookups.
	 */
	private class LevelHolder{
		ImageView image;
		TextView levelView;
		ImageView starImage;
	}
	private LevelAdapter arrayAdapter;
	@Override
	public void onResumeGame() {
		super.onResumeGame();
		// The grid is refreshed on resume because a finished level may have saved new stars or
		// raised toplevel.
		if(currentScene==OPTION_SCENE){
			getLevelInfos();
			arrayAdapter.notifyDataSetChanged();
		}
		// Music restarts only when enabled and not already playing.
		if(musicState){
			if(backMusic!=null){
				if(!backMusic.isPlaying())
					backMusic.play();
			}
		}
	}

	@Override
	public void onPauseGame() {
		super.onPauseGame();
		// Only the playback pauses; musicState stays set, so onResumeGame starts the music again.
		if(musicState){
			if(backMusic!=null){
				if(backMusic.isPlaying())
					backMusic.pause();
			}
		}
	}

}
