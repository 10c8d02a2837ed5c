/*
 * Free-build game object that supplies free-version parts. The selector is created lazily with
 * double-checked locking on selector_Lock, so concurrent first calls construct only one
 * Selector_Free. The menu is created lazily without locking.
 */
package com.nordano.linkit.free;

import android.content.Context;

import com.nordano.linkit.lib.GameEx;
import com.nordano.linkit.lib.MainMenu;
import com.nordano.linkit.lib.Selector;

public class GameEx_Free extends GameEx {
    public GameEx_Free(Context context) {
		super(context);
	}

	@Override
    public Selector getSelector() {
        if (selector == null) {
            synchronized (selector_Lock) {
                if (selector == null) {
                    selector = new Selector_Free(this);
                }
            }
        }
        return selector;
    }

    @Override
    public MainMenu getMenu() {
        if (menu == null) {
            // With 4 buttons, MainMenu_Free places its full-version button in the last slot, index
            // 3.
            menu = new MainMenu_Free(this, 4);
        }
        return menu;
    }
}
