/*
 * Hooks a spring system calls just before and just after each integration pass.
 */
package com.lorsato.w.components.view.togglebutton;

public interface SpringSystemListener {
  void onBeforeIntegrate(BaseSpringSystem springSystem);

  void onAfterIntegrate(BaseSpringSystem springSystem);
}
