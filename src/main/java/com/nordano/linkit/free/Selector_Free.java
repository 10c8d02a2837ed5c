/*
 * Level selector for the free build that registers the paid-level images and fills levelBtn with
 * LevelItem_Free buttons, page by page, in a grid three wide.
 */
package com.nordano.linkit.free;

import com.nordano.linkit.R;
import com.nordano.linkit.lib.Consts;
import com.nordano.linkit.lib.GameEx;
import com.nordano.linkit.lib.Selector;

public class Selector_Free extends Selector {

    public Selector_Free(GameEx gameEx) {
        super(gameEx);
        
        bm.addBitmap(R.drawable.levels_paid);
        bm.addBitmap(R.drawable.levels_paid_bg);
    }

    @Override
	protected void initLevelItems() {
		// level buttons are laid out in rows of three per page
		for (int j = 1, k = 0, i = 1; i <= maxPage; i++, j = 1) {
            while (k < Consts.maxLevelOnPage[i - 1] && k < maxActiveLevel) {
                // For example, j=1 gives x=35, y=120; j=4 gives x=35, y=180; j=5 gives x=115,
                // y=180.
                levelBtn[k++] = new LevelItem_Free(bm, 35 + ((j - 1) % 3) * 80, 120 + ((j - 1) / 3) * 60, i, levels[k - 1]);
                j++;
            }
        }
	}
}
