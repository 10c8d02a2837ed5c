/*
 * Level button that adds a paid state for the free build. SetStatus sets paid when the status
 * equals Selector.PAID and, if so, swaps the background drawable. drawPaidOrLockButton then draws
 * the paid badge in place of the lock icon.
 */
package com.nordano.linkit.free;

import android.graphics.Canvas;

import com.nordano.lib.managers.BitmapManager;
import com.nordano.linkit.R;
import com.nordano.linkit.lib.LevelItem;
import com.nordano.linkit.lib.Selector;

public class LevelItem_Free extends LevelItem {
	private int refPaid = R.drawable.levels_paid;
	private boolean paid;
	
	public LevelItem_Free(BitmapManager bm, int x, int y, int page, int planId) {
		super(bm, x, y, page, planId);
	}
	
	@Override
	public boolean IsPaid() {
		return this.paid;
	}
	
	@Override
	public void SetStatus(int status) {
		super.SetStatus(status);
		// PAID marks a level only available in the paid version
		paid = status == Selector.PAID;
		if (paid)
			ref = R.drawable.levels_paid_bg;
	}
	
	@Override
	protected void drawPaidOrLockButton(Canvas c) {
		// The paid badge wins over the lock and is drawn 7 dips right and 4 dips down from the
		// button origin.
		if (IsPaid())
			bm.drawBitmap(c, refPaid, xDip + 7, yDip + 4);
		else
			if (IsLocked())
				bm.drawBitmap(c, refLock, xDip, yDip);
	}
	
	
}
