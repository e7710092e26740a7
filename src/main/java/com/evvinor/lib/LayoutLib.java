/*
 * Rescales Android views built for one reference screen width to the actual screen. The
 * constructor derives the zoom factors X_Z and Y_Z. Every relayout, repadding and font method then
 * multiplies the view's current pixel values by them, using X_Z for horizontal values and Y_Z for
 * vertical ones. The factors are static, so all instances share them and the last constructed
 * instance sets them. Each method scales whatever the view currently holds, so applying one to the
 * same view twice scales it twice.
 */
package com.evvinor.lib;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

public class LayoutLib {
	
	//definition the param type
	public final static int LP_FrameLayout 	= 101;
	public final static int LP_LinearLayout = 102;
	public final static int LP_TableLayout 	= 103;
	public final static int LP_RelativeLayout = 104;
	
	//define scale type
	public final static int SCALE_SIZE_WITH_NONE	= 0;	
	/**
	 * SCALE_SIZE_WITH_WIDTH makes the height equal the scaled width, SCALE_SIZE_WITH_HEIGHT does
	 * the reverse, and SCALE_SIZE_WITH_NONE scales the two independently.
	 */
	public final static int SCALE_SIZE_WITH_WIDTH	= 1;	
	public final static int SCALE_SIZE_WITH_HEIGHT	= 2;
	
	//define value
	public final static int NOVALUE = 99999;

	/**
	 * Static, so constructing any LayoutLib overwrites it for the whole process; it stays 1 until
	 * an instance is built.
	 */
	public static float X_Z = 1; // the zoom rate of x
	public static float Y_Z = 1; // the zoom rate of y
	
	/**
	 * Screen density, used to turn pixel text sizes back into the scaled units that
	 * setTextSize(float) expects.
	 */
	public float DENSITY = 1; //the density
	
	
	/**
	 * fRate is design dpi over screen dpi. For example, nDesignDpi 320 and nDpi 480 give fRate
	 * 2/3, and with x and y both 1.5, X_Z and Y_Z both become 1.
	 */
	public LayoutLib(int nDesignDpi, int nDpi, float x, float y, float density){
		float fRate = nDesignDpi / (nDpi * 1.0f);

		X_Z = fRate * x;
		Y_Z = fRate * y;
		
		this.DENSITY = density;
	}

	public void setTextViewFont(Context ctx, TextView textView, String font) {
		if (ctx == null || textView == null ) return;
		
		// Loads the typeface from the app's assets on every call, with font as a path inside the
		// assets folder.
		Typeface typeFace=Typeface.createFromAsset(ctx.getAssets(), font);
		textView.setTypeface(typeFace);
	}
	
	public void setTextViewFont(Context ctx, TextView textView, String font, int style) {
		if (ctx == null || textView == null ) return;
		
		Typeface typeFace=Typeface.createFromAsset(ctx.getAssets(), font);
		textView.setTypeface(typeFace, style);
	}
	
	public void setTextViewFontScale(TextView textView){
		// getTextSize returns pixels while setTextSize(float) takes scaled pixels, so the size is
		// divided by DENSITY before scaling. For example, 30 px at density 2 with X_Z 1.5 becomes
		// 22.5 sp, which renders as 45 px at a font scale of 1.
		float size = textView.getTextSize();
		textView.setTextSize(X_Z * size/DENSITY);
		
	}
	
	public void setEditTextFontScale(EditText text){
		float size = text.getTextSize();
		text.setTextSize(X_Z * size/DENSITY);		
	}
	
	public void setButtonFontScale(Button btn){
		float size = btn.getTextSize();
		btn.setTextSize(X_Z * size/DENSITY);	
	}
	
	public void setTextViewFontScale(TextView textView, float x){
		// Unlike the overloads above, this one scales by x in place of X_Z; 30 px at density 2
		// and x 1.2 give setTextSize(18), which is 36 px.
		float size = textView.getTextSize();
		textView.setTextSize(size * x/DENSITY);
		
	}
		
