/*
 * Single-method callback interface; implementers receive onAddLoaded with no arguments.
 */
package com.galvizo.surveyrewards;

public interface LoadListner {

    public void onAddLoaded();
}
