/*
 * Draws a rounded horizontal bar that shows how much of a budget has been spent. The full width is
 * painted with one vertical gradient, and a left-aligned segment with a second gradient covers the
 * spent share. setBudget stores spent/budget as a ratio, onMeasure turns that ratio into a pixel
 * length, and onDraw builds the gradients and shapes from the measured size. For example, a width
 * of 200 with 30 spent of 120 gives a ratio of 0.25 and a 50-pixel segment.
 */
package app.bratenor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.View;

public class PercentBar extends View
{
	private ShapeDrawable m_ExpensedShape;
	private ShapeDrawable m_RestShape;
	private ShapeDrawable m_ShapeDrawable;
	
	private int m_Width  = 0;
	private int m_Height = 0;
	
	private Rect m_RectExpensed;
	private Rect m_RectRest;
	private Rect m_RectOutline;
	
	private float m_Budget	 = 0;
	private float m_Expensed = 0;
	private float m_Percent	 = 0;
	
	private int Length_ExpBar = 0;
	private int Length_BdgBar = 0;
	
	private Paint Paint_Budget = null;
	private Paint Paint_Expensed = null;
	
	/**
	 * RoundRectShape takes eight values, x and y radius pairs for the top-left, top-right,
	 * bottom-right and bottom-left corners. The spent segment rounds only its left corners, so its
	 * right end is square.
	 */
	private float[] m_OutlineRadii = {3,3, 3,3, 3,3, 3,3};
	private float[] m_ExpensedRadii= {3,3, 0,0, 0,0, 3,3};
	private float[] m_RestRadii	   = {0,0, 3,3, 3,3, 0,3};		
	
	private LinearGradient m_LGExpensed	= null;
	private LinearGradient m_LGRest		= null;	
	/**
	 * Each pair runs from the top colour to the bottom colour of its gradient.
	 */
	private int[] ColorsExpensed	= new int[]{0xffC8B900, 0xff8C700F};
	private int[] ColorsRest		= new int[]{0xffF6AD5D, 0xff963C00};
	
	public PercentBar(Context context)
	{
		super(context);
	}
	
	public PercentBar(Context context, AttributeSet attrs)
	{	
		super(context, attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{			
		// Gradients run vertically from y=0 to the bar height and clamp beyond it, and they are
		// rebuilt each draw so a new height takes effect.
		m_LGExpensed	= new LinearGradient(0, 0, 0, m_Height, ColorsExpensed, null, Shader.TileMode.CLAMP);
		m_LGRest		= new LinearGradient(0, 0, 0, m_Height, ColorsRest, null, Shader.TileMode.CLAMP);
		
		//Outline Bar
		m_ShapeDrawable = new ShapeDrawable(new RoundRectShape(m_OutlineRadii, null, null));
		
		m_ShapeDrawable.getPaint().setShader(m_LGRest);
		m_ShapeDrawable.getPaint().setStyle(Paint.Style.FILL_AND_STROKE); 
		
		m_RectOutline = new Rect(0, 0, m_Width, m_Height);
		
		m_ShapeDrawable.setBounds(m_RectOutline);
		m_ShapeDrawable.draw(canvas);
		
		//Expensed Bar		
		m_ExpensedShape = new ShapeDrawable(new RoundRectShape( m_ExpensedRadii , null, null));
		m_ExpensedShape.getPaint().setShader(m_LGExpensed);
		m_ExpensedShape.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);

		// Length_BdgBar is set in onMeasure; setBudget asks for that pass again.
		m_RectExpensed = new Rect(0, 0, Length_BdgBar, m_Height);
		
		m_ExpensedShape.setBounds(m_RectExpensed);
		m_ExpensedShape.draw(canvas);
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{	 
		int Width = 0;		
		int Height = 0;
		 
		// The sizes are taken as given, whatever the measure mode.
		Width  = MeasureSpec.getSize(widthMeasureSpec);
		Height = MeasureSpec.getSize(heightMeasureSpec);
		 
		setMeasuredDimension(Width, Height);
		 
		// A zero size keeps the last non-zero value instead of collapsing the bar.
		if (Width > 0)
			m_Width = Width;
		if (Height > 0)
			m_Height = Height;
		
		// The cast truncates: a width of 200 at a ratio of 0.333 gives 66.6, which becomes 66
		// pixels.
		Length_BdgBar = (int) (m_Width*m_Percent);
	}
	
	public void setBudget(float Expensed, float Budget)
	{
		// Only the ratio is kept; the pixel length is derived in onMeasure.
		m_Percent = Expensed/Budget;
		// A bar already laid out, such as a recycled list row, measures its length again.
		requestLayout();
		invalidate();
	}
}
