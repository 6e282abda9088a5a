package com.peltera.watchface.mysticspinner.data;

/**
 * Marks an ad row in the other watch faces grid.
 */
public class AdUnit {
}
