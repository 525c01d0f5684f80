/*
 * Callbacks a background discovery or reset thread uses to report its state.
 */
package com.tellanix.gui.view.discover;

interface ControllerOwner 
{
    void onStart();
    void onSuccess();
    void onFailure();
    void onProgress();
}
