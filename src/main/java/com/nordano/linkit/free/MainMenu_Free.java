/*
 * Free-build main menu that replaces the last button slot with a full-version button. It registers
 * both of the button's images with the bitmap manager and places the button 240 dips below
 * offsetYDip. It then recomputes maxButtonHeightDip as that button's bottom edge in dips.
 */
package com.nordano.linkit.free;

import com.nordano.lib.utils.Screen;
import com.nordano.linkit.R;
import com.nordano.linkit.lib.GameEx;
import com.nordano.linkit.lib.MainMenu;
import com.nordano.linkit.lib.MenuItem;

public class MainMenu_Free extends MainMenu {

    public MainMenu_Free(GameEx game, int maxbuttons) {
        super(game, maxbuttons);

        bm.addBitmap(R.drawable.full_version_pressed);
        bm.addBitmap(R.drawable.full_version_not_pressed);
        // The final false argument is passed to the MenuItem constructor like every other
        // argument; the shown code does not define its meaning.
        buttons[maxbuttons - 1] = new MenuItem(bm, 98, offsetYDip + 240, buttonWidthPix, buttonHeightPix, offset, R.drawable.full_version_not_pressed,
                R.drawable.full_version_pressed, false);

        maxButtonHeightDip = buttons[maxbuttons - 1].yDip + Screen.pixelToDip_Y(buttonHeightPix);
    }
}
