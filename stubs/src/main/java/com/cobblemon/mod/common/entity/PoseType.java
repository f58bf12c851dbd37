// Stand-in for Cobblemon's PoseType (not served by any reachable registry).
package com.cobblemon.mod.common.entity;

public enum PoseType {
    STAND, WALK, SLEEP, HOVER, FLY, FLOAT, SWIM, PORTRAIT, PROFILE
}
