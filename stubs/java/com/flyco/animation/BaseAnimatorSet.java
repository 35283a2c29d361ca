/*
 * Stand-in for FlycoAnimation's BaseAnimatorSet (com.flyco.animation), which no registry serves:
 * only the type of BaseBubblePopup's showAnim/dismissAnim, which the popups call with null.
 */
package com.flyco.animation;

public abstract class BaseAnimatorSet {
}
