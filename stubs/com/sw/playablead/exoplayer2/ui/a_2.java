// Stand-in for the bundled media player library: the player's view. No video renderer is rebuilt,
// so it is a plain view that shows nothing. See README.md.
package com.sw.playablead.exoplayer2.ui;

import android.content.Context;
import android.view.View;

import com.sw.playablead.exoplayer2.r;

public class a_2 extends View {

    private r player;

    public a_2(Context context) {
        super(context);
    }

    public void setPlayer(r player) {
        this.player = player;
    }
}