	public void relayoutTextViewCompoundDrawablePadding(TextView textView, boolean b_x){
	}
	
	/**
	 * Dispatches on param_type to the matching private relayout method; an unknown type changes
	 * nothing.
	 */
	public void relayoutView( View view, int param_type, int scale_size_type )
	{
		if ( param_type == LP_FrameLayout )
		{
			relayoutFrameLayoutView( view, scale_size_type );	
		}
		else if ( param_type == LP_LinearLayout )
		{
			relayoutLinearLayoutView( view, scale_size_type );
		}
		else if ( param_type == LP_TableLayout )
		{
			relayoutTableLayoutView( view, scale_size_type );
		}
		else if ( param_type == LP_RelativeLayout )
		{
			relayoutRelativeLayoutView( view, scale_size_type );
		}		
	}
	
	/**
	 * Same dispatch, but with SCALE_SIZE_WITH_NONE, so width and height scale independently.
	 */
	public void relayoutView( View view, int param_type )
	{
		if ( param_type == LP_FrameLayout )
		{
			relayoutFrameLayoutView( view, SCALE_SIZE_WITH_NONE );	
		}
		else if ( param_type == LP_LinearLayout )
		{
			relayoutLinearLayoutView( view, SCALE_SIZE_WITH_NONE );
		}
		else if ( param_type == LP_TableLayout )
		{
			relayoutTableLayoutView( view, SCALE_SIZE_WITH_NONE );
		}
		else if ( param_type == LP_RelativeLayout )
		{
			relayoutRelativeLayoutView( view, SCALE_SIZE_WITH_NONE );
		}
	}

	// relayout the LayoutParams of view.
	private void relayoutRelativeLayoutView(View view, int scale_size_type)
	{
		if ( view == null ) return;
		
		// The cast requires the view's parent to be a RelativeLayout; params of another type throw
		// ClassCastException.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
		
		if ( params == null ) return;
		
		//scale width & height
		if ( params.width != LayoutParams.MATCH_PARENT && params.width != LayoutParams.WRAP_CONTENT ){
			// MATCH_PARENT and WRAP_CONTENT are negative flags, not sizes, so they are left alone;
			// a fixed width of 100 px with X_Z 1.5 becomes 150.
			params.width = (int) ( params.width * X_Z );
		}
		
		if ( params.height != LayoutParams.MATCH_PARENT && params.height != LayoutParams.WRAP_CONTENT ){
			params.height = (int)(params.height * Y_Z);
		}
		
		//scale the size
		if ( scale_size_type == SCALE_SIZE_WITH_WIDTH ){
			// Runs after scaling, so the copied value is already scaled. For example, width 100
			// and height 50 with X_Z 1.5 and Y_Z 1.2 end as 150 by 150. A MATCH_PARENT width is
			// copied as the flag itself.
			params.height = params.width;
		}
		else if ( scale_size_type == SCALE_SIZE_WITH_HEIGHT ){
			params.width = params.height;
		}
	
		//scale the margin
		params.topMargin = (int)( params.topMargin * Y_Z );
		params.bottomMargin = (int)( params.bottomMargin * Y_Z );
		params.leftMargin = (int)( params.leftMargin * X_Z );
		params.rightMargin = (int)( params.rightMargin * X_Z );
		
		// The params object was changed in place, so requestLayout makes the parent measure again
		// with the new values.
		view.requestLayout();	
	}

