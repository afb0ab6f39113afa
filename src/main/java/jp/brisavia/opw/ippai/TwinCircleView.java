package jp.brisavia.opw.ippai;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Two draggable, resizable circular handles drawn inside an inner area of innerWidth x
 * innerHeight, which is centered in the view. Handle 1 starts on the right and handle 2 on the
 * left. Each diameter field is the diameter of the drawn ring.
 */
public class TwinCircleView extends View {
	public float lastX1 = 0, lastY1 = 0;
	public float lastX2 = 0, lastY2 = 0;

	private int innerWidth = 0;
	private int innerHeight = 0;

	private int diameter1 = 0;
	private int centerX1 = 0;
	private int centerY1 = 0;
	private int diameter2 = 0;
	private int centerX2 = 0;
	private int centerY2 = 0;

	private int viewHeight = 0;
	private int offsetY = 0;
	private int viewWidth = 0;
	private int offsetX = 0;
	private String touchMode1 = "NONE";
	private String touchMode2 = "NONE";
	float scaleStartDist1 = 0;
	float scaleStartDist2 = 0;


	/**
	 * Created on the constructing thread, so posted redraws run on that thread's looper and not on
	 * the timer thread.
	 */
	private Handler handler = new Handler();

	private Paint strokePaint = new Paint();
	private Paint fillPaint;
	private Paint accentPaint;
	private Timer timer;

	int frameCount = 0;

	public TwinCircleView(Context context) {
		super(context);

		this.strokePaint.setStyle(Paint.Style.STROKE);
		this.strokePaint.setAntiAlias(true);
		this.strokePaint.setStrokeWidth(2);
		this.strokePaint.setColor(Color.argb(120,255,155,255));

		this.fillPaint = new Paint();
		this.fillPaint.setAntiAlias(true);
		this.fillPaint.setColor(Color.argb( 60,255,155,255));

		this.accentPaint = new Paint();
		this.accentPaint.setAntiAlias(true);
		this.accentPaint.setColor(Color.rgb(255,155,255));

		// Redraws keep the dots pulsing even without touch input. invalidate() is posted through
		// the handler because the timer runs on its own thread.
		timer = new Timer();
		TimerTask timerTask = new TimerTask(){
			@Override
			public void run(){
				handler.post(new Runnable(){
					@Override
					public void run() {
						invalidate();
					}
				});
			}
		};
		// A 16 ms period gives about 62.5 redraws a second.
		timer.schedule(timerTask,16,16); // 60fps
	}

	/**
	 * The offsets center the inner area and change only when the view is larger on that axis;
	 * otherwise the previous offset is kept. Example: view 1080x1920 with inner 1080x1080 gives
	 * offsetY 420, and offsetX keeps its value.
	 */
	private void updateLayout() {
		if( this.viewHeight > this.innerHeight ) {
			this.offsetY = ( this.viewHeight - this.innerHeight ) / 2;
		}
		if( this.viewWidth > this.innerWidth ) {
			this.offsetX = ( this.viewWidth - this.innerWidth ) / 2;
		}

		// Integer division: for innerWidth 1080, the diameter is 216, centerX1 is 270*3 = 810 and
		// centerX2 is 270, each plus offsetX.
		this.diameter1 = this.innerWidth/5;
		this.centerX1 = this.innerWidth/4*3 + this.offsetX;
		this.centerY1 = this.innerHeight/2 + this.offsetY;

		this.diameter2 = this.innerWidth/5;
		this.centerX2 = this.innerWidth/4 + this.offsetX;
		this.centerY2 = this.innerHeight/2 + this.offsetY;
	}

	/**
	 * Draws a translucent ring of radius diameter/2 and a dot that swings by diameter/32 around
	 * diameter/4. At 3 degrees a frame, one pulse takes 120 frames, about 1.9 s. Example: diameter
	 * 216 gives a ring of 108 and a dot between 48 and 60.
	 */
	private void drawHandle(int diameter, int centerX, int centerY, Canvas canvas) {
		canvas.drawCircle(centerX, centerY, diameter/2, this.fillPaint);
		canvas.drawCircle(centerX, centerY, diameter/2, this.strokePaint);

		// 1フレームあたり3度ずつ脈動させる
		float dotSize = (float)(diameter/4 + (diameter/32 * Math.sin(0.05235987755982988 * this.frameCount)));
		canvas.drawCircle(centerX, centerY, dotSize, this.accentPaint);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The redraws end with the view; its timer thread would otherwise hold it forever.
		timer.cancel();
	}

