/*
 * Callbacks a spring invokes when it updates, comes to rest, activates or changes end state.
 */
package com.lorsato.w.components.view.togglebutton;

/**
 * 回调监听
 */
public interface SpringListener {

  void onSpringUpdate(Spring spring);

  void onSpringAtRest(Spring spring);

  void onSpringActivate(Spring spring);

  void onSpringEndStateChange(Spring spring);
}
