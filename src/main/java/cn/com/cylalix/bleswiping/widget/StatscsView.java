/*
 * Draws a bar chart whose bars may stack up to three series per column, and shows a marker with
 * that column's figures when a bar is touched. Callers hand in data through the update methods,
 * which only store the array and schedule a redraw; setShowChart fixes the vertical scale, and
 * setxTitles sets the column labels. onDraw lays out the columns, draws the bars and rebuilds
 * pointArray with one hit rectangle per column. onTouchEvent hit-tests those rectangles, copies
 * the touched column's values into fields and sets a flag. The next onDraw draws the marker once
 * and clears the flag. showType decides which series supplies the hit rectangles and which marker
 * text is built.
 */
package cn.com.cylalix.bleswiping.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceView;

import cn.com.cylalix.bleswiping.ui.entity.PointEntity;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import java.util.ArrayList;

public class StatscsView extends SurfaceView{
	static final String TAG = "StatscsView";
	private Paint axisLinePaint;// 坐标轴画笔
	private Paint hLinePaint;// 虚线画笔
	private Paint titlePaint;// 标题画笔
	private Paint recPaint;// 画柱状
	private Context context;   
	/**
	 * Marker scale factor, set by measureSize from the screen width.
	 */
	private float ratio;
	private float textSize;
	private float textSize2;
	/**
	 * Vertical full-scale value: a bar of this value spans the whole drawable height (height -
	 * 40).
	 */
	private float kedu;// 纵轴满刻度对应的数值
	
	private int[] lightData;
	private int[] deepData;//showType为0时为步数，为1时为深睡
	private int[] awakeData;
	private Double[] kiloData, caloData;	
	/**
	 * Hit rectangles from the last onDraw, in column order, so index i matches data index i in
	 * whichDay.
	 */
	private ArrayList<PointEntity> pointArray = null;
	private boolean drawSleepDialog=false;
	private boolean drawStepDialog = false;
	/**
	 * Centre x and top y of the touched bar; the marker is drawn above this point.
	 */
	private float dialogX=0, dialogY=0;
	private int deepTime,lightTime,awakeTime;
	private int stepShow;
	private Double kiloShow,caloShow;
	private boolean scrollable=false;
	private int showType;
	
	/**
	 * Running height in pixels of each stacked column during onDraw, so each later series starts
	 * where the earlier ones ended.
	 */
	private int[] adjustHeight;
	
	public StatscsView(Context context) {
		super(context);
		init(context, null);
	}

	public StatscsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		// A SurfaceView skips onDraw unless this is cleared.
		setWillNotDraw(false);
		axisLinePaint = new Paint();
		hLinePaint = new Paint();
		titlePaint = new Paint();
		recPaint = new Paint();
        measureSize();
		axisLinePaint.setColor(Color.DKGRAY);
		hLinePaint.setColor(Color.LTGRAY);
		titlePaint.setColor(Color.BLACK);
		titlePaint.setTextSize(textSize2);
		
