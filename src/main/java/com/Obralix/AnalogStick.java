/*
 * Turns multi-touch input into directional key events, shown as an on-screen thumbstick with
 * tappable keys in a FrameLayout. onTouchEvent is the entry point. In floating mode, a touch in
 * the left part of the screen creates the stick views centered on the finger, and setStickBounds
 * records their area. Later moves inside that area are normalized, turned into an angle and sorted
 * into four or eight directions. A direction change releases the old direction's keys through
 * sendDirectionKeys before the new ones are sent, and showDirection swaps the visible arrow image.
 * attachKeys fills keyLayouts and the hit rectangles, so key touches match nothing until it has
 * run, and direction history lives in the static StickState.
 */
package com.Obralix;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.papa.papapizza.R;

import java.util.ArrayList;
import java.util.List;

public final class AnalogStick {
	
	// Direction States
	
	private static final int NEUTRAL = -1;
	/**
	 * Direction codes are the case labels in sendDirectionKeys, showDirection and the press switch
	 * in onTouchEvent; NEUTRAL (-1) is also the reset value written to StickState.
	 */
	private static final int UP = 0;
	private static final int DOWN = 1;
	private static final int LEFT = 2;
	private static final int RIGHT = 3;
	private static final int UP_LEFT = 4;
	private static final int UP_RIGHT = 5;
	private static final int DOWN_LEFT = 6;
	private static final int DOWN_RIGHT = 7;
	
	/**
	 * Used to turn the radians from Math.atan into degrees.
	 */
	private final float pi = (float)Math.PI;
	
	
	// Stick Variables
	
	private FrameLayout container;
	private int screenWidth,screenHeight;
	/**
	 * Chooses the 4-way or 8-way angle buckets and which stick views are added and removed; a
	 * value other than 4 or 8 matches no branch, so no stick views are created.
	 */
	private int directionCount = 4;
	/**
	 * Selects which key code set the constructor writes into DirectionKeyCodes.
	 */
	private int keyScheme = 0;
	/**
	 * When true the stick appears where the finger lands and is removed on lift; when false
	 * attachKeys places it at fixed bottom-left margins and it stays.
	 */
	private boolean floating = true;
	private boolean useKeyLayouts = true;
	private TrueCorporationW.TimedHandler handler;
	/**
	 * A stick is only created for touches with x below this fraction of screen width, e.g. x < 384
	 * on a 1280-pixel-wide display.
	 */
	private final float leftZoneRatio = 0.3f;
	/**
	 * The vertical creation test multiplies height by this value twice and subtracts the results,
	 * so its bound works out to zero.
	 */
	private final float fullRatio = 1.0f;
	/**
	 * Normalized magnitude below which the stick reports NEUTRAL, e.g. (0.1, 0.1) has magnitude
	 * 0.14 and sends no key.
	 */
	private final float deadZone = 0.2f;
	/**
	 * Sizes are fractions of screen height: on a 720-pixel-tall display the stick is 288 px square
	 * and each key 144 px.
	 */
	private final float stickSizeRatio = 0.4f;
	private final float keySizeRatio = 0.2f;
	private final int keyMarginRight = 10;
	private final int keyMarginBottom = 10;
	private final int stickMarginLeft = 10;
	private final int stickMarginBottom = 10;
	
	
	// Variables
	
