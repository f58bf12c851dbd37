// Stand-in for Cobblemon's RidingProperties (not served by any reachable registry): seats and behaviours.
package com.cobblemon.mod.common.api.riding;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class RidingProperties {
    private List<Seat> seats = new ArrayList<>();
    private Map<String, JsonElement> behaviours;

    public List<Seat> getSeats() {
        return this.seats;
    }

    public Map<String, JsonElement> getBehaviours() {
        return this.behaviours;
    }
}