	// relayout the LayoutParams of view.
	private void relayoutFrameLayoutView(View view, int scale_size_type)
	{
		if ( view == null ) return;
		
		// Same steps as the RelativeLayout version, but the cast needs a FrameLayout parent.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)view.getLayoutParams();
		
		if ( params == null ) return;
		
		//scale width & height

		if ( params.width != LayoutParams.MATCH_PARENT && params.width != LayoutParams.WRAP_CONTENT ){
			params.width = (int) ( params.width * X_Z );
		}
		
		if ( params.height != LayoutParams.MATCH_PARENT && params.height != LayoutParams.WRAP_CONTENT ){
			params.height = (int)(params.height * Y_Z);
		}
		
		//scale the size
		if ( scale_size_type == SCALE_SIZE_WITH_WIDTH ){
			params.height = params.width;
		}
		else if ( scale_size_type == SCALE_SIZE_WITH_HEIGHT ){
			params.width = params.height;
		}
	
		//scale the margin
		params.topMargin = (int)( params.topMargin * Y_Z );
		params.bottomMargin = (int)( params.bottomMargin * Y_Z );
		params.leftMargin = (int)( params.leftMargin * X_Z );
		params.rightMargin = (int)( params.rightMargin * X_Z );
		
		view.requestLayout();	
	}

	// relayout the LayoutParams of view.
	private void relayoutLinearLayoutView(View view, int scale_size_type)
	{
		if ( view == null ) return;
		
		// Same steps again, but the cast needs a LinearLayout parent.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
		
		if ( params == null ) return;
		
		//scale width & height
				if ( params.width != LayoutParams.MATCH_PARENT && params.width != LayoutParams.WRAP_CONTENT ){
					params.width = (int) ( params.width * X_Z );
				}
				
				if ( params.height != LayoutParams.MATCH_PARENT && params.height != LayoutParams.WRAP_CONTENT ){
					params.height = (int)(params.height * Y_Z);
				}
				
				//scale the size
				if ( scale_size_type == SCALE_SIZE_WITH_WIDTH ){
					params.height = params.width;
				}
				else if ( scale_size_type == SCALE_SIZE_WITH_HEIGHT ){
					params.width = params.height;
				}
		
		//scale the margin
		params.topMargin = (int)( params.topMargin * Y_Z );
		params.bottomMargin = (int)( params.bottomMargin * Y_Z );
		params.leftMargin = (int)( params.leftMargin * X_Z );
		params.rightMargin = (int)( params.rightMargin * X_Z );
		
		view.requestLayout();	
	}
	
	
	private void relayoutTableLayoutView(View view, int scale_size_type)
	{
		// Same steps with TableLayout params; the view is dereferenced directly, so callers must
		// pass a non-null view.
		TableLayout.LayoutParams params = (TableLayout.LayoutParams)view.getLayoutParams();
		
		if ( params == null ) return;
		
		//scale width & height
		if ( params.width != LayoutParams.MATCH_PARENT && params.width != LayoutParams.WRAP_CONTENT ){
			params.width = (int) ( params.width * X_Z );
		}
		
		if ( params.height != LayoutParams.MATCH_PARENT && params.height != LayoutParams.WRAP_CONTENT ){
			params.height = (int)(params.height * Y_Z);
		}
		
		//scale the size
		if ( scale_size_type == SCALE_SIZE_WITH_WIDTH ){
			params.height = params.width;
		}
		else if ( scale_size_type == SCALE_SIZE_WITH_HEIGHT ){
			params.width = params.height;
		}
	
		//scale the margin
		params.topMargin = (int)( params.topMargin * Y_Z );
		params.bottomMargin = (int)( params.bottomMargin * Y_Z );
		params.leftMargin = (int)( params.leftMargin * X_Z );
		params.rightMargin = (int)( params.rightMargin * X_Z );
		
		view.requestLayout();	
	}
	
	
	// only LinearLayout params are handled here
	public void relayoutView( View view, int param_type, int width, int height, int m_left, int m_top, int m_right, int m_bottom )
	{
		// Sets absolute design values instead of rescaling current ones. NOVALUE leaves a field
		// untouched, the negative size flags are stored unchanged, and any other number is
		// multiplied by the zoom rate. Any param_type other than LP_LinearLayout leaves params
		// null, so nothing changes.
		LinearLayout.LayoutParams params = null;
		
		if ( param_type == LP_LinearLayout ){
			params = (LinearLayout.LayoutParams)view.getLayoutParams();
		}
		
		if ( params != null ){
			if ( width != NOVALUE ){
				if ( width == LayoutParams.WRAP_CONTENT ){
					params.width = width;
				}
				else if ( width == LayoutParams.MATCH_PARENT ){
					params.width = width;
				}
				else if ( width == LayoutParams.FILL_PARENT ){
					params.width = width;
				}
				else{
					// A design width of 200 with X_Z 1.5 is stored as 300.
					params.width = (int)( X_Z * width );
				}				
			}
			if ( height != NOVALUE ){
				if ( height == LayoutParams.WRAP_CONTENT ){
					params.height = height;
				}
				else if ( height == LayoutParams.MATCH_PARENT ){
					params.height = height;
				}
				else if ( height == LayoutParams.FILL_PARENT ){
					params.height = height;
				}
				else{
					params.height = (int)( Y_Z * height );
				}	
			}
			if ( m_left != NOVALUE ){
				// Margins follow the same rule, so 10 with X_Z 1.5 becomes 15; a margin of exactly
				// 99999 cannot be set because it reads as NOVALUE.
				params.leftMargin = (int)( X_Z * m_left );
			}
			if ( m_top != NOVALUE ){
				params.topMargin = (int)( Y_Z * m_top );
			}
			if ( m_right != NOVALUE ){
				params.rightMargin = (int)( X_Z * m_right );
			}
			if ( m_bottom != NOVALUE ){
				params.bottomMargin = (int)( Y_Z * m_bottom );
			}			
		}
	}
	
