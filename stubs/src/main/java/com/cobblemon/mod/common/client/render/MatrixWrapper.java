// Stand-in for Cobblemon's MatrixWrapper (not served by any reachable registry): a locator's live matrix.
package com.cobblemon.mod.common.client.render;

import net.minecraft.class_243;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class MatrixWrapper {
    private final Matrix4f matrix = new Matrix4f();

    public Matrix4f getMatrix() {
        return this.matrix;
    }

    public void updateMatrix(Matrix4f matrix) {
        this.matrix.set(matrix);
    }

    public class_243 transformPosition(class_243 position) {
        Vector3f result = this.matrix.transformPosition(new Vector3f((float) position.field_1352, (float) position.field_1351, (float) position.field_1350));
        return new class_243(result.x, result.y, result.z);
    }
}