	/**
	 * May be called before or after onSizeChanged, because updateLayout uses whichever sizes are
	 * known. This resets both handles to their default size and position.
	 */
	public void setSize( int width, int height ) {
		this.innerWidth = width;
		this.innerHeight = height;

		this.updateLayout();
	}

	/**
	 * Returns {centerX1, centerY1, diameter1, centerX2, centerY2, diameter2} in view coordinates,
	 * offsets included. Limits are applied only in onDraw, so a read right after a touch can be
	 * out of range.
	 */
	public int[] getPointData() {
		int[] result = new int[6];
		result[0] = this.centerX1;
		result[1] = this.centerY1;
		result[2] = this.diameter1;
		result[3] = this.centerX2;
		result[4] = this.centerY2;
		result[5] = this.diameter2;

		return result;
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
		// Touch handling changes size and position freely, and limits are applied here before each
		// draw. The diameter stays between innerWidth/6 and innerWidth; for 1080 that is 180 to
		// 1080.
		if( this.diameter1 > this.innerWidth ) {
			this.diameter1 = this.innerWidth;
		} else if( this.diameter1 < this.innerWidth/6 ) {
			this.diameter1 = this.innerWidth/6;
		}

		// Keeps the drawn ring, of radius diameter1/2, inside the inner area. If the ring is taller
		// than the area, the top or left test wins.
		if( this.centerX1 - (this.diameter1/2) < this.offsetX ) {
			this.centerX1 = this.diameter1/2 + this.offsetX;
		} else if( this.centerX1 + (this.diameter1/2) > this.innerWidth + this.offsetX ) {
			this.centerX1 = this.innerWidth - this.diameter1/2 + this.offsetX;
		}

		if( this.centerY1 - (this.diameter1/2) < this.offsetY ) {
			this.centerY1 = this.diameter1/2 + this.offsetY;
		} else if( this.centerY1 + (this.diameter1/2) > this.innerHeight + this.offsetY ) {
			this.centerY1 = this.innerHeight - (this.diameter1/2) + this.offsetY;
		}

		if( this.diameter2 > this.innerWidth ) {
			this.diameter2 = this.innerWidth;
		} else if( this.diameter2 < this.innerWidth/6 ) {
			this.diameter2 = this.innerWidth/6;
		}

		if( this.centerX2 - (this.diameter2/2) < this.offsetX ) {
			this.centerX2 = this.diameter2/2 + this.offsetX;
		} else if( this.centerX2 + (this.diameter2/2) > this.innerWidth + this.offsetX ) {
			this.centerX2 = this.innerWidth - this.diameter2/2 + this.offsetX;
		}

		if( this.centerY2 - (this.diameter2/2) < this.offsetY ) {
			this.centerY2 = this.diameter2/2 + this.offsetY;
		} else if( this.centerY2 + (this.diameter2/2) > this.innerHeight + this.offsetY ) {
			this.centerY2 = this.innerHeight - (this.diameter2/2) + this.offsetY;
		}
		// Handle 2 is drawn last, so it appears above handle 1 where they overlap.
		this.drawHandle(this.diameter1, this.centerX1, this.centerY1, canvas);
		this.drawHandle(this.diameter2, this.centerX2, this.centerY2, canvas);

		this.frameCount++;
	}

	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
        
    	this.viewHeight = h;
		this.viewWidth = w;

