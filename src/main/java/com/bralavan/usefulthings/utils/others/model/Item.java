package com.bralavan.usefulthings.utils.others.model;

import android.os.Parcelable;

/**
 * One row of the change log: a version header or a change under it.
 */
public interface Item extends Parcelable {
}
