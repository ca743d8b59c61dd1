/*
 * Renders an animated live wallpaper. It draws a background with two alternating light bitmaps, a
 * date line and a clock built from digit bitmaps, bobbing coins and a jewel, and falling sparkles
 * and rising bubbles moved by AnimatedDrawable translations. onSurfaceChanged sizes the scale
 * matrices and rebuilds the animated layers from the surface size and the density setting.
 * drawFrame paints one frame and, while visible, reposts frameTask after 20 ms, and FrameRunnable
 * decides through the service's keepDrawing and isPreview flags whether each repost draws.
 * Home-screen x offsets ease the layers sideways at different rates. A trial overlay appears once
 * the date check in drawFrame trips, and a double tap opens a market details link.
 */
package telnelor.livewallpaper.free;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

public final class WallpaperEngine
	extends WallpaperService.Engine
	implements SharedPreferences.OnSharedPreferenceChangeListener, GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener
{	
	/**
	 * Shared source images. Every AnimatedDrawable in the three lists wraps one of these, so each
	 * layer repeats one image under many animations.
	 */
	final private Drawable smallSparkle, sparkle, bubble;
	private Bitmap backgroundBitmap, coinBitmap1, coinBitmap2, jewelBitmap;
	private final Bitmap[] lightBitmaps = new Bitmap[2];
	/**
	 * orientation is 0 for portrait and 1 for landscape, set by onSurfaceChanged. frameIndex stays
	 * 0 or 1 and selects the light bitmap. upgradeEnabled gates the double-tap intent.
	 */
	private int overallWidth, overallHeight, orientation, upgradeEnabled = 1, frameIndex;
	private GestureDetector gestureDetector;
	/**
	 * Owning service; its keepDrawing and isPreview flags are shared with FrameRunnable and decide
	 * whether the frame chain keeps drawing.
	 */
	final RootWallpaperService service;
	/**
	 * Set to 1 by drawFrame and never cleared in this class, so once shown the trial overlay stays
	 * for the engine's life.
	 */
	private int trialDays = 0;
	private SharedPreferences preferences;
	/**
	 * These scale-only matrices are rebuilt in onSurfaceChanged and size the bitmaps; positions
	 * come from canvas.translate instead.
	 */
	private Matrix baseMatrix = new Matrix(); 
	private Matrix largeCoinMatrix = new Matrix(); 
	private Matrix leftMatrix = new Matrix(); 
	private Matrix rightMatrix1 = new Matrix(); 
	private Matrix rightMatrix2 = new Matrix(); 
	private Matrix minuteMatrix = new Matrix(); 
	private final Paint dateTextPaint = new Paint();
	private final Paint trialTextPaint = new Paint();
	private final Paint bitmapPaint = new Paint();
	/**
	 * sparkleCount is set to 4 and smallSparkleCount follows densitySetting in onSurfaceChanged.
	 * The draw loops index lists and position arrays that onSurfaceChanged sizes from these same
	 * counts.
	 */
	private int smallSparkleCount = 8, sparkleCount = 0, bubbleCount = 10;
	// bobbing offsets and steps of the coins and the jewel
	private int bobOffset = 0, bobStep = 1, lowerBobOffset = 0, lowerBobStep = 2;
	/**
	 * The background's offset is currentX scaled by 10/17, so it moves slower than the coins and
	 * jewel.
	 */
	private float parallax = 0.0f;
	private final List<Drawable> smallSparkles = new ArrayList<Drawable>();
	private final List<Drawable> sparkles = new ArrayList<Drawable>();
	private final List<Drawable> bubbles = new ArrayList<Drawable>();
	/**
	 * targetX is the latest xPixels from onOffsetsChanged, and currentX eases toward it by a tenth
	 * of the gap each frame.
	 */
	private float targetX, currentX;
	/**
	 * drawFrame queues the next frame only while this is true.
	 */
	private boolean visible;
	private final Handler handler = new Handler();
	/**
	 * Each row is a base position {x, y} for the drawable at the same index in its list; the
	 * animation's translation is added on top.
	 */
	private int[][] smallSparklePositions;
	private int[][] sparklePositions;
	private int[][] bubblePositions;
	private final Bitmap[] numberBitmaps = new Bitmap[10];
	/**
	 * One runnable is reused for every post, so removeCallbacks(frameTask) can cancel whatever
	 * frame is pending.
	 */
	private final Runnable frameTask = new FrameRunnable(this);
	/**
	 * Recomputed each frame from the surface width and orientation.
	 */
	float scale = 1.0f;
	/**
	 * Both are parsed from string preferences, with defaults of 1 for theme and 8 for density;
	 * parseInt throws if a stored value is not an integer string.
	 */
	private float themeSetting = 1, densitySetting = 1;

	/**
	 * Loads the preferences first so both settings exist before anything reads them. It then
	 * decodes all bitmaps and sets the three shared drawables' bounds; sizing to the surface waits
	 * for onSurfaceChanged.
	 */
	public WallpaperEngine(RootWallpaperService wallpaperService, Resources resources)
	{
		// Engine is an inner class of WallpaperService, so its constructor has to be given the
		// enclosing service instance this way.
		wallpaperService.super();
		service = wallpaperService;
	    preferences = wallpaperService.getSharedPreferences("telnelor.livewallpaper.free", Context.MODE_PRIVATE);
	
	    preferences.registerOnSharedPreferenceChangeListener(this);
	    // A null key makes this initial call load both settings once.
	    onSharedPreferenceChanged(preferences, null);
		
		backgroundBitmap = BitmapFactory.decodeResource(resources,R.drawable.back);
		coinBitmap1 = BitmapFactory.decodeResource(resources,R.drawable.coin1);
		coinBitmap2 = BitmapFactory.decodeResource(resources,R.drawable.coin2);
		jewelBitmap = BitmapFactory.decodeResource(resources,R.drawable.houseki);
		// The named lookups below use the service's own resources, while the four bitmaps above
		// come from the resources passed in.
		Resources resources1 = wallpaperService.getResources();
		for (int i = 0; i < 2; i++)
		{
			// Resources are looked up by name: hikari1 and hikari2 fill lightBitmaps[0] and
			// lightBitmaps[1].
			lightBitmaps[i] = BitmapFactory.decodeResource(resources1, resources1.getIdentifier("hikari" + (i+1), "drawable", "telnelor.livewallpaper.free"));
		}
		for (int i = 0; i < 10; i++)
		{
			// numberBitmaps[i] holds the image for digit i, so the clock code indexes it directly
			// by digit value.
			numberBitmaps[i] = BitmapFactory.decodeResource(resources1, resources1.getIdentifier("suji_" + i, "drawable", "telnelor.livewallpaper.free"));
		}
		smallSparkle = service.getResources().getDrawable(R.drawable.pikari_mini);
		sparkle = service.getResources().getDrawable(R.drawable.pikari);
		bubble = service.getResources().getDrawable(R.drawable.awa);

		// Bounds start at the origin with the intrinsic size, because every copy is placed with
		// canvas.translate rather than setBounds.
		smallSparkle.setBounds(0, 0, smallSparkle.getIntrinsicWidth(), smallSparkle.getIntrinsicHeight());
		sparkle.setBounds(0, 0, sparkle.getIntrinsicWidth(), sparkle.getIntrinsicHeight());
		bubble.setBounds(0, 0, bubble.getIntrinsicWidth(), bubble.getIntrinsicHeight());
	}

	/**
	 * Paints one frame, removes any queued frameTask and, while visible, queues another after 20
	 * ms; FrameRunnable then calls back here, which forms the loop. Each call also advances
	 * currentX, frameIndex and both bob offsets. Direct calls from onOffsetsChanged,
	 * onSurfaceChanged or onVisibilityChanged therefore step the motion as well.
	 */
	final void drawFrame()
	{
//		get apk date
		String apkPath = service.getApplicationInfo().publicSourceDir;
		// File.lastModified returns 0 when the file cannot be read, which gives the epoch and a
		// large date difference below.
		long lastModified = new File(apkPath).lastModified();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(lastModified);
		int year = cal.get(Calendar.YEAR);
		int mm = cal.get(Calendar.MONTH)+1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		String date = String.valueOf(year);
		String month = String.valueOf(mm);
		String odd_day = String.valueOf(day);
		// Zero-padding makes the concatenation a yyyyMMdd number; month 3 and day 7 become 03 and
		// 07.
		if (mm < 10) month = new StringBuilder(String.valueOf(0)).append(month).toString();
		if (day < 10) odd_day = new StringBuilder(String.valueOf(0)).append(odd_day).toString();
		date = new StringBuilder(String.valueOf(date)).append(month).append(odd_day).toString();
		long apl_date = Long.parseLong(date);
//		today
		Date today_date = new Date();
		// The formatter and the Calendar above both use the default time zone, so the two numbers
		// are built the same way.
		final SimpleDateFormat todayFormat = new SimpleDateFormat("yyyyMMdd");
		String today_date_str = todayFormat.format(today_date);

		// the trial ends when today's yyyyMMdd number exceeds the apk's by more than one
		long diff_date = Long.parseLong(today_date_str) - apl_date;
		if(diff_date > 1) trialDays = 1;
		
		final SurfaceHolder surfaceHolder = getSurfaceHolder();
		// lockCanvas gives null while the surface is not valid, for example around a surface
		// change. Then nothing is drawn this time, and the chain below still goes on.
		Canvas canvas = surfaceHolder.lockCanvas();
		// The try/finally posts the canvas even when a draw throws, so the surface is not left
		// locked.
		if (canvas != null) try {
		canvas.drawColor(Color.BLACK);
		// Example: with targetX -200 and currentX 0, currentX goes -20, then -38, then -54.2 on
		// the next frames.
		currentX = currentX + (targetX - currentX) / 10.0f;
		int bitmapWidth = this.backgroundBitmap.getWidth();
		// baseScale is 1050 times overallWidth divided by the background width. A 1080-wide
		// surface and a 1050-wide bitmap give baseScale 1080, and so scale 2.25 in portrait (1080
		// / 480).
		float baseScale = (float)((double)overallWidth / bitmapWidth) * 1050.0f;
		String digits;
		String tensDigit;
		String onesDigit;
		if(this.orientation <= 0){
			this.scale = baseScale / 480.0f;
		}
		if(this.orientation > 0){
			this.scale = baseScale / 800.0f;
		}

		// Continuing the example, backgroundWidth is 2362 after truncating 1050 × 2.25, and
		// dateTextSize is 71. Every position and text size below is a fraction of this width.
		int backgroundWidth = (int)(this.backgroundBitmap.getWidth() * this.scale);
		int dateTextSize = backgroundWidth * 32 / 1050;
		// Theme 1 adds the background, light frames, date and clock. Other themes draw only
		// the moving layers over black.
		if(this.themeSetting  == 1){
			canvas.save();
			parallax = currentX * 10.0F / 17.0F;
			canvas.translate(parallax, 0.0F);
			canvas.drawBitmap(this.backgroundBitmap, this.baseMatrix, this.bitmapPaint);
			// This bitmap is drawn without a matrix, so it keeps its decoded size and only its
			// position follows backgroundWidth and the parallax translation.
			canvas.drawBitmap(this.lightBitmaps[this.frameIndex], backgroundWidth * 30 / 100, backgroundWidth * 40 / 100, this.bitmapPaint);
			// frameIndex alternates 0 and 1, so consecutive frames show the two light bitmaps
			// in turn.
			this.frameIndex += 1;
			if (this.frameIndex == 2)
				this.frameIndex = 0;
			// Restoring drops the parallax translation, so the text and digits below add parallax
			// to their x directly.
			canvas.restore();
			Calendar now = Calendar.getInstance(TimeZone.getDefault());
			now.setTime(new Date());
			// Calendar.MONTH is 0-based and DAY_OF_WEEK runs from 1 for Sunday to 7. So
			// monthLabels is indexed from 0, and dayOfWeekLabels is read at indexes 1 to 7.
			int monthOfYear = now.get(Calendar.MONTH);
			int dayOfMonth = now.get(Calendar.DATE);
			int dayOfWeek = now.get(Calendar.DAY_OF_WEEK);
			int hour = now.get(Calendar.HOUR_OF_DAY);
			int minute = now.get(Calendar.MINUTE);
			int second = now.get(Calendar.SECOND);
			canvas.save();
			this.dateTextPaint.setAntiAlias(true);
			this.dateTextPaint.setTextSize(dateTextSize);
			this.dateTextPaint.setColor(Color.WHITE);
			canvas.drawText(RootWallpaperService.monthLabels[monthOfYear] + dayOfMonth + " (" + RootWallpaperService.dayOfWeekLabels[dayOfWeek] + ")", backgroundWidth * 28 / 100 + parallax, backgroundWidth * 40 / 100, this.dateTextPaint);
			canvas.restore();
			// Each two-digit field is drawn as two digit bitmaps. Each one is translated to its
			// spot and then rotated about that spot. Values under 10 draw a leading 0 and index
			// numberBitmaps by the value itself.
			if (hour < 10)
			{
				canvas.save();
				canvas.translate((backgroundWidth * 185) / 1000 + parallax, backgroundWidth * 22 / 100);
				canvas.rotate(20.0F, 0.0F, 0.0F);
				canvas.drawBitmap(this.numberBitmaps[0], this.leftMatrix, this.bitmapPaint);
				canvas.restore();
				canvas.save();
				canvas.translate((backgroundWidth * 245) / 1000 + parallax, backgroundWidth * 25 / 100);
				canvas.rotate(15.0F, 0.0F, 0.0F);
				canvas.drawBitmap(this.numberBitmaps[hour], this.rightMatrix1, this.bitmapPaint);
				canvas.restore();
			}
			else if(hour > 9)
			{
				String hourText = String.valueOf(hour);
				String hourTens = hourText.substring(0, 1);
				String hourOnes = hourText.substring(1, 2);
				canvas.save();
				canvas.translate(backgroundWidth * 185 / 1000 + parallax, backgroundWidth * 22 / 100);
				canvas.rotate(20.0F, 0.0F, 0.0F);
				canvas.drawBitmap(this.numberBitmaps[Integer.parseInt(hourTens)], this.leftMatrix, this.bitmapPaint);
				canvas.restore();
				canvas.save();
				canvas.translate((backgroundWidth * 245) / 1000 + parallax, backgroundWidth * 25 / 100);
				canvas.rotate(15.0F, 0.0F, 0.0F);
				canvas.drawBitmap(this.numberBitmaps[Integer.parseInt(hourOnes)], this.rightMatrix1, this.bitmapPaint);
				canvas.restore();
			}
			// Minutes use minuteMatrix for both digits, which scales 0.9 by 1.0 of ratio, with
			// tilts of +5 and -4 degrees.
			if (minute < 10)
			{
				canvas.save();
				canvas.translate((backgroundWidth * 311) / 1000 + parallax, backgroundWidth * 28 / 100);
				canvas.rotate(5.0F, 0.0F, 0.0F);
				canvas.drawBitmap(this.numberBitmaps[0], this.minuteMatrix, this.bitmapPaint);
				canvas.restore();
				canvas.save();
				canvas.translate((backgroundWidth * 353) / 1000 + parallax, backgroundWidth * 28 / 100);
				canvas.rotate(-4.0F, 0.0F, 0.0F);
				canvas.drawBitmap(this.numberBitmaps[minute], this.minuteMatrix, this.bitmapPaint);
				canvas.restore();
			}
			else if(minute > 9)
			{
				digits = String.valueOf(minute);
				tensDigit = digits.substring(0, 1);
				onesDigit = digits.substring(1, 2);
				canvas.save();
				canvas.translate((backgroundWidth * 311) / 1000 + parallax, backgroundWidth * 28 / 100);
				canvas.rotate(5.0F, 0.0F, 0.0F);
				canvas.drawBitmap(this.numberBitmaps[Integer.parseInt(tensDigit)], this.minuteMatrix, this.bitmapPaint);
				canvas.restore();
				canvas.save();
				canvas.translate((backgroundWidth * 353) / 1000 + parallax, backgroundWidth * 28 / 100);
				canvas.rotate(-4.0F, 0.0F, 0.0F);
				canvas.drawBitmap(this.numberBitmaps[Integer.parseInt(onesDigit)], this.minuteMatrix, this.bitmapPaint);
				canvas.restore();
			}
			// Seconds draw the tens digit with rightMatrix2, a non-uniform scale of 1.0 by 1.1 of
			// ratio, and the ones digit with rightMatrix1.
			if (second < 10)
			{
				canvas.save();
				canvas.translate((backgroundWidth * 400) / 1000 + parallax, backgroundWidth * 27 / 100);
				canvas.rotate(-18.0F, 0.0F, 0.0F);
				canvas.drawBitmap(this.numberBitmaps[0], this.rightMatrix2, this.bitmapPaint);
				canvas.restore();
				canvas.save();
				canvas.translate((backgroundWidth * 440) / 1000 + parallax, backgroundWidth * 25 / 100);
				canvas.rotate(-25.0F, 0.0F, 0.0F);
				canvas.drawBitmap(this.numberBitmaps[second], this.rightMatrix1, this.bitmapPaint);
				canvas.restore();
			}
			else if(second > 9)
			{
				digits = String.valueOf(second);
				tensDigit = digits.substring(0, 1);
				onesDigit = digits.substring(1, 2);
				canvas.save();
				canvas.translate((backgroundWidth * 400) / 1000 + parallax, backgroundWidth * 27 / 100);
				canvas.rotate(-18.0F, 0.0F, 0.0F);
				canvas.drawBitmap(this.numberBitmaps[Integer.parseInt(tensDigit)], this.rightMatrix2, this.bitmapPaint);
				canvas.restore();
				canvas.save();
				canvas.translate((backgroundWidth * 440) / 1000 + parallax, backgroundWidth * 25 / 100);
				canvas.rotate(-25.0F, 0.0F, 0.0F);
				canvas.drawBitmap(this.numberBitmaps[Integer.parseInt(onesDigit)], this.rightMatrix1, this.bitmapPaint);
				canvas.restore();
			}
		}
		// The layers below shift by different fractions of currentX: 10/11 for this coin, 1 for
		// the jewel and 3/2 for the lower coins, against 10/17 for the background.
		canvas.save();
		// Coins and jewel bob vertically. After integer division, bobOffset/4 and bobOffset/2 span
		// -4 to 4 and -8 to 8 pixels.
		canvas.translate(currentX * 10.0F / 11.0F + backgroundWidth * 45 / 100, backgroundWidth * 1 / 14 + bobOffset / 4);
		canvas.drawBitmap(this.coinBitmap1, this.baseMatrix, this.bitmapPaint);
		canvas.restore();
		canvas.save();
		// The jewel uses half of bobOffset, so it moves twice as far as the top coin on the same
		// cycle.
		canvas.translate(currentX + backgroundWidth * 24 / 100, backgroundWidth * 45 / 100 + bobOffset / 2);
		canvas.drawBitmap(this.jewelBitmap, this.baseMatrix, this.bitmapPaint);
		// bobOffset turns around once past 15 or -15, so it swings between -16 and 16 in steps of
		// 1.
		if (bobOffset > 15)
			bobStep = -1;
		if (bobOffset < -15)
			bobStep = 1;
		bobOffset += bobStep;
		canvas.restore();
		canvas.save();
		// Both lower copies use coinBitmap2. This one is scaled by 2.0 of ratio and the other by
		// 1.6 through baseMatrix.
		canvas.translate(currentX * 15.0F / 10.0F + backgroundWidth * 30 / 100, backgroundWidth * 55 / 100 + lowerBobOffset / 2);
		canvas.drawBitmap(this.coinBitmap2, this.largeCoinMatrix, this.bitmapPaint);
		canvas.restore();
		canvas.save();
		canvas.translate(currentX * 15.0F / 10.0F - backgroundWidth * 25 / 100, backgroundWidth * 45 / 100 + lowerBobOffset / 2);
		canvas.drawBitmap(this.coinBitmap2, this.baseMatrix, this.bitmapPaint);		
		canvas.restore();
		// lowerBobOffset swings between -32 and 32 in steps of 2, so lowerBobOffset/2 moves the
		// lower coins up to 16 pixels.
		if (lowerBobOffset > 30)
			lowerBobStep = -2;
		if (lowerBobOffset < -30)
			lowerBobStep = 2;
		lowerBobOffset += lowerBobStep;

		// Each drawable lands at its base position plus its animation's current translation. These
		// loops need onSurfaceChanged to have filled the lists and arrays to at least the counts.
		for (int index = 0; index < this.smallSparkleCount; index++)
		{
			Drawable drawable = this.smallSparkles.get(index);
			canvas.save();
			canvas.translate(this.smallSparklePositions[index][0], this.smallSparklePositions[index][1]);
			drawable.draw(canvas);
			canvas.restore();
		}
		for (int index = 0; index < sparkleCount; index++)
		{
			Drawable drawable = this.sparkles.get(index);
			canvas.save();
			canvas.translate(this.sparklePositions[index][0], this.sparklePositions[index][1]);
			drawable.draw(canvas);
			canvas.restore();
		}
		for (int index = 0; index < bubbleCount; index++)
		{
			Drawable drawable = this.bubbles.get(index);
			canvas.save();
			canvas.translate(this.bubblePositions[index][0], this.bubblePositions[index][1]);
			drawable.draw(canvas);
			canvas.restore();
		}
		// The bubbles are drawn a second time with the canvas scaled by 2 before translating. So
		// the base position and the animated movement double too: a base x of 100 lands at 200.
		for (int m = 0; m < bubbleCount; m++)
		{
			Drawable drawable = this.bubbles.get(m);
			canvas.save();
			canvas.scale(2.0f, 2.0f);
			canvas.translate(this.bubblePositions[m][0], this.bubblePositions[m][1]);
			drawable.draw(canvas);
			canvas.restore();
		}
		// That is 4% of backgroundWidth, or 94 in the 2362 example.
		int trialTextSize = 4 * backgroundWidth / 100;
		if (this.trialDays == 1)
		{
			canvas.save();
			// This wash, at alpha 200 of 255, covers everything drawn so far before the notice
			// text goes on top.
			canvas.drawColor(Color.argb(200, 0, 100, 150));
			this.trialTextPaint.setAntiAlias(true);
			this.trialTextPaint.setTextSize(trialTextSize);
			this.trialTextPaint.setColor(Color.argb(255, 255, 255, 255));
			canvas.drawText("Trial END", 2 * backgroundWidth / 100, 15 * backgroundWidth / 100, trialTextPaint);
			canvas.drawText("Get full ver(DoubleTap!)", 2 * backgroundWidth / 100, 25 * backgroundWidth / 100, trialTextPaint);
			canvas.drawText("'Bottom of the Sea'", 2 * backgroundWidth / 100, 35 * backgroundWidth / 100, trialTextPaint);
			canvas.drawText("有料版を購入", 2 * backgroundWidth / 100, 50 * backgroundWidth / 100, trialTextPaint);
			canvas.drawText("(画面をダブルタップ！)", 2 * backgroundWidth / 100, 60 * backgroundWidth / 100, trialTextPaint);
			canvas.restore();
		}
		} finally {
		surfaceHolder.unlockCanvasAndPost(canvas);
		}
		// Removing before posting keeps at most one frameTask queued, even when drawFrame is also
		// called directly from callbacks.
		this.handler.removeCallbacks(this.frameTask);
		if (this.visible)
			this.handler.postDelayed(this.frameTask, 20L);
	}

	/**
	 * Turns on touch events so onTouchEvent reaches the gesture detector. It also stores this
	 * engine's preview state in the shared service flag and clears keepDrawing, so FrameRunnable
	 * draws only while previewing or after the first offset change.
	 */
	public final void onCreate(SurfaceHolder surfaceHolder)
	{
		super.onCreate(surfaceHolder);
		setTouchEventsEnabled(true);
		// Passing this as the listener also registers it for double taps, because the class
		// implements OnDoubleTapListener.
		gestureDetector = new GestureDetector(this);
		this.service.isPreview = isPreview();
		this.service.keepDrawing = false;
	}

	/**
	 * Stops the frame chain and the preference listener. When this engine was a preview, it sets
	 * keepDrawing so FrameRunnable instances reading this service keep drawing.
	 */
	public final void onDestroy()
	{
		super.onDestroy();
		this.handler.removeCallbacks(this.frameTask);
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		if (service.isPreview)
			service.keepDrawing = true;
	}

	public final boolean onDoubleTap(MotionEvent motionEvent)
	{
		return false;
	}

	/**
	 * Called for each event inside a double-tap gesture, not once per gesture. While
	 * upgradeEnabled is 1, it starts a VIEW intent for the market details link and leaves the
	 * event unconsumed.
	 */
	public final boolean onDoubleTapEvent(MotionEvent motionEvent)
	{
		if (this.upgradeEnabled == 1)
		{
			Intent intent = new Intent("android.intent.action.VIEW");
			// NEW_TASK is needed because the activity is started from a service context, not from
			// an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse("market://details?id=telnelor.livewallpaper"));
			service.startActivity(intent);
		}
		return false;
	}

	public final boolean onDown(MotionEvent motionEvent)
	{
		return false;
	}

	public final boolean onFling(MotionEvent motionEvent1, MotionEvent motionEvent2, float velocityX, float velocityY)
	{
		return false;
	}

	public final void onLongPress(MotionEvent motionEvent)
	{
	}

	/**
	 * xPixels becomes the easing target, and drawing here also steps the motion. Outside a
	 * preview, this sets keepDrawing, which lets the repost chain keep drawing through
	 * FrameRunnable.
	 */
	public final void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixels, int yPixels)
	{
		targetX = xPixels;
		drawFrame();
		if (!this.service.isPreview)
			service.keepDrawing = true;
	}

	public final boolean onScroll(MotionEvent motionEvent1, MotionEvent motionEvent2, float distanceX, float distanceY) {
		return false;
	}

	/**
	 * Ignores both arguments and rereads both settings from this engine's preferences.
	 * themeSetting is read on every frame, while densitySetting matters only when onSurfaceChanged
	 * rebuilds the sparkles.
	 */
	public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		this.themeSetting = Integer.parseInt(this.preferences.getString(service.getResources().getString(R.string.preference_key), "1"));
		this.densitySetting = Integer.parseInt(this.preferences.getString(service.getResources().getString(R.string.preference_key_2 ), "8"));
	}

	public final void onShowPress(MotionEvent motionEvent) {
	}

	public final boolean onSingleTapConfirmed(MotionEvent motionEvent) {
		return false;
	}

	public final boolean onSingleTapUp(MotionEvent motionEvent) {
		return true;
	}

	/**
	 * Rebuilds all state that depends on the surface size: orientation, the six scale matrices,
	 * overallWidth, and new sparkle and bubble animations with random durations, start offsets and
	 * base positions. It then draws at once. Each call replaces the lists and arrays together, so
	 * they always match the counts drawFrame loops over.
	 */
	public final void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height)
	{
		super.onSurfaceChanged(surfaceHolder, format, width, height);
		float bitmapWidth = this.backgroundBitmap.getWidth();
		float ratio;
		// ratio maps the background width onto the short side of the surface. A 1080 by 1920
		// surface with a 1050-wide bitmap gives a ratio of about 1.029, which baseMatrix scales up
		// to about 1.646.
		if (width < height){
			orientation = 0;
			ratio = width / bitmapWidth;
			baseMatrix.reset();
			baseMatrix.setScale((ratio * 16 / 10), (ratio * 16 / 10));
			largeCoinMatrix.setScale((ratio * 20 / 10), (ratio * 20 / 10));
			leftMatrix.setScale((ratio * 14 / 10), (ratio * 14 / 10));
			rightMatrix1.setScale((ratio * 13 / 10), (ratio * 13 / 10));
			rightMatrix2.setScale((ratio * 10 / 10), (ratio * 11 / 10));
			minuteMatrix.setScale((ratio * 9 / 10 ), (ratio * 10 / 10));
		}
		// When width equals height neither branch runs, so orientation and the matrices keep their
		// previous values, which are identity on the first call.
		if (width > height){
			orientation = 1;
			ratio = height / bitmapWidth;
			baseMatrix.reset();
			baseMatrix.setScale((ratio * 16 / 10), (ratio * 16 / 10));
			largeCoinMatrix.setScale((ratio * 20 / 10), (ratio * 20 / 10));
			leftMatrix.setScale((ratio * 14 / 10), (ratio * 14 / 10));
			rightMatrix1.setScale((ratio * 13 / 10), (ratio * 13 / 10));
			rightMatrix2.setScale((ratio * 10 / 10), (ratio * 11 / 10));
			minuteMatrix.setScale((ratio * 9 / 10 ), (ratio * 10 / 10));
		}
		this.overallWidth = width;
		this.overallHeight = height;
		
	    Random random = new Random();
        LinearInterpolator interpolator = new LinearInterpolator();
        // Density 1 gives 30 small sparkles and 2 gives 8. Any other value keeps the current
        // count.
        if(densitySetting == 2){
        	smallSparkleCount = 8;
        }
        if(densitySetting == 1){
        	smallSparkleCount = 30;
        }
	    sparkleCount = 4;
	    // The arrays are sized from the counts just set and the lists cleared, so index i in each
	    // list lines up with position i.
	    smallSparklePositions = new int[this.smallSparkleCount][];
	    sparklePositions = new int[sparkleCount][];
	    bubblePositions = new int[bubbleCount][];
	    this.smallSparkles.clear();
	    this.sparkles.clear();
	    this.bubbles.clear();
        for(int index = 0; index < this.smallSparkleCount; index++)
        {
            // Each small sparkle falls from 300 px above its spot to 200 px past the bottom.
            // Meanwhile it drifts sideways by height/10 minus a random amount below height.
            TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, height / 10 - random.nextInt(height),
                    Animation.ABSOLUTE, -300, Animation.ABSOLUTE, height + 200);

	      // A fall lasts height*8 ms plus a random part under height*10 ms, so 15.36 to about
	      // 34.56 seconds for a height of 1920. The nextInt calls here need height above zero and
	      // width above 10.
	      animation.setDuration(height * 8 + random.nextInt(height * 10));
	      animation.setRepeatCount(Animation.INFINITE);
	      // All four translation values are ABSOLUTE, so the sizes passed to initialize don't
	      // change the distances.
	      animation.initialize(10, 10, 10, 10);
	      animation.setInterpolator(interpolator);
	      // The base x is random from 0 to width-11, and the base y sits 30 px above the top edge.
	      smallSparklePositions[index] = new int[] { random.nextInt(width -10), -30 };
	      this.smallSparkles.add(new AnimatedDrawable(this.smallSparkle, animation));
	      // The start offset spreads first appearances over up to height*20 ms. startNow uses the
	      // same animation clock that AnimatedDrawable samples, so the times agree.
	      animation.setStartOffset(random.nextInt(height * 20));
	      animation.startNow();
        }
        for(int index = 0; index < sparkleCount; index++)
        {
            // Large sparkles drift sideways by -200 to height-201 px while falling from 300 px
            // above their spot to 300 px past the bottom.
            TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, random.nextInt(height) - 200,
            		Animation.ABSOLUTE, -300, Animation.ABSOLUTE, height + 300);

	      animation.setDuration(height * 8 + random.nextInt(height * 10));
	      animation.setRepeatCount(Animation.INFINITE);
	      animation.initialize(10, 10, 10, 10);
	      animation.setInterpolator(interpolator);
	      sparklePositions[index] = new int[] { random.nextInt(width -10), -30 };
	      this.sparkles.add(new AnimatedDrawable(this.sparkle, animation));
	      animation.setStartOffset(random.nextInt(height * 20));
	      animation.startNow();
        }
        for(int index = 0; index < bubbleCount; index++)
        {
            // The bubbles rise instead, from 200 px below the bottom to 200 px above the top,
            // over height*5 to height*7 ms.
            TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, random.nextInt(height) - 200,
                    Animation.ABSOLUTE, height + 200, Animation.ABSOLUTE, -200);

	      animation.setDuration(height * 5 + random.nextInt(height * 2));
	      animation.setRepeatCount(Animation.INFINITE);
	      animation.initialize(10, 10, 10, 10);
	      animation.setInterpolator(interpolator);
	      bubblePositions[index] = new int[] { random.nextInt(width -10), -30 };
	      this.bubbles.add(new AnimatedDrawable(this.bubble, animation));
	      // Bubbles get a shorter offset spread of up to height*10 ms.
	      animation.setStartOffset(random.nextInt(height * 10));
	      animation.startNow();
        }
	    onSharedPreferenceChanged(preferences, null);
		// Drawing right away shows the new layout without waiting for a queued frame.
		drawFrame();
	}
	
	public final void onSurfaceCreated(SurfaceHolder surfaceHolder)
	{
		super.onSurfaceCreated(surfaceHolder);
	}

	/**
	 * With visible false, a drawFrame that runs after this will not queue another frame.
	 */
	public final void onSurfaceDestroyed(SurfaceHolder surfaceHolder)
	{
		super.onSurfaceDestroyed(surfaceHolder);
		visible = false;
		handler.removeCallbacks(frameTask);
	}

	public final void onTouchEvent(MotionEvent motionEvent)
	{
		gestureDetector.onTouchEvent(motionEvent);
	}

	/**
	 * Becoming visible draws a frame, and that frame restarts the 20 ms chain. Becoming hidden
	 * cancels the queued frame so no further one is scheduled.
	 */
	public final void onVisibilityChanged(boolean visible)
	{
		this.visible = visible;
		if (visible)
			drawFrame();
		else
			this.handler.removeCallbacks(this.frameTask);
	}
}
