/*
 * View that draws both of its diagonals in black, forming an X across its measured bounds.
 */
package com.brirebex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class XView extends View {
	
	Paint p = new Paint();
	
	
	public XView(Context context){
		this(context, null);
	}

	public XView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public XView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		p.setColor(Color.BLACK);
	}

	@Override 
	public void onDraw(Canvas canvas){
		final float width = getMeasuredWidth();
		final float height = getMeasuredHeight();
		
	    // Example: a 100 by 50 view gets lines from (0,0) to (100,50) and from (100,0) to (0,50).
	    canvas.drawLine(0, 0, width, height, p);
	    canvas.drawLine(width, 0, 0, height, p);
	    
	}
	
}
