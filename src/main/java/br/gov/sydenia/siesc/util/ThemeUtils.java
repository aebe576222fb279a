/*
 * Holds shared text sizes, paddings and colors for building views, plus helpers that load the
 * expander drawables and apply a uniform padding. TabelaUtil's cells apply the text sizes as dip.
 */
package br.gov.sydenia.siesc.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import br.gov.sydenia.siesc.MainApplication;
import br.gov.sydenia.siesc.R;

public class ThemeUtils {

	/**
	 * 
	 * CONSTANTES DE TEXT SIZE
	 * 
	 */
	
	public final static float TEXT_SIZE_18DP = 18f;
	
	public final static float TEXT_SIZE_14DP = 14f;
	
	/**
	 * 
	 * CONSTANTES DE PADDING
	 * 
	 */
	
	public final static int PADDING_COMP_VISUAL_5DP = 5;
	
	public final static int PADDING_COMP_VISUAL_10DP = 10;
	
	public final static int PADDING_COMP_VISUAL_15DP = 15;
	
	public final static int PADDING_COMP_VISUAL_20DP = 20;
	
	public final static int PADDING_COMP_VISUAL_0DP = 0;
	
	
	/**
	 * 
	 * CONSTANTES DE COR
	 * 
	 */
	
	public final static int COLOR_GREEN = Color.parseColor("#078A1D");
	
	public final static int COLOR_RED = Color.parseColor("#CF3A3A");
	
	public final static int COLOR_BLUE = Color.parseColor("#0000FF");
	
	public static Drawable getDrawableMinimized() {
		return getDrawable(R.drawable.expander_ic_minimized);
	}
	
	public  static Drawable getDrawableMaximized() {
		return getDrawable(R.drawable.expander_ic_maximized);
	}
	
	/**
	 * Resolves the resource through MainApplication.getContext() rather than a caller's context,
	 * so the public getters need no arguments.
	 */
	private static Drawable getDrawable(int drawableId) {
		Context context = MainApplication.getContext();
		return context.getResources().getDrawable(drawableId);
	}
	
	
	/**Define um padding de 5dp para a view
	 * 
	 * @param view
	 */
	public static void setPadding5dp(View view){
		// View.setPadding takes pixels, so the value 5 is applied as 5 raw pixels on every side,
		// with no scaling for screen density.
		view.setPadding(PADDING_COMP_VISUAL_5DP, PADDING_COMP_VISUAL_5DP, 
				PADDING_COMP_VISUAL_5DP, PADDING_COMP_VISUAL_5DP);		
	}
	
}
