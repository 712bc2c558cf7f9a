/*
 * Makes springs that share one tension and friction setting; each call builds a new spring system
 * for its spring.
 */
package com.ralvodor.sharelibrary.animation;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

/**
 * rebound弹簧动画
 */
public class SpringUtils {

    private static final SpringConfig CONFIG = SpringConfig.fromOrigamiTensionAndFriction(40, 7);

    public static Spring createSpring() {
        return SpringSystem.create().createSpring().setSpringConfig(CONFIG);
    }
}
