/*
 * Shows a help panel for the level being played. It fills the caption, text and image of a shared
 * help view with level-specific resources and makes that view visible. All the work happens in
 * loadContent through Android views, so update only calls the base class and draw paints nothing
 * on the game canvas.
 */
package com.nordano.linkit.lib;

import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordano.lib.game.GameComponent;

public class InGameHelp extends GameComponent {
	/**
	 * Drawable ids for the levels that have help; only levels 1, 2, 4, 5, 6, 8, 11 and 14 have a
	 * case below.
	 */
	private final int imageRef_level1 = R.drawable.help_level1;
	private final int imageRef_level2 = R.drawable.help_level2;
	private final int imageRef_level4 = R.drawable.help_level4;
	private final int imageRef_level5 = R.drawable.help_level5;
	private final int imageRef_level6 = R.drawable.help_level6;
	private final int imageRef_level8 = R.drawable.help_level8;
	private final int imageRef_level11 = R.drawable.help_level11;
	private final int imageRef_level14 = R.drawable.help_level14;
	
	/**
	 * Resolved when the object is constructed, so Settings.gameResources must already be set by
	 * then; the captions, by contrast, are looked up in loadContent.
	 */
	private String text_Level1 = Settings.gameResources.getString(R.string.help_level1_text);
	private String text_Level2 = Settings.gameResources.getString(R.string.help_level2_text);
	private String text_Level4 = Settings.gameResources.getString(R.string.help_level4_text);
	private String text_Level5 = Settings.gameResources.getString(R.string.help_level5_text);
	private String text_Level6 = Settings.gameResources.getString(R.string.help_level6_text);
	private String text_Level8 = Settings.gameResources.getString(R.string.help_level8_text);
	private String text_Level11 = Settings.gameResources.getString(R.string.help_level11_text);
	private String text_Level14 = Settings.gameResources.getString(R.string.help_level14_text);
	
	/**
	 * Chooses the switch case in loadContent and stays fixed for the life of the component.
	 */
	private int levelNumber;
	
	public InGameHelp(int levelNum) {
		super();
		levelNumber = levelNum;
	}
	
	@Override
	public void loadContent() {
		super.loadContent();
		
		// Settings.inGameHelpView must hold views with these three ids, otherwise a matched case
		// calls a method on a null view.
		TextView caption = Settings.inGameHelpView.findViewById(R.id.ingamehelp_caption);
		TextView text = Settings.inGameHelpView.findViewById(R.id.ingamehelp_text);
		ImageView image = Settings.inGameHelpView.findViewById(R.id.ingamehelp_image);
		
		// A level without a case leaves whatever the view last showed, including the image's
		// visibility.
		switch (levelNumber) {
        	case 1:	
        		caption.setText(Settings.gameResources.getString(R.string.help_level1_caption));
        		text.setText(text_Level1);
        		image.setBackgroundResource(imageRef_level1);
        		image.setVisibility(View.VISIBLE);
        		break;
        	case 2:
        		caption.setText(Settings.gameResources.getString(R.string.help_level2_caption));
        		text.setText(text_Level2);
        		image.setBackgroundResource(imageRef_level2);
        		image.setVisibility(View.VISIBLE);
        		break;
        	case 4:
        		caption.setText(Settings.gameResources.getString(R.string.help_level4_caption));
        		text.setText(text_Level4);
        		image.setBackgroundResource(imageRef_level4);
        		image.setVisibility(View.VISIBLE);
        		break;
        	case 5:
        		caption.setText(Settings.gameResources.getString(R.string.help_level5_caption));
        		text.setText(text_Level5);
        		image.setBackgroundResource(imageRef_level5);
        		image.setVisibility(View.VISIBLE);
        		break;
        	case 6:	
        		caption.setText(Settings.gameResources.getString(R.string.help_level6_caption));
        		text.setText(text_Level6);
        		image.setBackgroundResource(imageRef_level6);
        		image.setVisibility(View.VISIBLE);
        		break;
        	case 8:
        		caption.setText(Settings.gameResources.getString(R.string.help_level8_caption));
        		text.setText(text_Level8);
        		image.setBackgroundResource(imageRef_level8);
        		image.setVisibility(View.VISIBLE);
        		break;
        	case 11:
        		caption.setText(Settings.gameResources.getString(R.string.help_level11_caption));
        		text.setText(text_Level11);
        		image.setBackgroundResource(imageRef_level11);
        		image.setVisibility(View.VISIBLE);
        		break;
        	case 14:
        		caption.setText(Settings.gameResources.getString(R.string.help_level14_caption));
        		text.setText(text_Level14);
        		image.setBackgroundResource(imageRef_level14);
        		image.setVisibility(View.VISIBLE);
        		break;
		}
		// The panel is made visible even when no case matched.
		Settings.inGameHelpView.setVisibility(View.VISIBLE);
	}
	
	
	
	@Override
	public void update() {
		super.update();
	}

	
	/**
	 * Paints nothing, because the help is an Android view outside the canvas pass.
	 */
	@Override
	public void draw(Canvas canvas) {
	}
}
