/*
 * Collects handwriting on a touch view, draws it into an off-screen bitmap and turns the touched
 * points into a list for recognition. onTouchEvent sends each event to touch_start, touch_move or
 * touch_up. These draw through HWColorPen into the static pixel buffer, copy the changed rectangle
 * into mBitmap and append coordinates to mTracks. Lifting the pen starts a timer whose task posts
 * doClearRunnable to the handler's thread, which wipes the bitmap and passes the collected track
 * to PinyinIME.hwRecognize. In full-screen style, a short tap that never left the tolerance box is
 * passed to the app underneath instead of being drawn. The bitmap, canvas, buffer and size fields
 * are static, so every instance shares them.
 */
package com.huawei.inputmethod.hwpal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputConnection;

import com.jalmetor.colorpen.HWColorPen;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HwCanvas extends View {
  // 当前插件
  private InputMethodService mService;

  // 笔迹数据
  private  List<Integer> mTracks;
  // 坐标
  private float mX; 
  private float mY;
  /**
   * mX0 and mY0 keep the point where the stroke began; touch_move measures the tolerance from
   * them, not from the last drawn point.
   */
  private float mX0; 
  private float mY0;
  // 定时器(空闲清除)
  private Timer mTimer;

  private static Bitmap mBitmap;        // 位图
  private static Canvas mCanvas;        // 画布
  private static int mWidth;            // 宽
  private static int mHeight;           // 高
  private static int[] mPixels;         // 像素
  private static boolean mShown;        // 是否在显示
  /**
   * Holds left, top, right, bottom in that order, as drawAndInvalidate reads them.
   */
  private static int[] mRect = new int[4]; // 保存笔迹区域，用于刷新增量区域
  private Method method=null;
  /**
   * Static, so once initmothod sets it false it stays false for every later instance.
   */
  private static boolean supportXp=true;
  
  private static final String TAG = "HwCanvas";
  private static boolean mBhwing;
  private static boolean mCvsFull;
  private int insptType=-1;
  /**
   * Becomes true once a move has been drawn; while false in full-screen style, small moves are
   * held back as a possible tap.
   */
  private static boolean mDrawingStart;
  /**
   * Tolerance in pixels, truncated from a dimension resource.
   */
  private static int mToleranceVal;

  public HwCanvas(Context context) {
    super(context);
    mCvsFull = Settings.getCvsStyle();
    // Passing true rebuilds the bitmap for the current style even when one already exists.
    recreateCanvas(true);

    // The track is a flat list of x,y pairs: a stroke ends with -1,0 and the whole input with
    // -1,-1, so one stroke from (10,20) to (40,20) gives 10,20,40,20,40,20,-1,0,-1,-1.
    mTracks = new ArrayList<Integer>();
    mTimer  = new Timer();
    mShown  = false;
    mDrawingStart= false;
    initmothod();
  }

  /**
   * Releases the shared bitmap and buffer for all instances; drawing and onDraw use them without
   * null checks, so recreateCanvas has to run again before the view is used.
   */
  public static void clearData(){
	  mPixels = null;
	  if(mBitmap != null){
		  mBitmap.recycle();
		  mBitmap = null;
	  }
	  mCanvas = null;
  }

  public void recreateCanvas(boolean force){
	  // A rebuild happens when the style setting changed since the last build, when no bitmap
	  // exists, or when forced.
	  if (Settings.getCvsStyle() != mCvsFull || mBitmap == null || force) {
	      Environment env = Environment.getInstance();
		  mCvsFull = Settings.getCvsStyle();
	      if(mCvsFull){
	        mHeight = env.getScreenHeight();
	        mWidth  = env.getScreenWidth();
	      }else{
	        // The keyboard-area style uses only the keyboard height; the width is the screen width
	        // in both styles.
	        mHeight = env.getSkbHeight(0);
	        mWidth  = env.getScreenWidth();
	      }

	      if(mBitmap != null){
	    	  mBitmap.recycle();
	    	  mBitmap = null;
	      }
	      mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
	      // The buffer is reused when the area is unchanged, for example 1080 by 600 keeps its
	      // 648000 ints and is zeroed instead.
	      if(mPixels != null){
	        if (mWidth * mHeight != mPixels.length){
	    	    mPixels = new int[mWidth*mHeight];
	    	} else {
	    		Arrays.fill(mPixels, 0);
	    	}
	      } else {
	    	  mPixels = new int[mWidth*mHeight];
	      }
	    	 
	      mCanvas = new Canvas(mBitmap);
	  }
      // These steps run on every call, rebuilt or not, so any strokes drawn so far are wiped and
      // the pen restarts from a blank surface.
      mDrawingStart = false;
      if(!mCvsFull){
        mCanvas.drawColor(0xffdddddd);
      }else{
    	// 背景设置成透明，这样可看到原来已显示的内容
    	mBitmap.eraseColor(0);
      }
      // The pen library works on mPixels, so the buffer is refreshed from the bitmap before it is
      // handed over.
      mBitmap.getPixels(mPixels, 0, mWidth, 0, 0, mWidth, mHeight);
      HWColorPen.initializeEx(mWidth, mHeight, mPixels);
      HWColorPen.setPen();
  }
  
  void testBorder(Canvas canvas){
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    RectF r=new RectF(0, 0, mRight-mLeft, mBottom-mTop);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeJoin(Paint.Join.MITER);
    paint.setStrokeCap(Paint.Cap.BUTT);
    paint.setStrokeWidth(4);	
    paint.setColor(0xFF828200);	 
    canvas.drawRoundRect (r, 8, 8, paint);
    canvas.drawPoint(0,0,paint);  
    canvas.drawPoint(mRight-mLeft,0,paint);
    canvas.drawPoint(0,mBottom-mTop,paint);
    canvas.drawPoint(mRight-mLeft,mBottom-mTop, paint);
  }

  
  /**
   * Shows only the off-screen bitmap; strokes reach it through drawAndInvalidate.
   */
  @Override 
  protected void onDraw(Canvas canvas) {
    // 绘画笔迹
    canvas.drawBitmap( mBitmap, 0, 0, null );
  }
  
  /**
   * 设置当前插件
   * @param service
   */
  public void setService(InputMethodService service){
	mService = service;
  }

  /**
   * The pen updates mPixels and leaves the changed area in mRect; only that area is copied. Its
   * offset mRect[1]*mWidth+mRect[0] is its top-left pixel in the row-major buffer, for example
   * (10,5) at width 1080 gives 5410. touch_up passes -1,-1 and the same copy follows.
   */
  void drawAndInvalidate(int x, int y)
  {
	  HWColorPen.drawLine(x, y, mRect, mPixels);
 	  mBitmap.setPixels(mPixels, mRect[1] * mWidth + mRect[0], mWidth, mRect[0], mRect[1], mRect[2] - mRect[0], mRect[3]-mRect[1]);
	  invalidate(mRect[0], mRect[1],mRect[2], mRect[3]);

  }
  
  /**
   * Sets both the last point and the tolerance origin, then draws and records the first point.
   */
  private void touch_start(float x, float y) { 
    mX = x; 
    mX0 = x; 
    mY = y;
    mY0 = y;
    drawAndInvalidate((int)x,(int)y);
 
    // 记录数据
    mTracks.add((int) x);
    mTracks.add((int) y);
  }
  

  /**
   * Looks up sendTouchEvent(MotionEvent) on InputConnection by reflection; if it is absent,
   * pass-through taps are turned off.
   */
  private void initmothod(){
	  mToleranceVal = (int) getResources().getDimension(
			  R.dimen.XP_TOLARENCE);
	  try {
		  this.method = InputConnection.class.getMethod("sendTouchEvent", MotionEvent.class);
	    } catch (java.lang.NoSuchMethodException e) {
	      Log.w(TAG,"framework not ready for XP!");
	      supportXp=false;
	    }
    } 
   boolean canSendPointer(){
     if(supportXp==false){
       return false;
     }
	   return true;
   }
  
  /**
   * Exceptions are printed and swallowed, so a failed send does not stop tap handling.
   */
  void invoke_sendevent(Method m, Object ic, Object event){

     try {
      m.invoke(ic, new Object[] {event});
     } catch (Exception e) {
       e.printStackTrace();
     }
  }
   
   
  MotionEvent gEvent;
  Handler mHandler=new Handler();
  boolean gDelayDraw=false;
  boolean gMoveLitte=false;
  boolean gMoveMuch=false;
    
  /**
   * Replays the stored event as DOWN and then UP on the same object, so gEvent ends with
   * ACTION_UP; nothing is sent without a connection or method.
   */
  void sendTouchEvent(){

      InputConnection ic=mService.getCurrentInputConnection();
      if (null != ic && this.method != null) {
         gEvent.setAction(MotionEvent.ACTION_DOWN);
         invoke_sendevent(this.method,ic,gEvent);
	
         gEvent.setAction(MotionEvent.ACTION_UP);
         invoke_sendevent(this.method,ic,gEvent);
      }
  }
  
  /**
   * Example with tolerance 10 and a start at (100,100): a move to (105,103) gives dx 5 and dy 3,
   * below tolerance, so candraw stays false.
   */
  private void touch_move(float x, float y) {
    boolean candraw=false;
    float dx = Math.abs(x - mX0);
    float dy = Math.abs(y - mY0);  
    if (dx >= mToleranceVal || dy >= mToleranceVal) {
      // 超过一定误差画线
      candraw=true;
    }  
    // In full-screen style, small moves before any drawing are not drawn, so a tap can still be
    // passed through.
    if(mCvsFull && canSendPointer() &&(mDrawingStart == false) &&(!candraw) ){
      // gMoveMuch stays true after the first drawn move, so later small moves in the same gesture
      // are drawn.
      if(gMoveMuch==false){
        gMoveLitte=true;
        gDelayDraw=true;
      }
    }else{
    	drawAndInvalidate((int)x,(int)y);
		mDrawingStart = true;
    	gMoveLitte=false;
    	gMoveMuch=true;

    	mX = x;
    	mY = y;
    	// 记录数据
    	if (candraw == true) {
      		// Only points beyond the tolerance box are recorded; a small wobble near the start is
      		// drawn in keyboard style but not stored.
      		mTracks.add((int) x);
      		mTracks.add((int) y);        
    	}
    }
  }
  
  private void touch_up() {
	// A tap is a full-screen gesture that only made small moves and never drew.
	if(mCvsFull && canSendPointer() && gMoveLitte && (!gMoveMuch) ){
		// PinyinIME gets the first chance to handle the tap; only if it declines is a synthetic
		// down/up sent through the connection.
		if( ! ((PinyinIME)mService).onTouchEventForPenetrate(gEvent)){
		    sendTouchEvent();
		}
    	// The tap leaves no track: the surface and points are cleared and writing mode ends.
    	drawAndInvalidate(-1,-1);
    	clearPath();
    	invalidate();
    	mTracks.clear();
    	mBhwing = false;		
    	((PinyinIME)mService).resetToIdleState(false);
    }else{
    	drawAndInvalidate(-1,-1);
    	// 写入笔画结束标志-1，0
    	mTracks.add((int)mX);
    	mTracks.add((int)mY);
    	mTracks.add(-1);
    	mTracks.add(0);
		// Recognition waits Settings.getCvsTimeout() ms, so a new ACTION_DOWN in that time cancels
		// it and the next stroke joins the same input.
		scheduleClear();
     }
  }  
  
  
  
  /** 接口，是否在显示 */
  public void setShown(boolean b){
	mShown = b;
  }
  
  /** 重新设置 */
  public void reset() { 
    // Drops any pending recognition and the collected points without recognizing them.
    mBhwing = false;
    unscheduleClear();
    mTracks.clear();   
    Log.i(TAG,"reset");
    mShown = false;
    if( mBitmap != null ){
    	clearPath();
	    mBitmap.getPixels(mPixels, 0, mWidth, 0, 0, mWidth, mHeight);
	    HWColorPen.initializeEx(mWidth, mHeight, mPixels);
	    HWColorPen.setPen();
    }
  }
  
  /**
   * Sets every element to zero.
   */
  void memset( int[] a ){
	int len = a.length;
	// 全部置0  
	for (int i=0; i<len; i++) {
		a[i] = 0;
	}
  }
  
  /**
   * Copies b into a, or zeros a when b is null; b must be at least as long as a.
   */
  void memset( int[] a, int[] b ){
		int len = a.length;
		for (int i=0; i<len; i++) {
			if ( b == null ){
				a[i] = 0;
			} else {
				a[i] = b[i];
			}
		}
	  }
    
  /**
   * The style is read again here; full style zeros the buffer directly to match the transparent
   * bitmap, and keyboard style reads back the grey fill.
   */
  void clearPath(){  
   if( mBitmap != null){
    mCvsFull = Settings.getCvsStyle();
    mDrawingStart=false;
    // 背景设置成透明，这样可看到原来已显示的内容
    mBitmap.eraseColor(0);  
    if(!mCvsFull){
       mCanvas.drawColor( 0xffdddddd );
    }    
    if (mCvsFull){ 
      memset( mPixels );
    }else{
    	mBitmap.getPixels(mPixels, 0, mWidth, 0, 0, mWidth, mHeight);
    }
   }
  }
  
  /**
   * Runs on the handler's thread: wipes the surface, closes the track with -1,-1, copies the list
   * into an int array for hwRecognize and then resets writing mode.
   */
  class doClearRunnable implements Runnable{
	  public void run(){
		  clearPath();  
		  invalidate();
		  // 写入结束标志-1，-1
		  mTracks.add(-1);
		  mTracks.add(-1);
		  int[] track = new int[mTracks.size()];
		  int len = track.length;
		  // 转化为int数组
		  for (int i=0; i<len; i++) {
			  track[i] = mTracks.get(i);
		  }
		  PinyinIME parent = (PinyinIME)mService;
		  parent.hwRecognize(track, -1);
		  // 显示识别出来的所有字符串(带eng)
		  if ( (parent.getIMView() != null) && (parent.getIMView().isShown()) ) {
			  parent.showHwCandidatesForCache(true, 0, 0, 0);
		  }
		   	  
		  // 恢复初值
		  mTracks.clear();
		  mBhwing = false;
	  }
  }

  /**
   * Runs on the timer thread.
   */
  class clearTask extends TimerTask {

    @Override public void run() {
    	// 此处作笔迹清除，实际上是利用时钟再将任务投递到主线程,而非直接在计时器中调用
    	mHandler.post(new doClearRunnable());
    } 
  }
  
  /**
   * A fresh Timer is needed because a cancelled Timer cannot schedule again.
   */
  void scheduleClear () {  
    mTimer = new Timer();  
    mTimer.schedule(new clearTask(), Settings.getCvsTimeout());
  }
  
  void unscheduleClear() {
    // Cancels a task not yet run; a runnable already posted to the handler still runs.
    mTimer.cancel();
  } 

  /** @return true if user is writing. */
  public boolean isWriting() {
    return mBhwing;
  }

  /**
   * Only in full-screen style. On ACTION_DOWN, types 0, 1 and 2 are tried in order and the first
   * that accepts is remembered; later events go to onTouchEventInsptForce with that type, or -1 if
   * none accepted.
   */
  public boolean onTouchEventPrep(MotionEvent event
		  ){
    boolean rc=false;
    if(!Settings.getCvsStyle()){
      return false;
    }
    PinyinIME parent = (PinyinIME) mService;
    if(event.getAction() == MotionEvent.ACTION_DOWN){
      rc =parent.onTouchEventInspt(0, event);
      if(rc == true){
    	   insptType = 0;
       }else{
	      rc =parent.onTouchEventInspt(1, event);
	      if(rc){
	        insptType = 1;
	      }else {
		     rc = parent.onTouchEventInspt(2, event);
		     if(rc ){
		      insptType = 2;
		     }else{
		        insptType = -1;
		     }
	      }
       }
    }else{
      rc = parent.onTouchEventInsptForce(insptType, event);
    }
    return rc;
  }
  
  /**
   * 处理手写笔迹的触摸事件
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) 
  {  
    // 获取坐标
    float x = event.getX();
    float y = event.getY();
    	  
    PinyinIME parent = (PinyinIME)mService;
    
    // Returning false while hidden lets the events reach other views.
    if ( !mShown ) {
    	Log.i(TAG,"cvs not shown");
    	return false;
    }
    
    // Other handlers are asked only when no handwriting is in progress, so strokes already under
    // way are not diverted.
    if (!mBhwing) {  
      if(onTouchEventPrep(event)){
        return true;
      }
      // 记录已经进入手写过程
      mBhwing = true;
    	  
      // 清除所有候选字和联想字（待选字所在窗口被隐藏）
      parent.resetCandidateWindow(false); 
      // 开始笔迹
      if(MotionEvent.ACTION_MOVE==event.getAction()){
    	  // If the first event seen is a MOVE, the stroke starts here; the switch below then also
    	  // runs touch_move with the same point.
    	  unscheduleClear();
    	  touch_start(x, y);
      }
    }       
    // Kept so touch_up can pass a tap through with this event.
    gEvent=event;

    // 不同消息做相应处理
    switch (event.getAction()) { 
      case MotionEvent.ACTION_DOWN: 
        // A new gesture before any drawing counts as a tap until it moves past the tolerance.
        if(mDrawingStart == false){
          gMoveLitte = true;
          gMoveMuch =false;
        }
     	unscheduleClear();
        touch_start(x, y); 
        break; 
      case MotionEvent.ACTION_MOVE: 
        touch_move(x, y); 
        break;
      case MotionEvent.ACTION_UP: 
      	touch_up(); 
      	// 已经离开界面认为完成了一次手写过程 
        break; 
    }  
    return true; 
  } 
}
