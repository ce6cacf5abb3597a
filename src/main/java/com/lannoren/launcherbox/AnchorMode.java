/*
 * Two anchoring modes, absolute or relative, with no behaviour of their own.
 */
package com.lannoren.launcherbox;

enum AnchorMode {

  ABSOLUTE,

  RELATIVE
}
