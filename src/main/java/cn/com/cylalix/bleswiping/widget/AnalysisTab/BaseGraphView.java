/*
 * Base chart view that sizes its text from the screen width and draws an x-axis with evenly spaced
 * titles along the bottom edge, for subclasses to draw data above. Callers set titles with
 * setxTitles and label density with setType before the view draws.
 */
package cn.com.cylalix.bleswiping.widget.AnalysisTab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import cn.com.cylalix.bleswiping.ui.entity.PointEntity;

import java.util.ArrayList;

public class BaseGraphView extends View {
	public ArrayList<PointEntity> pointArray = null;
	public String[] xTitles = null;
	private Context context; 
	// 轴线画笔
	private Paint axisLinePaint;
	// 辅助线画笔
	private Paint hLinePaint;
	// 标题字体画笔
	private Paint titlePaint;
	// 画矩形边框
	public Paint recPaint;
	public float ratio;
	public float textSize;
	public float textSize2;
	
	public int dataType;

	public BaseGraphView(Context context) {
		super(context);
		init(context);
	}
	
	public BaseGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}

	
	/**
	 * Unlike the other two constructors, this one skips init, so the paints, sizes, context and
	 * pointArray stay unset.
	 */
	public BaseGraphView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
	}

	private void init(Context context){
		
		this.context=context;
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
	/**
	 * 根据屏幕宽度设置缩放比例和字体大小
	 */
	public  void measureSize() {
		// There are three width bands: up to 720 px gives ratio 1.2 and text 22/16, below 1200 px
		// gives 2/34/20, and wider gives 2.4/42/26, so a 1080 px screen uses the middle band. This
		// needs context, which init sets before calling it.
		DisplayMetrics localDisplayMetrics = context.getApplicationContext().getResources()
				.getDisplayMetrics();
		if (localDisplayMetrics.widthPixels <= 720) {
			ratio=1.2f;
			textSize=22f;
			textSize2=16f;
		} else if (localDisplayMetrics.widthPixels < 1200) {
			ratio=2f;
			textSize=34f;
			textSize2=20f;
		} else {
			ratio=2.4f;
			textSize=42f;
			textSize2=26f;
		}
	}
	
	/**
	 * 绘制X轴及横坐标标题
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Anything placed in pointArray before a draw is discarded here at the start of every
		// frame.
		pointArray.clear();
		if(xTitles==null){
			xTitles=new String[] { "0" };
		}
			// The axis runs 30 px above the bottom, from x 30 to width minus 10. Titles sit with
			// their baseline at the bottom edge and are centred by subtracting half their measured
			// width.
			int width = this.getWidth();
			int height = this.getHeight();

			// 绘制X轴
			canvas.drawLine(30, height- (30), width-(10), height-(30),
					axisLinePaint);

			// 水平等分基线
			int xAxisLength = width-20;
			// Splits the width into length+1 steps. For example, width 1000 with 24 titles gives
			// xAxisLength 980 and wStep 980/25 = 39; title k is centred at 20 + 39·(k+1).
			int wStep = xAxisLength / (xTitles.length+1);

			// 绘制横坐标标题
			for (int k = 0; k < xTitles.length+1-1; k++) {
				float textsize=titlePaint.measureText(xTitles[k]);
				// With dataType 2 only titles at indices 0, 4, 8 and so on are drawn, so 24 titles
				// show 6 labels.
				if(dataType==2){
					if(k%4==0){
						canvas.drawText(xTitles[k], 20+wStep*(k+1)-textsize/2, height, titlePaint);
					}
				}else{
					canvas.drawText(xTitles[k], 20+wStep*(k+1)-textsize/2, height, titlePaint);
				}
			}

	}
     /**
      * 设置标题
      */
	public void setxTitles(String[] title) {
        this.xTitles=title.clone();
        // adjustHeight is reset to one zero per title each time titles are set; the array copy
        // keeps later edits to the caller's array out of the drawing.
        adjustHeight = new int[title.length];
		for(int i=0;i<title.length;i++){
			adjustHeight[i] = 0;
		}
	}
	public int[] adjustHeight;
	public void setType(int type) {
		this.dataType=type;
	}
}
