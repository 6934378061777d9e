/*
 * Provides an on-screen key pad and tilt input that both send key events through a TimedHandler.
 * buildKeys scales the keys from screen width against a 1280-pixel reference, adds them to the
 * container and fills keyLayouts. onTouchEvent hit-tests keyLayouts on a down and searches it by
 * pointer id on a lift. onSensorChanged acts only while tiltActive is set: it compares the second
 * sensor value with a ±2.5 band and sends entry or release events for codes 21 and 22. Before
 * calling toggleClick, callers set a key's click flag to choose between press and release.
 */
package com.Obralix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.SensorEvent;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.papa.papapizza.R;

import java.util.ArrayList;
import java.util.List;

public final class LargestKeyCable {
	
	/* Tilt Directions */
	
	private static final int NEUTRAL = 0;
	private static final int RIGHT = 1;
	private static final int LEFT = 2;
	
	/* Nonfinal Values */
	
	public static boolean tiltLeftActive = false;
	public static boolean tiltRightActive = false;
	public static int activeCount = 0;
	
	/* Declarations */
	
	private KeyLayout rightKey,leftKey,upKey,downKey,centerKey,actionKey;
	private TrueCorporationW.TimedHandler listener;
	public List<KeyLayout> keyLayouts = new ArrayList<KeyLayout>();
	private FrameLayout container;
	/**
	 * Key size and margin at a 1280-pixel-wide screen; buildKeys scales them to the real width.
	 */
	private final int baseKeyWidth = 160;
	private final int baseKeyHeight = 160;
	private final int baseMargin = 30;
	
	private int screenWidth;

	
	/* Variables */
	
	private float tiltX = 0;
	private float tiltY = 0;
	private float tiltZ = 0;
	private final float tiltThreshold = 2.5f;
	private boolean tiltActive = false;
	/**
	 * Side currently held by tilt; a change is needed before another event is sent, so holding a
	 * tilt sends one event.
	 */
	private int tiltDirection = NEUTRAL;
	public boolean built = false;
	
	/* Constructors */
	
	public LargestKeyCable(Context context, FrameLayout container, TrueCorporationW.TimedHandler listener) {
		
		this.container = container;
		
		// Instantiate Keys
		
		rightKey = new KeyLayout(context, 22, R.drawable.kright);
		leftKey = new KeyLayout(context, 21, R.drawable.kleft);
		upKey = new KeyLayout(context, 19, R.drawable.kup);
		downKey = new KeyLayout(context, 20, R.drawable.kdown);
		centerKey = new KeyLayout(context, 20, R.drawable.ktouch0);
		actionKey = new KeyLayout(context, 54, R.drawable.ktouch1);
		
		/* Screen Metrics */ 
		
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenWidth = display.getWidth();
		
		/* Event Listener */
		
		this.listener = listener;
	}
	
	
	/* Methods */
	
	public final void onSensorChanged(SensorEvent event) {
		if(tiltActive == true) {
			tiltX = event.values[0];
			tiltY = event.values[1];
			tiltZ = event.values[2];
			// E.g. values[1] of 3.0 sends code 22 with last argument 0 once; a later value of 1.0
			// falls inside the band and sends the release for 22.
			if(tiltY > tiltThreshold && tiltDirection != RIGHT) {
				tiltDirection = RIGHT;
				new InputEvent(0,0,22,1,0).dispatch(listener);
			} else if(tiltY < -tiltThreshold &&  tiltDirection != LEFT) {
				tiltDirection = LEFT;
				new InputEvent(0,0,21,1,0).dispatch(listener);
			} else if(tiltY >= -tiltThreshold && tiltY <= tiltThreshold && tiltDirection != NEUTRAL) {
				if(tiltDirection == LEFT) {
					new InputEvent(0,0,21,1,1).dispatch(listener);
				} else if(tiltDirection == RIGHT) {
					new InputEvent(0,0,22,1,1).dispatch(listener);
				}
				tiltDirection = NEUTRAL;
			}
		}
	}
	
