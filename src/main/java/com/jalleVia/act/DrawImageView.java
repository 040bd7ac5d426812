/*
 * Image view that overlays a thick translucent red line and a thin dark band across the middle of
 * the screen. Both are sized from ScanActivity's screen dimensions on every draw.
 */
package com.jalleVia.act;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalleVia.ScanActivity;

public class DrawImageView extends ImageView {
	
	ScanActivity scanAct = null;
	Paint paintRect = new Paint();
	Paint paintBcgrd;
	Paint paintFont;
	Paint paintAline;
	float	mDensity;

	public DrawImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;	
		paintRect.setColor(0x00c0c0c0);
		paintRect.setStyle(Paint.Style.STROKE);
		paintRect.setStrokeWidth(3);
		paintRect.setAlpha(200);		
		
		paintBcgrd = new Paint();
		paintBcgrd.setColor(Color.BLACK);
		paintBcgrd.setAlpha(100);
		paintFont = new Paint();
		paintFont.setColor(Color.RED);
		paintFont.setTextSize(100*mDensity);//设置字体大小
		paintFont.setAlpha(64);//设置透明度
		paintFont.setTypeface(Typeface.create("System",Typeface.BOLD));//设置字体
		paintAline = new Paint();
		paintAline.setColor(Color.RED);
		paintAline.setStyle(Paint.Style.STROKE);
		paintAline.setStrokeWidth(20);
		paintAline.setAlpha(100);
		
		// Because of this cast, the view must be created with a ScanActivity as its context; any
		// other context throws ClassCastException.
		scanAct = (ScanActivity)context;
	}
	
	@Override
	public void onDraw(Canvas canvas) {		
		super.onDraw(canvas);
		
		// The stroke is one twenty-fifth of the screen height, so the line keeps its proportion on
		// any display.
		paintAline.setStrokeWidth(scanAct.getScreenHeight()/25);
		
		// The line runs from 3/8 to 5/8 of the width at half the height (2/5 + 1/10). On a 1080 by
		// 1920 screen that is x 405 to 675 at y 960.
		canvas.drawLine(scanAct.getScreenWidth()/3+scanAct.getScreenWidth()/24,
						scanAct.getScreenHeight()*2/5+scanAct.getScreenHeight()/10,
						scanAct.getScreenWidth()*2/3-scanAct.getScreenWidth()/24, 
						scanAct.getScreenHeight()*2/5+scanAct.getScreenHeight()/10,
						paintAline);
		canvas.drawRect(scanAct.getScreenWidth()*13/32, scanAct.getScreenHeight()*199/400, 
				scanAct.getScreenWidth()*18/32, scanAct.getScreenHeight()*201/400,
				paintBcgrd);		
	}
	
	

}