	/**
	 * Scales the view's current padding, so, as with the relayout methods, a second call scales it
	 * again.
	 */
	public void repaddingView( View view ){
		
		if (view == null ) return;
		
		int nLeft = view.getPaddingLeft();
		int	nTop = view.getPaddingTop();
		int nRight = view.getPaddingRight();
		int nBottom = view.getPaddingBottom();
		
		nLeft = (int)(X_Z * nLeft);
		nRight = (int)(X_Z * nRight);
		nTop = (int)(Y_Z * nTop);
		nBottom = (int)(Y_Z * nBottom);
		
		view.setPadding(nLeft, nTop, nRight, nBottom);		
	}
	
	public void repaddingView(View view, int left, int top, int right, int bottom){
		
		// NOVALUE keeps the existing padding on that side, while other values are design units
		// scaled by the zoom rate, so left 8 with X_Z 1.5 gives 12; view must be non-null.
		int nLeft = left == NOVALUE ? view.getPaddingLeft() : (int)(X_Z * left);
		int nTop = top == NOVALUE ? view.getPaddingTop() : (int)(Y_Z * top);
		int nRight = right == NOVALUE ? view.getPaddingRight() : (int)(X_Z * right);
		int nBottom = bottom == NOVALUE ? view.getPaddingBottom() : (int)(Y_Z * bottom);		
		
		view.setPadding(nLeft,nTop,nRight,nBottom);
	}

	//for the layout params and the padding.
	public void relayoutViewEx(View view, int param_type, int width, int height, int m_left, int m_top, int m_right, int m_bottom, int pad_left, int pad_top, int pad_right, int pad_bottom ){
		
		//reset layout params
		relayoutView(view, param_type, width, height, m_left, m_top, m_right, m_bottom);
		
		//reset padding
		repaddingView(view, pad_left, pad_top, pad_right, pad_bottom);
	}
	
	
	public double getXRate(){
		// Half of the zoom rate times density, so X_Z 1.5 and density 2 give 1.5.
		return  X_Z*DENSITY/2;
		
	}
	
	public double getYRate(){
		return  Y_Z*DENSITY/2;		
		
	}
	
	
}
