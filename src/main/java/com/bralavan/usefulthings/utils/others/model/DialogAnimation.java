/*
 * Serializable pair of animation resource ids, so it can travel as an intent extra;
 * ChangesActivity uses start as the enter and end as the exit animation when it finishes.
 */
package com.bralavan.usefulthings.utils.others.model;

import java.io.Serializable;

/**
 * A pair of animation resources: one for the screen that comes in and one for the one that goes.
 */
public class DialogAnimation implements Serializable {

    private final int startAnim;
    private final int endAnim;

    public DialogAnimation(int startAnim, int endAnim) {
        this.startAnim = startAnim;
        this.endAnim = endAnim;
    }

    public int getStartAnim() {
        return startAnim;
    }

    public int getEndAnim() {
        return endAnim;
    }
}