		pointArray = new ArrayList<PointEntity>();
	}
	public void updateDeeporStepData(int[] thisData){
		this.deepData = thisData;
		postInvalidate();
	}
	public void updateLightData(int[] lastData){
		this.lightData = lastData;
		postInvalidate();
	}
	public void updateAwakeData(int[] lastData){
		this.awakeData = lastData;
		postInvalidate();
	}
	public void updateKiloData(Double[] lastData){
		this.kiloData = lastData;
		postInvalidate();
	}
	public void updateCaloData(Double[] lastData){
		this.caloData = lastData;
		postInvalidate();
	}
	/**
	 * In type 0 the scale is rounded up from the largest value in deepData at the time of the
	 * call. So calling it before the data arrives leaves the previous scale in place. Examples:
	 * max 734 gives ceil(7.34)*100 = 800; max 3200 gives ceil(3.2)*1000 = 4000; max 7200 gives
	 * (ceil(7.2)+1)*1000 = 9000.
	 */
	public void setShowChart(int type){
		this.showType=type;
		if(type==0){			
			if(deepData!=null){
				int maxKedu = 0;
				for(int i=0;i<deepData.length;i++){
					if(maxKedu<deepData[i]){
						maxKedu = deepData[i];
					}
				}
				if(maxKedu<1000){
					kedu=(int) Math.ceil(maxKedu*1.0f/100)*100;
				}else if(maxKedu<5000){
					kedu=(int) Math.ceil(maxKedu*1.0f/1000)*1000;
				}else{
					kedu=(int)(Math.ceil(maxKedu*1.0f/1000)+1)*1000;
				}
			}
		}else{
			// Any type other than 0 uses a fixed full scale of 800.
			kedu=800;
		}
	}
	private String[] xTitles = null;
	/**
	 * Bars index adjustHeight by data position, so no data array may be longer than the title
	 * array.
	 */
	public void setxTitles(String[] title){
		this.xTitles = title.clone();
		adjustHeight = new int[title.length];
		for(int i=0;i<title.length;i++){
			adjustHeight[i] = 0;
		}
	}
	/**
	 * Only changes the flags read by onMeasure and onDraw; kedu is not recomputed here.
	 */
	public void setScrollableAndType(boolean enable, int type){
		scrollable=enable;
		showType=type;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touch handling only records the hit and schedules a redraw. The event is still passed to
		// the superclass, whose result is returned.
		try {
			float curX = event.getX();
			float curY = event.getY();
			
			whichDay(curX, curY);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
        return super.onTouchEvent(event);
	}
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		DisplayMetrics localDisplayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
		if(showType==0){
			float radio;
			if (localDisplayMetrics.densityDpi <= 240){
				radio = 1.7f;
			}else if (localDisplayMetrics.densityDpi > 240 && localDisplayMetrics.densityDpi <= 320){
				radio = 1.7f;
			}else if (localDisplayMetrics.densityDpi > 320 && localDisplayMetrics.densityDpi <= 480){
				radio = 1.4f;
			}else if (localDisplayMetrics.densityDpi > 480 && localDisplayMetrics.densityDpi <= 640){
				radio = 1.7f;
			}else {
				radio = 1.7f;
			}
			if(scrollable)
				setMeasuredDimension(2000,(int) (localDisplayMetrics.densityDpi * radio));
			else
				setMeasuredDimension(localDisplayMetrics.widthPixels,(int) (localDisplayMetrics.densityDpi * radio));
		}else{
			float radio;
			if (localDisplayMetrics.densityDpi <= 240){
				radio = 2.0f;
			}else if (localDisplayMetrics.densityDpi > 240 && localDisplayMetrics.densityDpi <= 320){
				radio = 2f;
			}else if (localDisplayMetrics.densityDpi > 320 && localDisplayMetrics.densityDpi <= 480){
				radio = 1.7f;
			}else if (localDisplayMetrics.densityDpi > 480 && localDisplayMetrics.densityDpi <= 640){
				radio = 1.9f;
			}else {
				radio = 2f;
			}
			if(scrollable)
				setMeasuredDimension(2000,(int) (localDisplayMetrics.densityDpi * radio));
			else
				setMeasuredDimension(localDisplayMetrics.widthPixels,(int) (localDisplayMetrics.densityDpi * radio));
		}
	}
	/**
	 * Rounds to the nearest pixel. With density 3, 10 dp gives 30 + 0.5, which truncates to 30.
	 */
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	/**
	 * Strict comparisons mean a touch exactly on an edge misses. The first matching rectangle
	 * wins. The values come from the same index in each data array, so those arrays must be at
	 * least as long as pointArray.
	 */
	private void whichDay(float curX, float curY){
		if(showType==1){
			for(int i=0;i<pointArray.size();i++){
				PointEntity point = pointArray.get(i);
				if(curX > point.getLeft() && curX < point.getRight() && curY > point.getTop() && curY < point.getBottom()){
					drawSleepDialog = true;
					dialogX = (point.getLeft() + point.getRight()) / 2.0f;
					dialogY= point.getTop();
					deepTime=deepData[i];
					lightTime=lightData[i];
					awakeTime=awakeData[i];
					postInvalidate();
					break;
				}
			}
		}else{
			for(int i=0;i<pointArray.size();i++){
				PointEntity point = pointArray.get(i);
				if(curX > point.getLeft() && curX < point.getRight() && curY > point.getTop() && curY < point.getBottom()){
					drawStepDialog = true;
					dialogX = (point.getLeft() + point.getRight()) / 2.0f;
					dialogY= point.getTop();
					stepShow=deepData[i];
					kiloShow=kiloData[i];
					caloShow=caloData[i];
					postInvalidate();
					break;
				}
			}
		}
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Hit rectangles are rebuilt on every draw, so they always match the current size and
		// data.
		pointArray.clear();
		if(xTitles==null){
			// A single default label keeps the column count at 2 or more, so step is never divided
			// by zero. adjustHeight, which setxTitles would size, is sized to the bars.
			xTitles = new String[]{"0"};
			adjustHeight = new int[deepData == null ? 0 : deepData.length];
		}
		int width = this.getWidth();
		int height = this.getHeight();
		// 画横坐标轴
		canvas.drawLine(30, height - 30, width - 10, height - 30, axisLinePaint);
		// Columns are spaced evenly over width - 20, with one more slot than there are labels. For
		// example, width 1080 with 7 labels gives 1060 / 8 = 132 px per column, and column j is
		// centred at 20 + (j + 1) * 132.
		int leftHeight = height - 40, i = leftHeight / 4, xAxisLength=width-20;
		int columCount = xTitles.length + 1;
		int step = xAxisLength/columCount;
		for(int j=0;j<columCount-1;j++){
			float textsize = titlePaint.measureText(xTitles[j]);
			// Labels are centred under their column and use the view's bottom edge as the text
			// baseline.
			canvas.drawText(xTitles[j], 20 + (j+1) * step -textsize/2, height, titlePaint);
		}
	if (deepData != null && deepData.length > 0) {
			int thisCount = deepData.length;
			for(int j=0; j<thisCount; j++){
				int value = deepData[j];
				recPaint.setColor(Color.rgb(55, 174, 255));
				Rect rect = new Rect();
				// Each bar spans (step - 1) / 2 on either side of the column centre. With step 132
				// that is 65 px, so column 0 covers 87 to 217.
				rect.left = 20 + (j + 1) * step - (step-1) / 2;
				rect.right = 20 + (j + 1) * step + (step-1) / 2;
				rect.bottom = height - 30;
				// leftHeight / kedu is a float. With height 672 (leftHeight 632) and kedu 800, a
				// value of 400 gives 0.79 * 400 = 316 px.
				adjustHeight[j] = (int) ((leftHeight / kedu) * value);
				rect.top = rect.bottom - adjustHeight[j];
				// In type 0 this first series alone supplies the touch areas.
				if(showType==0){
					PointEntity point = new PointEntity();
					point.setLeft(rect.left);
					point.setRight(rect.right);
					point.setBottom(height - 30);
					point.setTop(rect.top);
					pointArray.add(point);
				}
				canvas.drawRect(rect, recPaint);
			}
		}
		if (lightData != null && lightData.length > 0) {
			int thisCount = lightData.length;
			for(int j=0; j<thisCount; j++){
				int value = lightData[j];
				recPaint.setColor(Color.rgb(160, 215, 251));
				Rect rect = new Rect();
				rect.left = 20 + (j + 1) * step - (step-1) / 2;
				rect.right = 20 + (j + 1) * step + (step-1) / 2;
				// Starts on top of the first series' bar for the same column, then adds its own
				// height to the running total.
				rect.bottom = height - 30 - adjustHeight[j];
				int tempHeight = (int) ((leftHeight / kedu) * value);
				adjustHeight[j] += tempHeight;
				rect.top = rect.bottom - tempHeight;
				canvas.drawRect(rect, recPaint);
			}
		}
		if (awakeData != null && awakeData.length > 0) {
			int thisCount = awakeData.length;
			for(int j=0; j<thisCount; j++){
				int value = awakeData[j];
				recPaint.setColor(Color.rgb(255, 103, 29));
				Rect rect = new Rect();
				rect.left = 20 + (j + 1) * step - (step-1) / 2;
				rect.right = 20 + (j + 1) * step + (step-1) / 2;
				rect.bottom = height - 30 - adjustHeight[j];
				int tempHeight = (int) ((leftHeight / kedu) * value);
				adjustHeight[j] += tempHeight;
				rect.top = rect.bottom - tempHeight;
				// In type 1 the touch area runs from the axis to the top of this third layer, so
				// it covers the whole stacked column.
				if(showType==1){
					PointEntity point = new PointEntity();
					point.setLeft(rect.left);
					point.setRight(rect.right);
					point.setBottom(height - 30);
					point.setTop(rect.top);
					pointArray.add(point);
				}
				canvas.drawRect(rect, recPaint);
			}
		}
		
		// Refreshes ratio and text sizes from the current display width before the marker is
		// sized.
		measureSize();
		if(drawSleepDialog){
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.marker2);
			Bitmap dstbmp = null;
			Matrix matrix = new Matrix();
			// The sleep marker is stretched 1.2 times wider than it is tall, leaving room for its
			// longer lines.
			matrix.postScale(ratio*1.2f, ratio);
			dstbmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			float textX,textY;
			// These six cases keep the marker on screen. It is pinned to x 0 when it would pass
			// the left edge, to y 0 when it would pass the top, and to width minus its width when
			// it would pass the right edge. Otherwise it sits centred above the bar. The text
			// always starts 20*ratio right and 4*ratio down from the marker's top-left corner.
			if(dialogX - dstbmp.getWidth() / 2 < 0 && dialogY - dstbmp.getHeight() < 0){
				canvas.drawBitmap(dstbmp, 0, 0, recPaint);
				textX = 20f*ratio;
				textY = 4f*ratio;
			}else if(dialogX - dstbmp.getWidth() / 2 < 0){
				canvas.drawBitmap(dstbmp, 0, dialogY - dstbmp.getHeight(), recPaint);
				textX = 20f*ratio;
				textY = dialogY - dstbmp.getHeight() + 4f*ratio;
			}else if(dialogY - dstbmp.getHeight() < 0 && dialogX + dstbmp.getWidth() / 2 > width){
				canvas.drawBitmap(dstbmp, width - dstbmp.getWidth(), 0, recPaint);
				textX = width - dstbmp.getWidth() + 20f*ratio;
				textY = 4f*ratio;
			}else if(dialogY - dstbmp.getHeight() < 0){
				canvas.drawBitmap(dstbmp, dialogX - dstbmp.getWidth() / 2, 0, recPaint);
				textX = dialogX - dstbmp.getWidth() / 2 + 20f*ratio;
				textY = 4f*ratio;
			}else if(dialogX + dstbmp.getWidth() / 2 > width){
				canvas.drawBitmap(dstbmp, width - dstbmp.getWidth(), dialogY - dstbmp.getHeight(), recPaint);
				textX = width - dstbmp.getWidth() + 20f*ratio;
				textY = dialogY - dstbmp.getHeight() + 4f*ratio;
			}else{
				canvas.drawBitmap(dstbmp, dialogX - dstbmp.getWidth() / 2, dialogY - dstbmp.getHeight(), recPaint);
				textX=dialogX - dstbmp.getWidth() / 2 + 20f*ratio;
				textY=dialogY - dstbmp.getHeight() + 4f*ratio;
			}
			TextPaint textPaint = new TextPaint();
			textPaint.setARGB(0xff, 255, 255, 255);
			textPaint.setTextSize(textSize);
			textPaint.setAntiAlias(true);
			// Each stored minute count is split with /60 and %60; for example 135 becomes 2 and
			// 15. The embedded newlines give one line per series.
			String text = "\u6df1\u7761\u7720  "+deepTime/60+"\u5c0f\u65f6"+deepTime%60+"\u5206\u949f"+"\n\u6d45\u7761\u7720  "+lightTime/60+"\u5c0f\u65f6"+lightTime%60+"\u5206\u949f"+"\n\u5524\u9192      "+awakeTime/60+"\u5c0f\u65f6"+awakeTime%60+"\u5206\u949f";
			// The text wraps to the marker's width, so longer text grows downward rather than past
			// the bitmap's sides.
			StaticLayout layout = new StaticLayout(text, textPaint, dstbmp.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
			canvas.save();
			canvas.translate(textX,textY);
			layout.draw(canvas);
			canvas.restore();
			// Cleared right away, so the marker shows only until the next redraw unless another
			// touch sets the flag again.
			drawSleepDialog = false;
		}
		if(drawStepDialog){
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.marker2);
			Bitmap dstbmp = null;
			Matrix matrix = new Matrix();
			// The step marker is scaled narrower horizontally (ratio * 0.9) than the sleep marker.
			matrix.postScale(ratio*0.9f, ratio);
			dstbmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			float textX,textY;
			if(dialogX - dstbmp.getWidth() / 2 < 0 && dialogY - dstbmp.getHeight() < 0){
				canvas.drawBitmap(dstbmp, 0, 0, recPaint);
				textX = 20f*ratio;
				textY = 4f*ratio;
			}else if(dialogX - dstbmp.getWidth() / 2 < 0){
				canvas.drawBitmap(dstbmp, 0, dialogY - dstbmp.getHeight(), recPaint);
				textX = 20f*ratio;
				textY = dialogY - dstbmp.getHeight() + 4f*ratio;
			}else if(dialogY - dstbmp.getHeight() < 0 && dialogX + dstbmp.getWidth() / 2 > width){
				canvas.drawBitmap(dstbmp, width - dstbmp.getWidth(), 0, recPaint);
				textX = width - dstbmp.getWidth() + 20f*ratio;
				textY = 4f*ratio;
			}else if(dialogY - dstbmp.getHeight() < 0){
				canvas.drawBitmap(dstbmp, dialogX - dstbmp.getWidth() / 2, 0, recPaint);
				textX = dialogX - dstbmp.getWidth() / 2 + 20f*ratio;
				textY = 4f*ratio;
			}else if(dialogX + dstbmp.getWidth() / 2 > width){
				canvas.drawBitmap(dstbmp, width - dstbmp.getWidth(), dialogY - dstbmp.getHeight(), recPaint);
				textX = width - dstbmp.getWidth() + 20f*ratio;
				textY = dialogY - dstbmp.getHeight() + 4f*ratio;
			}else{
				canvas.drawBitmap(dstbmp, dialogX - dstbmp.getWidth() / 2, dialogY - dstbmp.getHeight(), recPaint);
				textX=dialogX - dstbmp.getWidth() / 2 + 20f*ratio;
				textY=dialogY - dstbmp.getHeight() + 4f*ratio;
			}
			TextPaint textPaint = new TextPaint();
			textPaint.setARGB(0xff, 255, 255, 255);
			textPaint.setTextSize(textSize);
			textPaint.setAntiAlias(true);
			// kiloShow and caloShow are Doubles concatenated directly, so they appear with Java's
			// default Double formatting.
			String text = "\u91cc\u7a0b  "+kiloShow+"\u516c\u91cc\n\u6b65\u6570  "+stepShow+"\u6b65\n\u6d88\u8017  "+caloShow+"\u5343\u5361";
			StaticLayout layout = new StaticLayout(text, textPaint, dstbmp.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
	
			canvas.save();
			canvas.translate(textX,textY);
			layout.draw(canvas);
			canvas.restore();
			drawStepDialog = false;
		}
		
	}
	/**
	 * Three width bands: up to 720 px uses ratio 1.2 with text 22/16, below 1200 px uses 2.0 with
	 * 34/20, and wider screens use 2.4 with 42/26.
	 */
	private void measureSize() {
			DisplayMetrics localDisplayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
			if(localDisplayMetrics.widthPixels<=720){
				ratio = 1.2f;
				textSize = 22f;
				textSize2=16f;
			}else if(localDisplayMetrics.widthPixels < 1200){
				ratio = 2.0f;
				textSize = 34f;
				textSize2=20f;
			}else {
				ratio = 2.4f;
				textSize = 42f;
				textSize2=26f;
			}
		
	}
}
