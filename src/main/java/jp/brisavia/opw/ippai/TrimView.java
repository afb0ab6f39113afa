/*
 * Draws a crop box over a content area of contentWidth x contentHeight, which sits centred in the
 * view at offsetX, offsetY, and lets one finger move the box or drag an edge to resize it. setSize
 * and onSizeChanged each recompute the offsets from the view and content sizes and reset the box
 * to its default size and centre. onTouchEvent changes the centre and size without limits. onDraw
 * then clamps the box into the area, sets its minimum size and paints the dimmed surround, outline
 * and edge handles. getTrimData reads the box back relative to the content's top-left corner.
 */
package jp.brisavia.opw.ippai;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class TrimView extends View {
	/**
	 * Position of the previous touch event; in MOVE mode the difference from it is added to the
	 * centre.
	 */
	public float lastX = 0, lastY = 0;
	private int contentWidth = 0;
	private int contentHeight = 0;
	private int trimWidth = 0;
	private int trimHeight = 0;
	private int centerX = 0;
	private int centerY = 0;
	private int viewHeight = 0;
	/**
	 * Offset of the content area inside the view, which is half the gap between view size and
	 * content size.
	 */
	private int offsetY = 0;
	private int viewWidth = 0;
	private int offsetX = 0;
	/**
	 * Chosen on ACTION_DOWN and reset to NONE on up or cancel. The _1 modes mark the left or top
	 * edge and the _2 modes the right or bottom edge; ACTION_MOVE treats both alike.
	 */
	private String touchMode = "NONE";
	/**
	 * Distance from the centre to the previous touch along the resize axis; each move divides the
	 * new distance by it.
	 */
	float scaleStartDist = 0;

	private Paint dimPaint;
	private Paint borderPaint;
	private Paint handlePaint;

	public TrimView(Context context) {
		super(context);

		this.dimPaint = new Paint();
		this.dimPaint.setColor(0xAA000000);
		this.dimPaint.setAntiAlias(true);

		this.borderPaint = new Paint();
		this.borderPaint.setStyle(Paint.Style.STROKE);
		this.borderPaint.setColor(0xFFCCCCCC);

		this.handlePaint = new Paint();
		this.handlePaint.setAntiAlias(true);
		this.handlePaint.setColor(0xFFCCCCCC);
	}

	/**
	 * The offset is only recomputed once onSizeChanged has stored a view size, and it is floored
	 * at zero. Example: view height 1920 and content height 1080 give offsetY 420.
	 */
	public void setSize( int width, int height ) {
		if( this.viewHeight != 0 ) {
			this.offsetY = ( this.viewHeight -height ) / 2;
		}
		if( this.viewWidth != 0 ) {
			this.offsetX = ( this.viewWidth -width ) / 2;
		}
		if( this.offsetX < 0 ) { this.offsetX = 0; }
		if( this.offsetY < 0 ) { this.offsetY = 0; }
		this.contentWidth = width;
		this.contentHeight = height;

		// 現在のズーム率を考慮したうえで、デフォルトのトリミングサイズを設定する。
		this.trimWidth = this.contentWidth - (int)(SharedState.zoom * 40);
		// For contentWidth 1080 and zoom 2, this gives 1080 - 80 = 1000.
		this.trimHeight = this.contentWidth - (int)(SharedState.zoom * 40);
		// このオーバーレイがかぶさる対象のスクロール位置にかかわらず、
		// オーバーレイで必要なオフセットを足し、デフォルトの中央位置にする。
		this.centerX = this.contentWidth /2 + this.offsetX;
		this.centerY = this.contentHeight /2 + this.offsetY;

		// invalidate only schedules onDraw, which is where the box is clamped into the new area.
		this.invalidate();
	}

	/**
	 * Returns left, top, width and height of the box in content coordinates, with the view offset
	 * removed. Example: centerX 640, trimWidth 1000 and offsetX 100 give left 640 - 500 - 100 =
	 * 40. Limits are applied only in onDraw, so a read right after a touch can be out of range.
	 */
	public ArrayList<Integer> getTrimData() {
		ArrayList<Integer> result = new ArrayList<Integer>();
		// 計算途中でイレギュラーなため、左上座標から頂点を取り出す。
		result.add( this.centerX - (this.trimWidth /2) - this.offsetX );
		result.add( this.centerY - (this.trimHeight /2) - this.offsetY );
		result.add( this.trimWidth );
		result.add( this.trimHeight );
		return result;
	}

	/**
	 * Clamping writes back into the fields, so the stored box stays valid after each draw. Each
	 * side is kept between zoom*100 and the content size, so zoom 2 raises a width of 150 to 200.
	 * The centre is then pushed so the box edges lie within the content area.
	 */
	@Override
    protected void onDraw(Canvas canvas) {
		if( this.trimWidth > this.contentWidth ) {
			this.trimWidth = this.contentWidth;
		} else if( this.trimWidth < (int)(SharedState.zoom * 100) ) {
			this.trimWidth = (int)(SharedState.zoom * 100);
		}
		if( this.trimHeight > this.contentHeight ) {
			this.trimHeight = this.contentHeight;
		} else if( this.trimHeight < (int)(SharedState.zoom * 100) ) {
			this.trimHeight = (int)(SharedState.zoom * 100);
		}
		if( this.centerX - (this.trimWidth /2) < this.offsetX ) {
			this.centerX = this.trimWidth /2 + this.offsetX;
		} else if( this.centerX + (this.trimWidth /2) > this.contentWidth + this.offsetX ) {
			this.centerX = this.contentWidth - (this.trimWidth /2) + this.offsetX;
		}
		if( this.centerY - (this.trimHeight /2) < this.offsetY ) {
			this.centerY = this.trimHeight /2 + this.offsetY;
		} else if( this.centerY + (this.trimHeight /2) > this.contentHeight + this.offsetY ) {
			this.centerY = this.contentHeight - (this.trimHeight /2) + this.offsetY;
		}

		// 上
		canvas.drawRect( this.offsetX, this.offsetY, this.contentWidth + this.offsetX, this.centerY - (this.trimHeight/2), this.dimPaint );
		// 左
		canvas.drawRect( this.offsetX, this.centerY - (this.trimHeight/2), this.centerX - (this.trimWidth/2), this.centerY + (this.trimHeight/2), this.dimPaint );
		// 右
		canvas.drawRect( this.centerX + (this.trimWidth/2), this.centerY - (this.trimHeight/2), this.contentWidth + this.offsetX, this.centerY + (this.trimHeight/2), this.dimPaint );
		// 下
		canvas.drawRect( this.offsetX, this.centerY + (this.trimHeight/2), this.contentWidth + this.offsetX, this.contentHeight + this.offsetY, this.dimPaint );
		// アウトライン表示
		canvas.drawRect( this.centerX - (this.trimWidth /2), this.centerY - (this.trimHeight /2), this.centerX + (this.trimWidth /2), this.centerY + (this.trimHeight /2), this.borderPaint );

		// 各辺の中央に丸い握りを表示する。
		canvas.drawCircle( this.centerX, this.centerY - (this.trimHeight /2), (int)(SharedState.zoom * 12), this.handlePaint );
		canvas.drawCircle( this.centerX, this.centerY + (this.trimHeight /2), (int)(SharedState.zoom * 12), this.handlePaint );
		canvas.drawCircle( this.centerX - (this.trimWidth /2), this.centerY, (int)(SharedState.zoom * 12), this.handlePaint );
		canvas.drawCircle( this.centerX + (this.trimWidth /2), this.centerY, (int)(SharedState.zoom * 12), this.handlePaint );
	}

	/**
	 * Unlike setSize, the offsets here are not floored at zero. The box is reset to its default
	 * size and centre in the same way as in setSize.
	 */
	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
        
    	this.viewHeight = h;
        this.offsetY = ( h -this.contentHeight ) / 2;
        this.viewWidth = w;
        this.offsetX = ( w -this.contentWidth ) / 2;

        this.trimWidth = this.contentWidth - (int)(SharedState.zoom * 40);
        this.trimHeight = this.contentWidth - (int)(SharedState.zoom * 40);
        this.centerX = this.contentWidth /2 + this.offsetX;
        this.centerY = this.contentHeight /2 + this.offsetY;
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// getAction is not masked, so only single-pointer down, move, up and cancel match. Any
		// other action is still consumed by the final return.
		switch( event.getAction() ) {
		case MotionEvent.ACTION_DOWN:
			this.lastX = event.getX();
			this.lastY = event.getY();
			// Hit test with margin m = zoom*20. A touch inside the box shrunk by m starts MOVE. A
			// touch within m of the top or bottom edge resizes the height, and one within m of a
			// side or corner resizes the width. Example: with zoom 2, centerX 540 and trimWidth
			// 1000, the inner X band is 80 to 1000 and the outer band is 0 to 1080.
			if( this.centerX - (this.trimWidth /2) + (int)(SharedState.zoom * 20) < this.lastX
					&& this.centerX + (this.trimWidth /2) - (int)(SharedState.zoom * 20) > this.lastX ) {
				if( this.centerY - (this.trimHeight /2) + (int)(SharedState.zoom * 20) < this.lastY
						&& this.centerY + (this.trimHeight /2) - (int)(SharedState.zoom * 20) > this.lastY ) {
					// 移動モードON
					this.touchMode = "MOVE";
				} else if( this.centerY - (this.trimHeight /2) - (int)(SharedState.zoom * 20) < this.lastY
						&& this.centerY + (this.trimHeight /2) + (int)(SharedState.zoom * 20) > this.lastY ) {
					// スケールモードON
					this.scaleStartDist = Math.abs( this.centerY - event.getY() );
					// A touch above the centre is on the top edge.
					if( this.centerY > this.lastY ) {
						this.touchMode = "SCALEY_1";
					} else {
						this.touchMode = "SCALEY_2";
					}
				}
			} else if( this.centerX - (this.trimWidth /2) - (int)(SharedState.zoom * 20) < this.lastX
					&& this.centerX + (this.trimWidth /2) + (int)(SharedState.zoom * 20) > this.lastX ) {
				if( this.centerY - (this.trimHeight /2) - (int)(SharedState.zoom * 20) < this.lastY
						&& this.centerY + (this.trimHeight /2) + (int)(SharedState.zoom * 20) > this.lastY ) {
					// スケールモードON
					this.scaleStartDist = Math.abs( this.centerX - event.getX() );
					if( this.centerX > this.lastX ) {
						this.touchMode = "SCALEX_1";
					} else {
						this.touchMode = "SCALEX_2";
					}
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			this.touchMode = "NONE";
			break;
		case MotionEvent.ACTION_MOVE:
			float tempDist = 0;
			if( this.touchMode == "MOVE" ) {
				float moveX = event.getX() - this.lastX;
				float moveY = event.getY() - this.lastY;
				// The centre can leave the content area here; onDraw pulls it back.
				this.centerX = (int)(moveX +this.centerX);
				this.centerY = (int)(moveY +this.centerY);
			} else if( this.touchMode == "SCALEX_1"
					|| this.touchMode == "SCALEX_2" ) {
				tempDist = Math.abs( this.centerX - event.getX() );
				// This is the ratio of the new distance to the previous one, limited to 0.95 to
				// 1.05 per event. Example: a move from 400 to 420 gives 1.05, so a width of 1000
				// becomes 1050. A move from 400 to 440 gives 1.10, which is cut to 1.05. A NaN or
				// infinite ratio also ends at 1.05, because of the negated test.
				float scale = tempDist / this.scaleStartDist;
				if( !(scale < 1.05) ) { scale = (float)1.05; }
				if( !(scale > 0.95) ) { scale = (float)0.95; }
				this.trimWidth = (int)( this.trimWidth *scale );
			} else if( this.touchMode == "SCALEY_1"
					|| this.touchMode == "SCALEY_2" ) {
				tempDist = Math.abs( this.centerY - event.getY() );
				float scale = tempDist / this.scaleStartDist;
				if( !(scale < 1.05) ) { scale = (float)1.05; }
				if( !(scale > 0.95) ) { scale = (float)0.95; }
				this.trimHeight = (int)( this.trimHeight *scale );
			}
			// Storing the new distance makes each ratio relative to the previous event rather than
			// to the drag start, so resizing proceeds in small steps.
			this.scaleStartDist = tempDist;
			this.lastX = event.getX();
			this.lastY = event.getY();
			this.invalidate();
			break;			
		}
		// Returning true on ACTION_DOWN is what makes the later move and up events reach this
		// view.
		return true;
	}
}
