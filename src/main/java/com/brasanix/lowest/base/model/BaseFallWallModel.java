package com.brasanix.lowest.base.model;

import java.io.Serializable;

/**
 * A tile of PullToRefreshWaterFallNew; its position is its index among the tiles the wall shows.
 */
public class BaseFallWallModel implements Serializable {

    /**
     * A fixed id lets an instance serialized before a compatible change still be read.
     */
    private static final long serialVersionUID = 1L;

    /**
     * This is 0 until PullToRefreshWaterFallNew draws the tile.
     */
    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