	public final void buildKeys() {
		if(built == false) {
			// Runs once per built flag; the list is cleared first so keys are never listed twice.
			keyLayouts.clear();
			// E.g. screenWidth 1920 gives size 240 and margin 45.
			int size = (screenWidth * baseKeyWidth) / 1280;
			int margin = (screenWidth * baseMargin) / 1280;
			// Direction keys in the bottom-left corner
		
			container.addView(leftKey,createLayoutParams(size,size,margin,margin));
			keyLayouts.add(leftKey);
			// Right key sits one key width plus a margin to the right of the left key, at left
			// margin 330 in the example above.
			container.addView(rightKey,createLayoutParams(size,size,margin * 2 + size,margin));
			keyLayouts.add(rightKey);
			// Up key sits above the left key.
			container.addView(upKey,createLayoutParams(size,size,margin,margin * 2 + size));
			keyLayouts.add(upKey);
			// Center key in the bottom-right corner
			FrameLayout.LayoutParams centerParams = new FrameLayout.LayoutParams(size,size);
			centerParams.rightMargin = margin;
			centerParams.bottomMargin = margin;
			centerParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			container.addView(centerKey,centerParams);

			keyLayouts.add(centerKey);
			built = true;
		}
	}
	
	private static FrameLayout.LayoutParams createLayoutParams(int width, int height, int leftMargin, int bottomMargin) {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width,height);
		layoutParams.leftMargin = leftMargin;
		layoutParams.bottomMargin = bottomMargin;
		layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
		return layoutParams;
	}
	
	@SuppressLint("NewApi")
	public final boolean onTouchEvent(MotionEvent event) {
		boolean consumed = false;
		int actionIndex = event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// The pointer index comes from the upper bits of the action; an index outside the pointer
		// count skips all handling.
		if(actionIndex < event.getPointerCount())
		switch(event.getAction() & MotionEvent.ACTION_MASK) {
		// ACTION_DOWN falls through to share the press handling.
		case MotionEvent.ACTION_DOWN:
			
		case MotionEvent.ACTION_POINTER_DOWN:
			// Determine where the user touched
			int x = (int)event.getX(actionIndex);
			int y = (int)event.getY(actionIndex);
			for(int k = 0; k < keyLayouts.size(); k++) {
				KeyLayout layout = keyLayouts.get(k);
				// Strict comparisons against the view's edges in its parent, so a touch exactly on
				// an edge misses; the first key hit stops the search.
				if(x > layout.getLeft() && x < layout.getRight() && y > layout.getTop() && y < layout.getBottom()) {
					// click true makes toggleClick enlarge the key and dispatch with last argument
					// 0.
					layout.setClick(true);
					layout.touchX = x;
					layout.touchY = y;
					// Stores the pointer id, which stays the same while other pointers lift.
					layout.pointerId = event.getPointerId(actionIndex);
					layout.toggleClick();
					consumed = true;
					break;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// A full lift releases the first key in list order that still holds a pointer.
			for(int k = 0; k < keyLayouts.size(); k++) {
				KeyLayout layout = keyLayouts.get(k);
				if(layout.pointerId != -1) {
					layout.setClick(false);
					layout.toggleClick();
					layout.pointerId = -1;
					consumed = true;
					break;
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			for(int k = 0; k < keyLayouts.size(); k++) {
				KeyLayout layout = keyLayouts.get(k);
				// Releases the key held by the lifted pointer, if there is one.
				if(layout.pointerId == event.getPointerId(actionIndex)) {
					layout.setClick(false);
					layout.toggleClick();
					layout.pointerId = -1;
					consumed = true;
					break;
				}
			}
			break;
		}
		return consumed;
	}
	
	/* Classes */
	
	public class KeyLayout extends FrameLayout {
		private boolean click = false;
		public int keyCode = -1;
		public int backgroundRes = -1;
		public float touchX = 0;
		public float touchY = 0;
		public int pointerId = -1;
		public KeyLayout(Context context,int keyCode,int backgroundRes) {
			super(context);
			this.keyCode = keyCode;
			this.backgroundRes = backgroundRes;
			setBackgroundResource(backgroundRes);	
		}
		public void setClick(boolean click) {
			this.click = click;
		}
		/**
		 * With click true the view grows by 4 px and dispatches with last argument 0; with click
		 * false it shrinks by 4 px and dispatches with 1. Each branch leaves click set to the
		 * opposite value.
		 */
		public final void toggleClick() {
			FrameLayout.LayoutParams layoutParams = null;
			if(click) {
				layoutParams = (FrameLayout.LayoutParams)getLayoutParams();
				layoutParams.width += 4;
				layoutParams.height += 4;
				setLayoutParams(layoutParams);
				new InputEvent(0,0,keyCode,1,0).dispatch(listener);
				this.click = false;
			} else {
				layoutParams = (FrameLayout.LayoutParams)getLayoutParams();
				layoutParams.width -= 4;
				layoutParams.height -= 4;
				setLayoutParams(layoutParams);
				new InputEvent(0,0,keyCode,1,1).dispatch(listener);
				this.click = true;
			}
		}
	}
	
}