        this.updateLayout();
    }
	
	/**
	 * Each event passes through two switches, first for handle 1 and then for handle 2.
	 * getAction() is not masked and getX()/getY() read the first pointer, so only single-finger
	 * down, move, up and cancel reach these cases.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch( event.getAction() ) {
		case MotionEvent.ACTION_DOWN:
			this.lastX1 = event.getX();
			this.lastY1 = event.getY();
			// Margin m = innerWidth/20 around the square bounding the ring. Inside the square
			// shrunk by m starts a move, within m of a top or bottom edge scales by Y, and within
			// m of a side scales by X. Example: center 810, diameter 216: the inner band is 756 to
			// 864, the outer 648 to 972. Touches elsewhere leave touchMode1 unchanged.
			if( this.centerX1 - (this.diameter1/2) + (this.innerWidth/20) < this.lastX1
					&& this.centerX1 + (this.diameter1/2) - (this.innerWidth/20) > this.lastX1 ) {
				if( this.centerY1 - (this.diameter1/2) + (this.innerWidth/20) < this.lastY1
						&& this.centerY1 + (this.diameter1/2) - (this.innerWidth/20) > this.lastY1 ) {
					// 移動モードON
					this.touchMode1 = "MOVE";
				} else if( this.centerY1 - (this.diameter1/2) - (this.innerWidth/20) < this.lastY1
						&& this.centerY1 + (this.diameter1/2) + (this.innerWidth/20) > this.lastY1 ) {
					// スケールモードON
					this.scaleStartDist1 = Math.abs( this.centerY1 - event.getY() );
					// The touched side is recorded only in the mode name; both sides resize the
					// same way below.
					if( this.centerY1 > this.lastY1 ) {
						this.touchMode1 = "SCALEY_1";
					} else {
						this.touchMode1 = "SCALEY_2";
					}
				}
			} else if( this.centerX1 - (this.diameter1/2) - (this.innerWidth/20) < this.lastX1
					&& this.centerX1 + (this.diameter1/2) + (this.innerWidth/20) > this.lastX1 ) {
				if( this.centerY1 - (this.diameter1/2) - (this.innerWidth/20) < this.lastY1
						&& this.centerY1 + (this.diameter1/2) + (this.innerWidth/20) > this.lastY1 ) {
					// スケールモードON
					this.scaleStartDist1 = Math.abs( this.centerX1 - event.getX() );
					if( this.centerX1 > this.lastX1 ) {
						this.touchMode1 = "SCALEX_1";
					} else {
						this.touchMode1 = "SCALEX_2";
					}
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			this.touchMode1 = "NONE";
			break;
		case MotionEvent.ACTION_MOVE:
			// Stays 0 in MOVE and NONE, which also sets scaleStartDist to 0. A scale mode only
			// begins at ACTION_DOWN, which sets it again.
			float tempDist1 = 0;
			if( this.touchMode1.equals("MOVE") ) {
				float moveX1 = event.getX() - this.lastX1;
				float moveY1 = event.getY() - this.lastY1;
				// The cast truncates toward zero, so a sub-pixel step is dropped on each event.
				this.centerX1 = (int)( this.centerX1 +moveX1 );
				this.centerY1 = (int)( this.centerY1 +moveY1 );
			} else if( this.touchMode1.equals("SCALEX_1") ) {
				tempDist1 = Math.abs( this.centerX1 - event.getX() );
				float scaleX1 = tempDist1 / this.scaleStartDist1;
				// The current distance from the center over the previous one, limited to
				// 0.95..1.05 per event. The negated tests also turn NaN or infinity from a zero
				// start distance into 1.05. Example: 100 to 120 px gives 1.2, clamped to 1.05, so
				// 216 becomes 226.
				if( !(scaleX1 < 1.05) ) { scaleX1 = (float)1.05; }
				if( !(scaleX1 > 0.95) ) { scaleX1 = (float)0.95; }
				this.diameter1 = (int)( this.diameter1 * scaleX1 );
			} else if( this.touchMode1.equals("SCALEX_2") ) {
				tempDist1 = Math.abs( this.centerX1 - event.getX() );
				float scaleX1 = tempDist1 / this.scaleStartDist1;
				if( !(scaleX1 < 1.05) ) { scaleX1 = (float)1.05; }
				if( !(scaleX1 > 0.95) ) { scaleX1 = (float)0.95; }
				this.diameter1 = (int)( this.diameter1 * scaleX1 );
			} else if( this.touchMode1.equals("SCALEY_1") ) {
				tempDist1 = Math.abs( this.centerY1 - event.getY() );
				float scaleY1 = tempDist1 / this.scaleStartDist1;
				if( !(scaleY1 < 1.05) ) { scaleY1 = (float)1.05; }
				if( !(scaleY1 > 0.95) ) { scaleY1 = (float)0.95; }
				this.diameter1 = (int)( this.diameter1 * scaleY1 );
			} else if( this.touchMode1.equals("SCALEY_2") ) {
				tempDist1 = Math.abs( this.centerY1 - event.getY() );
				float scaleY1 = tempDist1 / this.scaleStartDist1;
				if( !(scaleY1 < 1.05) ) { scaleY1 = (float)1.05; }
				if( !(scaleY1 > 0.95) ) { scaleY1 = (float)0.95; }
				this.diameter1 = (int)( this.diameter1 * scaleY1 );
			}
			// The ratio is incremental: each move compares against the previous move, not against
			// the touch-down distance.
			this.scaleStartDist1 = tempDist1;
			this.lastX1 = event.getX();
			this.lastY1 = event.getY();
			this.invalidate();
			break;			
		}
		switch( event.getAction() ) {
		case MotionEvent.ACTION_DOWN:
			this.lastX2 = event.getX();
			this.lastY2 = event.getY();
			// Handle 2 is tested only when handle 1 did not take the touch, so handle 1 wins where
			// they overlap.
			if( this.touchMode1.equals("NONE") ) {
				if( this.centerX2 - (this.diameter2/2) + (this.innerWidth/20) < this.lastX2
						&& this.centerX2 + (this.diameter2/2) - (this.innerWidth/20) > this.lastX2 ) {
					if( this.centerY2 - (this.diameter2/2) + (this.innerWidth/20) < this.lastY2
							&& this.centerY2 + (this.diameter2/2) - (this.innerWidth/20) > this.lastY2 ) {
						this.touchMode2 = "MOVE";
					} else if( this.centerY2 - (this.diameter2/2) - (this.innerWidth/20) < this.lastY2
							&& this.centerY2 + (this.diameter2/2) + (this.innerWidth/20) > this.lastY2 ) {
						// スケールモードON
						this.scaleStartDist2 = Math.abs( this.centerY2 - event.getY() );
						if( this.centerY2 > this.lastY2 ) {
							this.touchMode2 = "SCALEY_1";
						} else {
							this.touchMode2 = "SCALEY_2";
						}
					}
				} else if( this.centerX2 - (this.diameter2/2) - (this.innerWidth/20) < this.lastX2
						&& this.centerX2 + (this.diameter2/2) + (this.innerWidth/20) > this.lastX2 ) {
					if( this.centerY2 - (this.diameter2/2) - (this.innerWidth/20) < this.lastY2
							&& this.centerY2 + (this.diameter2/2) + (this.innerWidth/20) > this.lastY2 ) {
						// スケールモードON
						this.scaleStartDist2 = Math.abs( this.centerX2 - event.getX() );
						if( this.centerX2 > this.lastX2 ) {
							this.touchMode2 = "SCALEX_1";
						} else {
							this.touchMode2 = "SCALEX_2";
						}
					}
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			this.touchMode2 = "NONE";
			break;
		case MotionEvent.ACTION_MOVE:
			float tempDist2 = 0;
			if( this.touchMode2.equals("MOVE") ) {
				float moveX2 = event.getX() - this.lastX2;
				float moveY2 = event.getY() - this.lastY2;
				this.centerX2 = (int)( this.centerX2 + moveX2 );
				this.centerY2 = (int)( this.centerY2 + moveY2 );
			} else if( this.touchMode2.equals("SCALEX_1") ) {
				tempDist2 = Math.abs( this.centerX2 - event.getX() );
				float scaleX2 = tempDist2 / this.scaleStartDist2;
				if( !(scaleX2 < 1.05) ) { scaleX2 = (float)1.05; }
				if( !(scaleX2 > 0.95) ) { scaleX2 = (float)0.95; }
				this.diameter2 = (int)( this.diameter2 * scaleX2 );
			} else if( this.touchMode2.equals("SCALEX_2") ) {
				tempDist2 = Math.abs( this.centerX2 - event.getX() );
				float scaleX2 = tempDist2 / this.scaleStartDist2;
				if( !(scaleX2 < 1.05) ) { scaleX2 = (float)1.05; }
				if( !(scaleX2 > 0.95) ) { scaleX2 = (float)0.95; }
				this.diameter2 = (int)( this.diameter2 * scaleX2 );
			} else if( this.touchMode2.equals("SCALEY_1") ) {
				tempDist2 = Math.abs( this.centerY2 - event.getY() );
				float scaleY2 = tempDist2 / this.scaleStartDist2;
				if( !(scaleY2 < 1.05) ) { scaleY2 = (float)1.05; }
				if( !(scaleY2 > 0.95) ) { scaleY2 = (float)0.95; }
				this.diameter2 = (int)( this.diameter2 * scaleY2 );
			} else if( this.touchMode2.equals("SCALEY_2") ) {
				tempDist2 = Math.abs( this.centerY2 - event.getY() );
				float scaleY2 = tempDist2 / this.scaleStartDist2;
				if( !(scaleY2 < 1.05) ) { scaleY2 = (float)1.05; }
				if( !(scaleY2 > 0.95) ) { scaleY2 = (float)0.95; }
				this.diameter2 = (int)( this.diameter2 * scaleY2 );
			}
			this.scaleStartDist2 = tempDist2;
			this.lastX2 = event.getX();
			this.lastY2 = event.getY();
			this.invalidate();
			break;
		}
		// Always consumes the event, so move and up keep arriving after a down anywhere in the
		// view.
		return true;
	}
}