	public StickLayout neutralStick;
	public StickLayout upArrow;
	public StickLayout rightArrow;
	public StickLayout downArrow;
	public StickLayout leftArrow;
	public StickLayout upRightArrow;
	public StickLayout downRightArrow;
	public StickLayout upLeftArrow;
	public StickLayout downLeftArrow;
	public KeyLayout primaryKey;
	public KeyLayout secondaryKey;
	public KeyLayout tertiaryKey;
	/**
	 * Makes attachKeys add its views only once.
	 */
	public boolean attached = false;
	/**
	 * Set when a floating stick is created and cleared on lift, so another finger in the left zone
	 * does not add views that already have a parent, which addView rejects.
	 */
	private boolean stickTouching = false;
	/**
	 * Screen-space area of the stick; while empty, contains() fails for every point, so no pointer
	 * steers.
	 */
	Rect stickBounds = new Rect();
	public List<KeyLayout> keyLayouts = new ArrayList<AnalogStick.KeyLayout>();
	private int stickSize = 0;
	private int keySize = 0;
	/**
	 * Last clamped touch position; stickMin, stickMax and stickCenter are filled by setStickBounds
	 * in the same screen coordinates.
	 */
	private Point stickPoint = new Point();
	private Point stickCenter = new Point();
	private Point stickMin = new Point();
	private Point stickMax = new Point();
	/**
	 * Pointer currently steering the stick, or -1; compared on ACTION_POINTER_UP to tell a stick
	 * lift from a key lift.
	 */
	private int stickPointerId = -1;
	private int secondaryPointerId = -1;
	/**
	 * Results of the last stick move, kept as package-visible fields.
	 */
	float angle;
	float normalizedX;
	float normalizedY;
	float magnitude;
	

	/**
	 * A tappable key whose code is sent through the outer handler; pointerId records which finger
	 * holds it (-1 for none), and hitRect is the screen-space area tested in onTouchEvent.
	 */
	public class KeyLayout extends FrameLayout {
		
		// Variables
		private int keyCode = -1;
		private int backgroundRes = -1;
		private boolean pressed = false;
		private int pointerId = -1;
		private Rect hitRect = new Rect();
		
		
		// Constructors
		
		public KeyLayout(Context context, int keyCode, int backgroundRes) {
			super(context);
			this.backgroundRes = backgroundRes;
			this.keyCode = keyCode;
			setBackgroundResource(backgroundRes);
		}
		
		// Methods
		
