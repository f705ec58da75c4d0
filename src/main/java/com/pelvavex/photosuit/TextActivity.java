/*
 * Lets the user style a piece of text and returns it as a PNG image. Galleries pick the font, the
 * text color or two-color gradient, and the shadow color. Seek bars set the size, opacity, shadow
 * radius and shadow offset, and dialogs edit the words and the bold or italic style. The listener
 * fields are attached to their views in onCreate, which also fills the font and color lists from
 * string arrays and applies the first font and color. The styling listeners share the chosen
 * colors, shadow values, text size and the flags singleColorSelected and useSingleColor, and
 * update the TextView from them. OK renders the layout holding the text into a file and returns
 * its absolute path under the extra "text_path"; cancel returns RESULT_CANCELED with no data.
 */
package com.pelvavex.photosuit;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvavex.Object.ColorModel;
import com.pelvavex.Object.FontModel;
import com.pelvavex.adapter.ColorAdapter;
import com.pelvavex.adapter.FontAdapter;
import com.pelvavex.photosuit.util.Logger;
import com.pelvavex.photosuit.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class TextActivity extends LocalBaseActivity {
	
	/**
	 * Tag for the log line written when the image is saved; it takes the runtime class's simple
	 * name.
	 */
	private String TAG = getClass().getSimpleName();
	
	ImageView btn_cancel;
	Button btn_ok;
	TextView textView;
	RelativeLayout textviewLayout;
	
	ImageView btn_textStyle;
	
	/**
	 * Option panels shown one at a time under the text; resetLayouts hides all three before one is
	 * made visible.
	 */
	LinearLayout fontLayout,colorLayout, textStyleLayout;
	Gallery fontGallery;
    FontAdapter fontAdapter;
    
    /**
     * Filled from R.array.FontFamily in onCreate; each item's isSelected flag drives the gallery
     * highlight, and the click handlers clear every flag before setting one.
     */
    ArrayList<FontModel> font_data = new ArrayList<FontModel>();
	
    Gallery colorGallery;
    ColorAdapter colorAdapter;
    ArrayList<ColorModel> color_data = new ArrayList<ColorModel>();
    /**
     * Filled alongside color_data from the same array but with separate items, and none is flagged
     * at start, so the shadow gallery opens with nothing highlighted.
     */
    ArrayList<ColorModel> shadow_data = new ArrayList<ColorModel>();
    ImageView btn_multiColor, btn_singleColor, btn_singleColor_seleted, btn_multiColor_seleted ;
    
    Gallery shadowcolorGallery;
    ColorAdapter shadowcolorAdapter;
    ImageView btn_normal_bold_font;
    
	ImageView  inputKet;
	
	private AlertDialog materialDialog;
	SeekBar seekBar;
    SeekBar textOpacitySeekBar;
    SeekBar shadwoXYSeekBar;
    SeekBar shadowRadiosSeekBar;
    CheckBox colorCheckBox;
	private Typeface typeface;
	
	/**
	 * Index of the last font tapped, starting at 0; the style dialog's Normal choice reloads the
	 * font at this index.
	 */
	private int selectedFont;
	/**
	 * Color strings as stored in R.array.colorArray, parsed with Color.parseColor at each use:
	 * singleColor is the gradient's first stop, multiColor its second, shadowColor the shadow's
	 * color.
	 */
	private String singleColor, multiColor, shadowColor ;
	ImageView btn_font, btn_textColor;
	
	 /**
	  * Size in the scaled-pixel units TextView.setTextSize(float) takes; applyTextGradient also
	  * uses it for the gradient's position, so the default 30 puts the gradient between y=30 and
	  * y=60.
	  */
	 private int textSize = 30;
    /**
     * Both start at 0, and no shadow layer is set until a shadow seek bar or the shadow gallery is
     * used.
     */
    private int shadowOffset = 0;
    private int shadowRadius = 0;
    /**
     * Decides whether the next color gallery pick replaces singleColor or multiColor;
     * btn_singleColor and btn_multiColor set it.
     */
    private boolean singleColorSelected = true;
    /**
     * True while the gradient checkbox is unchecked; the text is then drawn with singleColor at
     * both gradient stops, which looks like one flat color.
     */
    private boolean useSingleColor = true;
    
	/**
	 * The checkbox has already toggled when this runs, so checked means the user has just turned
	 * the gradient on.
	 */
	View.OnClickListener mOnColorCheckBoxClickListener = new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
	        boolean checked = ((CheckBox) v).isChecked();
	        if (checked) {
	            useSingleColor = false;
	            applyTextGradient(singleColor, multiColor);
	        } else {
	            useSingleColor = true;
	            applyTextGradient(singleColor, singleColor);
	        }
	    }
	};
	
	/**
	 * Clears every flag, marks the tapped font, hands the list back to the adapter to refresh it,
	 * then loads the typeface from the asset path the item holds. Setting this plain typeface
	 * replaces any bold or italic chosen in the style dialog.
	 */
	AdapterView.OnItemClickListener mOnFontItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			processAd();
			rotateAd();
			
			for (int i = 0; i < font_data.size() ; i++) {
				font_data.get(i).isSelected = false;
			}
			selectedFont= position;
			font_data.get(position).isSelected = true;
			fontAdapter.addAll(font_data);
			typeface = Typeface.createFromAsset(getActivity().getAssets(),
					fontAdapter.getItem(position).font);
			
			textView.setTypeface(typeface);
			
		}
	};
	/**
	 * Stores the tapped color in the slot singleColorSelected picks, then redraws with one color
	 * or the two-stop gradient depending on useSingleColor. For example, with the second swatch
	 * active and the gradient on, a tap changes only the lower stop of the text.
	 */
	AdapterView.OnItemClickListener mOnColorItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    Log.i("check", "in textcolor text" + position);
			processAd();
			rotateAd();
			
			for (int i = 0; i < color_data.size() ; i++) {
				color_data.get(i).isSelected = false;
			}
			color_data.get(position).isSelected = true;
			colorAdapter.addAll(color_data);
			
			if (singleColorSelected) {
            singleColor = colorAdapter.getItem(position).color;
        } else {
            multiColor = colorAdapter.getItem(position).color;
        }
        if (useSingleColor) {
            applyTextGradient(singleColor, singleColor);
        } else {
            applyTextGradient(singleColor,multiColor);
        }
        // Tints both swatch buttons with the current colors; a string Color.parseColor rejects is
        // only logged here.
        try {
            btn_singleColor.setColorFilter(Color.parseColor(singleColor));
            btn_multiColor.setColorFilter(Color.parseColor(multiColor));
			
		} catch (Exception e) {
			Logger.logException(e);
		}
		}
	};
	
	/**
	 * Applies the tapped shadow color with the current radius and offset; the same offset is used
	 * for x and y, so the shadow moves along the diagonal.
	 */
	AdapterView.OnItemClickListener mOnShadowColorItemClickListener = new AdapterView.OnItemClickListener() {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            processAd();
            rotateAd();
            
            // shadow_data holds its own items, so the text color gallery keeps its highlight.
            for (int i = 0; i < shadow_data.size() ; i++) {
                shadow_data.get(i).isSelected = false;
            }
            shadow_data.get(position).isSelected = true;
            shadowcolorAdapter.addAll(shadow_data);
            
            shadowColor = shadowcolorAdapter.getItem(position).color;
            // The shader is cleared for the flat single color set below; a gradient the checkbox
            // turned on is applied again after it.
            textView.getPaint().setShader(null);
            textView.setShadowLayer(shadowRadius, shadowOffset,
                    shadowOffset, Color.parseColor(shadowColor));
            textView.setTextColor(Color.parseColor(singleColor));
            if (!useSingleColor) {
                applyTextGradient(singleColor, multiColor);
            }
            
            textView.invalidate();
        }
    };
	
	  /**
	   * One listener serves all four seek bars and tells them apart by view id.
	   */
	  SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener()
	        {
	            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	            {
	                switch (seekBar.getId())
	                {
	                    case R.id.seekBar:
	                        // Progress becomes the size directly, so progress 45 shows 45sp text.
	                        textSize = progress;
	                        textView.setTextSize(textSize);
	                        break;
	                    case R.id.textOpacitySeekBar:
	                    	try{
	                        // Scales progress to the 0..1 alpha View.setAlpha expects: progress 50
	                        // gives 0.5. The alpha applies to the whole view, shadow included.
	                        float alpha = progress / 100f;
	                        textView.setAlpha(alpha);
	                    	}catch(Exception e){Logger.logException(e);}
	                        break;
	                    case R.id.shadowRadiosSeekBar:
	                        // Integer division in steps of five: progress 12 gives radius 2, and
	                        // any progress below 5 gives 0, which removes the shadow layer.
	                        shadowRadius = progress / 5;
	                        textView.setShadowLayer(shadowRadius, shadowOffset,
	                                shadowOffset,
	                                Color.parseColor(shadowColor));
	                        textView.invalidate();
	                        break;
	                    case R.id.shadwoXYSeekBar:
	                        // Centred on progress 50: progress 0 gives -10, and both 50 and 53
	                        // give 0 after integer division. Negative values shift the shadow up
	                        // and to the left.
	                        shadowOffset = progress / 5 - 10;
	                        textView.setShadowLayer(shadowRadius, shadowOffset,
	                                shadowOffset,
	                                Color.parseColor(shadowColor));
	                        textView.invalidate();
	                        break;
	                }
	            }

	            public void onStartTrackingTouch(SeekBar seekBar)
	            {
	            }

	            public void onStopTrackingTouch(SeekBar seekBar)
	            {
	            }
	        };
        
        
        
    /**
     * Set on OK just before getTextBitmap reads it; the name and folder never change, so each save
     * overwrites the last.
     */
    File outputFile;
    
    /**
     * Before it checks which view was clicked, stores 0 under "Common_Counter", calls
     * AppUtils.updateCommonCounter and runs the ad hooks, so these happen on every click, cancel
     * included.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        
        @Override
		public void onClick(View v) {
        	try {
        	 AppUtils.save(getActivity(), "Common_Counter", 0);
             AppUtils.updateCommonCounter(getActivity());
        	} catch (Exception e) {
        		Logger.logException(e);
        	}
        	processAd();
        	rotateAd();
        	
			if(v == btn_ok){
			    
			    outputFile = new File(getFilesDir(), "Nature_1.png");
			    
                final Intent intent = new Intent();
                intent.putExtra("text_path", getTextBitmap());
                // A failed write returns no result and keeps the screen open.
                if (intent.getStringExtra("text_path") == null) return;
                            
                // With ads on, the result is set and the activity closed only after the ad reports
                // it was dismissed; the intent is final so the callback can reach it.
                if (AppUtils.isAdsEnabled(getActivity())) {
                    processDirectAd(getActivity(),new OnAdsListner() {
                        
                        @Override
                        public void onAdsDismissed() {
                            setResult(RESULT_OK, intent);
                            finish();            
                        }
                    });
                } else {
                    setResult(RESULT_OK, intent);
					finish();
	                }			
			}else if(v == btn_cancel){
				
				setResult(RESULT_CANCELED);
				finish();
			}else if ( v== inputKet){
				openTextInputDialog();
			}else if (v== btn_font){
				// resetLayouts first hides every panel and restores the plain icons, so only the
				// chosen panel and its highlighted button remain.
				resetLayouts();
				fontLayout.setVisibility(View.VISIBLE);
				btn_font.setImageResource(R.drawable.btn_text_style_hover);
			}else if (v== btn_textColor){
				resetLayouts();
				colorLayout.setVisibility(View.VISIBLE);
				btn_singleColor_seleted.setVisibility(View.VISIBLE);
				btn_textColor.setImageResource(R.drawable.btn_paint_hover);
			}else if (v== btn_textStyle){
				resetLayouts();
				textStyleLayout.setVisibility(View.VISIBLE);
				btn_textStyle.setImageResource(R.drawable.btn_text_glow_hover);
			}else if( v == btn_normal_bold_font){
				showFontStyleDialog();
			}else if( v == btn_singleColor){
                
                	// Routes later color picks to singleColor and moves the selection marker and
                	// hover icon to the first swatch.
                	btn_singleColor_seleted.setVisibility(View.VISIBLE);
                	btn_multiColor_seleted.setVisibility(View.GONE);
                	singleColorSelected = true;
                	btn_singleColor.setImageResource(R.drawable.btn_color1_hover);
                	btn_multiColor.setImageResource(R.drawable.btn_color2);
                
                
            }else if( v == btn_multiColor){
            	Logger.log("22", "22222222--");
            	
            	// Routes later color picks to multiColor, the gradient's second stop, and moves
            	// the marker and hover icon to that swatch.
            	btn_multiColor_seleted.setVisibility(View.VISIBLE);
            	btn_singleColor_seleted.setVisibility(View.GONE);
            	singleColorSelected = false;
            	btn_singleColor.setImageResource(R.drawable.btn_color1);
            	btn_multiColor.setImageResource(R.drawable.btn_color2_hover);
                
            }
		}
	};

	
	
	/**
	 * Order matters: the lists are filled and the adapters set before colors are read back by
	 * index. getItem(1) and getItem(20) need colorArray to hold at least two and twenty-one
	 * entries.
	 */
	@SuppressWarnings("deprecation")
    @SuppressLint("WrongViewCast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);
		
		
		if (AppUtils.isAdsEnabled(getActivity())) {
            startLoadAd(R.id.adLayout);
        }
		btn_cancel = (ImageView) findViewById(R.id.btn_cancel);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		
		textviewLayout =  (RelativeLayout) findViewById(R.id.textviewLayout);
		textView = (TextView) findViewById(R.id.textView);

		textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openTextInputDialog();
            }
        });
		
		inputKet = (ImageView) findViewById(R.id.inputKet);
		
		btn_font = (ImageView) findViewById(R.id.btn_font);
		btn_textColor = (ImageView) findViewById(R.id.btn_textColor);
		btn_textStyle = (ImageView) findViewById(R.id.btn_textStyle);
		fontLayout  = (LinearLayout) findViewById(R.id.fontLayout);
		colorLayout = (LinearLayout) findViewById(R.id.colorLayout);
		textStyleLayout = (LinearLayout) findViewById(R.id.textStyleLayout);
		
		btn_normal_bold_font = (ImageView) findViewById(R.id.btn_normal_bold_font);
		btn_singleColor = (ImageView) findViewById(R.id.btn_singleColor);
		
		btn_singleColor_seleted = (ImageView) findViewById(R.id.btn_singleColor_seleted);
		btn_multiColor = (ImageView) findViewById(R.id.btn_multiColor);
		btn_multiColor_seleted = (ImageView) findViewById(R.id.btn_multiColor_seleted);
		
		btn_cancel.setOnClickListener(mOnClickListener);
		btn_ok.setOnClickListener(mOnClickListener);
		inputKet.setOnClickListener(mOnClickListener);
		btn_font.setOnClickListener(mOnClickListener);
		btn_textColor.setOnClickListener(mOnClickListener);
		btn_textStyle.setOnClickListener(mOnClickListener);
		btn_normal_bold_font.setOnClickListener(mOnClickListener);
		
		btn_singleColor.setOnClickListener(mOnClickListener);
		btn_multiColor.setOnClickListener(mOnClickListener);
		
		font_data.clear();
		
		// Each FontFamily entry is an asset path that is later passed to Typeface.createFromAsset.
		String[] fonts = getResources().getStringArray(R.array.FontFamily);
		for (int i = 0; i < fonts.length; i++) {
			font_data.add(new FontModel(fonts[i], false));
		}
		
		color_data.clear();
		
		String[] colors = getResources().getStringArray(R.array.colorArray);
		
		for (int i = 0; i < colors.length; i++) {
		    color_data.add(new ColorModel(colors[i], false));
		    shadow_data.add(new ColorModel(colors[i], false));
        }
		
		fontAdapter = new FontAdapter(getActivity());
		fontGallery=(Gallery)findViewById(R.id.fontGallery); 
		fontGallery.setAdapter(fontAdapter);
		
		// Highlights the first font, which matches the typeface applied near the end of onCreate.
		if (font_data.size() > 0) {
			font_data.get(0).isSelected = true;
		}
		fontAdapter.addAll(font_data);
		fontGallery.setOnItemClickListener(mOnFontItemClickListener);
		
		colorAdapter = new ColorAdapter(getActivity());
		colorGallery=(Gallery)findViewById(R.id.colorGallery); 
		colorGallery.setAdapter(colorAdapter);
		
		if (color_data.size() > 0) {
			color_data.get(0).isSelected = true;
		}
		colorAdapter.addAll(color_data);
		colorGallery.setOnItemClickListener(mOnColorItemClickListener);
		
		// The first two colors seed the two gradient stops and the swatch tints.
		singleColor = colorAdapter.getItem(0).color;
		multiColor = colorAdapter.getItem(1).color;
		try {
			btn_singleColor.setColorFilter(Color.parseColor(singleColor));
			btn_multiColor.setColorFilter(Color.parseColor(multiColor));
			
		} catch (Exception e) {
			Logger.logException(e);
		}
		
		shadowcolorAdapter = new ColorAdapter(getActivity());
        shadowcolorGallery=(Gallery)findViewById(R.id.shadowcolorGallery);
        shadowcolorGallery.setAdapter(shadowcolorAdapter);
        shadowcolorAdapter.addAll(shadow_data);
        shadowcolorGallery.setOnItemClickListener(mOnShadowColorItemClickListener);
        
        // The default shadow color is the 21st entry of colorArray; no shadow_data item is flagged
        // for it.
        shadowColor = shadowcolorAdapter.getItem(20).color;
		
		seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        
        textOpacitySeekBar = (SeekBar) findViewById(R.id.textOpacitySeekBar);
        textOpacitySeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        shadwoXYSeekBar = (SeekBar) findViewById(R.id.shadwoXYSeekBar);
        shadwoXYSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

        shadowRadiosSeekBar = (SeekBar) findViewById(R.id.shadowRadiosSeekBar);
        shadowRadiosSeekBar
                .setOnSeekBarChangeListener(mOnSeekBarChangeListener);

        colorCheckBox = (CheckBox) findViewById(R.id.colorCheckBox);
        colorCheckBox
                .setOnClickListener(mOnColorCheckBoxClickListener);
        
        // If the font asset fails to load, the error is only printed and the text keeps the
        // layout's typeface.
        try {
            typeface = Typeface.createFromAsset(getActivity().getAssets(),
                    fontAdapter.getItem(0).font);
            
            textView.setTypeface(typeface);
            // useSingleColor is still true here, so the text starts as singleColor at both stops.
            if (useSingleColor) {
                applyTextGradient(singleColor, singleColor);
            } else {
                applyTextGradient(singleColor, multiColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
       

        if (AppUtils.isAdsEnabled(getActivity())) {
            startLoadAd(R.id.adLayout);
        }
    }
	
	/**
	 * The ad view is cleared before super.onDestroy; an error there is logged and does not stop
	 * teardown.
	 */
	@Override
	public void onDestroy() {
	    try {
            clearAdView(true);
        } catch (Exception e) {
            Logger.logException(e);
        }
	    super.onDestroy();
	}
	
	/**
	 * Draws the text with a vertical gradient from color1 at y=textSize to color2 at y=2*textSize;
	 * CLAMP keeps color1 above that band and color2 below it. With textSize 30, pixels above y=30
	 * are pure color1 and pixels below y=60 pure color2; equal colors give one flat color.
	 */
	public void applyTextGradient (String color1, String color2){
	   Shader textShader=new LinearGradient(0, textSize, 0, textSize * 2,
               new int[]{Color.parseColor(color1),Color.parseColor(color2)},
               new float[]{0, 1}, Shader.TileMode.CLAMP);
       textView.getPaint().setShader(textShader);
       textView.getPaint().setStrokeWidth(5);
       textView.invalidate();
	}
	
	/**
	 * Dismisses and forgets the one tracked dialog; both dialog builders call this first, so at
	 * most one dialog is tracked at a time.
	 */
	private void dismissAlertDialog() {
        try {
            if (materialDialog != null) {
                if (materialDialog.isShowing()) {
                    materialDialog.dismiss();
                }
                materialDialog.cancel();
                materialDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
    
	/**
	 * Shows a dialog prefilled with the current text that back or an outside tap cannot close. OK
	 * copies the input to textView, and Cancel leaves the text unchanged.
	 */
	private void openTextInputDialog() {
	    try {
            dismissAlertDialog();
            
            final AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            alert.setTitle(R.string.enter_text);
            alert.setCancelable(false);
            
            final EditText editText =  new EditText(getActivity());
            editText.setHint(R.string.enter_your_text);
            editText.setHintTextColor(Color.BLACK);
            editText.setTextColor(Color.BLACK);
            editText.setText(textView.getText().toString());
            // TYPE_CLASS_TEXT without a multi-line flag gives a single-line field.
            editText.setInputType(InputType.TYPE_CLASS_TEXT);

            alert.setView(editText);
            
            alert.setPositiveButton(R.string.btn_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            try {
                                try {
                                    textView.setText(editText.getText().toString());
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                                if (dialog != null) {
									dialog.dismiss();
								}
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    });
            alert.setNegativeButton(R.string.btn_cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            if (dialog != null) {
								try {
									dialog.dismiss();
								} catch (Exception e) {
									Logger.logException(e);
								}
							}
                        }
                    });
            
            materialDialog = alert.create();
            materialDialog.show();
        } catch (Exception e) {
            Logger.logException(e);
        }
	}

	/**
	 * Last position picked in the style dialog; it is passed back as the checked item, so the
	 * dialog reopens on it.
	 */
	private int currentStyle = 0;

    /**
     * Maps the picked position to a style (0 normal, 1 bold, 2 italic, 3 bold italic) applied to
     * the typeface now on textView, then closes the dialog.
     */
    private void showFontStyleDialog() {
        try {
            dismissAlertDialog();
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    this, R.style.MyAlertDialogStyle);
            alertDialogBuilder.setTitle(R.string.titlefontstyle);
            alertDialogBuilder.setSingleChoiceItems(R.array.FontStyle,
                    currentStyle, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 3) {
                                currentStyle = 3;
                                textView.setTypeface(textView.getTypeface(),
                                        Typeface.BOLD_ITALIC);
                                textView.invalidate();
                            } else if (which == 2) {
                                currentStyle = 2;
                                textView.setTypeface(textView.getTypeface(),
                                        Typeface.ITALIC);
                                textView.invalidate();
                            } else if (which == 1) {
                                currentStyle = 1;
                                textView.setTypeface(textView.getTypeface(),
                                        Typeface.BOLD);
                                textView.invalidate();
                            } else if (which == 0) {
                                // With style 0, setTypeface keeps the current typeface object,
                                // which may still carry bold or italic, so the plain font is
                                // reloaded from the asset at selectedFont after its flag is set
                                // again.
                                currentStyle = 0;
                                textView.setTypeface(textView.getTypeface(),
                                        Typeface.NORMAL);
                                font_data.get(selectedFont).isSelected = true;
                                fontAdapter.addAll(font_data);
                                typeface = Typeface.createFromAsset(getActivity().getAssets(),
                                        fontAdapter.getItem(selectedFont).font);
                                textView.setTypeface(typeface);
                                textView.invalidate();
                            }
                            dismissAlertDialog();
                        }
                    });
            materialDialog = alertDialogBuilder.create();
            materialDialog.show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
    
	/**
	 * The layout is laid out again at its measured size so the drawing cache matches the area on
	 * screen; returns null if writing the file failed.
	 */
	private String getTextBitmap(){
	    textviewLayout.setDrawingCacheEnabled(true);

        textviewLayout.layout(0, 0, textviewLayout.getMeasuredWidth(), textviewLayout.getMeasuredHeight());

        // getDrawingCache(true) returns a bitmap scaled for the screen; PNG is lossless, so the
        // quality value 100 has no effect.
        Bitmap bitmap =  textviewLayout.getDrawingCache(true);

        // outputFile must be set before this call; an IOException while opening, writing or
        // closing is logged and the method returns null.
        try {
            FileOutputStream out = new FileOutputStream(outputFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            Logger.logException(e);
            return null;
        }

        AppUtils.notifyFileSaved(getActivity(), outputFile);
        
        Logger.log(TAG, "text_path:"+outputFile.getAbsolutePath());
        return outputFile.getAbsolutePath();
	}
	
	/**
	 * Renders the layout in the same way as getTextBitmap but returns the cached bitmap without
	 * saving it.
	 */
	private Bitmap getTextDrawingBitmap(){
        textviewLayout.setDrawingCacheEnabled(true);

        textviewLayout.layout(0, 0, textviewLayout.getMeasuredWidth(), textviewLayout.getMeasuredHeight());

        return textviewLayout.getDrawingCache(true);
    }
	
    /**
     * Puts the three tool panels and their icons back to the unselected state; each panel button
     * calls this before showing its own panel.
     */
    private void resetLayouts(){
    	colorLayout.setVisibility(View.GONE);
		fontLayout.setVisibility(View.GONE);
		textStyleLayout.setVisibility(View.GONE);
		
		btn_font.setImageResource(R.drawable.btn_text_style);
		btn_textColor.setImageResource(R.drawable.btn_paint);
		btn_textStyle.setImageResource(R.drawable.btn_text_glow);
    }
    
	@Override
	protected void onResume() {
		super.onResume();
	}
}
