// Stand-in for Cobblemon's FloatingState (not served by any reachable registry): a state with no entity.
package com.cobblemon.mod.common.client.render.models.blockbench;

public class FloatingState extends PosableState {
}