		public final void togglePressed() {
			// Callers set pressed first to pick the branch. With pressed true the view grows by 4
			// px and dispatches with a last argument of 0, the value the stick sends when it
			// enters a direction. With pressed false the view shrinks by 4 px and dispatches with
			// 1, the value sent when a direction is left. Each branch leaves pressed at the
			// opposite of its test, and the two size changes cancel over a press and release.
			if(pressed) {
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)getLayoutParams();
				layoutParams.width += 4;
				layoutParams.height += 4;
				setLayoutParams(layoutParams);
				new InputEvent(0,0,keyCode,1,0).dispatch(handler);
				pressed = false;
			} else {
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)getLayoutParams();
				layoutParams.width -= 4;
				layoutParams.height -= 4;
				setLayoutParams(layoutParams);
				new InputEvent(0,0,keyCode,1,1).dispatch(handler);
				pressed = true;
			}
		}
		
	}

	/**
	 * One image of the stick; the nine instances are stacked with identical layout params, and
	 * showDirection makes one of them visible.
	 */
	public class StickLayout extends FrameLayout {
		
		// Variables
		private int backgroundRes = -1;
		private int stickId = -1;
		
		// Constructors
		
		public StickLayout(Context context, int backgroundRes) {
			super(context);
			this.backgroundRes = backgroundRes;
			setBackgroundResource(backgroundRes);
		}
	
	}
	
	// Constructors
	
	public AnalogStick(Context context, FrameLayout container, TrueCorporationW.TimedHandler handler) {
		
		// Instantiate Objects
		this.container = container;	
		// Each direction has its own view and drawable, placed identically later, so showing a
		// direction is only a visibility change.
		rightArrow = new StickLayout(context,R.drawable.kright);
		leftArrow = new StickLayout(context,R.drawable.kleft);
		upArrow = new StickLayout(context,R.drawable.kup);
		downArrow = new StickLayout(context,R.drawable.kdown);
		upRightArrow = new StickLayout(context,R.drawable.kup_right);
		upLeftArrow = new StickLayout(context,R.drawable.kup_left);
		downRightArrow = new StickLayout(context,R.drawable.kdown_right);
		downLeftArrow = new StickLayout(context, R.drawable.kdown_left);
		// The key codes sent by the three keys; attachKeys adds only primaryKey to keyLayouts.
		primaryKey = new KeyLayout(context, 20,  R.drawable.ktouch0);
		secondaryKey = new KeyLayout(context, 54,  R.drawable.ktouch1);
		tertiaryKey = new KeyLayout(context, 31,  R.drawable.ktouch1);
		neutralStick = new StickLayout(context,R.drawable.knone);
		
		// Screen size
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Stick bounds and key hit rectangles are computed from these display sizes rather than
		// from the views' positions.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		
		// Event Handler
		this.handler = handler;
		
		// Setup
		stickSize = (int)(screenHeight * stickSizeRatio);
		keySize = (int)(screenHeight * keySizeRatio);
		// The codes are static, so the last AnalogStick constructed decides them for every
		// instance; scheme 0 writes the same values the fields start with.
		if(keyScheme == 0) {
			DirectionKeyCodes.leftKeyCode = 21;
			DirectionKeyCodes.rightKeyCode = 22;
			DirectionKeyCodes.upKeyCode = 19;
			DirectionKeyCodes.downKeyCode = 20;
		} 
		else if(keyScheme == 1) {
			DirectionKeyCodes.leftKeyCode = 29;
			DirectionKeyCodes.rightKeyCode = 32;
			DirectionKeyCodes.upKeyCode = 51;
			DirectionKeyCodes.downKeyCode = 47;
		}
	}
	
	/**
	 * Codes read for both the entry and the release events of each direction.
	 */
	public static final class DirectionKeyCodes {
		public static int leftKeyCode = 21;
		public static int rightKeyCode = 22;
		public static int upKeyCode = 19;
		public static int downKeyCode = 20;
	}
	
	/**
	 * previousDirection is the direction whose keys are currently held; after each move it is
	 * compared with currentDirection to decide whether any keys are sent.
	 */
	public static final class StickState {
		public static int previousDirection = -1;
		public static int currentDirection = -1;
	}
	
	
	// Methods
	
	
	public final void attachKeys() {
		
		// In non-floating mode the stick goes in once at fixed margins; the primary key always
		// sits bottom-right.
		if(attached == false) {
			attached = true;
			if(floating == false) {
				addStickViews(stickMarginLeft,stickMarginBottom);
			}
			FrameLayout.LayoutParams keyParams = new FrameLayout.LayoutParams(keySize,keySize);
			keyParams.rightMargin = keyMarginRight;
			keyParams.bottomMargin = keyMarginBottom;
			keyParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			container.addView(primaryKey, keyParams);
			// The hit area mirrors the bottom-right gravity and margins in screen coordinates,
			// e.g. 1280x720 with keySize 144 gives (1126, 566, 1270, 710).
			primaryKey.hitRect = new Rect(screenWidth-keySize-keyMarginRight,screenHeight-keySize-keyMarginBottom,screenWidth-keyMarginRight,screenHeight-keyMarginBottom);
			// Only keys in this list are hit-tested on a press and released on a lift.
			keyLayouts.add(primaryKey);
		}
		
	}
	
	/**
	 * Converts bottom-left margins into a screen rectangle, e.g. size 288 with margins (-44, 76)
	 * on a 720 px screen gives left -44, top 356, right 244, bottom 644 and center (100, 500).
	 */
	private void setStickBounds(int size,int leftMargin,int bottomMargin) {

		
		stickBounds.left = leftMargin;
		stickBounds.top = screenHeight - size - bottomMargin;
		stickBounds.right = leftMargin + size;
		stickBounds.bottom = screenHeight - bottomMargin;

		stickMin.x = stickBounds.left;
		stickMin.y = stickBounds.top;
		stickMax.x = stickBounds.right;
		stickMax.y = stickBounds.bottom;
		stickCenter.x = stickBounds.left + (size / 2);
		// Measured from the bottom, so it equals top + size/2 whenever size is even.
		stickCenter.y = screenHeight - (size / 2) - bottomMargin;

		
	}

	/**
	 * Sends the release form (last argument 1) for each key of the given direction: diagonals
	 * release both axis keys, and NEUTRAL (-1) sends nothing. It is called with the old direction
	 * before new keys are sent, and with the held direction when the stick resets.
	 */
	private void sendDirectionKeys(int currentDirection) {
		switch(currentDirection) {	
		case UP:
			new InputEvent(0,0,DirectionKeyCodes.upKeyCode,1,1).dispatchLater(handler);
			break;
		case DOWN:
			new InputEvent(0,0,DirectionKeyCodes.downKeyCode,1,1).dispatchLater(handler);
			break;
		case LEFT:
			new InputEvent(0,0,DirectionKeyCodes.leftKeyCode,1,1).dispatchLater(handler);
			break;
		case RIGHT:
			new InputEvent(0,0,DirectionKeyCodes.rightKeyCode,1,1).dispatchLater(handler);
			break;
		case UP_LEFT:
			new InputEvent(0,0,DirectionKeyCodes.leftKeyCode,1,1).dispatchLater(handler);
			new InputEvent(0,0,DirectionKeyCodes.upKeyCode,1,1).dispatchLater(handler);
			break;
		case UP_RIGHT:
			new InputEvent(0,0,DirectionKeyCodes.rightKeyCode,1,1).dispatchLater(handler);
			new InputEvent(0,0,DirectionKeyCodes.upKeyCode,1,1).dispatchLater(handler);
			break;
		case DOWN_LEFT:
			new InputEvent(0,0,DirectionKeyCodes.leftKeyCode,1,1).dispatchLater(handler);
			new InputEvent(0,0,DirectionKeyCodes.downKeyCode,1,1).dispatchLater(handler);
			break;
		case DOWN_RIGHT:
			new InputEvent(0,0,DirectionKeyCodes.rightKeyCode,1,1).dispatchLater(handler);
			new InputEvent(0,0,DirectionKeyCodes.downKeyCode,1,1).dispatchLater(handler);
			break;
		case NEUTRAL:
			/* Do nothing */
			break;
		}
		
		
	}
	
	private void showDirection(int currentDirection) {
		
		// Hiding all nine first leaves exactly one image visible, whatever was shown before.
		neutralStick.setVisibility(View.INVISIBLE);
		downArrow.setVisibility(View.INVISIBLE);
		upArrow.setVisibility(View.INVISIBLE);
		rightArrow.setVisibility(View.INVISIBLE);
		leftArrow.setVisibility(View.INVISIBLE);
		downRightArrow.setVisibility(View.INVISIBLE);
		upRightArrow.setVisibility(View.INVISIBLE);
		downLeftArrow.setVisibility(View.INVISIBLE);
		upLeftArrow.setVisibility(View.INVISIBLE);
		
		switch(currentDirection) {	
		case UP:
			upArrow.setVisibility(View.VISIBLE);
			break;
		case DOWN:
			downArrow.setVisibility(View.VISIBLE);
			break;
		case LEFT:
			leftArrow.setVisibility(View.VISIBLE);
			break;
		case RIGHT:
			rightArrow.setVisibility(View.VISIBLE);
			break;
		case UP_LEFT:
			upLeftArrow.setVisibility(View.VISIBLE);
			break;
		case UP_RIGHT:
			upRightArrow.setVisibility(View.VISIBLE);
			break;
		case DOWN_LEFT:
			downLeftArrow.setVisibility(View.VISIBLE);
			break;
		case DOWN_RIGHT:
			downRightArrow.setVisibility(View.VISIBLE);
			break;
		case NEUTRAL:
			neutralStick.setVisibility(View.VISIBLE);
			break;
		}
		
		
	}
	
	
	/**
	 * The five views that 4-way mode adds.
	 */
	private void removeStickViews() {
		container.removeView(neutralStick);
		container.removeView(upArrow);
		container.removeView(downArrow);
		container.removeView(leftArrow);
		container.removeView(rightArrow);
	}
	
	/**
	 * All nine views, for 8-way mode.
	 */
	private void removeAllStickViews() {
		container.removeView(neutralStick);
		container.removeView(upArrow);
		container.removeView(downArrow);
		container.removeView(leftArrow);
		container.removeView(rightArrow);
		container.removeView(upRightArrow);
		container.removeView(downRightArrow);
		container.removeView(upLeftArrow);
		container.removeView(downLeftArrow);
	}
	
	/**
	 * Adds all nine images with the same size and margins so that they overlap, leaves only
	 * neutralStick visible, then records matching bounds; the views must not already be attached.
	 */
	private void addStickViews(int leftMargin, int bottomMargin) {
		container.addView(neutralStick,createLayoutParams(stickSize,stickSize,leftMargin,bottomMargin));
		container.addView(rightArrow,createLayoutParams(stickSize,stickSize,leftMargin,bottomMargin));
		rightArrow.setVisibility(View.INVISIBLE);
		container.addView(leftArrow,createLayoutParams(stickSize,stickSize,leftMargin,bottomMargin));
		leftArrow.setVisibility(View.INVISIBLE);
		container.addView(upArrow,createLayoutParams(stickSize,stickSize,leftMargin,bottomMargin));
		upArrow.setVisibility(View.INVISIBLE);
		container.addView(downArrow,createLayoutParams(stickSize,stickSize,leftMargin,bottomMargin));
		downArrow.setVisibility(View.INVISIBLE);
		container.addView(upRightArrow, createLayoutParams(stickSize,stickSize,leftMargin,bottomMargin));
		upRightArrow.setVisibility(View.INVISIBLE);
		container.addView(upLeftArrow, createLayoutParams(stickSize,stickSize,leftMargin,bottomMargin));
		upLeftArrow.setVisibility(View.INVISIBLE);
		container.addView(downRightArrow, createLayoutParams(stickSize,stickSize,leftMargin,bottomMargin));
		downRightArrow.setVisibility(View.INVISIBLE);
		container.addView(downLeftArrow, createLayoutParams(stickSize,stickSize,leftMargin,bottomMargin));
		downLeftArrow.setVisibility(View.INVISIBLE);
		setStickBounds(stickSize,leftMargin,bottomMargin);
	}

	/**
	 * Bottom-left gravity makes the margins count from the container's bottom-left corner; touches
	 * near the edge give negative margins, so part of the stick lies off screen.
	 */
	private static FrameLayout.LayoutParams createLayoutParams(int width, int height, int leftMargin, int bottomMargin) {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width,height);
		layoutParams.leftMargin = leftMargin;
		layoutParams.bottomMargin = bottomMargin;
		layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
		return layoutParams;
	}
	

	/**
	 * Lifts are handled first, and each returns early. After that every pointer is checked for
	 * stick creation, steering and key presses. Returns false for a full lift or for a pointer
	 * lift that matched nothing; otherwise it returns whether any pointer was used.
	 */
	public final boolean onTouchEvent (MotionEvent event) {
		int action = event.getAction();
		int actionCode = action & MotionEvent.ACTION_MASK;
		// Index of the pointer that went down or up, used for the POINTER_DOWN and POINTER_UP
		// actions.
		int actionIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		int actionPointerId;
		try {
			// If this throws an Error, a pointer id is taken from the action bits instead.
			actionPointerId = event.getPointerId(actionIndex);
		} catch(Error e) {
			
			actionPointerId = (action & 0x0008) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			
		}
		
		if(actionCode == MotionEvent.ACTION_UP || actionCode == MotionEvent.ACTION_CANCEL) {
			
			// Last pointer lifted or gesture cancelled: reset the stick and release every held key
			
			stickPoint.x = stickCenter.x;
			stickPoint.y = stickCenter.y;
			angle = 0;
			normalizedX = 0;
			normalizedY = 0;
			stickPointerId = -1;
			showDirection(NEUTRAL);
			
			// Releases the keys of the direction held before the lift; it must run before
			// StickState is cleared below, or nothing would be released.
			sendDirectionKeys(StickState.currentDirection);
			
			StickState.previousDirection = -1;
			StickState.currentDirection = -1;
				
			// A non-floating stick keeps its views and bounds, so the next touch there steers
			// again.
			if(floating) {
				if(directionCount == 4) {
					removeStickViews();
				}
				else if(directionCount == 8) {
					removeAllStickViews();
				}
				// Emptying the bounds stops later moves from matching the old area until a new
				// stick is created.
				stickBounds.setEmpty();
				stickTouching = false;
			}
			
			for(int l = 0; l < keyLayouts.size(); l++) {
				KeyLayout layout = keyLayouts.get(l);
				// Setting pressed to false makes togglePressed take its release branch; pointerId
				// is cleared so the key can be pressed again.
				if(layout.pointerId != -1) {
					layout.pressed = false;
					layout.pointerId = -1;
					layout.togglePressed();
				}
			}
			// Returns false even though the lift was handled.
			return false;
		}
		
		if(actionCode == MotionEvent.ACTION_POINTER_UP && actionPointerId == stickPointerId) {
			
			// Stick pointer lifted: reset the stick only
			
			stickPoint.x = stickCenter.x;
			stickPoint.y = stickCenter.y;
			angle = 0;
			normalizedX = 0;
			normalizedY = 0;
			stickPointerId = -1;
			showDirection(NEUTRAL);
			
			// Same release-before-clear order as a full lift, but keys held by other fingers stay
			// pressed.
			sendDirectionKeys(StickState.currentDirection);
			
			StickState.previousDirection = -1;
			StickState.currentDirection = -1;
				
			if(floating) {
				if(directionCount == 4) {
					removeStickViews();
				}
				else if(directionCount == 8) {
					removeAllStickViews();
				}
				stickBounds.setEmpty();
				stickTouching = false;
			}
			return true;
		}
		
		// Any other pointer lift releases the first key held by that pointer; a lift over no key
		// returns false.
		if(actionCode == MotionEvent.ACTION_POINTER_UP) {
			for(int l = 0; l < keyLayouts.size(); l++) {
				KeyLayout layout = keyLayouts.get(l);
				if(layout.pointerId == actionPointerId) {
					layout.pressed = false;
					layout.pointerId = -1;
					layout.togglePressed();
					return true;
				}
			}
			return false;
		}
		
		boolean stickHandled = false;
		boolean keyHandled = false;
		boolean touchHandled = false;
		int x, y;
		
		for(int i = 0; i < event.getPointerCount(); i++) {
			
			// Cycle through all of these pointers
			
			// Properties of this pointer
			
			int pointerId = event.getPointerId(i);
			x = (int)event.getX(i);
			y = (int)event.getY(i);
			
			// Create Stick
			
			if((actionCode == MotionEvent.ACTION_DOWN || actionCode == MotionEvent.ACTION_POINTER_DOWN) && x < screenWidth * leftZoneRatio && y > screenHeight * fullRatio - (screenHeight * fullRatio) && floating) {
				
				if(stickTouching == false)
				{

					stickTouching = true;
					if(directionCount == 4) {
						// Centers the stick on the finger, e.g. a touch at (100, 500) with
						// stickSize 288 on a 720 px screen gives margins (-44, 76).
						int leftMargin = x - (stickSize / 2);
						int bottomMargin = screenHeight - y - (stickSize / 2);
						container.addView(neutralStick,createLayoutParams(stickSize,stickSize,leftMargin,bottomMargin));
						// floating is already true here, so the neutral image starts hidden;
						// showDirection shows one image when this same pointer is processed just
						// below.
						if(floating) {
							neutralStick.setVisibility(View.INVISIBLE);
						}
						container.addView(rightArrow,createLayoutParams(stickSize,stickSize,leftMargin,bottomMargin));
						rightArrow.setVisibility(View.INVISIBLE);
						container.addView(leftArrow,createLayoutParams(stickSize,stickSize,leftMargin,bottomMargin));
						leftArrow.setVisibility(View.INVISIBLE);
						container.addView(upArrow,createLayoutParams(stickSize,stickSize,leftMargin,bottomMargin));
						upArrow.setVisibility(View.INVISIBLE);
						container.addView(downArrow,createLayoutParams(stickSize,stickSize,leftMargin,bottomMargin));
						downArrow.setVisibility(View.INVISIBLE);
						setStickBounds(stickSize,leftMargin,bottomMargin);
					}
					else if(directionCount == 8) {
						// Same centering; addStickViews also sets the bounds.
						addStickViews(x - (stickSize / 2),screenHeight - y - (stickSize / 2));	
					}
					
				}

				
			}
			
			// Start button touches
			
			if(stickBounds.contains(x, y)) {

				stickPointerId = pointerId;
				stickPoint.x = x;
				stickPoint.y = y;
				
				
				Point p = stickPoint;
				Point min = stickMin;
				Point max = stickMax;
				Point center = stickCenter;

		          // Keep the stick within its allotted bounds
				if (p.x > max.x) {
		            p.x = max.x;
				}
		        if (p.x < min.x) {
		        	p.x = min.x;
		        }
		        if (p.y > max.y) {
		        	p.y = max.y;
		        }
		        if (p.y < min.y) {
		        	p.y = min.y;
		        }
				
				// Each half-axis is scaled separately to [-1, 1], e.g. left 10, center 110, right
				// 210: x 160 gives 0.5 and x 60 gives 50/100 - 1 = -0.5.
				if(p.x == center.x) {
					normalizedX = 0f;
				}
				else if(p.x >= center.x) {
					normalizedX = (float)(p.x - center.x) / (float)(max.x - center.x);
				}
				else {
					normalizedX = ((float)(p.x - min.x) / (float)(center.x - min.x)) - 1f;
				}
				
				// Screen y grows downward, so a positive normalizedY means the finger is below the
				// center.
				if(p.y == center.y) {
					normalizedY = 0f;
				}
				else if(p.y >= center.y) {
					normalizedY = (float)(p.y - center.y) / (float)(max.y - center.y);
				}
				else {
					normalizedY = ((float)(p.y - min.y) / (float)(center.y - min.y)) - 1f;
				}

				// Angle
				
				angle = (float)Math.atan(normalizedY/normalizedX);
				angle *= 180f;
				angle /= pi;
				// Subtracting 90, moving the left half by 180 and taking the absolute value puts
				// down near 0, right at 90, up at 180 and left at 270, e.g. (-1, 0) gives 0 - 90 -
				// 180 = -270, so 270.
				angle -= 90;
				
				if(normalizedX < 0) {
					angle -= 180;
				}							
				angle = Math.abs(angle);
				
				// Magnitude
				
				magnitude = (float)Math.sqrt((normalizedX * normalizedX) + (normalizedY * normalizedY));
				
				// Below the dead zone the direction becomes NEUTRAL, which releases whatever was
				// held.
				if(magnitude >= deadZone) {
					// Set Direction
					
					if(directionCount == 4) {
						// Four 90° sectors, each centered on an axis.
						if (angle >= 315 || angle < 45) {
							StickState.currentDirection = DOWN;
						} else if (angle >= 45 && angle < 135) {
							StickState.currentDirection = RIGHT;
						} else if (angle >= 135 && angle < 225) {
							StickState.currentDirection = UP;
						} else if (angle >= 225 && angle < 315) {
							StickState.currentDirection = LEFT;
						}
					} else if(directionCount == 8) {
						// Axis directions get 60° sectors and diagonals 30°.
						if (angle >= 330 || angle < 30) {
							StickState.currentDirection = DOWN;
						} else if (angle >= 30 && angle < 60) {
							StickState.currentDirection = DOWN_RIGHT;
						} else if (angle >= 60 && angle < 120) {
							StickState.currentDirection = RIGHT;
						} else if (angle >= 120 && angle < 150) {
							StickState.currentDirection = UP_RIGHT;
						} else if (angle >= 150 && angle < 210) {
							StickState.currentDirection = UP;
						}  else if (angle >= 210 && angle < 240) {
							StickState.currentDirection = UP_LEFT;
						} else if (angle >= 240 && angle < 300) {
							StickState.currentDirection = LEFT;
						}  else if (angle >= 300 && angle < 330) {
							StickState.currentDirection = DOWN_LEFT;
						}
					}
					
				} 
				else {
					StickState.currentDirection = NEUTRAL;
				}
				
				// Keys are sent only on a change: the previous direction's keys are released, then
				// the new one's entry form (last argument 0) is sent. E.g. UP_RIGHT to RIGHT
				// releases right and up, then sends right again; repeated moves within one sector
				// send nothing.
				if(StickState.previousDirection != StickState.currentDirection) {
					sendDirectionKeys(StickState.previousDirection);
					switch(StickState.currentDirection) {	
					case UP:
						new InputEvent(0,0,DirectionKeyCodes.upKeyCode,1,0).dispatchLater(handler);
						break;
					case DOWN:
						new InputEvent(0,0,DirectionKeyCodes.downKeyCode,1,0).dispatchLater(handler);
						break;
					case LEFT:
						new InputEvent(0,0,DirectionKeyCodes.leftKeyCode,1,0).dispatchLater(handler);
						break;
					case RIGHT:
						new InputEvent(0,0,DirectionKeyCodes.rightKeyCode,1,0).dispatchLater(handler);
						break;
					case UP_LEFT:
						new InputEvent(0,0,DirectionKeyCodes.leftKeyCode,1,0).dispatchLater(handler);
						new InputEvent(0,0,DirectionKeyCodes.upKeyCode,1,0).dispatchLater(handler);
						break;
					case UP_RIGHT:
						new InputEvent(0,0,DirectionKeyCodes.rightKeyCode,1,0).dispatchLater(handler);
						new InputEvent(0,0,DirectionKeyCodes.upKeyCode,1,0).dispatchLater(handler);
						break;
					case DOWN_LEFT:
						new InputEvent(0,0,DirectionKeyCodes.leftKeyCode,1,0).dispatchLater(handler);
						new InputEvent(0,0,DirectionKeyCodes.downKeyCode,1,0).dispatchLater(handler);
						break;
					case DOWN_RIGHT:
						new InputEvent(0,0,DirectionKeyCodes.rightKeyCode,1,0).dispatchLater(handler);
						new InputEvent(0,0,DirectionKeyCodes.downKeyCode,1,0).dispatchLater(handler);
						break;
					case NEUTRAL:
						/* Do Nothing */
						break;
					}
				}
				
				StickState.previousDirection = StickState.currentDirection;
				
				showDirection(StickState.currentDirection);
				
				stickHandled = true;
			} else if((actionCode == MotionEvent.ACTION_DOWN || actionCode == MotionEvent.ACTION_POINTER_DOWN) && useKeyLayouts) {
				
				// Every pointer of a down event reaches here when it is outside the stick, so the
				// pointerId == -1 test keeps a key that is already held from being pressed again.
				for(int l = 0; l < keyLayouts.size(); l++) {
					KeyLayout layout = keyLayouts.get(l);
					if(layout.hitRect.contains(x, y) && layout.pointerId == -1) {
						// pressed true selects the press branch of togglePressed.
						layout.pressed = true;
						layout.pointerId = pointerId;
						layout.togglePressed();
						keyHandled = true;
					}
				}
				
			} else if((actionCode == MotionEvent.ACTION_DOWN || actionCode == MotionEvent.ACTION_POINTER_DOWN) && useKeyLayouts == false) {
				// With key layouts off, the raw touch coordinates are forwarded with zero key
				// fields.
				new InputEvent(x,y,0,0,0).dispatch(handler);
				touchHandled = true;
			}
			
		}
		return stickHandled || keyHandled || touchHandled;
	}
	
}
